/*
 * Runs client calls end to end against PayGatewayStub on a free local port. The stub checks each
 * request's SM2 signature and echoes method and bizContent in a platform-signed answer, so the
 * tests can read back what a client actually sent. The static BaseConstant.GATEWAY_URL points at
 * the stub for the whole class. Tests that change it or other global keys and system properties
 * put them back in finally blocks, because every test shares them.
 */
package com.lorlatec;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.lorlatec.client.BigPayClient;
import com.lorlatec.client.MemberClient;
import com.lorlatec.client.PayClient;
import com.lorlatec.client.QuickPayClient;
import com.lorlatec.contants.BaseConstant;
import com.lorlatec.contants.QuickPayConstants;
import com.lorlatec.dto.SplitRule;
import com.lorlatec.stub.PayGatewayStub;
import com.lorlatec.stub.StubKeys;
import com.lorlatec.utils.KernelHelper;
import com.lorlatec.utils.httpUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Collections;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The client jobs through the gateway stand-in, started in-process on a free port.
 */
class GatewayJobsTest {

    private static HttpServer server;
    private static String base;
    /**
     * Captured at class initialization, before startStandIn overwrites the static, so stopStandIn
     * can put back the configured URL.
     */
    private static final String GATEWAY_URL = BaseConstant.GATEWAY_URL;

    @BeforeAll
    static void startStandIn() throws Exception {
        // Port 0 lets the OS choose a free port; the next line reads back the real one.
        server = PayGatewayStub.start(0, "/gateway");
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        BaseConstant.GATEWAY_URL = base + "/gateway";
    }

    @AfterAll
    static void stopStandIn() {
        BaseConstant.GATEWAY_URL = GATEWAY_URL;
        server.stop(0);
    }

    /**
     * Asserts that the answer passed the client's signature check (clients give null otherwise)
     * and carries code 10000. It then parses the echoed bizContent, which is exactly what the
     * client sent.
     */
    private static JSONObject sent(JSONObject answer) {
        assertNotNull(answer, "answer did not verify");
        assertEquals("10000", answer.getString("code"));
        return JSON.parseObject(answer.getString("bizContent"));
    }

    @Test
    void memberCallsAreVerifiedAndAnswered() throws Exception {
        assertEquals("张三", sent(MemberClient.memberOpening("张三", "11111111111", "张三")).getString("memberName"));
        assertEquals("6230580000144505554", sent(MemberClient.bindBankCard("1000200040", "13888888888", "6230580000144505554",
                "李四", "平安银行", "1", "1", "1", "1", "", "102100099996", "1", "李四", "1", "640104198208052552",
                "13888888888")).getString("acctid"));
    }

    @Test
    void onsignmentCarriesOrderAndAmount() throws Exception {
        // Unused optional arguments are null; the amount must arrive as the number 150, not a
        // string.
        JSONObject sent = sent(new KernelHelper().onsignment("u1", "[]", "B20261212", null, "400193", null,
                150L, 0L, "4001", "代收", null));
        assertEquals("B20261212", sent.getString("bizOrderNo"));
        assertEquals(150L, sent.getLongValue("amount"));
    }

    @Test
    void largePayAuthorityCarriesFlagAndNewOrderNo() throws Exception {
        JSONObject sent = sent(BigPayClient.kfLargePayAuthorityWh("1", "u1"));
        assertEquals("1", sent.getString("funcFlag"));
        // The order number is not passed in, so this checks only that the client generates one of
        // 10 characters.
        assertEquals(10, sent.getString("bizOrderNo").length());
    }

    @Test
    void delayPaySendsNestedSplitRules() throws Exception {
        SplitRule leaf = new SplitRule();
        leaf.setMchId("1000200041");
        SplitRule rule = new SplitRule();
        rule.setMchId("1000200040");
        // An immutable singleton list is fine here because the rule tree is only serialized.
        rule.setSplitRuleList(Collections.singletonList(leaf));
        JSONObject sent = sent(new PayClient().delayPay("O1", "u1", 100L, null, null, null, 0L, "WECHAT", "s", null,
                null, null, null, null, null, null, "100001", null, Collections.singletonList(rule)));
        JSONArray rules = sent.getJSONArray("splitRule");
        assertEquals("1000200040", rules.getJSONObject(0).getString("mchId"));
        // The top level goes out under splitRule, while nested levels keep the field name
        // splitRuleList.
        assertEquals("1000200041", rules.getJSONObject(0).getJSONArray("splitRuleList").getJSONObject(0).getString("mchId"));
    }

    @Test
    void quickPayApplySendsItsSubjectByPostOrGet() throws Exception {
        // For GET the signed fields travel in the query string, which the stub reads instead of
        // the body.
        for (String httpMethod : new String[] {"POST", "GET"}) {
            JSONObject sent = sent(QuickPayClient.exec(httpMethod, "jst.kernel.remoteQuickPayService.payApply",
                    QuickPayClient.buildPayApplyParam()));
            assertEquals(QuickPayConstants.subject, sent.getString("subject"));
        }
    }

    @Test
    void qrcodePayPrintsTheAnswerForItsOrder() throws Exception {
        // setProperty returns the earlier value, or null if there was none, so the finally block
        // can either clear or restore it.
        String previous = System.setProperty("qrcode.pay.url", base + PayGatewayStub.QRCODE_PATH);
        try {
            String out = LocalJobsTest.printed(() -> httpUtil.main(new String[0]));
            // The second printed line is the sent order as JSON; taking outTransId from it avoids
            // depending on how the job generates it.
            String outTransId = JSON.parseObject(out.split("\n")[1]).getString("outTransId");
            assertTrue(out.contains("{\"code\":\"0000\",\"msg\":\"success\",\"outTransId\":\"" + outTransId + "\""), out);
            assertTrue(out.contains("验签结果：\ntrue"), out);
        } finally {
            if (previous == null) {
                System.clearProperty("qrcode.pay.url");
            } else {
                System.setProperty("qrcode.pay.url", previous);
            }
        }
    }

    @Test
    void answerSignedWithAnotherKeyGivesNull() throws Exception {
        String platformKey = BaseConstant.TL_SM2_PUB_KEY;
        // With the merchant's public key in place of the platform's, the platform-signed answer no
        // longer verifies, so the client must return null.
        BaseConstant.TL_SM2_PUB_KEY = StubKeys.MERCHANT_SM2_PUB_KEY;
        try {
            assertNull(BigPayClient.kfLargePayAuthorityQuery("u1"));
        } finally {
            BaseConstant.TL_SM2_PUB_KEY = platformKey;
        }
    }

    @Test
    void unservedPathThrowsHttpError() {
        // The stub serves only the gateway and QR-code paths; the JDK HttpServer answers 404 here,
        // which the client turns into an IOException.
        BaseConstant.GATEWAY_URL = base + "/nowhere";
        try {
            IOException e = assertThrows(IOException.class, () -> new PayClient().refund("r", 1L, "R1", "P1", "O1", 0L));
            assertTrue(e.getMessage().startsWith("Http request error"));
        } finally {
            // Resets to the stub path, not the configured URL, so later tests still reach the
            // stub; stopStandIn restores the original.
            BaseConstant.GATEWAY_URL = base + "/gateway";
        }
    }
}
