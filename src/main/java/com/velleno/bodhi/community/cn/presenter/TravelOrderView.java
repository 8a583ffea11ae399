/*
 * Callbacks that receive a TravelOrderResult order list, a CurrencyResult after an order is
 * cancelled, or failure text.
 */
package com.velleno.bodhi.community.cn.presenter;

import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.TravelOrderResult;

public interface TravelOrderView extends BaseView {

    void getOrderList(TravelOrderResult travelOrderResult);

    void orderCancel(CurrencyResult currencyResult);

    void fail(String reason);
}
