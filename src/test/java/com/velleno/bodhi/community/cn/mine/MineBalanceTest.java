/*
 * Covers the balance area. The tests check paged pay records of a chosen type, and pay, withdrawal
 * and balance records that were opened before login or with an expired token and then load on a
 * pull-to-refresh. They also check a withdrawal and its records both offline and online. The class
 * also holds two helpers the other screen tests import: pull, which imitates a user's
 * pull-to-refresh, and failsOffline, which wraps steps that must end in the network-error toast.
 */
package com.velleno.bodhi.community.cn.mine;

import static com.velleno.bodhi.community.cn.TestLogin.logIn;
import static com.velleno.bodhi.community.cn.mine.MineSteps.insert;
import static com.velleno.bodhi.community.cn.mine.MineSteps.row;
import static com.velleno.bodhi.community.cn.mine.MineSteps.scrollToEnd;
import static com.velleno.bodhi.community.cn.mine.MineSteps.started;
import static com.velleno.bodhi.community.cn.mine.MineSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MineBalanceTest {

    @Test
    public void theChosenTypesPayRecordsArePaged() throws Exception {
        // There is no @Before here, so each test starts and resets the backend itself.
        Backend.start();
        Backend.reset();
        logIn("13800000001");
        // One type 1 record and eleven type 2 ones. The chosen screen lists only type 2, newest
        // first and ten to a page, so the first row is the eleventh insert and the row after the
        // scroll is the first. pay_money counts hundredths, so 1250 shows as ￥12.5.
        insert("pay_log", "{\"desc\":\"陪诊服务\",\"pay_money\":\"9900\",\"type\":\"1\",\"has_refund\":\"0\"}");
        for (int i = 1; i <= 11; i++) {
            insert("pay_log", "{\"desc\":\"挂号费" + i + "\",\"pay_money\":\"1250\",\"type\":\"2\",\"has_refund\":\"0\"}");
        }
        BalanceTypeActivity types = Robolectric.buildActivity(BalanceTypeActivity.class).setup().get();
        // The chosen type travels in the started intent, and the records screen is built from that
        // intent.
        types.findViewById(R.id.ghdd).performClick();
        PayRecordActivity records = Robolectric.buildActivity(PayRecordActivity.class, started(types)).setup().get();
        ListView list = records.findViewById(R.id.listView);
        Wait.until(() -> list.getCount() == 10);
        View first = row(list, 0);
        assertEquals("挂号费11", text(first.findViewById(R.id.title)));
        assertEquals("￥12.5", text(first.findViewById(R.id.price)));

        scrollToEnd(list);
        Wait.until(() -> list.getCount() == 11);
        assertEquals("挂号费1", text(row(list, 10).findViewById(R.id.title)));
        // Once the last partial page is in, the footer text marks the end of the list.
        assertEquals("到底了", text(records.findViewById(R.id.foot_text)));
    }

    /** A person's pull: the spinner shows and the screen's listener runs. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        // setRefreshing(true) only shows the spinner and does not notify the listener. So the
        // private mListener is read by reflection and called directly, as a real pull would, which
        // ties this helper to that field name in the library.
        layout.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Runs the steps with the network down and waits until the screen says so. */
    static void failsOffline(Wait.Steps steps) throws Exception {
        // Clearing toasts first keeps an earlier network-error toast from meeting the wait. The
        // wait sits inside the offline block, so the network is still down when the toast appears.
        ShadowToast.reset();
        Wait.offline(() -> {
            steps.run();
            Wait.until(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    @Test
    public void payRecordsOpenedBeforeALoginOrOfflineLoadOnTheNextPull() throws Exception {
        Backend.start();
        Backend.reset();
        insert("pay_log", "{\"desc\":\"挂号费\",\"pay_money\":\"1250\",\"type\":\"2\",\"has_refund\":\"0\"}");
        PayRecordActivity records = Robolectric.buildActivity(PayRecordActivity.class, new Intent().putExtra("type", "2")).setup().get();
        // Opened with no saved user, the screen starts LoginActivity. After logging in, the test
        // loads the records by pulling.
        assertEquals(LoginActivity.class.getName(), started(records).getComponent().getClassName());
        logIn("13800000001");
        SwipeRefreshLayout spinner = records.findViewById(R.id.srlayout);
        // The offline pull must give the toast and stop the spinner, and a second pull online
        // loads the one record.
        failsOffline(() -> pull(spinner));
        assertFalse(spinner.isRefreshing());
        pull(spinner);
        ListView list = records.findViewById(R.id.listView);
        Wait.until(() -> list.getCount() == 1);
    }

    @Test
    public void recordsOpenedWithAnExpiredSessionLoadOnAPullAfterTheLogin() throws Exception {
        Backend.start();
        Backend.reset();
        LoginResult expired = logIn("13800000001");
        expired.data.token = "expired";
        for (Class<? extends Activity> screen : Arrays.asList(PayRecordActivity.class, WithdrawalRecordActivity.class, BalanceRecordActivity.class)) {
            // The expired user is saved again on each pass, because the logIn at the end of the
            // previous pass replaced it. Each screen must send the user to login and then finish
            // refreshing after a pull with a fresh login.
            SpUtils.putObject(RuntimeEnvironment.getApplication(), "User", expired);
            Activity records = Robolectric.buildActivity(screen, new Intent().putExtra("type", "2")).setup().get();
            assertEquals(LoginActivity.class.getName(), started(records).getComponent().getClassName());
            logIn("13800000001");
            SwipeRefreshLayout spinner = records.findViewById(R.id.srlayout);
            pull(spinner);
            Wait.until(() -> !spinner.isRefreshing());
        }
    }

    @Test
    public void offlineAWithdrawalAndBothRecordsSaySoAndWorkOnceTheNetworkIsBack() throws Exception {
        Backend.start();
        Backend.reset();
        logIn("13800000001");
        for (int i = 0; i < 11; i++) {
            // Eleven credits give the account a balance for the withdrawal and eleven entries in
            // the balance log.
            Backend.credit("13800000001", 1000);
        }
        WithdrawalActivity draw = Robolectric.buildActivity(WithdrawalActivity.class, new Intent().putExtra("type", "2")).setup().get();
        ((EditText) draw.findViewById(R.id.draw_number)).setText("zhangsan@example.com");
        ((EditText) draw.findViewById(R.id.money)).setText("30.5");
        // The withdrawal is first submitted offline and must stay open, then resubmitted online
        // and must close.
        failsOffline(() -> draw.findViewById(R.id.submit).performClick());
        assertFalse(draw.isFinishing());
        draw.findViewById(R.id.submit).performClick();
        Wait.until(draw::isFinishing);

        WithdrawalRecordActivity[] draws = new WithdrawalRecordActivity[1];
        // The one-element array lets the lambda pass the built activity out. Building it offline
        // must give the toast, and a later pull loads the single withdrawal.
        failsOffline(() -> draws[0] = Robolectric.buildActivity(WithdrawalRecordActivity.class, new Intent().putExtra("type", "2")).setup().get());
        pull(draws[0].findViewById(R.id.srlayout));
        ListView drawList = draws[0].findViewById(R.id.listView);
        Wait.until(() -> drawList.getCount() == 1);

        // eleven credits and the withdrawal: a page of ten, then the last two
        BalanceRecordActivity log = Robolectric.buildActivity(BalanceRecordActivity.class, new Intent().putExtra("type", "2")).setup().get();
        ListView logList = log.findViewById(R.id.listView);
        Wait.until(() -> logList.getCount() == 10);
        // A next-page request that fails offline leaves ten rows, and scrolling again online
        // fetches the remaining two.
        failsOffline(() -> scrollToEnd(logList));
        scrollToEnd(logList);
        Wait.until(() -> logList.getCount() == 12);
    }
}
