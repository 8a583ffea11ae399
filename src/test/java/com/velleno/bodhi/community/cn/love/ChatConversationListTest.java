/*
 * Checks the chat message tab: after logging in and receiving a message from user "2",
 * LoveActivity lists that conversation. Clicking the row records the target user and starts a
 * conversation whose URI carries it.
 */
package com.velleno.bodhi.community.cn.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.rong.imlib.RongIMClient;

@RunWith(RobolectricTestRunner.class)
public class ChatConversationListTest {

    @Test
    public void theMessageTabListsConversationsAndOneOpensItsConversation() throws Exception {
        // Logs in with this number and chat id "1", the same id AccountLoginTest waits for after
        // this account's code login.
        LoveLogin.as("13800000001", "1");
        // The message arrives before the screen is built, so the first list load already holds the
        // conversation.
        RongIMClient.receive("2", "下午去公园吗");
        // The test opens the message tab through the Type extra set to "1".
        LoveActivity love = Robolectric.buildActivity(LoveActivity.class, new Intent().putExtra("Type", "1")).setup().get();
        Wait.until(() -> love.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        ListView list = (ListView) love.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // The row item's text ends with the last message received, which identifies the
        // conversation.
        assertTrue(list.getAdapter().getItem(0).toString().endsWith("下午去公园吗"));

        // The click goes straight to the list's item listener with no row view, at position 0 with
        // id 0.
        list.performItemClick(null, 0, 0);
        // The click stores the target in ConversationActivity.userID before the conversation
        // starts.
        assertEquals("2", ConversationActivity.userID);
        Intent chat = shadowOf(love).getNextStartedActivity();
        // The target user travels as the targetId query parameter of the intent's data URI.
        assertEquals("2", chat.getData().getQueryParameter("targetId"));
    }
}
