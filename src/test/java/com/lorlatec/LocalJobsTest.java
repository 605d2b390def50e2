package com.lorlatec;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.lorlatec.dto.SplitRule;
import com.lorlatec.request.account.BalanceDto;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The jobs that send nothing: split rules and request parameter objects.
 */
class LocalJobsTest {

    static String printed(Runnable program) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            program.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString("UTF-8");
    }

    @Test
    void splitRuleListTestPrintsTheRule() throws Exception {
        JSONObject rule = JSON.parseObject(printed(() -> SplitRuleListTest.main(new String[0])));
        assertEquals("01", rule.getString("type"));
        assertEquals("1000200040", rule.getJSONArray("splitRuleList").getJSONObject(0).getString("mchId"));
    }

    @Test
    void checkSpiltRuleLayerCountsEachListVisited() throws Exception {
        Field layer = SplitRuleListTest.class.getDeclaredField("splitRuleLayer1");
        layer.setAccessible(true);
        int before = (Integer) layer.get(null);
        SplitRule rule = new SplitRule();
        rule.setSplitRuleList(Collections.singletonList(new SplitRule()));
        SplitRuleListTest.checkSpiltRuleLayer(Collections.singletonList(rule));
        assertEquals(before + 2, layer.get(null));
    }

    @Test
    void balanceDtoParsesMerchantNumber() {
        BalanceDto dto = new BalanceDto();
        dto.setMchId("1000200040");
        assertEquals(1000200040L, dto.getMchId());
        assertEquals(1000200040L, JSON.parseObject(dto.toString()).getLongValue("mchId"));
    }

    @Test
    void merchantNumbersThatAreNoNumberAreRefused() {
        BalanceDto dto = new BalanceDto();
        assertEquals("商户号格式错误", assertThrows(IllegalArgumentException.class, () -> dto.setMchId("10002x")).getMessage());
        assertEquals("商户号格式错误", assertThrows(IllegalArgumentException.class, () -> dto.setSubMchId("")).getMessage());
    }
}
