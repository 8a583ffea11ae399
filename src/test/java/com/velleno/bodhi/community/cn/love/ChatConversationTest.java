/*
 * Drives a whole private chat under Robolectric. A seeded user logs in, befriends the partner and
 * receives a message. The conversation screen is then built from the intent that the chat library
 * started. The test reads the message list and input bar out of the conversation container by
 * child position, sends a reply, and blocks the partner through the confirm dialog. Last, it
 * reopens the partner's profile. Each step builds on the backend and chat state left by the one
 * before, and that state is reset only inside LoveLogin.as.
 */
package com.velleno.bodhi.community.cn.love;

import static com.velleno.bodhi.community.cn.love.LoveLogin.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

@RunWith(RobolectricTestRunner.class)
public class ChatConversationTest {

    @Test
    public void aConversationShowsBothSidesAndTheProfileSendsAndBlocksThePartner() throws Exception {
        LoveLogin.as("13800000001", "1");
        LoveLogin.befriend("2");
        RongIMClient.receive("2", "你好呀");
        RongIM.getInstance().startConversation(RuntimeEnvironment.getApplication(), Conversation.ConversationType.PRIVATE, "2", "李四", null);
        // startConversation only asks the application to start an activity, so the test builds
        // that activity itself from the captured intent, as the system would.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ConversationActivity> screen = Robolectric.buildActivity(ConversationActivity.class, opened).setup();
        ConversationActivity chat = screen.get();
        Wait.until(() -> text(chat, R.id.name).equals("李四"));
        assertEquals("女 · 62岁 · 浙江省杭州市上城区", text(chat, R.id.info));

        // The chat kit's views are found by position: the container's first child holds the list
        // at index 0 and the input bar at index 1. In the bar, the text field is at 0 and the send
        // button at 1. Any change to that layout breaks these casts.
        ViewGroup kit = (ViewGroup) ((ViewGroup) chat.findViewById(R.id.conversation)).getChildAt(0);
        ListView messages = (ListView) kit.getChildAt(0);
        ViewGroup bar = (ViewGroup) kit.getChildAt(1);
        // Rows are read through their adapter item's toString, which joins sender name and text
        // with a full-width colon.
        assertEquals("李四：你好呀", last(messages));
        ((EditText) bar.getChildAt(0)).setText("好的");
        bar.getChildAt(1).performClick();
        assertTrue(last(messages).endsWith("：好的"));

        chat.findViewById(R.id.block).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(chat::isFinishing);
        assertEquals("已拉黑", ShadowToast.getTextOfLatestToast());
        // The chat activity is taken down first so its lifecycle ends before the profile opens; a
        // visible add button there means the partner no longer counts as a friend.
        screen.pause().stop().destroy();
        FriendInfoActivity info = LoveLogin.profile("2");
        assertEquals(View.VISIBLE, info.findViewById(R.id.add).getVisibility());
    }

    /**
     * The newest row is the adapter's last item; on an empty list this asks for position -1.
     */
    static String last(ListView list) {
        return list.getAdapter().getItem(list.getAdapter().getCount() - 1).toString();
    }
}
