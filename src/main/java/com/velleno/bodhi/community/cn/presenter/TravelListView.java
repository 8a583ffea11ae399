/*
 * Callbacks that receive carousel data as LunboResult, a TravelRecommendResult list, or a failure
 * reason string.
 */
package com.velleno.bodhi.community.cn.presenter;

import com.velleno.bodhi.community.cn.entity.LunboResult;
import com.velleno.bodhi.community.cn.entity.TravelRecommendResult;

public interface TravelListView extends BaseView {

    void lunbo(LunboResult lunboResult);

    void getTravelList(TravelRecommendResult travelRecommendResult);

    void fail(String reason);
}
