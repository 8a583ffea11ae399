/*
 * Covers the friends tab of the dating screen. After the seeded user befriends one person who then
 * sends two messages, the list shows one friend row with an unread badge plus a footer row.
 * Clicking the friend opens the chat through a URI intent, while clicking the footer starts
 * nothing. The second test loses one refresh to the network through the shared TabSteps helper and
 * checks that the list keeps its rows.
 */
package com.velleno.bodhi.community.cn.love;

import static com.velleno.bodhi.community.cn.fragment.TabSteps.refreshAfterALostOne;
import static org.junit.Assert.assertEquals;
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
import com.velleno.bodhi.community.cn.fragment.love.FriendsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    @Test
    public void friendsShowTheirUnreadCountsAndOpenTheConversationButTheFooterOpensNothing() throws Exception {
        LoveLogin.as("13800000001", "1");
        LoveLogin.befriend("2");
        // Clearing the unread state before the two receives makes the expected badge exactly 2,
        // whatever befriending left behind.
        RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, "2");
        RongIMClient.receive("2", "你好");
        RongIMClient.receive("2", "在吗");

        LoveActivity love = Robolectric.buildActivity(LoveActivity.class).setup().get();
        love.findViewById(R.id.rb_friends).performClick();
        // Idling the main looper runs the fragment transaction from the tab click, so the
        // fragment's view exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = LoveLogin.fragment(love, FriendsFragment.class).getView().findViewById(R.id.listView);
        // One friend gives a count of 2 because the footer is a row too. The wait also covers the
        // badge, which may be filled in after the list itself.
        Wait.until(() -> list.getAdapter().getCount() == 2
                && ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.number)).getText().toString().equals("2"));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("李四", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.number).getVisibility());

        // Position 1 is the footer. A null view there and no started activity show that the footer
        // is not handled as a friend.
        list.performItemClick(null, 1, 0);
        assertNull(shadowOf(love).getNextStartedActivity());

        list.performItemClick(row, 0, 0);
        Intent chat = shadowOf(love).getNextStartedActivity();
        // The chat intent names no component: it carries targetId in its URI, and the package
        // manager must resolve it to ConversationActivity through the manifest.
        assertEquals("2", chat.getData().getQueryParameter("targetId"));
        assertEquals(ConversationActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(chat, 0).activityInfo.name);
        // The click is also expected to leave the partner's id in the static
        // ConversationActivity.userID.
        assertEquals("2", ConversationActivity.userID);
    }

    @Test
    public void aRefreshLostWithTheNetworkLeavesTheFriendsRefreshable() throws Exception {
        LoveLogin.as("13800000001", "1");
        LoveLogin.befriend("2");
        LoveActivity love = Robolectric.buildActivity(LoveActivity.class).setup().get();
        love.findViewById(R.id.rb_friends).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = LoveLogin.fragment(love, FriendsFragment.class).getView().findViewById(R.id.listView);
        Wait.until(() -> list.getAdapter().getCount() == 2);
        // The list's parent is cast directly, so the list must sit straight inside the
        // SwipeRefreshLayout.
        refreshAfterALostOne((SwipeRefreshLayout) list.getParent());
        assertEquals(2, list.getAdapter().getCount());
    }
}
