/*
 * Sends the payment-side gateway requests: immediate collection, delayed collection and refund.
 * Each business method fills a JSONObject and passes it to exec with POST and a gateway method
 * name. exec signs an ApiRequest with the SM2 private key and sends it to the gateway. It then
 * parses the JSON reply, verifies the reply's SM2 signature over its sorted fields, and returns
 * the reply only when that passes, otherwise null. The class has no fields, so one instance can
 * serve any number of calls in any order.
 */
package com.lorlatec.client;

import com.alibaba.fastjson2.JSONObject;
import com.lorlatec.contants.BaseConstant;
import com.lorlatec.dto.SplitRule;
import com.lorlatec.request.ApiRequest;
import com.lorlatec.utils.ApiRsaUtils;
import com.lorlatec.utils.HttpUtils;
import com.lorlatec.utils.Sm2Util;

import java.security.PublicKey;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * This is an instance client, unlike the other clients, which are static. Its request settings
 * and keys come from BaseConstant.
 */
public class PayClient {

    /**
     * 实时收款
     *
     * @param outOrderNo    商户订单号
     * @param bizUserId     用户号
     * @param amount        订单金额
     * @param expireTime    订单超时时间
     * @param payType       支付方式
     * @param subject       商品描述
     * @param deviceId      设备号
     * @param frontUrl      前端地址
     * @param notifyUrl     通知地址
     * @return              验签通过的响应，验签失败时为null
     */
    public JSONObject realTimePay(String outOrderNo,
                        String bizUserId,
                        Long amount,
                        String expireTime,
                        Integer timeout,
                        String validateType,
                        Long fee,
                        String payType,
                        String subject,
                        String desc,
                        String deviceId,
                        String payExpand,
                        String storeId,
                        String storeName,
                        String attachInfo,
                        String frontUrl,
                        String notifyUrl,
                        String splitRule,
                        String businessCode,
                        String quickPayType,
                        String sceneNo,
                        String roleNo,
                        String needsplit) throws Exception {
        // amount, fee and timeout go in as JSON numbers. splitRule is a String, so the rules must
        // already be JSON text and travel as a string value, unlike the list delayPay takes.
        JSONObject param = new JSONObject();
        param.put("outOrderNo", outOrderNo);
        param.put("bizUserId", bizUserId);
        param.put("amount", amount);
        param.put("payType", payType);
        param.put("expireTime", expireTime);
        param.put("timeout", timeout);
        param.put("validateType", validateType);
        param.put("fee", fee);
        param.put("subject", subject);
        param.put("desc", desc);
        param.put("deviceId", deviceId);
        param.put("payExpand", payExpand);
        param.put("storeId", storeId);
        param.put("storeName", storeName);
        param.put("attachInfo", attachInfo);
        param.put("frontUrl", frontUrl);
        param.put("notifyUrl", notifyUrl);
        param.put("splitRule", splitRule);
        param.put("businessCode", businessCode);
        param.put("quickPayType", quickPayType);
        param.put("sceneNo", sceneNo);
        param.put("roleNo", roleNo);
        param.put("splitRule", splitRule);
        param.put("needsplit", needsplit);
        // Uses the jst.kernel method prefix, as the member calls do. delayPay and refund below use
        // a different prefix.
        JSONObject jsonObject = exec("POST", "jst.kernel.ScenePaymentService.realTimePay", param);
        return jsonObject;
    }

    /**
     * 延期收款
     *
     * @param outOrderNo    商户订单号
     * @param bizUserId     用户号
     * @param amount        订单金额
     * @param expireTime    订单超时时间
     * @param sceneNo       业务场景
     * @return              验签通过的响应，验签失败时为null
     */
    public JSONObject delayPay(String outOrderNo,
                        String bizUserId,
                        Long amount,
                        String expireTime,
                        Integer timeout,
                        String validateType,
                        Long fee,
                        String payType,
                        String subject,
                        String desc,
                        String deviceId,
                        String payExpand,
                        String storeId,
                        String storeName,
                        String attachInfo,
                        String frontUrl,
                        String sceneNo,
                        String notifyUrl,
                        List<SplitRule> splitRule) throws Exception {
        // There are no businessCode, quickPayType, roleNo or needsplit arguments, so those keys
        // are absent from this bizContent rather than sent empty.
        JSONObject param = new JSONObject();
        param.put("outOrderNo", outOrderNo);
        param.put("bizUserId", bizUserId);
        param.put("amount", amount);
        param.put("payType", payType);
        param.put("expireTime", expireTime);
        param.put("timeout", timeout);
        param.put("validateType", validateType);
        param.put("fee", fee);
        param.put("subject", subject);
        param.put("desc", desc);
        param.put("deviceId", deviceId);
        param.put("payExpand", payExpand);
        param.put("storeId", storeId);
        param.put("storeName", storeName);
        param.put("attachInfo", attachInfo);
        param.put("frontUrl", frontUrl);
        param.put("notifyUrl", notifyUrl);
        param.put("sceneNo", sceneNo);
        // The SplitRule list is serialized by fastjson2 with the rest of the parameters, so it
        // appears as a nested JSON array inside bizContent.
        param.put("splitRule", splitRule);
        JSONObject jsonObject = exec("POST", "allinpaygd.kernel.ScenePaymentService.delayPay", param);
        return jsonObject;
    }


    /**
     * 退款
     *
     * @return 验签通过的响应，验签失败时为null
     */
    public JSONObject refund(String refundReason,
                       Long refundAmount,
                       String outRefundNo,
                       String platOrderNo,
                       String outOrderNo,
                       Long refundFee) throws Exception {
        // platOrderNo and outOrderNo are both passed through with no check that either is set.
        // refundAmount and refundFee go out as numbers in whatever unit the caller uses.
        JSONObject param = new JSONObject();
        param.put("refundReason", refundReason);
        param.put("refundAmount", refundAmount);
        param.put("outRefundNo", outRefundNo);
        param.put("platOrderNo", platOrderNo);
        param.put("outOrderNo", outOrderNo);
        param.put("refundFee", refundFee);

        // A null result means the reply failed signature verification. It does not show whether
        // the refund itself was carried out by the gateway.
        JSONObject jsonObject = exec("POST", "allinpaygd.kernel.paymentService.refund", param);

        return jsonObject;
    }


    /**
     * exec API
     */
    public JSONObject exec(String httpMethod, String apiMethod, Object obj) throws Exception {
        // A new ApiRequest per call, so a shared PayClient instance carries nothing from one
        // request to the next.
        ApiRequest request = new ApiRequest();
        request.setAppId(BaseConstant.APPID);
        request.setVersion(BaseConstant.DEFAULT_VERSION);
        request.setCharset(BaseConstant.DEFAULT_CHARSET);
        request.setMethod(apiMethod);
        request.setFormat(BaseConstant.DEFAULT_FORMAT);
        request.setSignType("SM2");
        // Fourteen-digit local time, year to second, taken from the JVM's default time zone.
        request.setTimestamp(DateFormatUtils.format(System.currentTimeMillis(), "yyyyMMddHHmmss"));
        // A String is trusted as finished JSON and sent as is; any other object is serialized by
        // fastjson2.
        request.setBizContent(obj instanceof String ? (String) obj : JSONObject.toJSONString(obj));
        // 密钥
        request.sign(BaseConstant.SM2_PRI_KEY);
        // Logged before the HTTP call, so the request is printed even if sending fails.
        System.out.println("开始请求,请求数据为：" + JSONObject.toJSONString(request));
        // 发送请求
        String body;
        // Only an exact "GET" sends a query. Lower case or null goes to the form POST branch.
        if ("GET".equals(httpMethod)) {
            body = HttpUtils.get(BaseConstant.GATEWAY_URL, request.toMap());
        } else {
            body = HttpUtils.postForm(BaseConstant.GATEWAY_URL, request.toMap());
        }
        System.out.println("请求的结果为：" + body);
        // The same parsed object is returned later, but without sign, because remove below changes
        // it in place.
        JSONObject result = JSONObject.parseObject(body);

        // 验签 如果验签不过就不用往下走了
        String sign = (String) result.remove("sign");
        // Keys are sorted by String natural order so the joined text does not depend on the
        // reply's field order.
        TreeMap<String, Object> resultMap = new TreeMap<>(result);// 对响应值进行排序
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> objectEntry : resultMap.entrySet()) {
            // Each pair is written as key=value&, with values through toString, so a null value
            // becomes the text null.
            sb.append(objectEntry.getKey()).append("=").append(objectEntry.getValue()).append("&");
        }
        // For a reply of {"b":"2","a":"1"} this gives a=1&b=2. An empty map gives the empty
        // string, avoiding substring(0, -1).
        String signValue = sb.length() == 0 ? "" : sb.substring(0, sb.length() - 1);
        // The key is decoded again on each call, and the SM2 type is fixed, so only the SM2
        // branches below are used by exec.
        boolean verifySign = verifyResponse("SM2", signValue, sign, getPublicKey(BaseConstant.TL_SM2_PUB_KEY, "SM2"));

        if (verifySign) {
            System.out.println("验签成功");
        } else {
            System.out.println("验签失败");
            // Returning null drops the whole parsed reply, so callers cannot look at a reply whose
            // signature did not verify.
            return null;
        }
        return result;
    }

    private boolean verifyResponse(String signType, String signedValue, String sign, PublicKey kernelPubKey)
            throws Exception {
        // This comparison ignores case, while getPublicKey's does not.
        if ("SM2".equalsIgnoreCase(signType)) {
            return Sm2Util.verifySM3SM2(kernelPubKey, BaseConstant.VERIFY_CERT_ID, sign, signedValue);
        } else if ("RSA".equalsIgnoreCase(signType)) {
            return ApiRsaUtils.rsaVerifyPublickey(signedValue, sign, kernelPubKey, BaseConstant.DEFAULT_CHARSET);
        }
        // An unknown type is reported as a failed check, and exec then returns null.
        return false;
    }

    /**
     * 根据签名来获取公钥
     */
    private PublicKey getPublicKey(String pubKeyStr, String signType) throws Exception {
        PublicKey publicKey = null;
        // Only exact "SM2" loads an SM2 key; any other value decodes the Base64 text as an RSA
        // X.509 key.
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
