/*
 * Checks the About screen: its version label, and the rows that open GongNengActivity and the
 * agreement and privacy web pages. It also checks the update check against the backend's /apk
 * record. That check reports the app as current when the server's version matches, shows the
 * network toast when offline, and offers a download dialog when the server's version code is
 * higher.
 */
package com.velleno.bodhi.community.cn.mine;

import static com.velleno.bodhi.community.cn.mine.MineSteps.started;
import static com.velleno.bodhi.community.cn.mine.MineSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;
import com.velleno.bodhi.community.cn.home.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MineAboutTest {

    /**
     * Built fresh before every test and after the backend reset, so each test's clicks start from
     * the screen's first state.
     */
    AboutActivity screen;

    @Before
    public void open() {
        Backend.start();
        Backend.reset();
        screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @Test
    public void showsTheVersionAndOpensTheFunctionsAgreementAndPrivacyPages() throws Exception {
        assertEquals("version  1.0", text(screen.findViewById(R.id.tv_version)));
        screen.findViewById(R.id.rl_registration).performClick();
        // Each row click is read back through MineSteps.started as the intent the screen just
        // launched.
        assertEquals(GongNengActivity.class.getName(), started(screen).getComponent().getClassName());
        screen.findViewById(R.id.fuwu).performClick();
        Intent agreement = started(screen);
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("https://api.example/yhxy.html", agreement.getStringExtra("Url"));
        screen.findViewById(R.id.yinsi).performClick();
        assertEquals("https://api.example/yinsi.html", started(screen).getStringExtra("Url"));
    }

    @Test
    public void theSameVersionOnTheServerIsTheNewestAndOfflineTheCheckSaysSo() throws Exception {
        // The first click runs offline and must give the network toast. The second, online, must
        // report the newest version and must not open an update dialog.
        MineBalanceTest.failsOffline(() -> screen.findViewById(R.id.rl_drug_orser).performClick());
        screen.findViewById(R.id.rl_drug_orser).performClick();
        Wait.until(() -> "已是最新版本".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aNewerVersionOnTheServerIsOffered() throws Exception {
        // The backend's private static seed object is edited in place by reflection, so the /apk
        // values now carry version_code 2 and new notes. The test expects the server to serve
        // these edited values on the next check.
        Field seed = Backend.class.getDeclaredField("seed");
        seed.setAccessible(true);
        JsonObject apk = ((JsonObject) seed.get(null)).getAsJsonObject("values").getAsJsonObject("/apk");
        apk.addProperty("version_code", "2");
        apk.addProperty("content", "修复已知问题");
        screen.findViewById(R.id.rl_drug_orser).performClick();
        // The offer appears only after the server answers, so the test waits for a dialog before
        // reading its title and message.
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本更新", shadowOf(offer).getTitle().toString());
        assertEquals("修复已知问题", shadowOf(offer).getMessage().toString());
        // Accepting the offer starts an intent whose data is the apk download address built from
        // the server's uploads path.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("https://api.example/uploads/app-release.apk", started(screen).getDataString());
    }
}
