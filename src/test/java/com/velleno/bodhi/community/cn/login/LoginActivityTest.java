/*
 * Covers LoginActivity's password login against Backend: success, a wrong password, offline, and
 * an invalid mobile number. Each test gets a fresh activity from open(). It also starts and resets
 * Backend, so the fixed account "13800000001" / "123456" is valid every time. Results are read
 * from isFinishing, the "User" object saved by SpUtils, the next started intent and the latest
 * toast.
 */
package com.velleno.bodhi.community.cn.login;

import static com.velleno.bodhi.community.cn.login.AccountLoginTest.failsOffline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.velleno.bodhi.community.cn.MainActivity;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Rebuilt in open() before every test, so no test sees another's typed text or finished state.
     */
    LoginActivity activity;

    @Before
    public void open() {
        Backend.start();
        Backend.reset();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    void logIn(String phone, String password) {
        ((EditText) activity.findViewById(R.id.ed_tel)).setText(phone);
        ((EditText) activity.findViewById(R.id.ed_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void registeredPhoneAndPasswordSaveTheUserAndOpenTheMineTab() throws Exception {
        logIn("13800000001", "123456");
        Wait.until(() -> activity.isFinishing());
        LoginResult user = (LoginResult) SpUtils.getObject(activity, "User");
        assertTrue(user.data.token.length() > 0);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After login MainActivity.page is 4, the value the register test also expects for the
        // Mine tab.
        assertEquals(4, MainActivity.page);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        logIn("13800000001", "000000");
        Wait.until(() -> "手机号或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(activity.isFinishing());
        assertNull(SpUtils.getObject(activity, "User"));
    }

    @Test
    public void offlineTheLoginSaysTheNetworkFailedAndWorksOnceItIsBack() throws Exception {
        // The same screen and credentials fail offline and then succeed once the network is back,
        // so a failed request leaves the screen usable.
        failsOffline(() -> logIn("13800000001", "123456"));
        assertFalse(activity.isFinishing());
        logIn("13800000001", "123456");
        Wait.until(() -> activity.isFinishing());
    }

    @Test
    public void invalidMobileIsRefusedOnTheScreen() {
        logIn("12345", "123456");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // No request is made for a malformed number; the toast is already shown once the looper
        // idles.
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
