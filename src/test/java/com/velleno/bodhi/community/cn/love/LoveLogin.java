/*
 * Builds each dating test's starting state: a fresh backend, a disconnected chat client and a
 * login through the real login screen. After that, profile and befriend open a person's page and
 * add them. The other helpers read a TextView's text and find a fragment of a given type in the
 * dating activity. Tests call as first, since it resets the backend the other helpers depend on.
 */
package com.velleno.bodhi.community.cn.love;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;
import com.velleno.bodhi.community.cn.login.LoginActivity;

import org.robolectric.Robolectric;

import backend.Backend;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/** What the dating tests share: a seeded user logged in through the login screen, which also connects the chat. */
class LoveLogin {

    static void as(String phone, String userId) throws InterruptedException {
        Backend.start();
        Backend.reset();
        // Disconnecting first ties the wait below to this login, not to a client still connected
        // from earlier.
        RongIM.getInstance().disconnect();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_tel)).setText(phone);
        ((EditText) login.findViewById(R.id.ed_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // Login counts as done once the chat client reports the expected user id, not when the
        // login screen finishes.
        Wait.until(() -> userId.equals(RongIMClient.getInstance().getCurrentUserId()));
        // Every intent the login started is drained, so a later getNextStartedActivity in the test
        // sees only what the test itself caused.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the screens that login opened
        }
    }

    /** Opens a person's profile and adds them as a friend there. */
    static void befriend(String userId) throws InterruptedException {
        FriendInfoActivity info = profile(userId);
        info.findViewById(R.id.add).performClick();
        Wait.until(() -> text(info, R.id.state).equals("已是好友"));
    }

    /** A person's profile, once it has loaded. */
    static FriendInfoActivity profile(String userId) throws InterruptedException {
        FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class, new Intent().putExtra("id", userId)).setup().get();
        // The state label stays empty until the profile has loaded, so non-empty text marks a
        // finished load.
        Wait.until(() -> !text(info, R.id.state).isEmpty());
        return info;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first fragment of the given type in the support manager. If there is none, it
     * throws an AssertionError naming the type, so a missing tab fails at once.
     */
    static <T extends Fragment> T fragment(LoveActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
