/*
 * Covers the course home screen, LifeClassActivity, on a reset Backend. It shows category tabs
 * with their hot and fine course lists, opens search, and switches one list between my courses and
 * my collection. Each test waits for server replies before asserting. Several cut the network to
 * check that a lost reply toasts the network error and that the next refresh or switch recovers.
 * collectedCourseAndMyCourses prepares a collected course 3 and an opened my-courses list for the
 * collection tests.
 */
package com.velleno.bodhi.community.cn.life;

import static com.velleno.bodhi.community.cn.TestLogin.logIn;
import static com.velleno.bodhi.community.cn.fragment.TabSteps.pull;
import static com.velleno.bodhi.community.cn.fragment.TabSteps.refreshAfterALostOne;
import static com.velleno.bodhi.community.cn.fragment.TabSteps.tapAndHoldTheReply;
import static com.velleno.bodhi.community.cn.life.CourseSteps.tapRow;
import static com.velleno.bodhi.community.cn.life.CourseSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;
import com.velleno.bodhi.community.cn.home.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import backend.Backend;

/** The course home: categories, hot and fine courses, search; my courses; my collection. */
@RunWith(RobolectricTestRunner.class)
public class CourseHomeTest {

    @Before
    public void startBackend() {
        Backend.start();
        Backend.reset();
    }

    @Test
    public void theFirstCategoryShowsItsCoursesAndACourseOpensItsDetails() throws Exception {
        LifeClassActivity home = Robolectric.buildActivity(LifeClassActivity.class).setup().get();
        View page = home.findViewById(R.id.fragment);
        LinearLayout tabs = page.findViewById(R.id.rg);
        RecyclerView hot = home.findViewById(R.id.recyclerView), fine = home.findViewById(R.id.rcView);
        // Categories and both course lists load separately, so all three must have arrived before
        // the texts are read.
        Wait.until(() -> tabs.getChildCount() == 3 && hot.getAdapter() != null && fine.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Three categories, with the first selected, so both lists show its courses.
        assertEquals(Arrays.asList("养生保健", "书法绘画", "广场舞"), texts(tabs));
        assertEquals(Arrays.asList("八段锦入门", "跟着老师练八段锦"), texts(hot));
        assertEquals(Arrays.asList("八段锦入门", "跟着老师练八段锦"), texts(fine));

        // Choosing the second category reloads both lists with its courses.
        tabs.getChildAt(1).findViewById(R.id.class1).performClick();
        Wait.until(() -> texts(fine).contains("楷书基础十讲") && texts(hot).contains("楷书基础十讲"));
        // The first fine course opens the details of course 2.
        tapRow(fine, 0);
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("2", details.getStringExtra("id"));

        home.findViewById(R.id.et_search).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // Type 1 makes the search screen look for courses.
        assertEquals("1", search.getStringExtra("type"));
    }

    @Test
    public void categoriesLostWithTheNetworkAreSaidToBeAndComeWithTheNextRefresh() throws Exception {
        // A one-element array lets the lambda hand the screen out, since a lambda can only capture
        // effectively final locals.
        LifeClassActivity[] home = new LifeClassActivity[1];
        Wait.offline(() -> {
            home[0] = Robolectric.buildActivity(LifeClassActivity.class).setup().get();
            Wait.until(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        });
        View page = home[0].findViewById(R.id.fragment);
        // A pull on the refresh layout loads the categories that were lost.
        pull(page.findViewById(R.id.srlayout));
        Wait.until(() -> ((LinearLayout) page.findViewById(R.id.rg)).getChildCount() == 3);
    }

    @Test
    public void refreshesLostWithTheNetworkLeaveTheCoursesAndMyCoursesRefreshable() throws Exception {
        logIn("13800000001");
        LifeClassActivity home = Robolectric.buildActivity(LifeClassActivity.class).setup().get();
        View page = home.findViewById(R.id.fragment);
        LinearLayout tabs = page.findViewById(R.id.rg);
        RecyclerView fine = home.findViewById(R.id.rcView);
        Wait.until(() -> tabs.getChildCount() == 3 && fine.getAdapter() != null);
        refreshAfterALostOne(page.findViewById(R.id.srlayout));

        ListView list = CourseSteps.mine(home);
        CourseSteps.settle();
        // The my-courses list sits directly inside its own refresh layout.
        refreshAfterALostOne((SwipeRefreshLayout) list.getParent());
    }

    @Test
    public void aBoughtCourseIsInMyCoursesAndOpensItsDetails() throws Exception {
        logIn("13800000001");
        // 4900 fen covers course 3, paid from the balance below.
        Backend.credit("13800000001", 4900);
        PayActivity1 pay = CourseSteps.payScreen("3", 2);
        pay.findViewById(R.id.balance).performClick();
        pay.findViewById(R.id.button).performClick();
        Wait.until(pay::isFinishing);

        LifeClassActivity home = Robolectric.buildActivity(LifeClassActivity.class).setup().get();
        ListView list = CourseSteps.mine(home);
        // The bought course appears in my courses.
        Wait.until(() -> texts(list).contains("健身广场舞"));
        assertEquals("我的课程", CourseSteps.text(home, R.id.title));
        // The rl view inside a row carries the click that opens the course.
        list.getChildAt(0).findViewById(R.id.rl).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("3", details.getStringExtra("id"));

        // Right after the switch, before the collection's reply is handled, the bought row is gone.
        home.findViewById(R.id.collcet).performClick();
        // Forcing measure and layout makes the list show the adapter's current rows at once, so
        // the check sees only what the switch itself did.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        assertFalse(texts(list).contains("健身广场舞"));
    }

    @Test
    public void aCollectedCourseIsInMyCollectionUntilItsRowIsSwipedAndDeleted() throws Exception {
        LifeClassActivity home = collectedCourseAndMyCourses();
        ListView list = home.findViewById(R.id.listView);
        home.findViewById(R.id.collcet).performClick();
        Wait.until(() -> texts(list).contains("健身广场舞"));
        assertEquals("我的收藏", CourseSteps.text(home, R.id.title));

        SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A leftward drag from x 250 through 150 to 20, released there, 230 pixels in all, opens
        // the row's swipe menu.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 250}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_MOVE, 20}, {MotionEvent.ACTION_UP, 20}})
            row.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], step[1], 20, 0));
        // Half a second lets the menu finish settling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View delete = row.findViewById(R.id.delete);
        // Scrolled by exactly the delete button's width means the menu is fully open.
        assertEquals(delete.getWidth(), row.getScrollX());
        Wait.offline(() -> { // the row stays, and deleting again works
            delete.performClick();
            // Confirming in the dialog sends the delete.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Wait.until(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        });
        // The wrapped adapter counts only data rows, leaving out the list's header and footer
        // views. One row means the failed delete kept it.
        assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Online, the second delete removes the row.
        Wait.until(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 0);
    }

    /** User 1 collects course 3, then opens my courses, whose list of courses bought has come (empty). */
    static LifeClassActivity collectedCourseAndMyCourses() throws Exception {
        logIn("13800000001");
        VideoDetailsActivity course = CourseSteps.details("3", 2).get();
        course.findViewById(R.id.collect).performClick();
        // The filled icon confirms the collection took effect before the home screen is opened.
        Wait.until(() -> CourseSteps.icon(course.findViewById(R.id.collect)) == R.mipmap.icon_collection);

        LifeClassActivity home = Robolectric.buildActivity(LifeClassActivity.class).setup().get();
        // Opens my courses, and settle lets its reply, empty because nothing was bought, be
        // handled before returning.
        CourseSteps.mine(home);
        CourseSteps.settle();
        return home;
    }

    @Test
    public void aCollectionReplyThatComesAfterTheSwitchBackToMyCoursesIsNotShownThere() throws Exception {
        LifeClassActivity home = collectedCourseAndMyCourses();
        // Switches to my collection with its reply held back, so that it can arrive after the
        // switch below.
        tapAndHoldTheReply(home.findViewById(R.id.collcet));
        Wait.offline(() -> {
            home.findViewById(R.id.record).performClick(); // its list of courses bought is lost
            Wait.until(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        });
        ListView list = home.findViewById(R.id.listView);
        // Zero rows: neither the lost courses reply nor the late collection reply filled my
        // courses.
        assertEquals(0, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
    }
}
