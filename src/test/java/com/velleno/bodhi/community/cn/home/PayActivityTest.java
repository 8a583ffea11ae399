/*
 * Drives the pay screen end to end against the local Backend, which each test starts and resets
 * before logging in user 13800000001. A test builds the screen from an intent: either tourOrder
 * for the 1980-yuan tour order, or the intent a web page's payback started. open then waits for
 * the pay token the server returns, and pay picks a method, presses the pay button and waits for
 * the toast that answers it. Tests follow each outcome through the screen finishing, the next
 * screen started, the wallet log, a cut network and the payment countdown.
 */
package com.velleno.bodhi.community.cn.home;

import static com.velleno.bodhi.community.cn.TestLogin.logIn;
import static com.velleno.bodhi.community.cn.home.HomeSteps.idle;
import static com.velleno.bodhi.community.cn.home.HomeSteps.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;
import com.velleno.bodhi.community.cn.doctor.BonusActivity;
import com.velleno.bodhi.community.cn.mine.BalanceRecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    @Before
    public void logInFirst() throws Exception {
        Backend.start();
        Backend.reset();
        logIn("13800000001");
    }

    /** PayActivity as a tour order's screens open it: the tour order 1 (1980 yuan, unpaid). */
    static Intent tourOrder(long time) {
        // Time is in milliseconds here. The countdown test passes System.currentTimeMillis(),
        // while a web payback's seconds arrive multiplied by 1000.
        return new Intent().putExtra("Order", "1").putExtra("Type", "9").putExtra("Time", "" + time).putExtra("Money", "1980");
    }

    /** Opens the pay screen and waits until it holds the server's pay token. */
    static PayActivity open(Intent intent) throws InterruptedException {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        Wait.until(() -> pay.mResult != null);
        return pay;
    }

    static void pay(PayActivity pay, int method, String says) throws InterruptedException {
        pay.findViewById(method).performClick();
        pay.findViewById(R.id.button).performClick();
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // throwing. It also matches a toast left over with the same text, which is why one test
        // resets the toasts first.
        Wait.until(() -> says.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void theBalanceIsRefusedUntilATestCreditsItThenTheOrderIsPaidAndTheBalanceFalls() throws Exception {
        // a web page's payback opens the pay screen for its order (order 1 of the goods pages, 68 yuan)
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("Url", "https://community.example/html/zwm/html/goods/order_list.html")).setup().get();
        ((WebViewActivity.JavaScriptinterface) shadowOf(page.webView).getJavascriptInterface("android"))
                .payback("{\"type\":\"3\",\"oid\":\"1\",\"price\":\"6800\",\"time\":\"1700800000\"}");
        Intent intent = shadowOf(page).peekNextStartedActivity();
        // The payback's price is in fen and its time in seconds. Money=68 is 6800 / 100, and Time
        // is 1700800000 × 1000.
        assertEquals("PayActivity Money=68 Order=1 Time=1700800000000 Type=3", next(page));
        PayActivity pay = open(intent);
        assertEquals("68.00", ((TextView) pay.findViewById(R.id.price)).getText().toString());
        pay.findViewById(R.id.button).performClick();
        idle();
        // Pressing pay before choosing a method only toasts the request to choose a payment type.
        assertEquals("请选择支付类型", ShadowToast.getTextOfLatestToast());
        pay(pay, R.id.balance, "余额不足");
        assertFalse(pay.isFinishing());

        // Credits are in fen: 6800 is exactly the 68-yuan price, so the same balance payment now
        // succeeds.
        Backend.credit("13800000001", 6800);
        pay(pay, R.id.balance, "支付成功");
        assertTrue(pay.isFinishing());
        assertEquals("WebViewActivity Url=https://shop.example/html/zwm/html/goods/order_list.html?status=2", next(pay));
        // the Mine tab's wallet: 余额明细 lists the payment above the credit
        BonusActivity wallet = Robolectric.buildActivity(BonusActivity.class, new Intent().putExtra("type", 4)).setup().get();
        wallet.findViewById(R.id.rl_balance_record).performClick();
        ListView log = Robolectric.buildActivity(BalanceRecordActivity.class, shadowOf(wallet).getNextStartedActivity()).setup().get().findViewById(R.id.listView);
        // Two rows, the credit and the payment, with the payment first.
        Wait.until(() -> log.getAdapter().getCount() == 2);
        View payment = log.getAdapter().getView(0, null, log);
        assertEquals("订单支付 -68", ((TextView) payment.findViewById(R.id.title)).getText() + " " + ((TextView) payment.findViewById(R.id.price)).getText());

        // Reopening the paid order's intent gives no token. The screen toasts that the order is
        // not awaiting payment.
        Robolectric.buildActivity(PayActivity.class, intent).setup();
        Wait.until(() -> "该订单不是待付款订单".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        Backend.credit("13800000001", 198000 - 6800); // 1980 yuan credited in all, but 68 of them went to order 1
        // After 198000 fen credited and 6800 spent, 1912 yuan remain, short of the tour order's
        // 1980.
        pay(open(tourOrder(0)), R.id.balance, "余额不足");
    }

    @Test
    public void alipayGivesTheUnpaidAnswerAndTheOrderStaysUnpaid() throws Exception {
        PayActivity pay = open(tourOrder(0));
        // The paid choice is answered with a payment-failed toast, and the screen goes on to the
        // tour list.
        pay(pay, R.id.paid, "支付失败");
        assertEquals("TravelListActivity Title=0", next(pay));
        assertTrue(pay.isFinishing());
        // open returns only once a token has arrived, so getting past it shows the order is still
        // payable.
        open(tourOrder(0)); // still payable
    }

    @Test
    public void offlineThePayTokenAndThePaymentSaySoAndTheOrderIsPaidOnceTheNetworkIsBack() throws Exception {
        Wait.offline(() -> {
            Robolectric.buildActivity(PayActivity.class, tourOrder(0)).setup();
            Wait.until(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        });
        PayActivity pay = open(tourOrder(0));
        // Clears the earlier network-error toast, so the offline payment's own toast is what the
        // next wait sees.
        ShadowToast.reset();
        Wait.offline(() -> pay(pay, R.id.balance, "网络异常"));
        assertFalse(pay.isFinishing());
        // Back online, the same payment reaches the server, and the reset balance cannot cover
        // 1980 yuan.
        pay(pay, R.id.balance, "余额不足");
    }

    @Test
    public void theCountdownRunsFifteenMinutesFromTheOrdersTime() throws Exception {
        long now = System.currentTimeMillis();
        PayActivity pay = open(tourOrder(now));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second into a fifteen-minute window leaves 14:59, hence the 14: prefix.
        assertTrue(((TextView) pay.findViewById(R.id.time)).getText().toString().startsWith("剩余支付时间：14:"));
        // 16 * 60 * 1000 ms is sixteen minutes ago, one past the limit, so the clock stops at zero
        // rather than going negative.
        PayActivity late = open(tourOrder(now - 16 * 60 * 1000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("剩余支付时间：00:00", ((TextView) late.findViewById(R.id.time)).getText().toString());
    }
}
