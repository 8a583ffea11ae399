/*
 * Robolectric tests drive the tour details screen and the booking form against a local Backend.
 * Every test restarts and resets that Backend, so each one starts from the same seeded tours. The
 * helpers find views, turn the departure picker and submit the form. next, imported from
 * TravelTabTest, pops the intents a screen started one at a time, so a test drains earlier ones
 * before the step whose intent it checks. The booking test goes through details, departure choice,
 * PlaceOrderActivity and its validation refusals in order, and ends at the pay screen.
 */
package com.velleno.bodhi.community.cn.travel;

import static com.velleno.bodhi.community.cn.TestLogin.logIn;
import static com.velleno.bodhi.community.cn.travel.TravelTabTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;
import com.velleno.bodhi.community.cn.home.PayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** A tour's details, its departures, and booking it for checked travellers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TourBookingTest {

    /**
     * Restarts the backend and resets its data before each test, so an order placed by one test,
     * such as the booking below, is not seen by another.
     */
    @Before
    public void start() {
        Backend.start();
        Backend.reset();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first NumberPicker under view, or null. The loop
     * condition ends at once for a view that is not a ViewGroup.
     */
    static NumberPicker wheel(View view) {
        if (view instanceof NumberPicker) return (NumberPicker) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker found = wheel(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Turns the shown picker's wheel to that departure and confirms. */
    static void chooseDeparture(int index) {
        // The picker is taken to be the latest AlertDialog, so the caller must have just opened it
        // with a click.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        wheel(picker.getWindow().getDecorView()).setValue(index);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the click posted, so the price and time views are
        // updated before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static TravelDetailsActivity details(String id) throws Exception {
        TravelDetailsActivity details = Robolectric.buildActivity(TravelDetailsActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        // Waits until the departures are bound (time has a click listener) and a price shows,
        // because both arrive from the backend after setup.
        Wait.until(() -> details.findViewById(R.id.time).hasOnClickListeners() && !text(details, R.id.price_tv).isEmpty());
        return details;
    }

    @Test
    public void detailsShowTheTourAndTheChosenDepartureSetsThePrice() throws Exception {
        TravelDetailsActivity details = details("1");
        assertEquals("千岛湖三日游", text(details, R.id.title));
        assertEquals("￥1280", text(details, R.id.price_tv));
        assertEquals("夕阳红旅行团", text(details, R.id.company));
        assertEquals(1 + 2, ((ListView) details.findViewById(R.id.listView)).getAdapter().getCount());
        details.findViewById(R.id.phone).performClick();
        // next pops the dial intent that the phone click started.
        Intent dial = next(details);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:057100000001", dial.getDataString());

        details.findViewById(R.id.time).performClick();
        // Index 1 picks the second departure. Its price of 1380 replaces the 1280 shown at first
        // and appears in both price views.
        chooseDeparture(1);
        assertEquals("￥1380", text(details, R.id.price_tv));
        assertEquals("￥1380", text(details, R.id.price));
        assertTrue(text(details, R.id.time).startsWith("行程时间：2030/01/08"));
    }

    @Test
    public void detailsTellWhenTheNetworkFailed() throws Exception {
        Wait.offline(() -> {
            Robolectric.buildActivity(TravelDetailsActivity.class, new Intent().putExtra("id", "1")).setup();
            // Stays offline until two toasts have shown; the latest of them must be the network
            // error message.
            Wait.until(() -> ShadowToast.shownToastCount() == 2);
        });
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }

    static void fill(ListView form, int traveller, String name, String mobile, String idCard) {
        // Row 0 of the form is the head that holds the traveller count, so traveller n is child n.
        View row = form.getChildAt(traveller);
        ((EditText) row.findViewById(R.id.name)).setText(name);
        ((EditText) row.findViewById(R.id.mobile)).setText(mobile);
        ((EditText) row.findViewById(R.id.id_card)).setText(idCard);
    }

    /**
     * Submits the form and asserts it was refused with message: that toast shows and no screen
     * starts. next consumes any started intent, so a refusal leaves nothing behind for later
     * steps.
     */
    static void refused(PlaceOrderActivity booking, String message) {
        booking.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertNull(next(booking));
    }

    @Test
    public void bookingChecksEachTravellerThenOpensPayForTheNewOrder() throws Exception {
        logIn("13800000001");
        TravelDetailsActivity details = details("1");
        // The first click on the booking button opens the departure picker and departure 1 is
        // chosen. Intents started so far are drained, so the second click must be the one that
        // starts PlaceOrderActivity.
        details.findViewById(R.id.button).performClick();
        chooseDeparture(1);
        while (next(details) != null) ;
        details.findViewById(R.id.button).performClick();
        Intent intent = next(details);
        assertEquals(PlaceOrderActivity.class.getName(), intent.getComponent().getClassName());

        PlaceOrderActivity booking = Robolectric.buildActivity(PlaceOrderActivity.class, intent).setup().get();
        ListView form = booking.findViewById(R.id.listView);
        View head = form.getChildAt(0);
        // Two ups and one down must leave the count at 2. That gives the head plus two traveller
        // rows and a total of 2 × 1380 = 2760.
        head.findViewById(R.id.up).performClick();
        head.findViewById(R.id.up).performClick();
        head.findViewById(R.id.down).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", ((TextView) head.findViewById(R.id.num)).getText().toString());
        assertEquals(1 + 2, form.getChildCount());
        assertEquals("￥2760", text(booking, R.id.price));

        fill(form, 1, "张三", "13800000001", "110105195803120010");
        // Only traveller 1 is filled, so the empty second row refuses the submit.
        refused(booking, "请填写完整身份信息");
        fill(form, 2, "李四", "1380000000", "11010519491231002X");
        refused(booking, "手机号格式不正确");
        // This ID keeps the first 17 characters but ends in 1 instead of x, and the form refuses
        // it.
        fill(form, 2, "李四", "13800000002", "110105194912310021");
        refused(booking, "身份证格式不正确");
        // The same ID ending in a lowercase x. The offline attempt below must only show the
        // network error; the online attempt after it goes through.
        fill(form, 2, "李四", "13800000002", "11010519491231002x");

        Wait.offline(() -> {
            booking.findViewById(R.id.button).performClick();
            Wait.until(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        });
        // Rounded down to a whole second, so a Time with second precision that is recorded after
        // this point still compares as not earlier.
        long before = System.currentTimeMillis() / 1000 * 1000;
        booking.findViewById(R.id.button).performClick();
        // The form finishes itself once the order is placed. The new order is number 2, after the
        // seeded order 1, and Money is the 2760 total.
        Wait.until(booking::isFinishing);
        Intent pay = next(booking);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("2", pay.getStringExtra("Order"));
        assertEquals("9", pay.getStringExtra("Type"));
        assertEquals("2760", pay.getStringExtra("Money"));
        assertTrue(Long.parseLong(pay.getStringExtra("Time")) >= before);
    }

    @Test
    public void idCardRuleChecksDigitsDateAndCheckCharacter() {
        assertTrue(PlaceOrderActivity.isIDNumber("110105491231002"));
        assertTrue(PlaceOrderActivity.isIDNumber("11010519491231002x"));
        assertFalse(PlaceOrderActivity.isIDNumber("110105194913310029"));
        assertFalse(PlaceOrderActivity.isIDNumber("11010519491231002"));
        assertFalse(PlaceOrderActivity.isIDNumber(""));
    }
}
