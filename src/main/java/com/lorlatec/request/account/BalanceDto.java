package com.lorlatec.request.account;

import com.lorlatec.request.AbstractBizParam;

/**
 * @Description 余额查询
 */

public class BalanceDto extends AbstractBizParam {
    /**
     * 收款方用户在交易平台的标识
     */
    private String bizUserId;
}
