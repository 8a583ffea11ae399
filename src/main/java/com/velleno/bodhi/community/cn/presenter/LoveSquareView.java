/*
 * Callbacks that receive a SquareResult list, a CurrencyResult after adding friends, carousel data
 * as LunboResult, or a LoveInfoResult; fail receives a reason string, and reLogin comes from
 * BaseView.
 */
package com.velleno.bodhi.community.cn.presenter;

import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.LoveInfoResult;
import com.velleno.bodhi.community.cn.entity.LunboResult;
import com.velleno.bodhi.community.cn.entity.SquareResult;

public interface LoveSquareView extends BaseView {

    void getSquareList(SquareResult squareResult);

    void addFriends(CurrencyResult currencyResult);

    void lunbo(LunboResult lunboResult);

    void getInfo(LoveInfoResult loveInfoResult);

    void fail(String reason);

}
