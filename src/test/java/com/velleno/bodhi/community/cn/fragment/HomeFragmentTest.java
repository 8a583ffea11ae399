/*
 * Exercises the home tab, which is fragment 0 of MainActivity, against the local Backend. The
 * tests tap notices, goods, courses, menu items and search, check refresh after a lost network,
 * follow the unread dot, and record banner clicks. home() waits until all three lists have data,
 * so callers can tap rows right away. A banner tap must start the expected screen, and
 * clickRecorded must then find the server's logged reply to the click record it sent.
 */
package com.velleno.bodhi.community.cn.fragment;

import static com.velleno.bodhi.community.cn.TestLogin.logIn;
import static com.velleno.bodhi.community.cn.home.HomeSteps.banner;
import static com.velleno.bodhi.community.cn.home.HomeSteps.clickRecorded;
import static com.velleno.bodhi.community.cn.home.HomeSteps.next;
import static com.velleno.bodhi.community.cn.home.HomeSteps.tapBanner;
import static com.velleno.bodhi.community.cn.home.HomeSteps.tapRow;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.velleno.bodhi.community.cn.MainActivity;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;
import com.velleno.bodhi.community.cn.life.LifeClassActivity;
import com.velleno.bodhi.community.cn.love.LoveActivity;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import io.rong.imlib.RongIMClient;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Before
    public void startBackend() {
        Backend.start();
        Backend.reset();
    }

    /**
     * Waits until the goods, notice and video lists all have rows, then returns the fragment.
     */
    static HomeFragment home(MainActivity main) throws InterruptedException {
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        Wait.until(() -> ((AdapterView<?>) home.rootView.findViewById(R.id.goodsList)).getCount() > 0
                && ((AdapterView<?>) home.rootView.findViewById(R.id.noticeList)).getCount() > 0
                && ((AdapterView<?>) home.rootView.findViewById(R.id.videoList)).getCount() > 0);
        return home;
    }

    @Test
    public void noticesGoodsCoursesAndMenuOpenTheirPages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View view = home(main).rootView;
        tapRow(view.findViewById(R.id.noticeList), 1);
        assertEquals("MessageDetailsActivity id=2", next(main));
        tapRow(view.findViewById(R.id.goodsList), 2);
        assertEquals("WebViewActivity Url=https://portal.example/html/zwm/html/goods/goods_detail.html?sg_id=3", next(main));
        GridView courses = view.findViewById(R.id.videoList);
        // Clicks the row view built by the adapter, not the grid's item click that tapRow would
        // send.
        courses.getAdapter().getView(1, null, courses).performClick();
        assertEquals("VideoDetailsActivity id=2", next(main));
        // Menu positions 0 to 3 in order; the two travel lists differ only in their Title extra.
        String[] menu = {"LifeClassActivity", "TravelListActivity Title=1", "TravelListActivity Title=2", "LoveActivity"};
        for (int i = 0; i < menu.length; i++) {
            tapRow(view.findViewById(R.id.menu), i);
            assertEquals(menu[i], next(main));
        }
        view.findViewById(R.id.search).performClick();
        assertEquals("SearchActivity type=2", next(main));
    }

    @Test
    public void aRefreshLostWithTheNetworkSaysSoAndStopsItsSpinner() throws Exception {
        View view = home(Robolectric.buildActivity(MainActivity.class).setup().get()).rootView;
        // The latest toast is still the one from the lost refresh, so the refresh that succeeds
        // afterwards shows no toast.
        TabSteps.refreshAfterALostOne(view.findViewById(R.id.srlayout));
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadDotShowsForServerMessagesAndChatMessages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = home(main);
        // With no user logged in the dot stays hidden.
        assertEquals(View.GONE, home.dot.getVisibility());
        logIn("13800000001"); // 张三 has an unread system message
        // Switching away and back makes the home tab check unread messages again after the login.
        main.rg.check(R.id.rb_shoppingcart);
        main.rg.check(R.id.rb_home);
        Wait.until(() -> home.dot.getVisibility() == View.VISIBLE);

        logIn("13800000002");
        // A fresh activity for the second user, so the chat client connects as that user; the wait
        // below confirms this.
        HomeFragment chat = home(Robolectric.buildActivity(MainActivity.class).setup().get());
        Wait.until(() -> "2".equals(RongIMClient.getInstance().getCurrentUserId()));
        // Opening the messages first clears the dot, so only the message received below can turn
        // it on.
        chat.rootView.findViewById(R.id.message).performClick();
        assertEquals(View.GONE, chat.dot.getVisibility());
        // A chat message from user 1 arrives and must turn the dot on.
        RongIMClient.receive("1", "你好");
        Wait.until(() -> chat.dot.getVisibility() == View.VISIBLE);
    }

    @Test
    public void bannerTapsRecordTheClickThenOpenByType() throws Exception {
        logIn("13800000002"); // 李四 has a dating profile, so the dating screen stays on its square
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Banner banner = banner(home(main).rootView);
        String[] opens = {"WebViewActivity Url=https://portal.example/html/zwm/html/goods/goods_detail.html?sg_id=2",
                "VideoDetailsActivity id=1", "TravelDetailsActivity id=2",
                "WebViewActivity Url=https://community.example/html/zwm/html/examine/index.html"};
        for (int i = 0; i < opens.length; i++) {
            // The log is cleared before each tap so clickRecorded matches only the reply to this
            // tap.
            ShadowLog.clear();
            tapBanner(banner, i);
            assertEquals(opens[i], next(main));
            clickRecorded();
        }
        // the travel tab, the courses' video tab and the dating square do the same
        main.rg.check(R.id.rb_orderfrom);
        Activity courses = Robolectric.buildActivity(LifeClassActivity.class).setup().get();
        // The courses screen shows its banner on the video tab.
        courses.findViewById(R.id.video).performClick();
        Activity dating = Robolectric.buildActivity(LoveActivity.class).setup().get();
        Activity[] hosts = {main, courses, dating};
        String[] first = {"TravelDetailsActivity id=1", "VideoDetailsActivity id=2",
                "WebViewActivity Url=https://community.example/html/mx/html/wonderfulActivity/myLeisure.html"};
        for (int i = 0; i < hosts.length; i++) {
            // Searching from the decor view works for the tab inside main and for the two plain
            // activities alike.
            Banner shown = banner(hosts[i].getWindow().getDecorView());
            ShadowLog.clear();
            tapBanner(shown, 0);
            assertEquals(first[i], next(hosts[i]));
            clickRecorded();
        }
    }
}
