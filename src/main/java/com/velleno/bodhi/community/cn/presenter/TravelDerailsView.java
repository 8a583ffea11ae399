/*
 * Callbacks that each deliver one result on its own: a TravelDetailsResult, a TravelTimeResult, a
 * CurrencyResult from click, or a failure reason.
 */
package com.velleno.bodhi.community.cn.presenter;

import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.TravelDetailsResult;
import com.velleno.bodhi.community.cn.entity.TravelTimeResult;

public interface TravelDerailsView extends BaseView {

    void getTravelDetails(TravelDetailsResult travelDetailsResult);

    void getTravelTime(TravelTimeResult travelTimeResult);

    void click(CurrencyResult currencyResult);

    void fail(String reason);
}
