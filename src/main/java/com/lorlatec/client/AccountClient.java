/*
 * Sends settlement operations to a remote gateway. Each public method packs its arguments into a
 * JSONObject under fixed keys and hands it, with a remote method name, to exec. exec fills an
 * ApiRequest from BaseConstant, stamps the time, serializes the content and signs it with the SM2
 * private key. It then sends the request as a form POST or a GET, prints both request and reply,
 * and verifies the reply's SM2 signature. A caller gets the parsed reply without its sign field
 * when the check passes and null when it fails; no state is kept between calls.
 */
package com.lorlatec.client;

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

public class AccountClient {

    /**
     * Returns exec's value as is, so the result is null whenever the reply fails its signature
     * check. Read fields only after a null test.
     */
    public static JSONObject balanceQuery(String bizUserId)throws Exception{
        JSONObject param = new JSONObject();
        param.put("bizUserId",bizUserId);
        JSONObject resultJsonObject = AccountClient.exec("POST", "jst.kernel.BizSettlementService.balanceQuery", param);
        return resultJsonObject;
    }

    /**
     * splitRule and extendInfo are taken as ready-made strings and embedded as JSON string values,
     * not nested objects. amount and fee go into the same content as Long numbers.
     */
    public static JSONObject onsignment(String bizUserId, String splitRule, String bizOrderNo, String tsOrderNo, String accountSetNo, String backUrl, Long amount, Long fee, String tradeCode, String summary, String extendInfo) throws Exception {
        JSONObject param = new JSONObject();
        param.put("bizUserId", bizUserId);
        param.put("splitRule", splitRule);
        param.put("bizOrderNo", bizOrderNo);
        param.put("tsOrderNo", tsOrderNo);
        param.put("accountSetNo", accountSetNo);
        param.put("backUrl", backUrl);
        param.put("amount", amount);
        param.put("fee", fee);
        param.put("tradeCode", tradeCode);
        param.put("summary", summary);
        param.put("extendInfo", extendInfo);
        return AccountClient.exec("POST", "jst.kernel.BizSettlementService.onsignment", param);
    }

    /**
     * collectPayList arrives already serialized and is sent as one string field. The code does not
     * parse or check its entries.
     */
    public static JSONObject onsignments(String bizUserId, String bizOrderNo, String collectPayList,String summary, String extendInfo) throws Exception {
        JSONObject param = new JSONObject();
        param.put("bizUserId", bizUserId);
        param.put("bizOrderNo", bizOrderNo);
        param.put("collectPayList", collectPayList);
        param.put("summary", summary);
        param.put("extendInfo", extendInfo);
        return AccountClient.exec("POST", "jst.kernel.BizSettlementService.onsignments", param);
    }

    public static JSONObject commissionReturn(String bizUserId, String bizBatchBackNo, Long amount, String summary) throws Exception {
        JSONObject param = new JSONObject();
        param.put("bizUserId", bizUserId);
        param.put("bizBatchBackNo", bizBatchBackNo);
        param.put("amount", amount);
        param.put("summary", summary);
        return AccountClient.exec("POST", "jst.kernel.BizSettlementService.commissionReturn", param);
    }

    /**
     * amount is a primitive long here, so it can never be null, unlike the Long amounts elsewhere
     * in this class. isCapital is passed as a string flag.
     */
    public static JSONObject capitalRefund(String bizBatchNo, String outOrderNo, long amount, String bizUserId, String summary, String isCapital) throws Exception {
        JSONObject param = new JSONObject();
        param.put("bizBatchNo", bizBatchNo);
        param.put("outOrderNo", outOrderNo);
        param.put("amount", amount);
        param.put("bizUserId", bizUserId);
        param.put("summary", summary);
        param.put("isCapital", isCapital);
        return AccountClient.exec("POST", "jst.kernel.BizSettlementService.capitalRefund", param);
    }

    public static JSONObject drawCommission(String splitRule, String bizUserId, String outOrderNo, Long amount, String summary) throws Exception {
        JSONObject param = new JSONObject();
        param.put("splitRule", splitRule);
        param.put("bizUserId", bizUserId);
        param.put("outOrderNo", outOrderNo);
        param.put("amount", amount);
        param.put("summary", summary);
        return AccountClient.exec("POST", "jst.kernel.BizSettlementService.drawCommission", param);
    }

    /**
     * httpMethod chooses the transport, apiMethod names the remote operation, and obj is the
     * business content. The return is the verified reply or null.
     */
    public static JSONObject exec(String httpMethod, String apiMethod, Object obj) throws Exception {
        ApiRequest request = new ApiRequest();
        //1. 组装请求参数
        //2. 设置系统参数(appId, charset, format, method, signType, timestamp, version)
        request.setAppId(BaseConstant.APPID);
        request.setVersion(BaseConstant.DEFAULT_VERSION);
        request.setCharset(BaseConstant.DEFAULT_CHARSET);
        request.setMethod(apiMethod);
        request.setFormat(BaseConstant.DEFAULT_FORMAT);
        request.setSignType("SM2");
        // The timestamp is fourteen digits: year, then month, day, hour, minute and second,
        // formatted in the JVM's default time zone.
        request.setTimestamp(DateFormatUtils.format(System.currentTimeMillis(),"yyyyMMddHHmmss"));
        // A String is passed verbatim and anything else is serialized. So a JSONObject holding
        // bizUserId=u1 and the String {"bizUserId":"u1"} give identical content, whereas
        // serializing that String would wrap it in quotes.
        request.setBizContent((obj instanceof String) ? (String) obj : JSONObject.toJSONString(obj));
        // Signing comes after every setter so that any field the signature covers already holds
        // its final value.
        request.sign(BaseConstant.SM2_PRI_KEY);
        //3. 提交的报文样例mediaType = application/x-www-form-urlencoded
        System.out.println("开始请求,请求数据为："+JSONObject.toJSONString(request));
        String body ;
        //　提交post form表单请求
        if("GET".equals(httpMethod)){
            // GET carries the signed parameters in the query string, POST in the form.
            body = HttpUtils.get(BaseConstant.GATEWAY_URL,request.toMap());
        }else{
            // Any value other than the exact string GET, including get or null, lands here. Every
            // operation in this class passes POST.
            body = HttpUtils.postForm(BaseConstant.GATEWAY_URL,request.toMap());
        }
        System.out.println("请求的结果为："+ body);
        // The remove below both reads the signature and deletes it from the parsed reply. As a
        // result, the object handed back to callers has no sign key, and only the remaining keys
        // are verified.
        JSONObject result = JSONObject.parseObject(body);
        //4. 将返回结果转换成Map
        String sign = (String) result.remove("sign");
        // TreeMap orders keys by natural String order, giving the verified text a fixed key
        // sequence whatever order the reply used.
        TreeMap<String, Object> resultMap = new TreeMap<>(result);
        //5. 获取待验签参数
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> objectEntry : resultMap.entrySet()) {
            // Values are appended through toString, so a nested object contributes its JSON text
            // rather than separate pairs.
            sb.append(objectEntry.getKey()).append("=").append(objectEntry.getValue()).append("&");
        }
        // Drops the trailing ampersand. A reply with code 0, msg ok and sign S leaves sign S and
        // the text code=0&msg=ok; a reply holding only sign yields an empty string.
        String signValue = sb.length()==0?"":sb.substring(0,sb.length()-1);
        // The verification key is rebuilt from its Base64 constant on each call, and the algorithm
        // is fixed to SM2 here.
        boolean flag = AccountClient.verifyResponse("SM2", signValue, sign, getPublicKey(BaseConstant.TL_SM2_PUB_KEY,  "SM2"));
        if(flag){
            System.out.println("验签成功");
            return result;
        }
        System.out.println("验签失败");
        // A failed check returns null instead of throwing, so the reply body survives only in the
        // printed output.
        return null;
    }

    /**
     * Matches the algorithm name case-insensitively. SM2 verifies with the configured certificate
     * id, RSA passes the default charset, and any other name yields false.
     */
    private static boolean verifyResponse(String signType, String signedValue, String sign, PublicKey kernelPubKey) throws Exception {
        if("SM2".equalsIgnoreCase(signType)){
            return Sm2Util.verifySM3SM2(kernelPubKey, BaseConstant.VERIFY_CERT_ID, sign, signedValue);
        }else if("RSA".equalsIgnoreCase(signType)){
            return ApiRsaUtils.rsaVerifyPublickey(signedValue,sign, kernelPubKey, BaseConstant.DEFAULT_CHARSET);
        }
        return false;
    }

    /**
     * Compares the name case-sensitively, unlike verifyResponse. Only the exact SM2 reads an SM2
     * key; anything else is Base64-decoded and parsed as an X.509 RSA public key.
     */
    private static PublicKey getPublicKey(String pubKeyStr, String  signType) throws Exception {
        PublicKey publicKey = null;
        if("SM2".equals(signType)){
            publicKey = Sm2Util.pubKeySM2FromBase64Str(pubKeyStr);
        }else{
            publicKey = ApiRsaUtils.getPublicKeyFromX509("RSA",  Base64.decodeBase64(pubKeyStr.getBytes()));
        }
        return publicKey;
    }

    /**
     * 收款到平安交易账户
     * @return
     * @throws Exception
     * @header bizUserId  钱包
     * @header bizOrderNo O2O支付订单号
     * @header bizBatchBackNo 批量入退金订单号
     * @header amount 收款金额
     * @header summary 备注
     */
    public static JSONObject paymentCollection(String bizOrderNo,String bizBatchBackNo,String bizUserId,Long amount,String summary)throws Exception{
        // bizOrderNo and bizBatchBackNo are sent side by side as separate keys, and the code
        // checks neither before sending.
        JSONObject param = new JSONObject();
        param.put("bizOrderNo", bizOrderNo);
        param.put("bizBatchBackNo", bizBatchBackNo);
        param.put("bizUserId", bizUserId);
        param.put("amount", amount);
        param.put("summary", summary);
        return AccountClient.exec("POST","jst.kernel.BizSettlementService.paymentCollection",param);
    }

    /**
     *        钱包提现
     * @return
     * @throws Exception
     * @header bizBatchNo 流水号
     * @header bizUserId 钱包
     * @header amount 提现金额
     * @header summary 摘要
     */
    public static JSONObject withdrawal(String bizBatchNo,String bizUserId,Long amount,String summary) throws Exception{
        JSONObject param = new JSONObject();
        param.put("bizBatchNo",bizBatchNo);
        param.put("bizUserId",bizUserId);
        param.put("amount", amount);
        param.put("summary",summary);
        return AccountClient.exec("POST","jst.kernel.BizSettlementService.withdrawal",param);
    }

    /**
     *    会员钱包余额划转
     * @return
     * @throws Exception
     * @header bizBatchNo 流水号
     * @header bizUserId 钱包
     * @header toBizUserId 钱包
     * @header amount 划转金额
     * @header reason 划转原因
     */
    public static JSONObject accountTransfer(String bizBatchNo,String bizUserId,String toBizUserId,Long amount,String reason) throws Exception{
        // bizUserId and toBizUserId go in as given; the code does not compare them.
        JSONObject param = new JSONObject();
        param.put("bizBatchNo",bizBatchNo);
        param.put("bizUserId",bizUserId);
        param.put("toBizUserId",toBizUserId);
        param.put("amount",amount);
        param.put("reason",reason);
        return AccountClient.exec("POST","jst.kernel.BizSettlementService.accountTransfer",param);
    }

    /**
     * @title 冻结
     * @return
     * @throws Exception
     * @header bizOrderNo 订单号
     * @header bizUserId 钱包
     * @header amount 冻结金额
     * @header already_amount 已冻结金额
     * @header summary 冻结原因
     */
    public static JSONObject freezeFundsDto(String bizOrderNo,String bizUserId,Long amount,Long already_amount, String summary) throws Exception {
        JSONObject param = new JSONObject();
        param.put("bizOrderNo",bizOrderNo);
        param.put("bizUserId",bizUserId);
        param.put("amount",amount);
        // This key is written in snake case, already_amount, while every other key in the class is
        // camel case. It must be kept exactly as written.
        param.put("already_amount",already_amount);
        param.put("summary",summary);
        return AccountClient.exec("POST","jst.kernel.BizSettlementService.freezeFundsDto",param);
    }

    /**
     *   @title 解冻
     * @return
     * @throws Exception
     * @header bizOrderNo 订单号
     * @header bizUserId 钱包
     * @header summary 解冻原因
     */
    public static JSONObject fundUnfreezing(String bizOrderNo,String bizUserId, String summary) throws Exception {
        // No amount is sent; the unfreeze is identified only by bizOrderNo and bizUserId.
        JSONObject param = new JSONObject();
        param.put("bizOrderNo",bizOrderNo);
        param.put("bizUserId",bizUserId);
        param.put("summary",summary);
        return AccountClient.exec("POST","jst.kernel.BizSettlementService.fundUnfreezing",param);
    }
}
