/*
 * Callbacks for a video detail screen: one VideoDetailsResult and a VideoListResult. Collect,
 * cancel-collect and click outcomes all arrive as CurrencyResult, so implementers tell them apart
 * by which method runs; fail receives failure text.
 */
package com.velleno.bodhi.community.cn.presenter;

import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.VideoDetailsResult;
import com.velleno.bodhi.community.cn.entity.VideoListResult;

public interface VideoDetailsView extends BaseView {

    void getVideoDetails(VideoDetailsResult videoDetailsResult);

    void getVideoList(VideoListResult videoListResult);

    void getCollect(CurrencyResult currencyResult);

    void cancelCollect(CurrencyResult currencyResult);

    void click(CurrencyResult currencyResult);

    void fail(String reason);
}
