/*
 * Holds one gateway request: the system fields and the bizContent string, all set through setters.
 * sign computes the sign field over the other fields with an SM2 private key, and toMap yields
 * every set field, sign included, for form submission. Both methods use the same key-sorted map,
 * so the signed string and the submitted fields line up. Every field must be set before sign is
 * called; a field set afterwards appears in toMap but is not covered by the signature.
 */
package com.lorlatec.request;

import com.lorlatec.contants.BaseConstant;
import com.lorlatec.utils.Sm2Util;

import java.util.Map;
import java.util.TreeMap;

/**
 * 网关请求：系统参数、业务参数bizContent与签名sign
 */
public class ApiRequest {

    private String appId;

    private String version;

    private String charset;

    private String method;

    private String format;

    private String signType;

    private String timestamp;

    private String bizContent;

    private String sign;

    /**
     * 对除sign外的非空字段按名称排序，以key=value用&连接后SM3withSM2签名
     */
    public void sign(String privateKey) throws Exception {
        // The TreeMap from toMap already orders keys as appId, bizContent, charset, format,
        // method, signType, timestamp, version. Removing sign keeps a second call from signing an
        // earlier signature.
        Map<String, Object> params = toMap();
        params.remove("sign");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // put has already left out null fields; this also skips empty strings. For example,
            // appId=A1, method=m and bizContent="" sign as appId=A1&method=m, while toMap still
            // lists bizContent.
            if (!"".equals(entry.getValue())) {
                // The separator is written only before the second and later pairs, so the string
                // never starts or ends with &.
                sb.append(sb.length() == 0 ? "" : "&").append(entry.getKey()).append("=").append(entry.getValue());
            }
        }
        // The Base64 PKCS#8 key is parsed on each call. VERIFY_CERT_ID is the SM2 user id, so the
        // verifier must use the same one. SM2 signing is randomized, so signing the same fields
        // twice gives different but equally valid values.
        this.sign = Sm2Util.signSM3SM2(Sm2Util.privKeySM2FromBase64Str(privateKey), BaseConstant.VERIFY_CERT_ID, sb.toString());
    }

    /**
     * 已设置的字段(含sign)，用于表单提交
     */
    public Map<String, Object> toMap() {
        // A TreeMap keeps keys in natural String order, which the signing string relies on.
        Map<String, Object> map = new TreeMap<>();
        put(map, "appId", appId);
        put(map, "version", version);
        put(map, "charset", charset);
        put(map, "method", method);
        put(map, "format", format);
        put(map, "signType", signType);
        put(map, "timestamp", timestamp);
        put(map, "bizContent", bizContent);
        put(map, "sign", sign);
        return map;
    }

    /**
     * Skips null but keeps "", so an empty field still goes into the form.
     */
    private static void put(Map<String, Object> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getBizContent() {
        return bizContent;
    }

    public void setBizContent(String bizContent) {
        this.bizContent = bizContent;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
