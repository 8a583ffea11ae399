/*
 * Drives the "android" JavaScript interface that WebViewActivity registers on its WebView, the way
 * a page's script would. Each call runs off the main thread through js. The tests then check what
 * the screen did: the URL its view loaded, the activity it started and that activity's extras, the
 * toast it showed, and the rows Backend gained. Every test builds a fresh activity with openPage
 * after the @Before step has reset Backend, so the click table and tokens start from the seed.
 * Page loads are read back through WebPagesTest's LoadsOfWebView shadow, which records every
 * loadUrl.
 */
package com.velleno.bodhi.community.cn.web;

import static com.velleno.bodhi.community.cn.TestLogin.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.home.PayActivity;
import com.velleno.bodhi.community.cn.home.WebViewActivity;
import com.velleno.bodhi.community.cn.life.VideoDetailsActivity;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.mine.WithdrawalActivity;
import com.velleno.bodhi.community.cn.mine.WithdrawalRecordActivity;
import com.velleno.bodhi.community.cn.travel.TravelDetailsActivity;
import com.velleno.bodhi.community.cn.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.Backend;

/** The "android" bridge of WebViewActivity, called as a page's script calls it: on the WebView's own thread. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPagesTest.LoadsOfWebView.class)
public class WebBridgeTest {
    /**
     * The Url extra of every opened screen, so it is always the first recorded load. With nobody
     * logged in, the next page a bridge call loads lands at index 1.
     */
    static final String PAGE = "https://community.example/html/zwm/html/goods/index.html";
    WebViewActivity page;
    WebViewActivity.JavaScriptinterface android;

    @Before
    public void open() {
        // start opens the servers only once per JVM. reset then restores the tables and tokens, so
        // counts and ids are the same in every test.
        Backend.start();
        Backend.reset();
    }

    void openPage() {
        // setup runs create, start and resume, so the WebView and its registered interface exist
        // before the next line looks them up.
        page = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("Url", PAGE)).setup().get();
        // The shadow hands back the object registered under the name "android", the same instance
        // a page's script reaches.
        android = (WebViewActivity.JavaScriptinterface) shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("android");
    }

    /** Runs a bridge call on a thread of its own, as the WebView does, then lets the main thread catch up. */
    static <T> T js(Callable<T> call) throws Exception {
        // out[0] takes the call's result and out[1] anything it threw, because the lambda cannot
        // assign this method's locals.
        Object[] out = new Object[2];
        Thread bridge = new Thread(() -> {
            try {
                out[0] = call.call();
            } catch (Throwable e) {
                out[1] = e;
            }
        }, "JavaBridge");
        bridge.start();
        // Joining before idling matters: whatever the bridge method posted to the main looper is
        // then all run before the caller asserts.
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        // A failure on the bridge thread is rethrown here; otherwise it would die with that thread
        // and the test would pass.
        if (out[1] != null) throw new AssertionError(out[1]);
        return (T) out[0];
    }

    Intent next(Class<?> screen) {
        // getNextStartedActivity consumes the intent, so successive calls check the started
        // screens in order. If nothing was started, this fails with a NullPointerException.
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static List<JsonObject> clicks() throws Exception {
        // tables is a static field in another package, so reflection reads it. The list returned
        // is the live one until the next reset, so later size calls see new inserts.
        Field tables = Backend.class.getDeclaredField("tables");
        tables.setAccessible(true);
        return ((Map<String, List<JsonObject>>) tables.get(null)).get("click");
    }

    @Test
    public void toGoodsAndToExamineLoadTheirPagesAndBackClosesTheScreen() throws Exception {
        openPage();
        js(() -> { android.toGoods(); return null; });
        assertEquals("https://community.example/html/zwm/html/goods/index.html", WebPagesTest.loads(page).get(1));
        js(() -> { android.toExamine(); return null; });
        assertEquals("https://community.example/html/zwm/html/examine/index.html", WebPagesTest.loads(page).get(2));
        assertFalse(page.isFinishing());
        js(() -> { android.back(PAGE); return null; });
        assertTrue(page.isFinishing());
    }

    @Test
    public void theBridgeOpensLoginPayDialerAndWithdrawalScreens() throws Exception {
        openPage();
        js(() -> { android.loginback(); return null; });
        next(LoginActivity.class);

        // Traced values: price "15850" arrives as Money "158.5", divided by 100, and time
        // "1700000000" in seconds arrives as "1700000000000" in milliseconds.
        js(() -> { android.payback("{\"type\":\"2\",\"oid\":\"20240101\",\"price\":\"15850\",\"time\":\"1700000000\"}"); return null; });
        Intent pay = next(PayActivity.class);
        assertEquals("20240101", pay.getStringExtra("Order"));
        assertEquals("2", pay.getStringExtra("Type"));
        assertEquals("158.5", pay.getStringExtra("Money"));
        assertEquals("1700000000000", pay.getStringExtra("Time"));

        js(() -> { android.call("057100000001"); return null; });
        // call opens the dialer with a tel: URI rather than placing the call.
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:057100000001", dial.getDataString());

        js(() -> { android.Withdrawal("2"); return null; });
        assertEquals("2", next(WithdrawalActivity.class).getStringExtra("type"));
        js(() -> { android.WithdrawalRecord("3"); return null; });
        assertEquals("3", next(WithdrawalRecordActivity.class).getStringExtra("type"));
    }

    @Test
    public void bannerPushRecordsTheUsersClickAndOpensByType() throws Exception {
        // The banner click is recorded only for a logged-in user. The row's user_id "1" below is
        // this user's.
        logIn("13800000001");
        openPage();
        int before = clicks().size();
        // type "1" opens the goods detail page with type_id as sg_id, "2" a video and "3" a trip
        // by id. Any other type takes type_id as the URL itself.
        js(() -> { android.bannerPush("{\"b_id\":\"9\",\"type\":\"1\",\"type_id\":\"2\"}"); return null; });
        assertEquals("https://community.example/html/zwm/html/goods/goods_detail.html?sg_id=2", next(WebViewActivity.class).getStringExtra("Url"));
        js(() -> { android.bannerPush("{\"b_id\":\"10\",\"type\":\"2\",\"type_id\":\"1\"}"); return null; });
        assertEquals("1", next(VideoDetailsActivity.class).getStringExtra("id"));
        js(() -> { android.bannerPush("{\"b_id\":\"11\",\"type\":\"3\",\"type_id\":\"2\"}"); return null; });
        assertEquals("2", next(TravelDetailsActivity.class).getStringExtra("id"));
        js(() -> { android.bannerPush("{\"b_id\":\"12\",\"type\":\"99\",\"type_id\":\"" + PAGE + "\"}"); return null; });
        assertEquals(PAGE, next(WebViewActivity.class).getStringExtra("Url"));
        // The clicks reach Backend without the test waiting on them, so it polls until all four
        // rows exist.
        Wait.until(() -> {
            try {
                return clicks().size() == before + 4;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // insert puts new rows first, so index 0 is the last banner tapped, b_id "12".
        JsonObject click = clicks().get(0);
        assertEquals("8", click.get("source").getAsString());
        assertEquals("1", click.get("user_id").getAsString());
    }

    @Test
    public void getTokensHandsThePageTheSavedTokenAndCommentUnescapesItsText() throws Exception {
        String token = logIn("13800000001").data.token;
        openPage();
        assertEquals(token, js(() -> android.getTokens()));
        // The page passes a JSON string literal with escaped quotes. comment returns the decoded
        // inner text, with its non-ASCII characters intact.
        assertEquals("{\"content\":\"很好\"}", js(() -> android.comment("\"{\\\"content\\\":\\\"很好\\\"}\"")));
    }

    @Test
    public void withoutALoginThePageGetsNoTokenAndABannerOpensWithoutAClick() throws Exception {
        openPage();
        int before = clicks().size();
        // Without a login, getTokens gives the empty string, not null.
        assertEquals("", js(() -> android.getTokens()));
        js(() -> { android.bannerPush("{\"b_id\":\"10\",\"type\":\"2\",\"type_id\":\"1\"}"); return null; });
        assertEquals("1", next(VideoDetailsActivity.class).getStringExtra("id"));
        // When nothing should arrive there is no event to wait for, so the test sleeps, drains the
        // main looper and then checks the count is unchanged.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, clicks().size());
    }

    @Test
    public void mapOpensTheInstalledMapAppOrSaysThereIsNone() throws Exception {
        openPage();
        String where = "{\"lat\":\"30.27\",\"lng\":\"120.15\",\"address\":\"西湖\"}";
        js(() -> { android.map(where); return null; });
        // With no map package installed, map only shows a toast and starts nothing.
        assertEquals("您尚未安装地图软件", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());

        install("com.baidu.BaiduMap");
        js(() -> { android.map(where); return null; });
        // With one map package installed, map opens its navigation scheme, queried by the address
        // text.
        assertEquals("baidumap://map/navi?query=西湖", shadowOf(page).getNextStartedActivity().getDataString());

        install("com.autonavi.minimap");
        js(() -> { android.map(where); return null; });
        // With both packages installed, the later one is chosen. It gets lat and lng in its URI,
        // and the intent is bound to its package.
        Intent amap = shadowOf(page).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", amap.getPackage());
        assertEquals("androidamap://viewMap?sourceApplication=Test&lat=30.27&lon=120.15&dev=1&style=2", amap.getDataString());
    }

    void install(String name) {
        PackageInfo app = new PackageInfo();
        app.packageName = name;
        // Registers the package with the shadow PackageManager, so the activity's lookups find it
        // installed.
        shadowOf(page.getPackageManager()).installPackage(app);
    }
}
