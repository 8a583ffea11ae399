/*
 * Drives the role work lists (DoctorWorkActivity) and task details against the test Backend,
 * logged in as an account approved for every role. The String type extra picks the list: 0 for the
 * rider, 2 for the nurse, 3 for the shop and 1 for a workbench. The shared helpers open a list and
 * wait for its rows, pull it down as a user would, run a step offline and wait for its error
 * toast, and accept a task.
 */
package com.velleno.bodhi.community.cn.doctor;

import static com.velleno.bodhi.community.cn.TestLogin.logIn;
import static com.velleno.bodhi.community.cn.doctor.RoleTest.cell;
import static com.velleno.bodhi.community.cn.doctor.RoleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import backend.Backend;

/** The work list of a role and accepting a task from it. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    @Before
    public void backend() throws Exception {
        Backend.start();
        Backend.reset();
        logIn("13800000002"); // seed: an approved rider, nurse and shop
    }

    @Test
    public void aRiderTakesAnOpenTaskWhichThenLeavesTheSquareForHisOrders() throws Exception {
        DoctorWorkActivity square = open(DoctorWorkActivity.class, "0", 2);
        ListView tasks = square.findViewById(R.id.listView);
        // With both tasks loaded, the footer says the list has ended.
        assertEquals("到底了", text(square, R.id.foot_text));
        assertEquals("换季衣物一袋 ￥15", cell(tasks, 1, R.id.name) + " " + cell(tasks, 1, R.id.price));
        Intent details = RoleTest.choose(square, 1);
        // Both type and id travel as String extras.
        assertEquals("0 1", details.getStringExtra("type") + " " + details.getStringExtra("id"));
        NurseDetailsActivty task = take(details);
        // The details show the customer's phone once the load is done.
        assertEquals("联系电话：13800000009", text(task, R.id.phone));

        // The taken task leaves the square, which drops to 1 row, and becomes the rider's only
        // order.
        ListView left = open(DoctorWorkActivity.class, "0", 1).findViewById(R.id.listView);
        assertEquals("降压药一盒", cell(left, 0, R.id.name));
        ListView mine = open(MyOrderActivity.class, "0", 1).findViewById(R.id.listView);
        assertEquals("订单号：1 配送中", cell(mine, 0, R.id.title) + " " + cell(mine, 0, R.id.status));
    }

    @Test
    public void aShopTakesItsGoodsOffTheShelf() throws Exception {
        ListView goods = open(DoctorWorkActivity.class, "3", 2).findViewById(R.id.listView);
        assertEquals("枸杞礼盒 已上架", cell(goods, 0, R.id.title) + " " + cell(goods, 0, R.id.status));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the button ignores taps in the clock's first half second
        // The button is clicked on a newly built row view; later cells are built fresh, so they
        // show the changed data.
        goods.getAdapter().getView(0, null, goods).findViewById(R.id.button).performClick();
        Wait.until(() -> cell(goods, 0, R.id.status).equals("已下架"));
        // The button now offers to put the goods back on the shelf.
        assertEquals("上架", cell(goods, 0, R.id.button));

        // The clock is moved forward again before the next tap, as it was before the first one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        offline("网络异常", () -> goods.getAdapter().getView(0, null, goods).findViewById(R.id.button).performClick());
        // The tap made while offline leaves the goods off the shelf.
        assertEquals("已下架", cell(goods, 0, R.id.status));
    }

    @Test
    public void aListThatFailsToLoadStopsItsSpinnerAndLoadsAtTheNextPull() throws Exception {
        // Each pair is a type and the number of rows its list holds once loaded.
        for (String[] typeAndRows : new String[][]{{"0", "2"}, {"2", "1"}, {"3", "2"}}) {
            DoctorWorkActivity screen = open(DoctorWorkActivity.class, typeAndRows[0], Integer.parseInt(typeAndRows[1]));
            // The first pull fails offline and must still stop the spinner; the second pull, made
            // online, must load all the rows.
            offline("网络异常", () -> pull(screen));
            assertFalse(spinning(screen));
            pull(screen);
            Wait.until(() -> !spinning(screen));
            assertEquals(Integer.parseInt(typeAndRows[1]), ((ListView) screen.findViewById(R.id.listView)).getCount());
        }
        DoctorWorkActivity workbench = open(DoctorWorkActivity.class, "1", 5);
        pull(workbench);
        Wait.until(() -> !spinning(workbench));
        assertEquals(5, ((ListView) workbench.findViewById(R.id.listView)).getCount()); // its rows are the screen's own
    }

    @Test
    public void pullingAListWhileLoggedOutOpensTheLogin() throws Exception {
        // Clearing the saved session logs the account out.
        SpUtils.clearData(RuntimeEnvironment.getApplication(), "User");
        DoctorWorkActivity square = Robolectric.buildActivity(DoctorWorkActivity.class, new Intent().putExtra("type", "0")).setup().get();
        // The login opens right on creation, with no wait, and again on the pull, which also
        // leaves the spinner stopped.
        assertEquals(LoginActivity.class.getName(), shadowOf(square).getNextStartedActivity().getComponent().getClassName());
        pull(square);
        assertEquals(LoginActivity.class.getName(), shadowOf(square).getNextStartedActivity().getComponent().getClassName());
        assertFalse(spinning(square));
    }

    @Test
    public void aTaskThatCannotBeLoadedOrTakenOfflineSaysSoAndIsTakenOnline() throws Exception {
        for (String kind : new String[]{"0", "1"}) {
            Intent details = new Intent().putExtra("type", kind).putExtra("id", "1").putExtra("status", "0");
            // Kinds 0 and 1 go through the same details screen: loading offline reports the error,
            // and accepting offline leaves the button offering to accept.
            offline("网络异常", () -> Robolectric.buildActivity(NurseDetailsActivty.class, details).setup());
            NurseDetailsActivty task = Robolectric.buildActivity(NurseDetailsActivty.class, details).setup().get();
            Wait.until(() -> text(task, R.id.phone).startsWith("联系电话："));
            offline("网络异常", () -> task.findViewById(R.id.button).performClick());
            assertEquals("接任务", text(task, R.id.button));
            task.findViewById(R.id.button).performClick();
            Wait.until(() -> text(task, R.id.button).equals("任务已接"));
        }
    }

    /** Opens a list screen of the role ("type") and waits for its rows. */
    static <T extends android.app.Activity> T open(Class<T> screen, String type, int rows) throws Exception {
        T activity = Robolectric.buildActivity(screen, new Intent().putExtra("type", type)).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        // Waits for exactly the given number of rows; a list that ends up longer times out
        // instead.
        Wait.until(() -> list.getAdapter().getCount() == rows);
        return activity;
    }

    /** Runs a step with the network down and waits for the message that the screen shows. */
    static void offline(String message, Wait.Steps step) throws Exception {
        // Toasts are counted first, so any new toast ends the wait.
        int shown = ShadowToast.shownToastCount();
        Wait.offline(() -> {
            step.run();
            // The wait stays inside the offline block so the request fails while the ports point
            // at the closed one; waiting after the block would restore the ports first.
            Wait.until(() -> ShadowToast.shownToastCount() > shown);
        });
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /** Pulls the list down as a person does: the spinner shows and the screen's listener runs. */
    static void pull(Activity screen) throws Exception {
        SwipeRefreshLayout layout = screen.findViewById(R.id.srlayout);
        // setRefreshing alone does not call the refresh listener, so the private listener is read
        // by reflection and called directly.
        layout.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    static boolean spinning(Activity screen) {
        return ((SwipeRefreshLayout) screen.findViewById(R.id.srlayout)).isRefreshing();
    }

    /** Opens a task's details and accepts it. */
    static NurseDetailsActivty take(Intent details) throws Exception {
        NurseDetailsActivty task = Robolectric.buildActivity(NurseDetailsActivty.class, details).setup().get();
        Wait.until(() -> text(task, R.id.phone).startsWith("联系电话：")); // the details are in: the button's text is the layout's till then
        assertEquals("接任务", text(task, R.id.button));
        task.findViewById(R.id.button).performClick();
        // The accepted label appears only after the server's reply.
        Wait.until(() -> text(task, R.id.button).equals("任务已接"));
        return task;
    }
}
