/*
 * Tests the message centre, MessageActivity, whose Type extra selects the tab it opens on. open()
 * builds it through a controller kept for pause and resume, then waits for the expected row count.
 * The tests follow rows into their detail screens, check read marks and the dot1 and dot2
 * indicators, and confirm that failures while offline show the network toast without blocking a
 * retry once the network is back.
 */
package com.velleno.bodhi.community.cn.home;

import static com.velleno.bodhi.community.cn.TestLogin.logIn;
import static com.velleno.bodhi.community.cn.home.HomeSteps.next;
import static com.velleno.bodhi.community.cn.home.HomeSteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    /**
     * Kept so a test can pause and resume the centre after reading a message.
     */
    ActivityController<MessageActivity> controller;
    MessageActivity centre;
    ListView list;

    @Before
    public void startBackend() {
        Backend.start();
        Backend.reset();
    }

    void open(int type, int rows) throws InterruptedException {
        controller = Robolectric.buildActivity(MessageActivity.class, new Intent().putExtra("Type", type)).setup();
        centre = controller.get();
        list = centre.findViewById(R.id.listView);
        // The row count is the signal that the tab's list has loaded.
        Wait.until(() -> list.getCount() == rows);
    }

    int shown(int id) {
        return centre.findViewById(id).getVisibility();
    }

    String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aSystemMessageOpensAndIsMarkedRead() throws Exception {
        logIn("13800000001");
        // Tab 0 lists two system messages for this user.
        open(0, 2);
        Wait.until(() -> shown(R.id.dot1) == View.VISIBLE && shown(R.id.dot2) == View.VISIBLE && shown(R.id.health_message) == View.VISIBLE);
        assertEquals("体检提醒", text(list.getAdapter().getView(0, null, list), R.id.tv_message_info));
        tapRow(list, 0);
        Intent intent = shadowOf(centre).peekNextStartedActivity();
        // Extras appear in sorted key order, so content comes before id and time.
        assertEquals("SystemMessageActivity content=您预约的体检将于明天上午进行。 id=2 time=1700500000", next(centre));
        SystemMessageActivity message = Robolectric.buildActivity(SystemMessageActivity.class, intent).setup().get();
        assertEquals("您预约的体检将于明天上午进行。", ((TextView) message.findViewById(R.id.content)).getText().toString());
        // The reply logged for marking message 2 read shows that opening the message sent the read
        // mark.
        Wait.until(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("\"um_id\":\"2\"") && log.msg.contains("\"is_read\":\"1\"")));
        // Resuming makes the centre load again, so the dot and the row's red mark reflect the read
        // message.
        controller.pause().resume();
        Wait.until(() -> shown(R.id.dot1) == View.GONE
                && list.getAdapter().getView(0, null, list).findViewById(R.id.img_red).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void allReadClearsTheSystemDotAndTheOtherTabsOpenTheirRows() throws Exception {
        logIn("13800000001");
        // Tab 3 shows three rows, and row 1 opens notice 2.
        open(3, 3);
        tapRow(list, 1);
        Intent intent = shadowOf(centre).peekNextStartedActivity();
        assertEquals("MessageDetailsActivity id=2", next(centre));
        MessageDetailsActivity notice = Robolectric.buildActivity(MessageDetailsActivity.class, intent).setup().get();
        Wait.until(() -> "公告详情".equals(((TextView) notice.findViewById(R.id.title)).getText().toString()));

        centre.findViewById(R.id.health_message).performClick();
        Wait.until(() -> list.getCount() == 1);
        tapRow(list, 0);
        assertEquals("ConsultationDetailsActivity id=1", next(centre));
        centre.findViewById(R.id.message).performClick();
        // The chat entry opens LoveActivity with Type=1, not a list in the centre.
        assertEquals("LoveActivity Type=1", next(centre));

        // reading notice 2 left system message 2 unread; "all read" marks it
        centre.findViewById(R.id.system_message).performClick();
        Wait.until(() -> list.getCount() == 2);
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.img_red).getVisibility());
        centre.findViewById(R.id.all_read).performClick();
        Wait.until(() -> shown(R.id.dot1) == View.GONE);
        // All read clears only the system dot; dot2 stays on.
        assertEquals(View.VISIBLE, shown(R.id.dot2));
    }

    @Test
    public void offlineAListAllReadAndANoticeSaySoAndAllReadWorksOnceTheNetworkIsBack() throws Exception {
        logIn("13800000001");
        open(0, 2);
        // Each of the three offline actions must show its own toast, so the toast is reset between
        // them.
        Wait.offline(() -> {
            centre.findViewById(R.id.notice).performClick();
            Wait.until(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
            centre.findViewById(R.id.all_read).performClick();
            Wait.until(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
            // Building the notice screen directly with id 2 makes its detail request fail offline.
            Robolectric.buildActivity(MessageDetailsActivity.class, new Intent().putExtra("id", "2")).setup();
            Wait.until(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        });
        centre.findViewById(R.id.system_message).performClick();
        // The failed all-read changed nothing, so the system dot is still on when the list
        // reloads.
        Wait.until(() -> list.getCount() == 2 && shown(R.id.dot1) == View.VISIBLE);
        centre.findViewById(R.id.all_read).performClick();
        Wait.until(() -> shown(R.id.dot1) == View.GONE);
    }

    @Test
    public void withNoUserItAsksForALogin() {
        centre = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // With no user stored, opening the centre starts the login screen at once.
        assertEquals("LoginActivity", next(centre));
    }
}
