/*
 * Tests the appointment area. This covers the card screen whose mList cards lead to the server's
 * self-registration page or to a request form, and that form's cascading province, city, hospital,
 * department and doctor choosers. It also covers the order list, split into applying and failed
 * tabs, with paging and a delete confirmation. order inserts one user_reg row for the logged-in
 * phone, with only the doctor and status varying. In the asserts, status 1 is listed as applying
 * and status 4 as failed.
 */
package com.velleno.bodhi.community.cn.mine;

import static com.velleno.bodhi.community.cn.TestLogin.logIn;
import static com.velleno.bodhi.community.cn.mine.MineBalanceTest.failsOffline;
import static com.velleno.bodhi.community.cn.mine.MineSteps.insert;
import static com.velleno.bodhi.community.cn.mine.MineSteps.row;
import static com.velleno.bodhi.community.cn.mine.MineSteps.rows;
import static com.velleno.bodhi.community.cn.mine.MineSteps.scrollToEnd;
import static com.velleno.bodhi.community.cn.mine.MineSteps.settle;
import static com.velleno.bodhi.community.cn.mine.MineSteps.started;
import static com.velleno.bodhi.community.cn.mine.MineSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;
import com.velleno.bodhi.community.cn.home.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MineAppointmentTest {

    /**
     * Every test starts from a clean backend with a logged-in user whose phone matches the rows
     * that order inserts.
     */
    @Before
    public void start() throws Exception {
        Backend.start();
        Backend.reset();
        logIn("13800000001");
    }


    /**
     * Every field except doctor and status is fixed, so list titles built from hospital,
     * department and doctor differ only by doctor.
     */
    static void order(String doctor, String status) throws Exception {
        insert("user_reg", "{\"name\":\"张三\",\"phone\":\"13800000001\",\"id_card\":\"330106195803120011\",\"address\":\"浙江省杭州市\","
                + "\"hospital_name\":\"杭州市第一人民医院\",\"office_name\":\"心内科\",\"doctor_name\":\"" + doctor + "\","
                + "\"reg_at\":\"1700000000\",\"status\":\"" + status + "\"}");
    }

    /** Waits for the next chooser with that title and picks an item. */
    static void choose(String title, int item) throws Exception {
        // Matching the title and not just any dialog matters. Each pick opens the next chooser
        // only after its data loads, and until then the previous chooser is still the latest
        // dialog.
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Idling runs the item's handler, which fills the field and asks for the next chooser.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSelfRegistrationCardOpensTheServersPage() throws Exception {
        AppointmentActivity screen = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        // mList holds the card views, and the first card opens the server's self-registration page
        // straight away.
        screen.mList.get(0).findViewById(R.id.img).performClick();
        Intent page = started(screen);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://api.example/html/zwm/html/register/index.html", page.getStringExtra("Url"));
    }

    @Test
    public void aRequestStartsFromTheLastOneIsSubmittedAndListedUnderApplying() throws Exception {
        order("王医生", "3");
        AppointmentActivity screen = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        View card = screen.mList.get(1).findViewById(R.id.img);
        card.performClick(); // pages to the card
        // The second click, with the card now current, opens the request form.
        card.performClick();
        AppointmentDataActivity request = Robolectric.buildActivity(AppointmentDataActivity.class, started(screen)).setup().get();
        View form = request.getWindow().getDecorView();
        // The form fills name and doctor from the row inserted above, so the test waits for that
        // load before checking.
        Wait.until(() -> text(form.findViewById(R.id.name)).equals("张三"));
        assertEquals("王医生", text(form.findViewById(R.id.doctor)));

        // The address row starts the five-level cascade. The indexes choose a province, its first
        // city, the first hospital, the second department and the first doctor, and the address
        // and department read back from those choices.
        form.findViewById(R.id.address).performClick();
        choose("选择省份", 10);
        choose("选择城市", 0);
        choose("选择医院", 0);
        choose("选择科室", 1);
        choose("选择医生", 0);
        assertEquals("浙江省杭州市", text(form.findViewById(R.id.address)));
        assertEquals("老年病科", text(form.findViewById(R.id.office)));
        // Accepting the date dialog's default fills reg_at, and idling applies it before submit.
        form.findViewById(R.id.reg_at).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.submit).performClick();
        Wait.until(request::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // The applying tab must now list exactly one order: the new request, titled
        // hospital-department-doctor with the doctor from the cascade. The earlier status 3 row is
        // not listed in this tab.
        screen.findViewById(R.id.order_bt).performClick();
        screen.findViewById(R.id.applying_ll).performClick();
        ListView orders = screen.findViewById(R.id.listView);
        Wait.until(() -> orders.getCount() == 1 && text(row(orders, 0).findViewById(R.id.title)).endsWith("赵医生"));
        assertEquals("杭州市第一人民医院-老年病科-赵医生", text(row(orders, 0).findViewById(R.id.title)));
        assertEquals("申请中", text(row(orders, 0).findViewById(R.id.status)));

        // A row click starts the details screen. Its order number must be the letter R followed by
        // digits.
        row(orders, 0).performClick();
        AppointmentDetailsActivity details = Robolectric.buildActivity(AppointmentDetailsActivity.class, started(screen)).setup().get();
        Wait.until(() -> text(details.findViewById(R.id.status)).equals("订单状态：申请中"));
        assertEquals("老年病科", text(details.findViewById(R.id.department)));
        assertEquals("等待结果", text(details.findViewById(R.id.jieguo)));
        assertTrue(text(details.findViewById(R.id.order_id)).matches("R\\d+"));
    }

    @Test
    public void ordersArePagedByStatusAndDeletedOnlyAfterConfirmingWithinTheTab() throws Exception {
        // One failed order and eleven applying ones. With ten to a page, the applying tab loads
        // ten and then the eleventh after a scroll to the end, while the failed tab shows one.
        order("失败医生", "4");
        for (int i = 1; i <= 11; i++) {
            order("医生" + i, "1");
        }
        // With the type extra, the screen opens on its order list, which the visibility check
        // confirms.
        AppointmentActivity screen = Robolectric.buildActivity(AppointmentActivity.class, new Intent().putExtra("type", "1")).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.order).getVisibility());
        ListView orders = screen.findViewById(R.id.listView);
        Wait.until(() -> orders.getCount() == 10);
        scrollToEnd(orders);
        Wait.until(() -> orders.getCount() == 11);
        screen.findViewById(R.id.fail_ll).performClick();
        Wait.until(() -> orders.getCount() == 1);
        assertEquals("挂号失败", text(row(orders, 0).findViewById(R.id.status)));
        screen.findViewById(R.id.applying_ll).performClick();
        Wait.until(() -> orders.getCount() == 10);

        String first = text(row(orders, 0).findViewById(R.id.title));
        row(orders, 0).findViewById(R.id.delete).performClick();
        // Cancelling the confirmation must leave all twelve rows on the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(12, rows("user_reg").size());

        row(orders, 0).findViewById(R.id.delete).performClick();
        // Confirming deletes the top row. The tab reloads and again shows a full page of ten
        // applying orders, now with a different first title.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(() -> orders.getCount() > 0 && !text(row(orders, 0).findViewById(R.id.title)).equals(first));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(10, orders.getCount());
        assertEquals("申请中", text(row(orders, 0).findViewById(R.id.status)));
    }

    @Test
    public void offlineARequestAPickAPageAndTheDetailsSaySoAndThePageIsAskedAgainOnceBack() throws Exception {
        // One applying order lets the form prefill. The ten added later bring the list to eleven,
        // one more than a page.
        order("王医生", "1");
        AppointmentDataActivity request = Robolectric.buildActivity(AppointmentDataActivity.class).setup().get();
        View form = request.getWindow().getDecorView();
        Wait.until(() -> text(form.findViewById(R.id.name)).equals("张三"));
        form.findViewById(R.id.reg_at).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Submitting offline must give the toast and keep the form open.
        failsOffline(() -> form.findViewById(R.id.submit).performClick());
        assertFalse(request.isFinishing());
        // The first two picks of the cascade run offline in one block, which must end with the
        // network-error toast.
        failsOffline(() -> {
            form.findViewById(R.id.address).performClick();
            choose("选择省份", 10);
            choose("选择城市", 0);
        });

        for (int i = 2; i <= 11; i++) {
            order("医生" + i, "1");
        }
        AppointmentActivity screen = Robolectric.buildActivity(AppointmentActivity.class, new Intent().putExtra("type", "1")).setup().get();
        ListView orders = screen.findViewById(R.id.listView);
        Wait.until(() -> orders.getCount() == 10);
        // A page request that failed offline is asked again by the next scroll to the end, which
        // brings in the eleventh order.
        failsOffline(() -> scrollToEnd(orders));
        scrollToEnd(orders);
        Wait.until(() -> orders.getCount() == 11);
        failsOffline(() -> Robolectric.buildActivity(AppointmentDetailsActivity.class, new Intent().putExtra("id", "1")).setup());
    }
}
