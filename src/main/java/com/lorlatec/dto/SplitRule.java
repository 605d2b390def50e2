/*
 * A serializable split-rule node holding a merchant number, a role number and an amount or ratio,
 * plus child rules of the same type, so rules form a tree of any depth. The child list starts as
 * an empty ArrayList, so a leaf holds null only if a caller sets it.
 */
package com.lorlatec.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 分账规则明细，可嵌套下级分账规则
 */
public class SplitRule implements Serializable {

    /**
     * 分账方商户号
     */
    private String mchId;
    /**
     * 分账角色编号
     */
    private String roleNo;
    /**
     * 分账金额或比例
     */
    private String value;
    /**
     * 下级分账规则，无下级时为空列表
     */
    private List<SplitRule> splitRuleList = new ArrayList<>();

    public String getMchId() {
        return mchId;
    }

    public void setMchId(String mchId) {
        this.mchId = mchId;
    }

    public String getRoleNo() {
        return roleNo;
    }

    public void setRoleNo(String roleNo) {
        this.roleNo = roleNo;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Hands back the stored list itself, not a copy; after a setter call with an immutable list
     * such as Collections.singletonList, adding through it throws.
     */
    public List<SplitRule> getSplitRuleList() {
        return splitRuleList;
    }

    /**
     * Accepts null, which replaces the empty-list default and is then returned by the getter.
     */
    public void setSplitRuleList(List<SplitRule> splitRuleList) {
        this.splitRuleList = splitRuleList;
    }
}
