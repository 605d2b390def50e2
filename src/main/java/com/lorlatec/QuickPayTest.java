package com.lorlatec;

import com.alibaba.fastjson2.JSONObject;
import com.lorlatec.client.QuickPayClient;

public class QuickPayTest {

    /**
     * Builds the unbind parameters and posts them through the shared signed gateway call.
     */
    public static void main(String[] args) throws Exception {
        JSONObject obj = QuickPayClient.buildUnbindCardParam();
        // exec prints the answer and whether its signature verified.
        QuickPayClient.exec("POST","jst.kernel.remoteQuickPayService.unbindCard", obj);
    }
}
