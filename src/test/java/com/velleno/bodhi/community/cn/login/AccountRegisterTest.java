/*
 * Drives FullInInfoActivity, the register screen opened from LoginActivity, against Backend. It
 * uses AccountLoginTest's helpers for typing, toasts, tokens and the user record. Each test starts
 * and resets Backend first, so PHONE can be registered again. One test follows a full registration
 * through to a password login. Another checks the refusals in the order the screen applies them.
 * The last two cover an offline run and the WebViewActivity pages that open from the agreement and
 * privacy links.
 */
package com.velleno.bodhi.community.cn.login;

import static com.velleno.bodhi.community.cn.login.AccountLoginTest.failsOffline;
import static com.velleno.bodhi.community.cn.login.AccountLoginTest.fromLogin;
import static com.velleno.bodhi.community.cn.login.AccountLoginTest.me;
import static com.velleno.bodhi.community.cn.login.AccountLoginTest.passwordLogin;
import static com.velleno.bodhi.community.cn.login.AccountLoginTest.text;
import static com.velleno.bodhi.community.cn.login.AccountLoginTest.toast;
import static com.velleno.bodhi.community.cn.login.AccountLoginTest.token;
import static com.velleno.bodhi.community.cn.login.AccountLoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.velleno.bodhi.community.cn.MainActivity;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;
import com.velleno.bodhi.community.cn.home.WebViewActivity;
import com.velleno.bodhi.community.cn.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.Backend;

/** Registering, and the user agreement and privacy pages that it links. */
@RunWith(RobolectricTestRunner.class)
public class AccountRegisterTest {
    /**
     * This is a different number from AccountLoginTest.PHONE; the first test registers it and then
     * logs in with the new password.
     */
    static final String PHONE = "13900000009";

    @Before
    public void open() {
        Backend.start();
        Backend.reset();
    }

    static void fill(FullInInfoActivity screen, String code, String password, String again) {
        type(screen, R.id.ed_tel, PHONE);
        type(screen, R.id.phoneCode, code);
        type(screen, R.id.ed_password, password);
        type(screen, R.id.ed_password_again, again);
    }

    @Test
    public void registerWithCodeAgreementAndCopiedPromotionCodeLogsTheNewUserIn() throws Exception {
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        // The clipboard holds a label, a colon and the code; the screen is expected to fill
        // ed_promote_code with just "QT2024".
        clipboard.setPrimaryClip(ClipData.newPlainText("invite", "青提社区:QT2024"));
        FullInInfoActivity screen = fromLogin(R.id.tv_reg, FullInInfoActivity.class);
        // Gives the main looper a second, so the screen's work on the clipboard has run before the
        // field is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("QT2024", text(screen, R.id.ed_promote_code));

        type(screen, R.id.ed_tel, PHONE);
        screen.findViewById(R.id.btn_get_code).performClick();
        Wait.until(() -> toast().equals("验证码已发送，请注意查收"));
        fill(screen, Backend.smsCode(PHONE), "garden77", "garden77");
        // select is the agreement tick box; without it, registering is refused, as the next test
        // shows.
        screen.findViewById(R.id.select).performClick();
        screen.findViewById(R.id.btn_reg).performClick();
        Wait.until(() -> toast().equals("注册成功"));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // MainActivity.page is static; 4 is the same value a password login leaves it at in
        // LoginActivityTest.
        assertEquals(4, MainActivity.page);
        // The promotion code must reach the server's user record, not just the screen.
        assertTrue(me(token(screen)).contains("\"promote_code\":\"QT2024\""));
        assertTrue(passwordLogin(PHONE, "garden77"));
    }

    @Test
    public void registerRefusesInvalidMobileMismatchedPasswordsUntickedAgreementAndWrongCode() throws Exception {
        FullInInfoActivity screen = Robolectric.buildActivity(FullInInfoActivity.class).setup().get();
        type(screen, R.id.ed_tel, "1390000");
        screen.findViewById(R.id.btn_get_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入正确的手机号！", toast());

        // Each refusal is checked with a plain idle and the latest toast, because these checks
        // happen on the screen without a request; they are met in the order mobile, matching
        // passwords, agreement.
        fill(screen, "123456", "garden77", "garden78");
        screen.findViewById(R.id.btn_reg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("两次密码输入不一致！", toast());

        fill(screen, "123456", "garden77", "garden77");
        screen.findViewById(R.id.btn_reg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请仔细阅读并同意用户协议", toast());

        screen.findViewById(R.id.select).performClick();
        screen.findViewById(R.id.btn_reg).performClick();
        // Only the server can tell that the code is wrong, so this refusal is awaited rather than
        // idled.
        Wait.until(() -> toast().equals("验证码错误"));
        assertNull(SpUtils.getObject(screen, "User"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void offlineRegisterSaysTheNetworkFailed() throws Exception {
        FullInInfoActivity screen = Robolectric.buildActivity(FullInInfoActivity.class).setup().get();
        type(screen, R.id.ed_tel, PHONE);
        failsOffline(() -> screen.findViewById(R.id.btn_get_code).performClick());
        fill(screen, "123456", "garden77", "garden77");
        screen.findViewById(R.id.select).performClick();
        failsOffline(() -> screen.findViewById(R.id.btn_reg).performClick());
        assertNull(SpUtils.getObject(screen, "User"));
    }

    @Test
    public void agreementAndPrivacyOpenFromTheRegisterScreen() { // About's links: mine.MineAboutTest
        Activity screen = Robolectric.buildActivity(FullInInfoActivity.class).setup().get();
        String[] pages = {"", "/yhxy.html", "/yinsi.html"}; // by the Health extra: 1 agreement, 2 privacy
        for (int health : new int[]{1, 2}) {
            screen.findViewById(health == 1 ? R.id.fuwu : R.id.yinsi).performClick();
            Intent page = shadowOf(screen).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(String.valueOf(health), page.getStringExtra("Health"));
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
            String loaded = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
            // pages is indexed by the health value, so 1 and 2 map to their paths and entry 0 is
            // never used.
            assertEquals("https://community.example" + pages[health], loaded);
        }
    }
}
