/*
 * Robolectric tests for a user's tour order list and the order details screen, run against a
 * Backend that each test restarts and resets, so the unpaid seeded order is always number 1.
 * Helpers from TravelTabTest and TabSteps find views by text, tap their clickable ancestor and pop
 * started intents. The tests follow the order through paying, opening its details and cancelling
 * it, across the dzf and yqx tabs of the list. They also cover lost or late replies, refreshing
 * without a login, and the offline details screen.
 */
package com.velleno.bodhi.community.cn.travel;

import static com.velleno.bodhi.community.cn.TestLogin.logIn;
import static com.velleno.bodhi.community.cn.fragment.TabSteps.pull;
import static com.velleno.bodhi.community.cn.fragment.TabSteps.tapAndHoldTheReply;
import static com.velleno.bodhi.community.cn.travel.TravelTabTest.next;
import static com.velleno.bodhi.community.cn.travel.TravelTabTest.tap;
import static com.velleno.bodhi.community.cn.travel.TravelTabTest.text;
import static com.velleno.bodhi.community.cn.travel.TravelTabTest.opens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;
import com.velleno.bodhi.community.cn.home.PayActivity;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;

/** My tour orders: the status tabs, paying, opening and cancelling an unpaid order. */
@RunWith(RobolectricTestRunner.class)
public class TourOrderTest {

    /**
     * Asserts the intent pays order 1 with the seeded Time and Money. Both the list and the
     * details screen must send these same extras.
     */
    static void paysTheSeededOrder(Intent pay) {
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("1", pay.getStringExtra("Order"));
        assertEquals("9", pay.getStringExtra("Type"));
        assertEquals("1700800000000", pay.getStringExtra("Time"));
        assertEquals("1980", pay.getStringExtra("Money"));
    }

    static TravelOrderDetailsActivity details(Intent open, String status) throws Exception {
        assertEquals(TravelOrderDetailsActivity.class.getName(), open.getComponent().getClassName());
        TravelOrderDetailsActivity details = Robolectric.buildActivity(TravelOrderDetailsActivity.class, open).setup().get();
        // Waits until the status line reads the expected status, since the details load from the
        // backend. The order must list exactly one tour.
        Wait.until(() -> ("订单状态：" + status).equals(((TextView) details.findViewById(R.id.status)).getText().toString()));
        assertEquals(1, ((ListView) details.findViewById(R.id.listView)).getAdapter().getCount());
        return details;
    }

    /** User 1's tour orders, once the unpaid one shows. */
    static TravelListActivity myOrders() throws Exception {
        // This class has no @Before, so each test resets the backend itself, either here or
        // directly as in the offline test.
        Backend.start();
        Backend.reset();
        logIn("13800000001");
        TravelListActivity orders = Robolectric.buildActivity(TravelListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TravelListActivity.class).putExtra("Title", "3")).setup().get();
        Wait.until(() -> text(orders.findViewById(android.R.id.content), "黄山温泉四日游") != null);
        return orders;
    }

    @Test
    public void anUnpaidOrderIsPaidOpenedOrCancelledAndOnlyThenCancelled() throws Exception {
        TravelListActivity orders = myOrders();
        View screen = orders.findViewById(android.R.id.content);

        // The list's pay button and the details screen's button must both start the same payment.
        tap(text(screen, "去付款"));
        paysTheSeededOrder(next(orders));
        tap(text(screen, "黄山温泉四日游"));
        TravelOrderDetailsActivity unpaid = details(next(orders), "待付款");
        unpaid.findViewById(R.id.button).performClick();
        paysTheSeededOrder(next(unpaid));

        // Cancelling offline only shows the error toast and the order stays, so its cancel button
        // can be tapped again online.
        Wait.offline(() -> {
            tap(text(screen, "取消订单"));
            Wait.until(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        });
        tap(text(screen, "取消订单"));
        // Once cancelled, the order leaves the unpaid tab and appears on the yqx tab without a
        // cancel button.
        Wait.until(() -> text(screen, "黄山温泉四日游") == null);
        orders.findViewById(R.id.yqx).performClick();
        Wait.until(() -> text(screen, "黄山温泉四日游") != null);
        assertNull(text(screen, "取消订单"));
        View row = text(screen, "黄山温泉四日游");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        assertEquals("已取消", ((TextView) row.findViewById(R.id.status)).getText().toString());
        // The cancelled row's button must start nothing. The row itself opens the details, where
        // the pay button is gone.
        row.findViewById(R.id.button).performClick();
        assertNull(next(orders));
        row.performClick();
        TravelOrderDetailsActivity cancelled = details(next(orders), "已取消");
        assertEquals(View.GONE, cancelled.findViewById(R.id.button).getVisibility());
    }

    @Test
    public void aLateReplyForAnotherTabALostOneOrARefreshWithoutALoginLeaveTheTabsRight() throws Exception {
        TravelListActivity orders = myOrders();
        View screen = orders.findViewById(android.R.id.content);

        // The cancelled tab's reply (none) is still waiting when the user is back on the unpaid tab,
        // whose own request is lost with the network.
        tapAndHoldTheReply(orders.findViewById(R.id.yqx));
        Wait.offline(() -> {
            orders.findViewById(R.id.dzf).performClick();
            Wait.until(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        });
        // One second on the main looper lets the held reply arrive. The unpaid tab must still show
        // its order afterwards, so the late reply for another tab does not replace what is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(text(screen, "黄山温泉四日游"));
        SwipeRefreshLayout layout = orders.findViewById(R.id.srlayout);
        // A pull now completes normally.
        pull(layout);
        Wait.until(() -> !layout.isRefreshing());

        // Clearing the stored User logs out. The next pull must open LoginActivity and stop the
        // refresh indicator instead of leaving it spinning.
        SpUtils.clearData(RuntimeEnvironment.getApplication(), "User");
        pull(layout);
        opens(orders, LoginActivity.class);
        assertFalse(layout.isRefreshing());
        // After logging in again, a pull completes.
        logIn("13800000001");
        pull(layout);
        Wait.until(() -> !layout.isRefreshing());
    }

    @Test
    public void orderDetailsTellWhenTheNetworkFailed() throws Exception {
        Backend.start();
        Backend.reset();
        logIn("13800000001");
        Wait.offline(() -> {
            Robolectric.buildActivity(TravelOrderDetailsActivity.class, new Intent().putExtra("id", "1")).setup();
            // Offline, the order details show exactly one toast, the network error.
            Wait.until(() -> ShadowToast.shownToastCount() == 1);
        });
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }
}
