/*
 * Builds a split-rule request as nested maps, with one rule holding a single detail entry, and
 * prints it as fastjson JSON. A separate recursive helper walks a tree of SplitRule objects and
 * counts its own calls in a static field.
 */
package com.lorlatec;

import com.alibaba.fastjson.JSONObject;
import com.lorlatec.dto.SplitRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplitRuleListTest {

    public static void main(String[] args) {
        //组装参数
        Map<String, Object> splitMap = new HashMap<>();

        List<Map<String, Object>> splitDetails = new ArrayList<>();

        splitMap.put("sceneNo", "100001");      //场景编号
        splitMap.put("type", "01");           //计算规则 00比例分账 01固定金额分账
        splitMap.put("fee", "1");             //交易手续费分担方
        splitMap.put("period", "0");          //分账结算周期 0实时分账 1隔日分账
        Map<String, Object> splitDetailMap = new HashMap<>();
        splitDetailMap.put("value", "1");
        splitDetailMap.put("mchId", "1000200040");
        splitDetailMap.put("roleNo","200001");

        splitDetails.add(splitDetailMap);
        splitMap.put("splitRuleList", splitDetails);
        System.out.println(JSONObject.toJSONString(splitMap));
    }

    private static Integer splitRuleLayer = 0;
    /**
     * Counts visited lists, not depth. Starting at 0, a top list whose two rules each hold one
     * leaf-only child list ends at 3, although the tree is two levels deep. The counter is never
     * reset, and each rule must return a list, empty for a leaf.
     */
    public static void checkSpiltRuleLayer(List<SplitRule> splitRule) {
        splitRuleLayer++;
        for (SplitRule spRule : splitRule) {
            List<SplitRule> splitRuleList = spRule.getSplitRuleList();
            if(!splitRuleList.isEmpty()) {
                checkSpiltRuleLayer(splitRuleList);
            }
        }
    }
}
