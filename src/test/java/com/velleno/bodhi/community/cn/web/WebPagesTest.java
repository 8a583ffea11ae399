/*
 * Walks MainActivity's four tabs, tapping each banner, list row and link button that leads to a
 * web page. It checks the whole set of Url and Health extras on the resulting WebViewActivity
 * intents. Each of those screens is then built again, and the test checks what its WebView loads:
 * the page, the token script pushed at creation, and the scripts pushed on every page start. Other
 * tests cover the logged-out case, how the WebViewClient routes links, and the camera path of the
 * file chooser. Backend, reset before each test, supplies the banners and lists the tabs fetch.
 */
package com.velleno.bodhi.community.cn.web;

import static com.velleno.bodhi.community.cn.TestLogin.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velleno.bodhi.community.cn.Camera;
import com.velleno.bodhi.community.cn.MainActivity;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;
import com.velleno.bodhi.community.cn.fragment.HealthFragment1;
import com.velleno.bodhi.community.cn.fragment.HomeFragment;
import com.velleno.bodhi.community.cn.fragment.MineFragMent;
import com.velleno.bodhi.community.cn.fragment.TravelFragment;
import com.velleno.bodhi.community.cn.home.WebViewActivity;
import com.velleno.bodhi.community.cn.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.Backend;

/** The pages that the app links, opened in WebViewActivity with the user's token. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPagesTest.LoadsOfWebView.class)
public class WebPagesTest {

    /** Keeps every URL a WebView is asked to load: the page, then the scripts run into it. */
    @Implements(WebView.class)
    public static class LoadsOfWebView extends ShadowWebView {
        /**
         * One list per WebView shadow, so each activity's view keeps its own record; nothing ever
         * clears it.
         */
        final List<String> loads = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            loads.add(url);
            // Calling super keeps ShadowWebView's normal handling of the load, which this shadow
            // only observes.
            super.loadUrl(url);
        }
    }

    static List<String> loads(WebViewActivity activity) {
        // Shadow.extract returns the shadow instance Robolectric attached to this activity's view.
        return ((LoadsOfWebView) Shadow.extract(activity.findViewById(R.id.webView))).loads;
    }

    @Before
    public void startBackend() {
        Backend.start();
        Backend.reset();
    }

    static View tab(MainActivity main, int button, Class<? extends Fragment> type) {
        main.findViewById(button).performClick();
        // Idling runs the pending fragment transaction, so the loop below sees the fragment this
        // tab click showed.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError(type + " not shown");
    }

    static boolean filled(View tab, int banner) {
        // The banner id names a container whose first child is the ViewPager. It counts as filled
        // once an adapter with pages is set, which Wait.until polls for while Backend's reply
        // arrives.
        ViewPager pager = (ViewPager) ((ViewGroup) tab.findViewById(banner)).getChildAt(0);
        return pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
    }

    /** Taps every picture of a banner. */
    static void tapBanner(View tab, int banner) {
        ViewPager pager = (ViewPager) ((ViewGroup) tab.findViewById(banner)).getChildAt(0);
        // Raising the offscreen limit to the page count makes the pager create every page as a
        // child. The loop then reaches all of them, not only the current page and its neighbours.
        pager.setOffscreenPageLimit(pager.getAdapter().getCount());
        for (int i = 0; i < pager.getChildCount(); i++) pager.getChildAt(i).performClick();
    }

    static boolean rows(View tab, int list) {
        ListView view = tab.findViewById(list);
        // A list is ready only when its rows are loaded and a click listener is set, since tapRow
        // relies on both.
        return view.getAdapter().getCount() > 0 && view.getOnItemClickListener() != null;
    }

    static void tapRow(View tab, int list) {
        ListView view = tab.findViewById(list);
        // Builds row 0's view and passes position 0 and id 0, which calls the list's
        // OnItemClickListener as a tap would.
        view.performItemClick(view.getAdapter().getView(0, null, view), 0, 0);
    }

    /** The web pages that were opened since the last call, as "Url|Health". */
    static List<Intent> opened(MainActivity main, List<String> pages) {
        List<Intent> intents = new ArrayList<>();
        // Drains every started intent. Intents for other activities are dropped, so a tap that
        // opens a native screen adds nothing.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (!next.getComponent().getClassName().equals(WebViewActivity.class.getName())) continue;
            intents.add(next);
            // A missing Health extra prints as "null", which is why most expected entries end in
            // "|null".
            pages.add(next.getStringExtra("Url") + "|" + next.getStringExtra("Health"));
        }
        return intents;
    }

    @Test
    public void eachLinkedPageOpensWithItsUrlAndGetsTheUsersTokenOnEveryPageStart() throws Exception {
        String token = logIn("13800000001").data.token;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> pages = new ArrayList<>();
        List<Intent> intents = new ArrayList<>();

        View home = tab(main, R.id.rb_home, HomeFragment.class);
        // The home banners and goods list fill from Backend asynchronously, so tapping waits until
        // all three have content.
        Wait.until(() -> filled(home, R.id.banner) && filled(home, R.id.banner1) && rows(home, R.id.goodsList));
        tapBanner(home, R.id.banner);
        tapBanner(home, R.id.banner1);
        tapRow(home, R.id.goodsList);
        intents.addAll(opened(main, pages));

        View health = tab(main, R.id.rb_shoppingcart, HealthFragment1.class);
        Wait.until(() -> filled(health, R.id.banner) && rows(health, R.id.listView) && rows(health, R.id.listView1));
        for (int id : new int[]{R.id.nurse, R.id.shopping, R.id.examination, R.id.dianpu})
            health.findViewById(id).performClick();
        tapBanner(health, R.id.banner);
        tapRow(health, R.id.listView1);
        tapRow(health, R.id.listView);
        intents.addAll(opened(main, pages));

        View travel = tab(main, R.id.rb_orderfrom, TravelFragment.class);
        Wait.until(() -> filled(travel, R.id.banner));
        tapBanner(travel, R.id.banner);
        intents.addAll(opened(main, pages));

        View mine = tab(main, R.id.rb_my, MineFragMent.class);
        for (int id : new int[]{R.id.tv_see_doctor, R.id.tv_relax, R.id.tv_help, R.id.tv_run, R.id.tv_drug_order, R.id.tv_idle_order})
            mine.findViewById(id).performClick();
        intents.addAll(opened(main, pages));

        String portal = "https://portal.example/html/", server = "https://server.example/html/", community = "https://community.example/html/";
        // The list is compared whole, duplicates included, so a page that opens from two taps must
        // appear twice.
        List<String> expected = new ArrayList<>(Arrays.asList(
                portal + "zwm/html/goods/goods_detail.html?sg_id=2|null", community + "zwm/html/examine/index.html|null",
                community + "zwm/html/goods/index.html|null", portal + "zwm/html/goods/goods_detail.html?sg_id=1|null",
                portal + "gxf/html/healthHousekeeper/applyAccompany.html|1", portal + "zwm/html/goods/index.html|1",
                portal + "zwm/html/examine/index.html|1", portal + "zwm/html/goods/store.html?s_id=4|null",
                portal + "zwm/html/goods/goods_detail.html?sg_id=1|null", portal + "zwm/html/goods/store.html?s_id=1|null",
                portal + "zwm/html/goods/goods_detail.html?sg_id=1|null",
                community + "zwm/html/goods/index.html|null",
                server + "gxf/html/healthHousekeeper/accompanyOrder.html|null", server + "mx/html/wonderfulActivity/myLeisure.html|null",
                server + "mx/html/helpEach/myrelease.html|null", server + "mx/html/legwork/myorder.html|null",
                server + "zwm/html/goods/order_list.html|null", server + "zwm/html/market/order_list.html|null"));
        // Both sides are sorted because only the set of pages is checked, not the order the taps
        // produced them.
        Collections.sort(expected);
        Collections.sort(pages);
        assertEquals(expected, pages);

        // The script that hands a page the saved token.
        String inject = "javascript:token('" + token + "')";
        for (Intent intent : intents) {
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            String url = intent.getStringExtra("Url");
            // At creation the view loads the URL, then runs the token script once.
            assertEquals(Arrays.asList(url, inject), loads(page));
            WebView view = page.findViewById(R.id.webView);
            // Calling onPageStarted by hand, as the WebView would on each navigation, makes the
            // client push the token again and then call getBackVal('1').
            shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
            assertEquals(Arrays.asList(url, inject, inject, "javascript:getBackVal('1')"), loads(page));
        }
    }

    @Test
    public void withoutALoginTheOrderListsAskForItAndAPageGetsNoToken() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mine = tab(main, R.id.rb_my, MineFragMent.class);
        // Showing the mine tab while logged out already starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        mine.findViewById(R.id.tv_drug_order).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The order button asked for a login and opened no web page.
        assertNull(shadowOf(main).getNextStartedActivity());

        String url = "https://community.example/html/zwm/html/goods/index.html";
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(main, WebViewActivity.class).putExtra("Url", url)).setup().get();
        WebView view = page.findViewById(R.id.webView);
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        // Without a token no token script is loaded, neither at creation nor on page start;
        // getBackVal('1') still runs.
        assertEquals(Arrays.asList(url, "javascript:getBackVal('1')"), loads(page));
    }

    @Test
    public void linksBetweenTheAppsPagesStayInTheViewAndOtherLinksOpenOutsideIt() throws Exception {
        String url = "https://community.example/html/zwm/html/goods/index.html";
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("Url", url)).setup().get();
        WebView view = page.findViewById(R.id.webView);
        assertFalse(view.getSettings().getAllowUniversalAccessFromFileURLs());
        assertFalse(view.getSettings().getAllowFileAccessFromFileURLs());
        WebViewClient client = shadowOf(view).getWebViewClient();
        String detail = "https://portal.example/html/zwm/html/goods/goods_detail.html?sg_id=1";
        // A link to one of the app's pages is taken (true) and loaded in the same view, with no
        // activity started.
        assertTrue(client.shouldOverrideUrlLoading(view, detail));
        assertEquals(Arrays.asList(url, detail), loads(page));
        assertNull(shadowOf(page).getNextStartedActivity());

        for (String outside : new String[]{"https://elsewhere.test/offer.html", "tel:057100000001"}) {
            // Any other link, whether a site elsewhere or a tel: URI, is also taken but goes out
            // as ACTION_VIEW with the URL unchanged. The view loads nothing more, as the check
            // after the loop shows.
            assertTrue(client.shouldOverrideUrlLoading(view, outside));
            Intent opened = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(outside, opened.getDataString());
        }
        assertEquals(Arrays.asList(url, detail), loads(page));

        // a picture chooser that answers after the screen was made anew, with no page waiting for it
        shadowOf(page).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        // Reaching this line also shows the result caused no exception.
        assertFalse(page.isFinishing());
    }

    @Test
    public void aPhotoTakenForAPageIsWrittenInTheAppsOwnFolderAndHandedToThePage() throws Exception {
        // Clears what Camera has remembered of FileProvider roots, so nothing carries over from an
        // earlier test in the same JVM.
        Camera.forgetFileProviderRoots();
        ComponentName camera = new ComponentName("camera.test", "camera.test.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers an activity that answers ACTION_IMAGE_CAPTURE in the DEFAULT category, so the
        // activity finds a camera and offers a capture intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("Url", "https://community.example/html/zwm/html/goods/index.html")).setup().get();
        WebView view = page.findViewById(R.id.webView);
        List<Uri[]> chosen = new ArrayList<>();
        // The chrome client accepts the request. The callback adds each Uri array it delivers to
        // chosen.
        assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, chosen::add, null));

        Intent chooser = shadowOf(page).getNextStartedActivity();
        // The capture intent is the chooser's first initial intent.
        Intent photo = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // from Android 10 on, a file the camera app may write
        // The output Uri goes through the app's own FileProvider authority, the package name plus
        // ".fileprovider".
        assertEquals(page.getPackageName() + ".fileprovider", output.getAuthority());
        // The file the camera is meant to write: the Uri's last segment, under the Pictures folder
        // of the app's external files dir.
        File file = new File(page.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        Files.write(file.toPath(), new byte[]{1, 2, 3}); // the camera app writes the photo
        // RESULT_OK with null data carries no Uri, so the page can only get the file the activity
        // itself asked the camera to write.
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, null);
        // The page receives a single Uri whose path is that written file.
        assertEquals(file.getPath(), chosen.get(0)[0].getPath());
    }
}
