/*
 * Robolectric tests of the travel tab inside MainActivity, the travel lists opened with a Title
 * extra, the article screen, and the entries that send a logged-out user to LoginActivity. The
 * static helpers are shared with the booking and order tests. text and pictures search the visible
 * view tree depth-first, tap climbs to the nearest clickable ancestor, and next pops an activity's
 * started intents one by one. Each test restarts and resets the Backend first, and uses Wait.until
 * for data that arrives after setup.
 */
package com.velleno.bodhi.community.cn.travel;

import static com.velleno.bodhi.community.cn.TestLogin.logIn;
import static com.velleno.bodhi.community.cn.fragment.TabSteps.refreshAfterALostOne;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velleno.bodhi.community.cn.MainActivity;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;
import com.velleno.bodhi.community.cn.fragment.TravelFragment;
import com.velleno.bodhi.community.cn.home.SearchActivity;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The travel tab, the travel articles, and the entries that need a login. */
@RunWith(RobolectricTestRunner.class)
public class TravelTabTest {

    @Before
    public void start() {
        Backend.start();
        Backend.reset();
    }

    /** The shown view whose text is exactly text, or null. */
    static TextView text(View view, String text) {
        // A view that is not VISIBLE ends the search for its whole subtree, so text inside an
        // invisible or gone parent is never found.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Only exact matches count, compared on the text converted to a String.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps the row or button that holds the view. */
    static void tap(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    static Intent next(Activity activity) {
        // Each call removes the intent it returns from the shadow's queue and returns null once
        // the queue is empty. Callers loop on it to drain earlier intents.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void opens(Activity activity, Class<?> screen) {
        // Pops a single intent, so a screen started earlier and not drained would be the one
        // compared.
        assertEquals(screen.getName(), next(activity).getComponent().getClassName());
    }

    /** The pictures of the shown banner, or -1 (also while its pictures have not come). */
    static int pictures(View view) {
        // Returning -1 for a hidden view skips its subtree, as text does.
        if (view.getVisibility() != View.VISIBLE) return -1;
        if (view instanceof Banner) {
            // The Banner's first child is read as its ViewPager. A null adapter means the pictures
            // have not come yet, which also gives -1.
            PagerAdapter adapter = ((ViewPager) ((Banner) view).getChildAt(0)).getAdapter();
            return adapter == null ? -1 : adapter.getCount();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            int found = pictures(((ViewGroup) view).getChildAt(i));
            // A -1 from one child moves the search on to the next, so the first banner that has an
            // adapter decides the count.
            if (found >= 0) return found;
        }
        return -1;
    }

    @Test
    public void travelTabListsToursAndOpensTheirScreens() throws Exception {
        logIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Checking rb_orderfrom switches MainActivity to the travel tab, whose root is fl.
        main.rb_orderfrom.setChecked(true);
        View tab = main.findViewById(R.id.fl);
        // Waits for both seeded tours and a two-picture banner, then drains intents started during
        // setup so next returns only those from the taps below.
        Wait.until(() -> text(tab, "千岛湖三日游") != null && text(tab, "黄山温泉四日游") != null && pictures(tab) == 2);
        while (next(main) != null) ;

        tap(text(tab, "黄山温泉四日游"));
        Intent details = next(main);
        assertEquals(TravelDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The second tour has id "2". trip opens the orders list with Title "3", and the search
        // hint opens SearchActivity with type "0".
        assertEquals("2", details.getStringExtra("id"));
        tab.findViewById(R.id.trip).performClick();
        Intent orders = next(main);
        assertEquals(TravelListActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("3", orders.getStringExtra("Title"));
        tab.findViewById(R.id.journey).performClick();
        opens(main, TravelDynamicActivity.class);
        tap(text(tab, "搜索旅游线路"));
        Intent search = next(main);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("0", search.getStringExtra("type"));
    }

    @Test
    public void articlesOfTheBodhiJourneyOpenTheArticleAndItsTour() throws Exception {
        TravelListActivity list = Robolectric.buildActivity(TravelListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TravelListActivity.class).putExtra("Title", "2")).setup().get();
        View screen = list.findViewById(android.R.id.content);
        Wait.until(() -> text(screen, "黄山看日出") != null && pictures(screen) == 1);
        assertEquals("菩提之旅", ((TextView) list.findViewById(R.id.titleName)).getText().toString());

        tap(text(screen, "黄山看日出"));
        Intent open = next(list);
        assertEquals(TravelArticleActivity.class.getName(), open.getComponent().getClassName());
        TravelArticleActivity article = Robolectric.buildActivity(TravelArticleActivity.class, open).setup().get();
        // The article is ready once title_tv shows its tour's name. Its tour entry then opens that
        // tour's details with id "2".
        Wait.until(() -> "黄山温泉四日游".equals(((TextView) article.findViewById(R.id.title_tv)).getText().toString()));
        assertEquals("黄山看日出", ((TextView) article.findViewById(R.id.title)).getText().toString());
        assertEquals("李四", ((TextView) article.findViewById(R.id.name)).getText().toString());
        assertEquals("￥1980", ((TextView) article.findViewById(R.id.price)).getText().toString());
        article.findViewById(R.id.tour).performClick();
        Intent tour = next(article);
        assertEquals(TravelDetailsActivity.class.getName(), tour.getComponent().getClassName());
        assertEquals("2", tour.getStringExtra("id"));
    }

    @Test
    public void aRefreshLostWithTheNetworkLeavesTheToursAndTheArticlesRefreshable() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.rb_orderfrom.setChecked(true);
        Wait.until(() -> text(main.findViewById(R.id.fl), "千岛湖三日游") != null);
        // Every TravelFragment among the main activity's fragments has its refresh lost and
        // retried through refreshAfterALostOne.
        for (Fragment tab : main.getSupportFragmentManager().getFragments())
            if (tab instanceof TravelFragment) refreshAfterALostOne(tab.getView().findViewById(R.id.srlayout));

        TravelListActivity list = Robolectric.buildActivity(TravelListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TravelListActivity.class).putExtra("Title", "2")).setup().get();
        Wait.until(() -> text(list.findViewById(android.R.id.content), "黄山看日出") != null);
        refreshAfterALostOne((SwipeRefreshLayout) list.findViewById(R.id.srlayout));
        // The article list must still show its rows after the lost refresh.
        assertTrue(text(list.findViewById(android.R.id.content), "黄山看日出") != null);
    }

    @Test
    public void articleTellsWhenTheNetworkFailed() throws Exception {
        Wait.offline(() -> {
            Robolectric.buildActivity(TravelArticleActivity.class, new Intent().putExtra("id", "1")).setup();
            // Offline, the article screen shows exactly one toast, the network error.
            Wait.until(() -> ShadowToast.shownToastCount() == 1);
        });
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void entriesThatNeedALoginOpenTheLoginScreen() throws Exception {
        // There is no logIn call here, so each entry below must open LoginActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.rb_orderfrom.setChecked(true);
        // Waits until the travel tab's views exist, then drains the intents started during setup.
        Wait.until(() -> main.findViewById(R.id.trip) != null);
        while (next(main) != null) ;
        main.findViewById(R.id.trip).performClick();
        opens(main, LoginActivity.class);

        TravelDetailsActivity details = Robolectric.buildActivity(TravelDetailsActivity.class,
                new Intent().putExtra("id", "1")).setup().get();
        // The tour must have loaded before its booking button is tapped.
        Wait.until(() -> "千岛湖三日游".equals(((TextView) details.findViewById(R.id.title)).getText().toString()));
        details.findViewById(R.id.button).performClick();
        opens(details, LoginActivity.class);

        TravelDynamicActivity feed = Robolectric.buildActivity(TravelDynamicActivity.class).setup().get();
        feed.findViewById(R.id.my_dynamic).performClick();
        opens(feed, LoginActivity.class);
        feed.findViewById(R.id.fabu).performClick();
        opens(feed, LoginActivity.class);
        // The feed's list must stay empty, since no logged-in user is set.
        assertTrue(feed.mList.isEmpty());
    }
}
