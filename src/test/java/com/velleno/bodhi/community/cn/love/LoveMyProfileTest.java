/*
 * Fills in and saves the seeded user's dating profile through the real form, then reopens dating
 * to check what the server kept. Without a profile, dating opens on the mine tab, where a first
 * save fails for a missing avatar. The test then supplies a small PNG through the photo dialog's
 * activity result and fills the text fields plus the gender and region dialogs. It loses one save
 * to the network before the real save. On the reopened tab, the stored avatar lets a second save
 * succeed without a new picture.
 */
package com.velleno.bodhi.community.cn.love;

import static com.velleno.bodhi.community.cn.love.LoveLogin.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;
import com.velleno.bodhi.community.cn.fragment.love.MyLoveFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LoveMyProfileTest {

    @Test
    public void aFilledProfileWithANewAvatarIsSavedAndShownAgain() throws Exception {
        LoveLogin.as("13800000001", "1");
        // Both permissions are granted before the screen opens, so the avatar step does not hinge
        // on a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoveActivity love = Robolectric.buildActivity(LoveActivity.class).setup().get();
        // without a profile the person lands on this tab
        Wait.until(() -> ((RadioButton) love.findViewById(R.id.rb_mine)).isChecked());
        View form = LoveLogin.fragment(love, MyLoveFragment.class).getView();
        form.findViewById(R.id.button).performClick();
        Wait.until(() -> "头像不能为空".equals(ShadowToast.getTextOfLatestToast()));

        form.findViewById(R.id.img).performClick();
        // The photo button starts an activity for result; the test answers that request itself
        // below.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
        File picture = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8 by 8 PNG is written to a temp file, so the returned URI points at an image that
            // can be decoded.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The started intent is answered with RESULT_OK and the file URI, as a picker app would.
        shadowOf(love).receiveResult(shadowOf(love).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        type(form, R.id.name, "张三");
        form.findViewById(R.id.gender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.woman).performClick();
        type(form, R.id.age, "66");
        form.findViewById(R.id.region).performClick();
        // The region dialog is confirmed with the wheels as they open, so the region asserted
        // later is whatever it preselects.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's choice reach the form before the next fields are typed.
        shadowOf(Looper.getMainLooper()).idle();
        type(form, R.id.work, "退休教师");
        type(form, R.id.height, "170");
        type(form, R.id.weight, "65");
        type(form, R.id.hobby, "书法");
        type(form, R.id.declaration, "以字会友");
        // The counter shows typed length over limit: two characters against 28 give 2/28.
        assertEquals("2/28", ((TextView) form.findViewById(R.id.hobby_num)).getText().toString());
        saveLostWithTheNetwork(form); // the new avatar's upload
        form.findViewById(R.id.button).performClick();
        Wait.until(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful save moves dating to the square tab.
        assertTrue(((RadioButton) love.findViewById(R.id.rb_square)).isChecked());

        // opened again, dating keeps to the square, and the tab shows what the server saved
        LoveActivity again = Robolectric.buildActivity(LoveActivity.class).setup().get();
        again.findViewById(R.id.rb_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View saved = LoveLogin.fragment(again, MyLoveFragment.class).getView();
        // The reopened tab fills its fields from the server asynchronously, so the name is waited
        // for before the rest is read.
        Wait.until(() -> text(saved, R.id.name).equals("张三"));
        assertTrue(((RadioButton) again.findViewById(R.id.rb_mine)).isChecked());
        assertEquals("女", text(saved, R.id.gender));
        assertEquals("北京市市辖区东城区", text(saved, R.id.region));
        // The six fields are joined with | into one string, so a single assertion compares them
        // all and a mismatch shows every value.
        assertEquals("66|退休教师|170|65|书法|以字会友", text(saved, R.id.age) + "|" + text(saved, R.id.work) + "|" + text(saved, R.id.height)
                + "|" + text(saved, R.id.weight) + "|" + text(saved, R.id.hobby) + "|" + text(saved, R.id.declaration));
        // the saved avatar counts: saving again needs no new picture
        saveLostWithTheNetwork(saved);
        // The success text may repeat the earlier toast, so the count taken before the click tells
        // this save's toast apart from the last one.
        int toasts = ShadowToast.shownToastCount();
        saved.findViewById(R.id.button).performClick();
        Wait.until(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks save inside Wait.offline and waits for any new toast. After the block, it checks that
     * the latest toast is the network error, so the form must survive a lost upload and stay
     * savable.
     */
    static void saveLostWithTheNetwork(View form) throws Exception {
        Wait.offline(() -> {
            int toasts = ShadowToast.shownToastCount();
            form.findViewById(R.id.button).performClick();
            Wait.until(() -> ShadowToast.shownToastCount() > toasts);
        });
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }

    static void type(View form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    /**
     * Takes a View rather than an Activity, so it hides LoveLogin.text for the form lookups in
     * this class.
     */
    static String text(View form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }
}
