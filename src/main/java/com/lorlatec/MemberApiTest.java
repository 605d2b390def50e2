/*
 * Exercises MemberClient's member operations with fixed sample arguments. main runs only the
 * account-opening call, so the verification, card-binding, card-check and unbind calls take effect
 * only when invoked on their own.
 */
package com.lorlatec;

import com.lorlatec.client.MemberClient;

public class MemberApiTest {

    public static void main(String[] args) throws Exception {
        memberOpening();
    }

    /**
     * 会员开户接口
     * @throws Exception
     */
    public static void memberOpening()throws Exception{
        MemberClient.memberOpening("张三", "11111111111", "张三");
    }

    /**
     * 会员实名认证
     * @throws Exception
     */
    public static void memberVerification()throws Exception{
        // All fourteen arguments are positional strings, so their order must match the client's
        // parameter list. The last one is sent empty.
        MemberClient.memberVerification("1000200040", "1", "640104198208052552", "1",
                "平安测试支持零零零二", "73","63420601JHYCLKUL5T",
                "111199011", "xxxx店铺", "1",
                "李四", "1", "640104198208052552", "");
    }

    /**
     * 绑定银行卡
     * @throws Exception
     */
    public static void bindBankCard() throws Exception{
        // Sixteen positional strings are passed here. Swapping two of them would still compile but
        // would send the wrong fields.
        MemberClient.bindBankCard("1000200040", "13888888888",
                "6230580000144505554", "李四",
                "平安银行", "1", "1",
                "1", "1", "",
                "102100099996", "1", "李四",
                "1", "640104198208052552", "13888888888");
    }

    /**
     * 校验绑定银行卡
     * @throws Exception
     */
    public static void checkBindBankCard() throws Exception{
        MemberClient.checkBindBankCard("1000200040", "6230580000144505554",
                "1234", "0.01");
    }

    private static void unbindBankCard() throws Exception{
        MemberClient.unbindBankCard("111111");
    }
}
