/*
 * An instance wrapper that forwards balance queries and onsignment calls to static AccountClient
 * methods, passing the arguments unchanged and in the same order. It returns their fastjson2
 * JSONObject results and lets any exception pass through.
 */
package com.lorlatec.utils;

import com.alibaba.fastjson2.JSONObject;
import com.lorlatec.client.AccountClient;

/**
 * @Description 聚合支付工具类
 */
public class KernelHelper {

    /**
     * 余额查询
     */
    public JSONObject balanceQuery(String bizUserId) throws Exception {
        return AccountClient.balanceQuery(bizUserId);
    }

    /**
     * Forwards all eleven arguments by position, so their order must match
     * AccountClient.onsignment.
     */
    public JSONObject onsignment(String bizUserId, String splitRule, String bizOrderNo, String tsOrderNo,
                                 String accountSetNo, String backUrl, Long amount, Long fee, String tradeCode, String summary,
                                 String extendInfo) throws Exception {
        return AccountClient.onsignment(bizUserId, splitRule, bizOrderNo, tsOrderNo, accountSetNo, backUrl,
                amount, fee, tradeCode, summary, extendInfo);
    }

}
