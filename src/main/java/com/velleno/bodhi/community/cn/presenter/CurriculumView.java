package com.velleno.bodhi.community.cn.presenter;

import com.velleno.bodhi.community.cn.entity.CollectResult;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;

public interface CurriculumView extends BaseView {

    void getCollect(CollectResult videoListResult);

    void getBuy(CollectResult videoListResult);


    void cancelCollect(CurrencyResult currencyResult);

    void fail(String reason);
}
