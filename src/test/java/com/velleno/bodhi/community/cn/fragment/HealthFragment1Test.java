/*
 * Drives the tab that MainActivity shows after rb_shoppingcart is checked, against the local
 * Backend, which every test starts and resets first. open() builds the activity, switches to the
 * tab, and waits until the goods list has its first page of 10 rows and the shop list has 2. Each
 * test then taps banner pictures, rows or menu views and compares HomeSteps.next with the screen
 * it expects. Paging is triggered by scrolling the ScrollView to its end, a refresh by
 * TabSteps.pull, and a lost network by Wait.offline.
 */
package com.velleno.bodhi.community.cn.fragment;

import static com.velleno.bodhi.community.cn.TestLogin.logIn;
import static com.velleno.bodhi.community.cn.home.HomeSteps.banner;
import static com.velleno.bodhi.community.cn.home.HomeSteps.idle;
import static com.velleno.bodhi.community.cn.home.HomeSteps.next;
import static com.velleno.bodhi.community.cn.home.HomeSteps.tapBanner;
import static com.velleno.bodhi.community.cn.home.HomeSteps.tapRow;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velleno.bodhi.community.cn.MainActivity;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HealthFragment1Test {
    /**
     * This is the start of next() text for a web page opened without extra flags; H5_PAGES shows
     * Health=1 ahead of Url because next lists extras in sorted key order.
     */
    static final String PAGES = "WebViewActivity Url=https://portal.example/html/";
    static final String H5_PAGES = "WebViewActivity Health=1 Url=https://portal.example/html/";
    /**
     * Both fields are set by open(), and every helper below reads view, so each test must call
     * open() first.
     */
    MainActivity main;
    View view;

    @Before
    public void startBackend() {
        Backend.start();
        Backend.reset();
    }

    void open() throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.rg.check(R.id.rb_shoppingcart);
        idle();
        // Fragment 1 is the one this radio button shows, and the cast to BaseFragment gives access
        // to its rootView.
        view = ((BaseFragment) main.getSupportFragmentManager().getFragments().get(1)).rootView;
        // Waiting on both adapters keeps later taps from building rows out of an empty adapter.
        Wait.until(() -> goods().getCount() == 10 && ((AdapterView<?>) view.findViewById(R.id.listView1)).getCount() == 2);
    }

    AdapterView<?> goods() {
        return view.findViewById(R.id.listView);
    }

    String footer() {
        return ((TextView) view.findViewById(R.id.foot_text)).getText().toString();
    }

    @Test
    public void bannerShopsAndPagedGoodsOpenTheirPages() throws Exception {
        open();
        Banner banner = banner(view);
        // Index i is the banner position, so the order of these strings must follow the order of
        // the server's banner pictures.
        String[] opens = {PAGES + "zwm/html/goods/goods_detail.html?sg_id=1", "VideoDetailsActivity id=1", "TravelDetailsActivity id=1"};
        for (int i = 0; i < opens.length; i++) {
            tapBanner(banner, i);
            assertEquals(opens[i], next(main));
        }
        tapRow(view.findViewById(R.id.listView1), 1);
        assertEquals(PAGES + "zwm/html/goods/store.html?s_id=2", next(main));

        // scrolled to the bottom: the next page comes, and it is the last
        scrollToEnd();
        // 13 is the first page of 10 plus 3 rows from the second page; the footer then shows its
        // end-of-list text.
        Wait.until(() -> goods().getCount() == 13);
        assertEquals("到底了", footer());
        tapRow(goods(), 12);
        // Row 12 is the thirteenth row, so it comes from the second page.
        assertEquals(PAGES + "zwm/html/goods/goods_detail.html?sg_id=14", next(main));

        // pulled down: the first page again
        TabSteps.pull(view.findViewById(R.id.srlayout));
        // A pull starts again from the first page, so the count drops back to 10 and the footer
        // returns to its load-more text.
        Wait.until(() -> goods().getCount() == 10);
        assertEquals("加载更多...", footer());
    }

    void scrollToEnd() {
        ScrollView scroll = view.findViewById(R.id.scroll);
        // Idling first lets layout finish, so the heights read below are measured and not zero.
        idle();
        // Scrolls until the bottom of the content meets the bottom of the view: for example,
        // content 2000 high in a view 800 high scrolls to 1200.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getMeasuredHeight());
        // scrollTo sends no touch, so one ACTION_MOVE is dispatched for the screen's touch
        // handling to see the scroll and request the next page.
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
    }

    @Test
    public void aRefreshOrPageLostWithTheNetworkIsAskedForAgainOnceItIsBack() throws Exception {
        open();
        SwipeRefreshLayout layout = view.findViewById(R.id.srlayout);
        Wait.offline(() -> {
            TabSteps.pull(layout);
            Wait.until(() -> !layout.isRefreshing());
            // The count is read after the failed refresh, so the wait below needs a new toast from
            // the failed page request.
            int toasts = ShadowToast.shownToastCount();
            scrollToEnd();
            Wait.until(() -> ShadowToast.shownToastCount() > toasts);
        });
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        // While offline nothing was added, so only the first page remains.
        assertEquals(10, goods().getCount());
        scrollToEnd(); // the second page, not a third
        // The lost request is repeated with the same page number, so the count stops at 13 instead
        // of skipping a page.
        Wait.until(() -> goods().getCount() == 13);
    }

    /**
     * Clicks the view and returns what that click started, or null if it started nothing.
     */
    String tap(int id) {
        view.findViewById(id).performClick();
        return next(main);
    }

    @Test
    public void menuOpensItsPagesAndAsksForALoginWhereItMust() throws Exception {
        open();
        // Waiting for the server's menu settings ensures the gated taps below reach a shown view.
        Wait.until(() -> view.findViewById(R.id.consulting).getVisibility() == View.VISIBLE); // is_hide "0"
        for (int gated : new int[]{R.id.consulting, R.id.nurse, R.id.appointment}) {
            // Without a user, each of these three entries starts only the login screen.
            assertEquals("LoginActivity", tap(gated));
        }
        assertEquals(H5_PAGES + "zwm/html/goods/index.html", tap(R.id.shopping));
        assertEquals(H5_PAGES + "zwm/html/examine/index.html", tap(R.id.examination));
        assertEquals("SearchActivity type=2", tap(R.id.search));
        assertEquals(PAGES + "zwm/html/goods/store.html?s_id=4", tap(R.id.dianpu));

        // After login the same three entries open their own screens.
        logIn("13800000001");
        assertEquals("HealthConsultationActivity", tap(R.id.consulting));
        assertEquals(H5_PAGES + "gxf/html/healthHousekeeper/applyAccompany.html", tap(R.id.nurse));
        assertEquals("AppointmentActivity", tap(R.id.appointment));
    }

    @Test
    public void consultingIsHiddenWhileTheServerHidesIt() throws Exception {
        Backend.conf("is_hide", "1");
        open();
        // Waits until the app has logged the configuration reply with value 1; the sleep and idle
        // then let the posted view update run before the check.
        Wait.until(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("{\"val\":\"1\"}")));
        Thread.sleep(100);
        idle();
        assertEquals(View.GONE, view.findViewById(R.id.consulting).getVisibility());
    }
}
