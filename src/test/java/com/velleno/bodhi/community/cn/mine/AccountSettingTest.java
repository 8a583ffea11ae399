/*
 * Drives the account-settings screens end to end against the in-process Backend, reusing
 * AccountProfileTest's static helpers for login, navigation, text and toasts. safeScreen walks
 * from a logged-in Mine tab through Settings to the security screen, and fill types a code and
 * both passwords into it and submits. The tests change the password and then log in with the new
 * one. They check the screen's mismatch refusal and the server's wrong-code refusal, and check
 * that every network step reports an offline failure. The last test logs out and confirms that the
 * saved user and chat session are gone and that a new main screen routes to login.
 */
package com.velleno.bodhi.community.cn.mine;

import static com.velleno.bodhi.community.cn.mine.AccountProfileTest.loggedInMineTab;
import static com.velleno.bodhi.community.cn.mine.AccountProfileTest.mine;
import static com.velleno.bodhi.community.cn.mine.AccountProfileTest.opened;
import static com.velleno.bodhi.community.cn.mine.AccountProfileTest.text;
import static com.velleno.bodhi.community.cn.mine.AccountProfileTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.MainActivity;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import io.rong.imlib.RongIMClient;

/** Settings: changing the password and logging out. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingTest {

    /**
     * Each test starts from a fresh backend and a disconnected chat client, so the chat user the
     * logout test waits for must come from that test's own login, and the null user after logout
     * cannot be left over from an earlier test.
     */
    @Before
    public void open() {
        Backend.start();
        Backend.reset();
        RongIMClient.getInstance().disconnect();
    }

    /**
     * Reaches the security screen by the same clicks a user would make, logging in with the seeded
     * password; each hop takes the activity the previous click opened. It returns only after the
     * phone field shows the account's number, so the screen's user load has finished before a test
     * touches the form.
     */
    static SafeActivity safeScreen() throws Exception {
        MainActivity main = loggedInMineTab("123456").get();
        mine(main).findViewById(R.id.rl_setting).performClick();
        SettingActivity setting = opened(main, SettingActivity.class);
        setting.findViewById(R.id.rl_safe_setting).performClick();
        SafeActivity safe = opened(setting, SafeActivity.class);
        Wait.until(() -> text(safe.getWindow().getDecorView(), R.id.phone).equals("13800000001"));
        return safe;
    }

    /**
     * Field order is verification code, new password, then the repeat. The click only submits, so
     * the toast or finish it causes happens after this returns, and callers must wait or idle the
     * main looper before checking.
     */
    static void fill(SafeActivity safe, String code, String password, String again) {
        ((TextView) safe.findViewById(R.id.phoneCode)).setText(code);
        ((TextView) safe.findViewById(R.id.password)).setText(password);
        ((TextView) safe.findViewById(R.id.new_password)).setText(again);
        safe.findViewById(R.id.button).performClick();
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() throws Exception {
        SafeActivity safe = safeScreen();
        // Requesting a code must toast success and disable the button, so it cannot be pressed
        // again right away.
        safe.findViewById(R.id.getCode).performClick();
        Wait.until(() -> toast().equals("验证码发送成功，请注意接收"));
        assertFalse(safe.findViewById(R.id.getCode).isEnabled());
        // The code is read back from the backend for the account's phone, so the change passes
        // only if the request above went to that number.
        fill(safe, Backend.smsCode("13800000001"), "tea2468", "tea2468");
        Wait.until(safe::isFinishing);
        assertEquals("密码修改成功", toast());

        // A new login with the changed password must succeed and load the profile nickname, which
        // shows the server stored the new password and not just the screen.
        MainActivity main = loggedInMineTab("tea2468").get();
        Wait.until(() -> text(mine(main), R.id.tv_nick_name).equals("张三"));
    }

    @Test
    public void changeRefusesMismatchedPasswordsAndAWrongCode() throws Exception {
        SafeActivity safe = safeScreen();
        // The repeat differs by one character, and the screen refuses this before any request is
        // sent, so idling the main looper is enough and no network wait is needed.
        fill(safe, "000000", "tea2468", "tea2469");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("两次密码必须一致", toast());
        // With matching passwords the form reaches the server, which refuses the made-up code, and
        // the screen must stay open.
        fill(safe, "000000", "tea2468", "tea2468");
        Wait.until(() -> toast().equals("验证码错误"));
        assertFalse(safe.isFinishing());
    }

    @Test
    public void offlineTheScreenACodeAndTheChangeSaySo() throws Exception {
        // Each network step gets its own offline run: opening a new security screen, asking for a
        // code, and submitting. Every one must end in the network-error toast, and the open screen
        // must not close.
        SafeActivity safe = safeScreen();
        MineBalanceTest.failsOffline(() -> Robolectric.buildActivity(SafeActivity.class).setup());
        MineBalanceTest.failsOffline(() -> safe.findViewById(R.id.getCode).performClick());
        MineBalanceTest.failsOffline(() -> fill(safe, "000000", "tea2468", "tea2468"));
        assertFalse(safe.isFinishing());
    }

    @Test
    public void logOutClearsTheUserAndChatAndTheMineTabAsksForLoginAgain() throws Exception {
        MainActivity main = loggedInMineTab("123456").get();
        // Waiting until the chat client reports user 1 makes sure a session exists, so the null
        // user checked after logout is a real change.
        Wait.until(() -> "1".equals(RongIMClient.getInstance().getCurrentUserId()));
        mine(main).findViewById(R.id.rl_setting).performClick();
        SettingActivity setting = opened(main, SettingActivity.class);
        shadowOf(main).getNextStartedActivity();
        setting.findViewById(R.id.rl_log_out).performClick();
        // Logout asks for confirmation first. Only the positive button clears the user, and idling
        // the looper runs that work before the checks below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(SpUtils.getObject(setting, "User"));
        assertNull(RongIMClient.getInstance().getCurrentUserId());
        assertTrue(setting.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        // A brand-new MainActivity shows that the logged-out state was stored and not just held by
        // the old activities. Opening the Mine tab and tapping its message icon both start
        // LoginActivity, and the nickname shows the not-logged-in text.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.findViewById(R.id.rb_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals("未登录", text(mine(again), R.id.tv_nick_name));
        mine(again).findViewById(R.id.img_message).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
