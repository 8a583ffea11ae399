/*
 * Checks how the dating screen is reached and how its tabs behave. The first test starts from the
 * message centre and opens dating with the intent that screen produced. A person without a dating
 * profile is sent to the profile tab with a toast; the test then switches tabs, checking the title
 * each time and counting the dating fragments at the end. The second test resets the backend
 * without logging in and expects a redirect to the login screen.
 */
package com.velleno.bodhi.community.cn.love;

import static com.velleno.bodhi.community.cn.love.LoveLogin.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;
import com.velleno.bodhi.community.cn.fragment.love.ConversationListFragment1;
import com.velleno.bodhi.community.cn.home.MessageActivity;
import com.velleno.bodhi.community.cn.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoveActivityTest {

    @Test
    public void theMessageCentreOpensDatingOnMessagesAndEachTabShowsItsPage() throws Exception {
        LoveLogin.as("13800000001", "1");
        MessageActivity centre = Robolectric.buildActivity(MessageActivity.class).setup().get();
        centre.findViewById(R.id.message).performClick();
        Intent opened = shadowOf(centre).getNextStartedActivity();
        assertEquals(LoveActivity.class.getName(), opened.getComponent().getClassName());

        LoveActivity love = Robolectric.buildActivity(LoveActivity.class, opened).setup().get();
        // The lookup fails with an AssertionError if the conversation list fragment was never
        // added.
        LoveLogin.fragment(love, ConversationListFragment1.class); // "Type" "1": the message tab came first
        // 张三 has no dating profile yet: he is sent to fill it in
        Wait.until(() -> "请先完善交友资料".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("我的资料", text(love, R.id.titleName));
        love.findViewById(R.id.rb_square).performClick();
        assertEquals("交友广场", text(love, R.id.titleName));
        love.findViewById(R.id.rb_friends).performClick();
        assertEquals("我的好友", text(love, R.id.titleName));
        // Idling runs the pending fragment transactions, so the count below includes the tabs just
        // visited.
        shadowOf(Looper.getMainLooper()).idle();
        // Only fragments whose package ends with fragment.love are counted, so each of the four
        // tabs must have left its fragment in the manager.
        assertEquals(4, love.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getClass().getPackage().getName().endsWith("fragment.love")).count());
    }

    @Test
    public void withoutLoginDatingSendsToTheLoginScreen() {
        Backend.start();
        Backend.reset();
        // No login happened in this test, so dating has no user to work with.
        LoveActivity love = Robolectric.buildActivity(LoveActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(love).getNextStartedActivity().getComponent().getClassName());
    }
}
