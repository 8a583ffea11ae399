/*
 * Callbacks that receive a LoveInfoResult, plus CurrencyResult outcomes for a picture upload and
 * for adding info, or failure text.
 */
package com.velleno.bodhi.community.cn.presenter;

import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.LoveInfoResult;

public interface MyLoveView extends BaseView {

    void getInfo(LoveInfoResult loveInfoResult);

    void upLoadPic(CurrencyResult currencyResult);

    void addInfo(CurrencyResult currencyResult);

    void fail(String reason);

}
