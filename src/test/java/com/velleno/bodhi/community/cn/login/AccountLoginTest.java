/*
 * Drives code login and password reset, each reached through a link on LoginActivity, against
 * Backend. The tests check three things: the toasts shown, the "User" object that SpUtils saves,
 * and the activities each screen starts. Before every test Backend is started and reset and
 * RongIMClient is disconnected, so no test sees an earlier test's account changes or chat login.
 * The static helpers here cover typing, reading toasts, opening linked screens, password login,
 * reading the user record and offline runs. AccountRegisterTest and LoginActivityTest import them
 * too.
 */
package com.velleno.bodhi.community.cn.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velleno.bodhi.community.cn.MainActivity;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.fragment.MineFragMent;
import com.velleno.bodhi.community.cn.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import cn.jpush.android.api.JPushInterface;
import io.rong.imlib.RongIMClient;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Code login and the forgotten-password reset, from the password login screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    /**
     * After a reset this number logs in with "123456", as the reset-refusal and offline tests
     * assert at their end.
     */
    static final String PHONE = "13800000001";

    @Before
    public void open() {
        Backend.start();
        Backend.reset();
        // Without the disconnect, getCurrentUserId could already be "1" from an earlier test, and
        // the first test's chat wait would pass before this login binds.
        RongIMClient.getInstance().disconnect();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String toast() {
        // String.valueOf turns a missing toast (null) into "null", so the equals checks inside
        // Wait.until never throw.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Opens the screen that a link on the password login screen starts. */
    static <T extends Activity> T fromLogin(int link, Class<T> screen) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(link).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        // Checks the target first, so a link that opens the wrong screen fails here with a clear
        // message.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Logs in on the password screen; true when it is accepted. */
    static boolean passwordLogin(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Clearing toasts first means a wrong-credentials toast left over from an earlier attempt
        // cannot end this wait.
        ShadowToast.reset();
        type(login, R.id.ed_tel, phone);
        type(login, R.id.ed_password, password);
        login.findViewById(R.id.btn_login).performClick();
        // The wait ends on either outcome; a finishing screen means the login was accepted, and
        // the refusal toast means it was not.
        Wait.until(() -> login.isFinishing() || toast().equals("手机号或密码错误"));
        return login.isFinishing();
    }

    /** The user's record as the stand-in's user/info gives it. */
    static String me(String token) throws Exception {
        Request request = new Request.Builder().url("https://api.example/user/info").header("auth-token", token)
                .post(RequestBody.create(MediaType.parse("application/json"), "{}")).build();
        // Posts an empty JSON body with the token in the auth-token header and returns the raw
        // response text; callers search it by substring rather than parsing it.
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    /** Runs the steps with the network down and waits until the screen says so. */
    static void failsOffline(Wait.Steps steps) throws Exception {
        ShadowToast.reset();
        // The reset comes first so that only a network-error toast raised by these steps while
        // offline can end the wait.
        Wait.offline(() -> { steps.run(); Wait.until(() -> toast().equals("网络异常")); });
    }

    static String token(Activity activity) {
        // Reads the object SpUtils saved under "User"; call it only after a login has stored one,
        // since nothing is checked for null.
        return ((LoginResult) SpUtils.getObject(activity, "User")).data.token;
    }

    @Test
    public void smsCodeLoginSavesTheUserBindsChatAndPushAndOpensTheMineTab() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.rb_my).performClick();
        // Tapping the Mine tab while logged out starts LoginActivity instead.
        assertEquals(LoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        // Pausing main here lets newIntent(...).resume() below model returning to the running
        // MainActivity.
        main.pause();
        AuthCodeLoginActivity screen = fromLogin(R.id.tv_code_login, AuthCodeLoginActivity.class);
        type(screen, R.id.ed_tel, PHONE);
        screen.findViewById(R.id.btn_get_code).performClick();
        Wait.until(() -> toast().equals("验证码已发送，请注意查收"));
        assertFalse(screen.findViewById(R.id.btn_get_code).isEnabled());
        // While the resend button is disabled it shows a countdown: digits followed by the unit
        // character.
        assertTrue(text(screen, R.id.btn_get_code).matches("\\d+秒"));
        // Backend.smsCode gives the code issued to this number; it is null when none was
        // requested, as the next test asserts.
        type(screen, R.id.phoneCode, Backend.smsCode(PHONE));
        screen.findViewById(R.id.btn_login).performClick();
        Wait.until(() -> SpUtils.getObject(screen, "User") != null);
        // This account's chat user id is "1"; the chat connection is made after the login reply,
        // so it is awaited separately.
        Wait.until(() -> "1".equals(RongIMClient.getInstance().getCurrentUserId()));
        String pushId = JPushInterface.getRegistrationID(screen);
        // The push registration id reaches the server after login, so the user record is polled
        // until it holds that id; request errors fail the test at once.
        Wait.until(() -> {
            try {
                return me(token(screen)).contains("\"registration_id\":\"" + pushId + "\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        main.newIntent(shadowOf(screen).getNextStartedActivity()).resume(); // singleTask: the running one comes back
        assertTrue(((RadioButton) main.get().findViewById(R.id.rb_my)).isChecked());
        // The nickname appears only once the visible MineFragMent has loaded the user, so the
        // fragments are searched on each poll.
        Wait.until(() -> {
            for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MineFragMent && fragment.isVisible()) {
                    return ((TextView) fragment.getView().findViewById(R.id.tv_nick_name)).getText().toString().equals("张三");
                }
            }
            return false;
        });
    }

    @Test
    public void codeLoginRefusesAnInvalidMobileAndAWrongCode() throws Exception {
        AuthCodeLoginActivity screen = Robolectric.buildActivity(AuthCodeLoginActivity.class).setup().get();
        type(screen, R.id.ed_tel, "2380000000");
        screen.findViewById(R.id.btn_get_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("请输入正确的手机号！")); // not the latest: a reply of the last test's chat login may come after it
        assertTrue(screen.findViewById(R.id.btn_get_code).isEnabled());
        // A null code shows the invalid number never reached the server.
        assertNull(Backend.smsCode("2380000000"));

        type(screen, R.id.ed_tel, PHONE);
        type(screen, R.id.phoneCode, "000000");
        screen.findViewById(R.id.btn_login).performClick();
        Wait.until(() -> toast().equals("验证码错误"));
        assertNull(SpUtils.getObject(screen, "User"));
        // No started activity means the screen stays where it is after a wrong code.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void resetPasswordLetsTheUserInWithTheNewPasswordOnly() throws Exception {
        ForgetPasswordActivity screen = fromLogin(R.id.tv_forget, ForgetPasswordActivity.class);
        type(screen, R.id.ed_username, PHONE);
        screen.findViewById(R.id.btn_get_code).performClick();
        Wait.until(() -> toast().equals("验证码已发送，请注意查收"));
        type(screen, R.id.phoneCode, Backend.smsCode(PHONE));
        type(screen, R.id.ed_password, "newpass8");
        type(screen, R.id.ed_password_again, "newpass8");
        screen.findViewById(R.id.btn_login).performClick();
        Wait.until(() -> toast().equals("密码修改成功"));
        // A successful reset also saves a logged-in user with a token and opens MainActivity.
        assertTrue(token(screen).length() > 0);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Both logins run against the same Backend state: the old password is now refused and only
        // the new one is accepted.
        assertFalse(passwordLogin(PHONE, "123456"));
        assertTrue(passwordLogin(PHONE, "newpass8"));
    }

    @Test
    public void resetRefusesMismatchedPasswordsAndAWrongCode() throws Exception {
        ForgetPasswordActivity screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(screen, R.id.ed_username, PHONE);
        type(screen, R.id.phoneCode, "000000");
        type(screen, R.id.ed_password, "newpass8");
        type(screen, R.id.ed_password_again, "newpass9");
        screen.findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("两次密码输入不一致！")); // not the latest: a reply of the last test's chat login may come after it

        type(screen, R.id.ed_password_again, "newpass8");
        screen.findViewById(R.id.btn_login).performClick();
        Wait.until(() -> toast().equals("验证码错误"));
        assertNull(SpUtils.getObject(screen, "User"));
        // A wrong code leaves the password unchanged, so the original one still works.
        assertTrue(passwordLogin(PHONE, "123456"));
    }

    @Test
    public void offlineCodeLoginAndResetSayTheNetworkFailed() throws Exception {
        AuthCodeLoginActivity code = Robolectric.buildActivity(AuthCodeLoginActivity.class).setup().get();
        type(code, R.id.ed_tel, PHONE);
        failsOffline(() -> code.findViewById(R.id.btn_get_code).performClick());
        type(code, R.id.phoneCode, "123456");
        failsOffline(() -> code.findViewById(R.id.btn_login).performClick());
        // Each request is made with the network down on its own; afterwards nothing is saved and
        // the password still logs in.
        assertNull(SpUtils.getObject(code, "User"));

        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(reset, R.id.ed_username, PHONE);
        failsOffline(() -> reset.findViewById(R.id.btn_get_code).performClick());
        type(reset, R.id.phoneCode, "123456");
        type(reset, R.id.ed_password, "newpass8");
        type(reset, R.id.ed_password_again, "newpass8");
        failsOffline(() -> reset.findViewById(R.id.btn_login).performClick());
        assertTrue(passwordLogin(PHONE, "123456"));
    }
}
