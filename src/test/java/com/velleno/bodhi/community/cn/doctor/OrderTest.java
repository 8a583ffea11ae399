/*
 * Drives the order screens of the roles against the test Backend, logged in as the seeded
 * 13800000002 account. Each test either takes a task through TaskTest.take or reads a seeded
 * order, opens it from MyOrderActivity through RoleTest.choose, and waits for the status text that
 * the server's reply sets. Network failures go through TaskTest.offline, which waits for the error
 * toast while the network is still down.
 */
package com.velleno.bodhi.community.cn.doctor;

import static com.velleno.bodhi.community.cn.TestLogin.logIn;
import static com.velleno.bodhi.community.cn.doctor.RoleTest.text;
import static com.velleno.bodhi.community.cn.doctor.TaskTest.offline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;
import com.velleno.bodhi.community.cn.entity.LoginResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** My orders of a role and their details: rider orders picked up and finished, nurse and goods orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * Holds the login reply; its token lets a test call the presenter directly.
     */
    LoginResult user;

    @Before
    public void backend() throws Exception {
        Backend.start();
        Backend.reset();
        user = logIn("13800000002");
    }

    @Test
    public void aRiderPicksUpAnOrderAndFinishesItOnlyWithTheCustomersCode() throws Exception {
        // Accepting rider task 1 first gives the rider exactly one order in MyOrderActivity.
        TaskTest.take(new Intent().putExtra("type", "0").putExtra("id", "1").putExtra("status", "0"));
        MyOrderActivity mine = TaskTest.open(MyOrderActivity.class, "0", 1);
        NurseOrderDetailsActivty order = Robolectric.buildActivity(NurseOrderDetailsActivty.class, RoleTest.choose(mine, 0)).setup().get();
        View pick = order.findViewById(R.id.getSomething);
        Wait.until(() -> text(order, R.id.status).equals("订单状态：配送中") && pick.getVisibility() == View.VISIBLE);
        pick.performClick();
        // The confirm dialog's positive button sends the pickup; the pickup time then replaces its
        // placeholder text.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View over = order.findViewById(R.id.over);
        Wait.until(() -> over.getVisibility() == View.VISIBLE && !text(order, R.id.get_time).equals("尚未取件"));

        over.performClick();
        Dialog code = ShadowDialog.getLatestDialog();
        ((TextView) code.findViewById(R.id.over_id)).setText("000000");
        code.findViewById(R.id.button).performClick();
        Wait.until(() -> "确认码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("订单状态：配送中", text(order, R.id.status));
        ((TextView) code.findViewById(R.id.over_id)).setText(Backend.smsCode("13800000001")); // the customer's SMS
        code.findViewById(R.id.button).performClick();
        Wait.until(() -> text(order, R.id.status).equals("订单状态：已完成"));
        assertFalse(code.isShowing());
    }

    @Test
    public void myOrdersAndAnOrderThatFailToLoadOrToBePickedUpSaySo() throws Exception {
        MyOrderActivity mine = TaskTest.open(MyOrderActivity.class, "3", 1);
        // A failed pull of the shop's orders must still stop the spinner.
        offline("网络异常", () -> TaskTest.pull(mine));
        assertFalse(TaskTest.spinning(mine));
        Intent goods = RoleTest.choose(mine, 0);
        // The goods details screen reports the failure itself when its load fails on opening.
        offline("网络异常", () -> Robolectric.buildActivity(GoodsOrderDetailsActivity.class, goods).setup());

        TaskTest.take(new Intent().putExtra("type", "0").putExtra("id", "1").putExtra("status", "0"));
        Intent details = new Intent().putExtra("type", "0").putExtra("id", "1");
        offline("网络异常", () -> Robolectric.buildActivity(NurseOrderDetailsActivty.class, details).setup());
        // The same intent is used twice: first offline to see the error, then online to get the
        // real screen.
        NurseOrderDetailsActivty order = Robolectric.buildActivity(NurseOrderDetailsActivty.class, details).setup().get();
        View pick = order.findViewById(R.id.getSomething);
        Wait.until(() -> pick.getVisibility() == View.VISIBLE);
        offline("网络异常", () -> {
            pick.performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        });
        // The pickup sent while offline leaves the order as not yet picked up.
        assertEquals("尚未取件", text(order, R.id.get_time));
    }

    @Test
    public void aNursesTakenTaskOpensFromHerOrders() throws Exception {
        DoctorWorkActivity square = TaskTest.open(DoctorWorkActivity.class, "2", 1);
        // Row 0 of the nurse square is taken, so her orders then hold exactly that one task.
        TaskTest.take(RoleTest.choose(square, 0));
        MyOrderActivity mine = TaskTest.open(MyOrderActivity.class, "2", 1);
        NurseOrderDetailsActivty order = Robolectric.buildActivity(NurseOrderDetailsActivty.class, RoleTest.choose(mine, 0)).setup().get();
        Wait.until(() -> text(order, R.id.status).equals("订单状态：陪护中"));
        // The order number and price come from the seeded nurse task.
        assertEquals("N17009000001 ￥200", text(order, R.id.order_id) + " " + text(order, R.id.price));
    }

    @Test
    public void aShopsGoodsOrderOpensItsDetailsAndAGoodsStatusReplyReachesTheScreen() throws Exception {
        MyOrderActivity mine = TaskTest.open(MyOrderActivity.class, "3", 1);
        Intent details = RoleTest.choose(mine, 0);
        GoodsOrderDetailsActivity order = Robolectric.buildActivity(GoodsOrderDetailsActivity.class, details).setup().get();
        Wait.until(() -> text(order, R.id.status).equals("订单状态：待发货"));
        assertEquals("实收款 ￥68", text(order, R.id.totalPrice));
        assertEquals(1, ((ListView) order.findViewById(R.id.listView)).getAdapter().getCount());

        // Asking the presenter for an id the server does not have shows the server's message as a
        // toast.
        mine.myOrderPresenter.setGoodsList("99", "0", user.data.token);
        Wait.until(() -> "记录不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
