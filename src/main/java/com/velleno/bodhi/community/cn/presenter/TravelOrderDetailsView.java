/*
 * Callbacks that receive one TravelOrderDetailsResult, or a reason string if it cannot be loaded.
 */
package com.velleno.bodhi.community.cn.presenter;

import com.velleno.bodhi.community.cn.entity.TravelOrderDetailsResult;

public interface TravelOrderDetailsView extends BaseView {

    void getOrderDetails(TravelOrderDetailsResult travelOrderDetailsResult);

    void fail(String reason);
}
