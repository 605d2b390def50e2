/*
 * Drives large-amount payment operations on a remote gateway, covering whitelist upkeep, order and
 * account-code queries, collection, refunds and permission control. Each public method gathers its
 * string arguments into a JSONObject under fixed keys and passes it, with a remote method name, to
 * exec. exec builds and SM2-signs an ApiRequest from BaseConstant, sends it, prints both sides and
 * checks the reply's SM2 signature. It returns the parsed reply without its sign field on success
 * and null on failure.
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

public class BigPayClient {

    /**
     * 查询大额白名单补录申请结果
     * @return
     * @throws Exception
     * @header bizUserId  钱包
     * @header bizOrderNo  商户请求流水号
     * @header whitelistMaintainStatus  业务标识 3-补录提交审核成功，9-补录审核通过
     * @header pageNum 分页查询当前页码
     */
    public static JSONObject kfCustAcctWhiteResultQuery(String bizUserId ,String bizOrderNo, String whitelistMaintainStatus, String pageNum) throws Exception{
        // pageNum is a string like every other field. One call asks for one page, so reading
        // further pages means calling again with the next number.
        JSONObject param = new JSONObject();
        param.put("bizUserId",bizUserId);
        param.put("bizOrderNo",bizOrderNo);
        param.put("whitelistMaintainStatus",whitelistMaintainStatus);
        param.put("pageNum",pageNum);
        JSONObject resultJsonObject = BigPayClient.exec("POST", "jst.kernel.BizAccountKFLargePayService.kfCustAcctWhiteResultQuery", param);
        return resultJsonObject;
    }

    /**
     * 企业客户大额白名单补录申请
     * @return
     * @throws Exception
     * @header bizUserId  钱包
     * @header payBizUserId  付款者
     * @header recvBizUserId 收款者
     * @header maintenceName 操作名
     */
    public static JSONObject kfCustAcctWhiteMaintence(String bizUserId ,String payBizUserId, String recvBizUserId, String maintenceName)throws Exception{
        // payBizUserId and recvBizUserId travel as separate keys beside bizUserId, and the code
        // never compares them.
        JSONObject param = new JSONObject();
        param.put("bizUserId",bizUserId);
        param.put("payBizUserId", payBizUserId);
        param.put("recvBizUserId",recvBizUserId);
        param.put("maintenceName",maintenceName);
        JSONObject resultJsonObject = BigPayClient.exec("POST", "jst.kernel.BizAccountKFLargePayService.kfCustAcctWhiteMaintence", param);
        return resultJsonObject;
    }

    /**
     * 企业客户大额交易订单数据查询
     * @return
     * @throws Exception
     * @header bizUserId  钱包
     * @header funcFlag  业务操作标识
     * @header bizOrderNo 订单号
     * @header platOrderNo  平台请求流水号
     * @header pageNum 分页查询当前页码
     */
    public static JSONObject kfLargePayOrderQuery(String bizUserId ,String funcFlag, String bizOrderNo, String platOrderNo, String pageNum )throws Exception{
        // funcFlag, bizOrderNo and platOrderNo are all placed in the content together, leaving the
        // choice of filter to the caller.
        JSONObject param = new JSONObject();
        param.put("bizUserId", bizUserId);
        param.put("funcFlag", funcFlag);
        param.put("bizOrderNo", bizOrderNo);
        param.put("platOrderNo", platOrderNo);
        param.put("pageNum", pageNum);
        JSONObject resultJsonObject = BigPayClient.exec("POST", "jst.kernel.BizAccountKFLargePayService.kfLargePayOrderQuery", param);
        return resultJsonObject;
    }

    /**
     * 企业客户指定托管虚拟收款方在途交易订单行编码查询
     * @return
     * @throws Exception
     * @header bizUserId  钱包
     * @header bizOrderNo 业务订单号
     * @header platOrderNo  平台请求流水号
     */
    public static JSONObject kfRecvAcctCodeQuery(String bizUserId ,String bizOrderNo, String platOrderNo)throws Exception{
        JSONObject param = new JSONObject();
        param.put("bizUserId", bizUserId);
        param.put("bizOrderNo", bizOrderNo);
        param.put("platOrderNo", platOrderNo);
        JSONObject resultJsonObject = BigPayClient.exec("POST", "jst.kernel.BizAccountKFLargePayService.kfRecvAcctCodeQuery", param);
        return resultJsonObject;
    }

    /**
     * @Description:  企业客户指定托管虚拟收款方大额交易收款
     * @Param: [bizUserId, bizOrderNo, platOrderNo]
     * @return: JSONObject
     */
    public static JSONObject kfLargeAmtPaymentCollection(String bizUserId ,String bizOrderNo, String platOrderNo )throws Exception{
        // Unlike the refund, this collection carries no amount. The order is named only by
        // bizOrderNo and platOrderNo.
        JSONObject param = new JSONObject();
        param.put("bizUserId", bizUserId);
        param.put("bizOrderNo", bizOrderNo);
        param.put("platOrderNo", platOrderNo);
        JSONObject resultJsonObject = BigPayClient.exec("POST", "jst.kernel.BizAccountKFLargePayService.kfLargeAmtPaymentCollection", param);
        return resultJsonObject;
    }

    /**
     * @Description: 企业客户大额提现接口测试(生产环境不可使用)
     * @Param: [bizUserId, applyTakeCashAmt, recvAcctNo, remark]
     * @return: JSONObject
     */
    public static JSONObject kfTestTransfer(String bizUserId ,String applyTakeCashAmt,String recvAcctNo,String remark )throws Exception{
        // applyTakeCashAmt is a string, so its format, such as decimal places, is whatever text
        // the caller gives.
        JSONObject param = new JSONObject();
        param.put("bizUserId", bizUserId);
        param.put("applyTakeCashAmt", applyTakeCashAmt);
        param.put("recvAcctNo", recvAcctNo);
        param.put("remark", remark);
        JSONObject resultJsonObject = BigPayClient.exec("POST", "jst.kernel.BizAccountKFLargePayService.kfTestTransfer", param);
        return resultJsonObject;
    }

    /**
     * @Description: 企业客户大额退款接口
     * @Param: [bizUserId, funcFlag,refundOrderNo, refOrderNo, recvAcctCode, refundCount, refundTotalAmount, refundTransArrayStr, remark]
     * @return: JSONObject
     */
    public static JSONObject largeAmtPaymentRefund(String bizUserId ,String funcFlag, String refundOrderNo, String refOrderNo,String recvAcctCode, String refundCount,String refundTotalAmount,String refundTransArrayStr,String remark)throws Exception{
        // refundTransArrayStr is already serialized and lands as one string value, not a JSON
        // array. refundCount and refundTotalAmount are not checked against it here.
        JSONObject param = new JSONObject();
        param.put("bizUserId", bizUserId);
        param.put("funcFlag", funcFlag);
        param.put("refundOrderNo", refundOrderNo);
        param.put("refOrderNo", refOrderNo);
        param.put("recvAcctCode", recvAcctCode);
        param.put("refundCount", refundCount);
        param.put("refundTotalAmount", refundTotalAmount);
        param.put("refundTransArrayStr", refundTransArrayStr);
        param.put("remark", remark);
        // The remote method name carries a kf prefix that this Java method's name lacks.
        JSONObject resultJsonObject = BigPayClient.exec("POST", "jst.kernel.BizAccountKFLargePayService.kfLargeAmtPaymentRefund", param);
        return resultJsonObject;
    }

    /**
     * @Description:  企业客户指定托管虚拟收款方行编码创建
     * @Param: [bizUserId, outOrderNo, orderAmount, orderTimes, orderPlanTime, goodsRemark, payerAcctNo, payerAcctName, remark]
     * @return: JSONObject
     */
    public static JSONObject recvAcctCodeCreate(String bizUserId ,String outOrderNo, String orderAmount, String orderTimes, String orderPlanTime, String goodsRemark, String payerAcctNo, String payerAcctName, String remark)throws Exception{
        // orderAmount, orderTimes and orderPlanTime are all strings forwarded without parsing.
        JSONObject param = new JSONObject();
        param.put("bizUserId", bizUserId);
        param.put("outOrderNo", outOrderNo);
        param.put("orderAmount", orderAmount);
        param.put("orderTimes", orderTimes);
        param.put("orderPlanTime", orderPlanTime);
        param.put("goodsRemark", goodsRemark);
        param.put("payerAcctNo", payerAcctNo);
        param.put("payerAcctName", payerAcctName);
        param.put("remark", remark);
        // As with the refund, the remote name adds a kf prefix to the Java method's name.
        JSONObject resultJsonObject = BigPayClient.exec("POST", "jst.kernel.BizAccountKFLargePayService.kfRecvAcctCodeCreate", param);
        return resultJsonObject;
    }

    /**
     * 企业客户大额收款功能开通权限维护接口
     * @param funcFlag 业务操作标识 1-开通功能权限，0-关闭功能权限
     * @param bizUserId 业务会员编码
     * @return
     * @throws Exception
     */
    public static JSONObject kfLargePayAuthorityWh(String funcFlag,String bizUserId) throws Exception{
        JSONObject param = new JSONObject();
        param.put("funcFlag", funcFlag);
        // Each call draws a fresh 10-character order number from hutool's RandomUtil, made of
        // lower-case letters and digits. That number is independent of any earlier attempt, so a
        // retry sends a new one.
        param.put("bizOrderNo",RandomUtil.randomString(10));
        param.put("bizUserId",bizUserId);
        JSONObject resultJsonObject = BigPayClient.exec("POST", "jst.kernel.BizAccountKFLargePayService.kfLargePayAuthorityWh", param);
        return resultJsonObject;
    }

    /**
     * 企业客户大额收款功能权限查询接口
     * @param bizUserId 业务会员编码
     * @return
     * @throws Exception
     */
    public static JSONObject kfLargePayAuthorityQuery(String bizUserId) throws Exception {
        JSONObject param = new JSONObject();
        param.put("bizUserId", bizUserId);
        JSONObject resultJsonObject = BigPayClient.exec("POST", "jst.kernel.BizAccountKFLargePayService.kfLargePayAuthorityQuery", param);
        return resultJsonObject;
    }

    /**
     * Follows the same steps as AccountClient's exec. Its only input besides the three arguments
     * is BaseConstant, and it returns the verified reply or null.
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
        // The signature type is fixed to SM2 for every request from this class.
        request.setSignType("SM2");
        // A 14-digit local timestamp, year through second, taken in the JVM's default time zone.
        request.setTimestamp(DateFormatUtils.format(System.currentTimeMillis(),"yyyyMMddHHmmss"));
        // String content is taken verbatim and other objects are serialized once, which keeps a
        // pre-built JSON text from being quoted a second time.
        request.setBizContent((obj instanceof String) ? (String) obj : JSONObject.toJSONString(obj));
        // Runs after all setters, so any field under the signature already has its final value.
        request.sign(BaseConstant.SM2_PRI_KEY);
        //3. 提交的报文样例mediaType = application/x-www-form-urlencoded
        System.out.println("开始请求,请求数据为："+JSONObject.toJSONString(request));
        String body ;
        //　提交post form表单请求
        if("GET".equals(httpMethod)){
            // Only the exact upper-case GET takes this path; every operation in this class asks
            // for POST.
            body = HttpUtils.get(BaseConstant.GATEWAY_URL,request.toMap());
        }else{
            // The form POST also handles a null or lower-case method name.
            body = HttpUtils.postForm(BaseConstant.GATEWAY_URL,request.toMap());
        }
        System.out.println("请求的结果为："+ body);
        // The next line pulls the signature out of the parsed reply itself, which is why callers
        // never see a sign key in what is returned.
        JSONObject result = JSONObject.parseObject(body);
        //4. 将返回结果转换成Map
        String sign = (String) result.remove("sign");
        // Sorting the remaining keys by natural String order makes the verified text independent
        // of the reply's own key order.
        TreeMap<String, Object> resultMap = new TreeMap<>(result);
        //5. 获取待验签参数
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> objectEntry : resultMap.entrySet()) {
            // Builds key=value pairs joined by ampersands, rendering each value with toString.
            sb.append(objectEntry.getKey()).append("=").append(objectEntry.getValue()).append("&");
        }
        // For example, remaining keys msg=ok and code=0 give code=0&msg=ok after sorting and
        // trimming the last ampersand. With no keys left, the text is empty.
        String signValue = sb.length()==0?"":sb.substring(0,sb.length()-1);
        // The public key is decoded from its Base64 constant anew on every request.
        boolean flag = BigPayClient.verifyResponse("SM2", signValue, sign, getPublicKey(BaseConstant.TL_SM2_PUB_KEY,  "SM2"));
        if(flag){
            System.out.println("验签成功");
            return result;
        }
        System.out.println("验签失败");
        // Returns null on a failed check, so callers of every public method must test for it.
        return null;
    }

    /**
     * Chooses the verifier case-insensitively. SM2 verifies against the configured certificate id,
     * RSA uses the default charset, and any other type returns false.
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
     * Here the type test is case-sensitive. Only SM2 exactly selects the SM2 decoder; every other
     * value, lower-case sm2 included, is Base64-decoded and read as an X.509 RSA public key.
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
}
