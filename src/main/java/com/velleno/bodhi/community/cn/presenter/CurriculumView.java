/*
 * Callbacks where collected and bought lists both arrive as CollectResult, cancelling a collect
 * yields a CurrencyResult, and fail receives reason text.
 */
package com.velleno.bodhi.community.cn.presenter;

import com.velleno.bodhi.community.cn.entity.CollectResult;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;

public interface CurriculumView extends BaseView {

    void getCollect(CollectResult collectResult);

    void getBuy(CollectResult collectResult);


    void cancelCollect(CurrencyResult currencyResult);

    void fail(String reason);
}
