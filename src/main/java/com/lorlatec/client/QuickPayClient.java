/*
 * Builds parameter objects for the quick-pay card and payment steps: card binding and its
 * confirmation, card query, payment application and confirmation, an SMS code re-request, and
 * unbinding. The builders only assemble JSONObjects from QuickPayConstants fields and fixed
 * literals. None of them calls exec, so a caller passes a builder's result to exec along with an
 * HTTP method and a gateway method name. exec signs the request with SM2, sends it to the gateway,
 * and returns the parsed reply only when its SM2 signature verifies, otherwise null.
 */
package com.lorlatec.client;

import com.alibaba.fastjson2.JSONObject;
import com.lorlatec.contants.BaseConstant;
import com.lorlatec.contants.QuickPayConstants;
import com.lorlatec.request.ApiRequest;
import com.lorlatec.utils.ApiRsaUtils;
import com.lorlatec.utils.HttpUtils;
import com.lorlatec.utils.Sm2Util;

import java.security.PublicKey;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * Every builder takes no arguments, so changing what is sent means editing QuickPayConstants or
 * the literals inside the builder.
 */
public class QuickPayClient {

    /**
     * 申请绑卡
     */
    public static JSONObject buildBindCardParam(){
        // The bind application and the bind confirmation send the same seven card and holder
        // fields plus channel. The two stay in step only if both are edited together.
        JSONObject params = new JSONObject();
        params.put("bankCardType", QuickPayConstants.bankCardType);
        params.put("bizUserId", QuickPayConstants.bizUserId);
        params.put("bankCardNo", QuickPayConstants.bankCardNo);
        params.put("idType", QuickPayConstants.idType);
        params.put("idNo", QuickPayConstants.idNo);
        params.put("accountName", QuickPayConstants.accountName);
        params.put("phoneNumber", QuickPayConstants.phoneNumber);

        // channel is a literal here rather than a QuickPayConstants field.
        params.put("channel","vsp");

        return params;
    }

    /**
     * 查询卡
     */
    public static JSONObject buildQueryCardParam(){
        JSONObject params = new JSONObject();
        // The card query is keyed by bizUserId alone.
        params.put("bizUserId", QuickPayConstants.bizUserId);
        return params;
    }

    /**
     * 确认绑卡
     */
    public static JSONObject buildBindCardComfirmParam(){
        JSONObject params = new JSONObject();
        params.put("bankCardType", QuickPayConstants.bankCardType);
        params.put("bizUserId", QuickPayConstants.bizUserId);
        params.put("bankCardNo", QuickPayConstants.bankCardNo);
        params.put("idType", QuickPayConstants.idType);
        params.put("idNo", QuickPayConstants.idNo);
        params.put("accountName", QuickPayConstants.accountName);
        params.put("phoneNumber", QuickPayConstants.phoneNumber);
        params.put("channel","vsp");
        // attachInfo is a JSON document held as a Java string, so fastjson2 sends it as an escaped
        // string value inside bizContent, not as a nested object. It and smsCode are fixed
        // literals, so this builder always yields the same confirmation.
        params.put("attachInfo", "{\"sign\":\"\",\"tphtrxcrtime\":\"20230413152126\",\"tphtrxid\":0,\"trxflag\":\"\",\"trxsn\":\"0413152126815320\"}");
        params.put("smsCode", "709006");
        return params;
    }

    /**
     * 支付申请
     */
    public static JSONObject buildPayApplyParam(){
        // amount is the String "1", so it goes out as a JSON string, unlike PayClient's Long
        // amount. expireTime is a fixed literal too. outOrderNo comes from
        // QuickPayConstants.reqsn, which the confirm and SMS builders also use, so all three refer
        // to one order.
        JSONObject params = new JSONObject();
        params.put("outOrderNo",QuickPayConstants.reqsn);
        params.put("payType", QuickPayConstants.payType);
        params.put("bizUserId", QuickPayConstants.bizUserId);
        params.put("amount", "1");
        params.put("expireTime", "2023-12-12 11:11:11");
        params.put("currency", QuickPayConstants.currency);
        params.put("subject", QuickPayConstants.subject);
        params.put("desc", QuickPayConstants.desc);
        params.put("notifyUrl", QuickPayConstants.notifyUrl);
        params.put("agreementNo", QuickPayConstants.agreementNo);
        return params;
    }

    /**
     * 支付确认
     */
    public static JSONObject buildPayConfirmParam(){
        JSONObject params = new JSONObject();
        params.put("outOrderNo",QuickPayConstants.reqsn);
        // This builder uses a literal agreementNo, whereas the apply, SMS and unbind builders read
        // QuickPayConstants.agreementNo, so changing that constant does not change this request.
        params.put("agreementNo", "286UG7B9IMSJK");
        params.put("smsCode", "250688");
        params.put("attachInfo","{\"sign\":\"\",\"tphtrxcrtime\":\"\",\"tphtrxid\":0,\"trxflag\":\"trx\",\"trxsn\":\"\"}");
        return params;
    }

    /**
     * 重新获取验证码
     */
    public static JSONObject buildReGetSmsCode(){
        // Uses the same outOrderNo and agreementNo as the payment application and the same
        // attachInfo literal as the payment confirmation, but sends no smsCode.
        JSONObject params = new JSONObject();
        params.put("outOrderNo",QuickPayConstants.reqsn);
        params.put("agreementNo", QuickPayConstants.agreementNo);
        params.put("attachInfo", "{\"sign\":\"\",\"tphtrxcrtime\":\"\",\"tphtrxid\":0,\"trxflag\":\"trx\",\"trxsn\":\"\"}");

        return params;
    }

    /**
     * 解绑
     */
    public static JSONObject buildUnbindCardParam(){
        JSONObject params = new JSONObject();
        // Unbinding names both the member and the agreement, unlike MemberClient.unbindBankCard,
        // which sends bizUserId only.
        params.put("bizUserId", QuickPayConstants.bizUserId);
        params.put("agreementNo", QuickPayConstants.agreementNo);
        return params;
    }


    /**
     * exec API
     */
    public static JSONObject exec(String httpMethod, String apiMethod, Object obj) throws Exception {
        // A fresh ApiRequest per call; version, charset and format are read from BaseConstant.
        ApiRequest request = new ApiRequest();
        request.setAppId(BaseConstant.APPID);
        request.setVersion(BaseConstant.DEFAULT_VERSION);
        request.setCharset(BaseConstant.DEFAULT_CHARSET);
        request.setMethod(apiMethod);
        request.setFormat(BaseConstant.DEFAULT_FORMAT);
        request.setSignType("SM2");
        // The timestamp is 14 digits, year to second, in the JVM's default time zone.
        request.setTimestamp(DateFormatUtils.format(System.currentTimeMillis(), "yyyyMMddHHmmss"));
        // A String argument is sent unchanged as JSON. The JSONObjects returned by the builders
        // above are serialized by fastjson2.
        request.setBizContent(obj instanceof String ? (String) obj : JSONObject.toJSONString(obj));
        // 密钥
        request.sign(BaseConstant.SM2_PRI_KEY);
        System.out.println("开始请求,请求数据为：" + JSONObject.toJSONString(request));
        // 发送请求
        String body;
        if ("GET".equals(httpMethod)) {
            // Only an exact "GET" reaches this branch; every other value, null included, posts a
            // form.
            body = HttpUtils.get(BaseConstant.GATEWAY_URL, request.toMap());
        } else {
            body = HttpUtils.postForm(BaseConstant.GATEWAY_URL, request.toMap());
        }
        System.out.println("请求的结果为：" + body);
        // The body must parse to a JSON object. The sign field is removed from this same object,
        // which is what gets returned.
        JSONObject result = JSONObject.parseObject(body);

        // 验签 如果验签不过就不用往下走了
        String sign = (String) result.remove("sign");
        // Sorting the keys gives the signed text a fixed field order. For example,
        // {"b":"2","a":"1"} is joined as a=1&b=2.
        TreeMap<String, Object> resultMap = new TreeMap<>(result);// 对响应值进行排序
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> objectEntry : resultMap.entrySet()) {
            sb.append(objectEntry.getKey()).append("=").append(objectEntry.getValue()).append("&");
        }
        // The trailing & is cut off. A reply with no fields left yields the empty string rather
        // than a substring(0, -1) error.
        String signValue = sb.length() == 0 ? "" : sb.substring(0, sb.length() - 1);
        // The SM2 public key is parsed from Base64 on each call, and only SM2 is passed, so the
        // RSA paths are unused here.
        boolean verifySign = verifyResponse("SM2", signValue, sign, getPublicKey(BaseConstant.TL_SM2_PUB_KEY, "SM2"));

        if (verifySign) {
            System.out.println("验签成功");
        } else {
            System.out.println("验签失败");
            // Returns null without the reply, so a rejected signature and its reply contents are
            // visible only in the printed output.
            return null;
        }
        return result;
    }

    private static boolean verifyResponse(String signType, String signedValue, String sign, PublicKey kernelPubKey)
            throws Exception {
        // The type is matched ignoring case here but exactly in getPublicKey.
        if ("SM2".equalsIgnoreCase(signType)) {
            return Sm2Util.verifySM3SM2(kernelPubKey, BaseConstant.VERIFY_CERT_ID, sign, signedValue);
        } else if ("RSA".equalsIgnoreCase(signType)) {
            return ApiRsaUtils.rsaVerifyPublickey(signedValue, sign, kernelPubKey, BaseConstant.DEFAULT_CHARSET);
        }
        // Types other than SM2 and RSA fail verification, so exec returns null.
        return false;
    }

    /**
     * 根据签名来获取公钥
     */
    private static PublicKey getPublicKey(String pubKeyStr, String signType) throws Exception {
        PublicKey publicKey = null;
        // Anything but exact "SM2" is decoded from Base64 as an RSA X.509 public key.
        if ("SM2".equals(signType)) {
            //从字符串加载公钥
            publicKey = Sm2Util.pubKeySM2FromBase64Str(pubKeyStr);
        } else {
            //pubicKey字符串转换成公钥对象
            publicKey = ApiRsaUtils.getPublicKeyFromX509("RSA", Base64.decodeBase64(pubKeyStr.getBytes()));
        }
        return publicKey;
    }

}
