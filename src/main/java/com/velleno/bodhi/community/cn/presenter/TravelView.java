/*
 * Callbacks that receive carousel data as LunboResult, a TravelListResult, or a failure reason
 * string.
 */
package com.velleno.bodhi.community.cn.presenter;

import com.velleno.bodhi.community.cn.entity.LunboResult;
import com.velleno.bodhi.community.cn.entity.TravelListResult;

public interface TravelView extends BaseView {

    void lunbo(LunboResult lunboResult);

    void getTravelList(TravelListResult travelListResult);

    void fail(String reason);
}
