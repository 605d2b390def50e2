/*
 * Wraps the member-account gateway calls (opening a member, verifying it, binding a bank card,
 * confirming and unbinding it) as static methods. Each method fills a JSONObject and hands it to
 * exec with POST and a gateway method name. exec builds an SM2-signed ApiRequest, sends it to
 * BaseConstant.GATEWAY_URL as a query or a form, and parses the JSON reply. It then checks the
 * reply's own SM2 signature over its sorted fields and returns the reply only when that check
 * passes, otherwise null. Nothing is stored between calls.
 */
package com.lorlatec.client;

import cn.hutool.core.util.RandomUtil;

import com.alibaba.fastjson2.JSONObject;
import com.lorlatec.contants.BaseConstant;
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
 * Static-only: each public method either builds parameters and delegates to exec or is exec
 * itself, so each caller must be ready for a null result.
 */
public class MemberClient {

    /**
     * 用户开户
     */
    public static JSONObject memberOpening(String memberName,
                                           String mobileNumber,
                                           String userNickname) throws Exception {
        JSONObject param = new JSONObject();
        // A new random 10-character bizUserId is drawn on every call, so two calls open under two
        // different ids. The id is not handed back apart from whatever the gateway reply contains.
        param.put("bizUserId", RandomUtil.randomString(10));
        param.put("memberName", memberName);
        param.put("mobileNumber", mobileNumber);
        param.put("userNickname", userNickname);
        // The reply comes back as parsed, with no check of any business result code here; null
        // only means the signature check failed.
        JSONObject resultJsonObject = exec("POST", "jst.kernel.BizPayMerchantService.memberOpening", param);
        return resultJsonObject;
    }

    /**
     * 会员认证
     */
    public static JSONObject memberVerification(String bizUserId,
                                                String indivBusinessFlag,
                                                String uniCredit,
                                                String uniCreditType,
                                                String companyName,
                                                String companyGlobalType,
                                                String companyGlobalId,
                                                String shopId,
                                                String shopName,
                                                String repFlag,
                                                String reprName,
                                                String reprGlobalType,
                                                String reprGlobalId,
                                                String reservedMsg) throws Exception {
        // Each argument is put under the key of the same name with no validation or defaults.
        // Which combinations the gateway needs for a company, an individual or a representative is
        // not enforced by this method.
        JSONObject param = new JSONObject();
        param.put("bizUserId", bizUserId);
        param.put("uniCredit", uniCredit);
        param.put("uniCreditType", uniCreditType);
        param.put("indivBusinessFlag", indivBusinessFlag);
        param.put("uniCredit", uniCredit);
        param.put("companyName", companyName);
        param.put("companyGlobalType", companyGlobalType);
        param.put("companyGlobalId", companyGlobalId);
        param.put("shopId", shopId);
        param.put("shopName", shopName);
        param.put("repFlag", repFlag);
        param.put("reprName", reprName);
        param.put("reprGlobalType", reprGlobalType);
        param.put("reprGlobalId", reprGlobalId);
        param.put("reservedMsg", reservedMsg);
        JSONObject resultJsonObject = exec("POST", "jst.kernel.BizPayMerchantService.memberVerification", param);
        return resultJsonObject;
    }

    /**
     * 绑卡
     */
    public static JSONObject bindBankCard(String bizUserId,

                                    String phone,
                                    String acctid,
                                    String acctname,
                                    String openbank,
                                    String acctprop,
                                    String accttype,
                                    String innermanage,
                                    String comproperty,
                                    String cnapsBranchId,
                                    String eiconBankBranchId,
                                    String agencyClientFlag,
                                    String agencyClientName,
                                    String agencyClientGlobalType,
                                    String agencyClientGlobalId,
                                    String agencyClientMobile) throws Exception {
        // All sixteen arguments are put in unchecked under their own names, so an unset argument
        // is simply passed on as given.
        JSONObject param = new JSONObject();
        param.put("bizUserId", bizUserId);
        param.put("phone", phone);
        param.put("acctid", acctid);
        param.put("acctname", acctname);
        param.put("openbank", openbank);
        param.put("acctprop", acctprop);
        param.put("accttype", accttype);
        param.put("innermanage", innermanage);
        param.put("comproperty", comproperty);
        param.put("cnapsBranchId", cnapsBranchId);
        param.put("eiconBankBranchId", eiconBankBranchId);
        param.put("agencyClientFlag", agencyClientFlag);
        param.put("agencyClientName", agencyClientName);
        param.put("agencyClientGlobalType", agencyClientGlobalType);
        param.put("agencyClientGlobalId", agencyClientGlobalId);
        param.put("agencyClientMobile", agencyClientMobile);
        // The answer carries the orderNo and authAmt that checkBindBankCard needs; it is null when
        // the response signature does not verify.
        return exec("POST", "jst.kernel.BizPayMerchantService.bindBankCard", param);
    }

    /**
     * 确认绑卡
     */
    public static JSONObject checkBindBankCard(String bizUserId,
                                         String acctid,
                                         String orderNo,
                                         String authAmt) throws Exception {
        // authAmt is a String, so it goes into bizContent as a JSON string rather than a number;
        // any format the gateway expects must already be in the text.
        JSONObject param = new JSONObject();
        param.put("bizUserId", bizUserId);
        param.put("acctid", acctid);
        param.put("orderNo", orderNo);
        param.put("authAmt", authAmt);
        return exec("POST", "jst.kernel.BizPayMerchantService.checkBindBankCard", param);
    }

    /**
     * Only bizUserId is sent, so the request names no card or account. The gateway method name is
     * spelled unBindBankCard, unlike this method's name.
     */
    public static JSONObject unbindBankCard(String bizUserId) throws Exception {
        JSONObject param = new JSONObject();
        param.put("bizUserId", bizUserId);
        return exec("POST", "jst.kernel.BizPayMerchantService.unBindBankCard", param);
    }


    /**
     * exec API
     */
    public static JSONObject exec(String httpMethod, String apiMethod, Object obj) throws Exception {
        // The version and format here are literals, not BaseConstant values like PayClient and
        // QuickPayClient use, so changing those constants does not affect this client.
        ApiRequest request = new ApiRequest();
        // A fresh ApiRequest per call means calls share no request state, only the constants read
        // from BaseConstant.
        request.setAppId(BaseConstant.APPID);
        request.setVersion("11");
        request.setCharset("utf-8");
        request.setMethod(apiMethod);
        request.setFormat("json");
        request.setSignType("SM2");
        // The timestamp is the current time as 14 digits, year down to second, in the JVM's
        // default time zone, so a host clock or zone that differs from the gateway's shows up in
        // this field.
        request.setTimestamp(DateFormatUtils.format(System.currentTimeMillis(), "yyyyMMddHHmmss"));
        // A String argument is taken as ready-made JSON and sent unchanged. Anything else, such as
        // the JSONObjects the methods above build, is serialized with fastjson2 first.
        request.setBizContent(obj instanceof String ? (String) obj : JSONObject.toJSONString(obj));

        // 密钥
        request.sign(BaseConstant.SM2_PRI_KEY);


        // Printed before sending, so the request, business content included, reaches standard
        // output even when the HTTP call then throws.
        System.out.println("开始请求,请求数据为：" + JSONObject.toJSONString(request));
        // 发送请求
        String body;
        // Only the exact, case-sensitive "GET" sends a query. Any other value, including "get" or
        // null, falls through to a form POST.
        if ("GET".equals(httpMethod)) {
            body = HttpUtils.get(BaseConstant.GATEWAY_URL, request.toMap());
        } else {
            body = HttpUtils.postForm(BaseConstant.GATEWAY_URL, request.toMap());
        }
        System.out.println("请求的结果为：" + body);
        // The body must be a JSON object. Removing sign below changes this same object, so the
        // result returned at the end no longer holds the sign field.
        JSONObject result = JSONObject.parseObject(body);

        // 验签 如果验签不过就不用往下走了
        String sign = (String) result.remove("sign");
        // With sign already removed, the TreeMap orders the remaining top-level keys by String
        // natural order. For example, {"b":"2","a":"1"} is visited as a, then b.
        TreeMap<String, Object> resultMap = new TreeMap<>(result);// 对响应值进行排序
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> objectEntry : resultMap.entrySet()) {
            // Values are appended through their toString, so a null value adds the text null and a
            // nested object adds its JSON text. Each pair ends with &, including the last.
            sb.append(objectEntry.getKey()).append("=").append(objectEntry.getValue()).append("&");
        }
        // Drops the final &, giving a=1&b=2 for the example above. A reply with no fields besides
        // sign yields the empty string, since substring(0, -1) would throw.
        String signValue = sb.length() == 0 ? "" : sb.substring(0, sb.length() - 1);
        // The gateway public key is parsed from its Base64 text on every call. Both the key type
        // and the verify type are fixed to SM2 here, so the RSA branches below are not reached
        // from this class.
        boolean verifySign = verifyResponse("SM2", signValue, sign, getPublicKey(BaseConstant.TL_SM2_PUB_KEY, "SM2"));

        if (verifySign) {
            System.out.println("验签成功");
        } else {
            System.out.println("验签失败");
            // The parsed reply is discarded, so a caller learns of the rejection only from the
            // null and the printed line.
            return null;
        }

        return result;
    }

    private static boolean verifyResponse(String signType, String signedValue, String sign, PublicKey kernelPubKey)
            throws Exception {
        // The type match here ignores case, while getPublicKey compares "SM2" exactly. Passing
        // "sm2" to both would load the key as RSA yet take the SM2 verify path.
        if ("SM2".equalsIgnoreCase(signType)) {
            // SM2 verification also uses BaseConstant.VERIFY_CERT_ID, besides the key, the
            // received signature and the joined string.
            return Sm2Util.verifySM3SM2(kernelPubKey, BaseConstant.VERIFY_CERT_ID, sign, signedValue);
        } else if ("RSA".equalsIgnoreCase(signType)) {
            return ApiRsaUtils.rsaVerifyPublickey(signedValue, sign, kernelPubKey, BaseConstant.DEFAULT_CHARSET);
        }
        // Any other type counts as a failed check, which makes exec return null.
        return false;
    }

    /**
     * 根据签名来获取公钥
     */
    private static PublicKey getPublicKey(String pubKeyStr, String signType) throws Exception {
        PublicKey publicKey = null;
        // Any signType other than exact "SM2" is taken as RSA: the Base64 text is decoded to X.509
        // key bytes.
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
