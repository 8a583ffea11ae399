/*
 * Drives the feedback screen under Robolectric against Backend. Before each test it logs in, taps
 * a row on the settings screen, builds the feedback screen from the intent that tap started, and
 * waits for the label grid to hold three labels. The tests check three things: a chosen label and
 * its text reach the backend's feedback table, blank text is refused with a toast and nothing is
 * stored, and a submit made offline leaves the screen open.
 */
package com.velleno.bodhi.community.cn.mine;

import static com.velleno.bodhi.community.cn.TestLogin.logIn;
import static com.velleno.bodhi.community.cn.mine.MineBalanceTest.failsOffline;
import static com.velleno.bodhi.community.cn.mine.MineSteps.rows;
import static com.velleno.bodhi.community.cn.mine.MineSteps.settle;
import static com.velleno.bodhi.community.cn.mine.MineSteps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MineFeedbackTest {

    /**
     * Both fields are set afresh by open before every test, so no test sees another's screen.
     */
    FeedBackActivity screen;
    GridView labels;

    @Before
    public void open() throws Exception {
        Backend.start();
        // reset follows start so each test begins from the same seeded data, whatever an earlier
        // test posted.
        Backend.reset();
        logIn("13800000001");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_ad).performClick();
        // Building from the intent the settings screen started gives the feedback screen the same
        // extras a real tap would hand it.
        screen = Robolectric.buildActivity(FeedBackActivity.class, started(settings)).setup().get();
        labels = screen.findViewById(R.id.rv_tag);
        // The labels arrive from the backend after setup returns, so clicking before the count
        // reaches 3 would hit an empty grid.
        Wait.until(() -> labels.getCount() == 3);
    }

    @Test
    public void theChosenLabelAndTextAreSent() throws Exception {
        // Position 1 is the second label, whose title the stored row must carry; the adapter's own
        // view is passed as the clicked view.
        labels.performItemClick(labels.getAdapter().getView(1, null, labels), 1, 1);
        ((TextView) screen.findViewById(R.id.et_idea)).setText("字太小，看不清");
        screen.findViewById(R.id.tv_submit).performClick();
        // Submitting completes in a callback after the request returns, not inside performClick,
        // so the test waits for the screen to finish before it reads the toast or the table.
        Wait.until(() -> screen.isFinishing());
        assertEquals("意见反馈成功", ShadowToast.getTextOfLatestToast());
        assertEquals("页面问题", rows("feedback").get(0).get("title").getAsString());
        assertEquals("字太小，看不清", rows("feedback").get(0).get("content").getAsString());
    }

    @Test
    public void anEmptyTextIsRefusedOnTheScreen() throws Exception {
        ((TextView) screen.findViewById(R.id.et_idea)).setText("  ");
        screen.findViewById(R.id.tv_submit).performClick();
        // Idling the main looper lets the toast posted by the click show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请填写反馈类容", ShadowToast.getTextOfLatestToast());
        // settle gives any request time to reach the backend, so the zero row count below shows
        // that none was sent.
        settle();
        assertFalse(screen.isFinishing());
        assertEquals(0, rows("feedback").size());
    }

    @Test
    public void offlineTheFeedbackIsSaidNotToBeSent() throws Exception {
        ((TextView) screen.findViewById(R.id.et_idea)).setText("字太小，看不清");
        // The click runs through MineBalanceTest.failsOffline; afterwards the screen must still be
        // open so the user can try again.
        failsOffline(() -> screen.findViewById(R.id.tv_submit).performClick());
        assertFalse(screen.isFinishing());
    }
}
