package com.lorlatec;

import com.alibaba.fastjson2.JSONObject;
import com.lorlatec.client.QuickPayClient;

public class QuickPayTest {

    /**
     * Builds the unbind parameters and posts them through the shared signed gateway call.
     */
    public static void main(String[] args) throws Exception {
        JSONObject obj = QuickPayClient.buildUnbindCardParam();
        // The result is null when the response signature fails verification.
        JSONObject resultObject = QuickPayClient.exec("POST","jst.kernel.remoteQuickPayService.unbindCard", obj);
    }
}
