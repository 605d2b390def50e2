/*
 * Common request fields shared by business parameter objects, which are serialisable and print as
 * JSON. Merchant and sub-merchant numbers are held as Long. Their String setters go through one
 * parser that turns any bad text into IllegalArgumentException, while the Long setters store the
 * value unchanged, including null.
 */
package com.lorlatec.request;

import com.alibaba.fastjson2.JSON;

import java.io.Serializable;

public abstract class AbstractBizParam implements Serializable {
    private static final long serialVersionUID = -1108976750801304316L;

    private String bizUserId;
    /**
     * 商户号
     */
    private Long   mchId;
    /**
     * 服务商号
     */
    private Long   subMchId;
    /**
     * 应用号
     */
    private String appId;
    /**
     * 交易渠道
     */
    private String channel;

    private String signType;


    public String getBizUserId() {
        return bizUserId;
    }

    public void setBizUserId(String bizUserId) {
        this.bizUserId = bizUserId;
    }

    /**
     * 获取商户号
     *
     * @return 商户号
     */
    public Long getMchId() {
        return mchId;
    }

    /**
     * 设置商户号，字符串转为Long
     *
     * @param mchId 商户号
     */
    public void setMchId(String mchId) {
        this.mchId = parseMchId(mchId);
    }

    public void setMchId(Long mchId) {
        this.mchId = mchId;
    }

    public void setSubMchId(Long subMchId) {
        this.subMchId = subMchId;
    }

    /**
     * Shared by setMchId(String) and setSubMchId(String). Long.parseLong rejects null, blank text,
     * non-digit text and values beyond the long range; for example, "1001" gives 1001L, while
     * "10a" or "9223372036854775808" ends as IllegalArgumentException with the
     * NumberFormatException as its cause.
     */
    private Long parseMchId(String mchId) {
        try {
            return Long.parseLong(mchId);
        } catch (Exception e) {
            throw new IllegalArgumentException("商户号格式错误", e);
        }
    }

    /**
     * 获取服务商号
     *
     * @return 服务商号
     */
    public Long getSubMchId() {
        return subMchId;
    }

    /**
     * 设置服务商号，字符串转为Long
     *
     * @param subMchId 服务商号
     */
    public void setSubMchId(String subMchId) {
        this.subMchId = parseMchId(subMchId);
    }

    /**
     * 获取应用号
     *
     * @return 应用号
     */
    public String getAppId() {
        return appId;
    }

    /**
     * 设置应用号
     *
     * @param appId 应用号
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * 获取交易渠道
     *
     * @return 交易渠道
     */
    public String getChannel() {
        return channel;
    }

    /**
     * 设置交易渠道
     *
     * @param channel 交易渠道
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    @Override
    public String toString() {
        // fastjson2 serialises through the public getters, so the output carries bizUserId, mchId,
        // subMchId, appId, channel and signType, plus any getters a subclass adds.
        return JSON.toJSONString(this);
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }
}
