/*
 * Callbacks for a message screen. Health and system messages share SystemMessageResult, so the
 * method that is called tells them apart. getMessage receives a HomeNoticeResult, while the
 * system-message number, mark-as-read and conf outcomes all arrive as CurrencyResult.
 */
package com.velleno.bodhi.community.cn.presenter;

import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.HomeNoticeResult;
import com.velleno.bodhi.community.cn.entity.SystemMessageResult;

public interface MessageView extends BaseView {

    void getHealthMessage(SystemMessageResult systemMessageResult);

    void getSystemMessage(SystemMessageResult systemMessageResult);

    void getMessage(HomeNoticeResult homeNoticeResult);

    void getSystemMessageNum(CurrencyResult currencyResult);

    void setMessageRead(CurrencyResult currencyResult);

    void conf(CurrencyResult currencyResult);

    void fail(String reason);
}
