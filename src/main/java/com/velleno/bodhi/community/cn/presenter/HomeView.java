/*
 * Callbacks for a home screen, each receiving a separate result. Carousel and notice-banner data
 * both arrive as LunboResult, notices as HomeNoticeResult, goods as HomeListResult and videos as
 * VideoListResult. The unread-message result comes wrapped in CurrencyResult, and fail reports any
 * error.
 */
package com.velleno.bodhi.community.cn.presenter;

import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.HomeListResult;
import com.velleno.bodhi.community.cn.entity.HomeNoticeResult;
import com.velleno.bodhi.community.cn.entity.LunboResult;
import com.velleno.bodhi.community.cn.entity.VideoListResult;

public interface HomeView extends BaseView {

    void lunbo(LunboResult lunboResult);

    void getNotice(HomeNoticeResult homeNoticeResult);

    void getNoticeBanner(LunboResult lunboResult);

    void goodsList(HomeListResult homeListResult);

    void getVideoList(VideoListResult videoListResult);

    void getUnreadMessage(CurrencyResult currencyResult);

    void fail(String reason);
}
