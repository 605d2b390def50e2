/*
 * Checks jobs that make no network calls: the split-rule JSON printed by SplitRuleListTest and its
 * layer counter, loading BaseConstant from a folder whose name holds a space and Chinese
 * characters, and merchant-number parsing in BalanceDto. printed, which GatewayJobsTest also uses,
 * captures everything a job writes to System.out.
 */
package com.lorlatec;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.lorlatec.contants.BaseConstant;
import com.lorlatec.dto.SplitRule;
import com.lorlatec.request.account.BalanceDto;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The jobs that send nothing: split rules and request parameter objects.
 */
class LocalJobsTest {

    static String printed(Runnable program) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush with UTF-8 means Chinese text is in the buffer as soon as it is printed.
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            program.run();
        } finally {
            // Restored in finally, so a throwing job cannot leave System.out redirected for later
            // tests.
            System.setOut(out);
        }
        // Decoded with the same UTF-8 charset used to encode, so Chinese output round-trips.
        return buffer.toString("UTF-8");
    }

    @Test
    void splitRuleListTestPrintsTheRule() throws Exception {
        // The whole output must be a single JSON object, so any extra printed line would make
        // parsing fail.
        JSONObject rule = JSON.parseObject(printed(() -> SplitRuleListTest.main(new String[0])));
        assertEquals("01", rule.getString("type"));
        assertEquals("1000200040", rule.getJSONArray("splitRuleList").getJSONObject(0).getString("mchId"));
    }

    @Test
    void checkSpiltRuleLayerCountsEachListVisited() throws Exception {
        // The counter is private, static and cumulative across calls, so the test compares a
        // before value with an after value.
        Field layer = SplitRuleListTest.class.getDeclaredField("splitRuleLayer");
        layer.setAccessible(true);
        int before = (Integer) layer.get(null);
        SplitRule rule = new SplitRule();
        rule.setSplitRuleList(Collections.singletonList(new SplitRule()));
        SplitRuleListTest.checkSpiltRuleLayer(Collections.singletonList(rule));
        // The outer list and the nested list add one each; the leaf's empty list adds nothing,
        // which gives before + 2.
        assertEquals(before + 2, layer.get(null));
    }

    @Test
    void configLoadsFromAFolderWithASpaceAndChinese(@TempDir Path tmp) throws Exception {
        // The code source of BaseConstant is the compiled-classes folder that holds both files
        // copied below.
        Path classes = Paths.get(BaseConstant.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path folder = tmp.resolve("配置 目录");
        Files.createDirectories(folder.resolve("com/lorlatec/contants"));
        Files.createDirectories(folder.resolve("conf"));
        for (String file : new String[] {"com/lorlatec/contants/BaseConstant.class", "conf/jst-1951930001-prod.properties"}) {
            Files.copy(classes.resolve(file), folder.resolve(file));
        }
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        // A null parent leaves only the bootstrap classes and this folder, so BaseConstant is
        // loaded anew and its static initializer reads the properties from the new path. It also
        // shows that BaseConstant needs no other project class to load.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {folder.toUri().toURL()}, null)) {
            // Set in case the configuration is looked up through the context class loader; finally
            // restores the earlier one.
            thread.setContextClassLoader(loader);
            Class<?> config = Class.forName("com.lorlatec.contants.BaseConstant", true, loader);
            // Passes only if both loads read the same appid, the second one through the path with
            // a space and Chinese characters.
            assertEquals(BaseConstant.APPID, config.getField("APPID").get(null));
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    @Test
    void balanceDtoParsesMerchantNumber() {
        BalanceDto dto = new BalanceDto();
        dto.setMchId("1000200040");
        // The setter takes a String and the getter returns the parsed long; toString emits it as a
        // JSON number.
        assertEquals(1000200040L, dto.getMchId());
        assertEquals(1000200040L, JSON.parseObject(dto.toString()).getLongValue("mchId"));
    }

    @Test
    void merchantNumbersThatAreNoNumberAreRefused() {
        BalanceDto dto = new BalanceDto();
        assertEquals("商户号格式错误", assertThrows(IllegalArgumentException.class, () -> dto.setMchId("10002x")).getMessage());
        // An empty string is refused with the same message as a string containing a non-digit.
        assertEquals("商户号格式错误", assertThrows(IllegalArgumentException.class, () -> dto.setSubMchId("")).getMessage());
    }
}
