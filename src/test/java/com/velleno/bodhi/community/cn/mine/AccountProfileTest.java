/*
 * Exercises the Mine tab and the profile editing screens against a local backend that each test
 * starts and resets. Shared helpers log in and open the Mine tab, find the visible Mine fragment,
 * and open an activity from the intent the last click started. Others hand a finished screen's
 * result back to its caller, drive picker dialogs by walking their NumberPicker wheels, and feed
 * an avatar file back to the profile screen. The tests cover the menu targets, editing every field
 * and seeing it again on the tab, the camera output file, lost network, expired or invalid tokens
 * and a missing nickname.
 */
package com.velleno.bodhi.community.cn.mine;

import static com.velleno.bodhi.community.cn.mine.MineBalanceTest.failsOffline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velleno.bodhi.community.cn.Camera;
import com.velleno.bodhi.community.cn.MainActivity;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.TestLogin;
import com.velleno.bodhi.community.cn.Wait;
import com.velleno.bodhi.community.cn.doctor.BonusActivity;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.fragment.MineFragMent;
import com.velleno.bodhi.community.cn.home.MessageActivity;
import com.velleno.bodhi.community.cn.home.WebViewActivity;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.travel.TravelListActivity;
import com.velleno.bodhi.community.cn.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** The Mine tab's profile and menu, and editing the profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileTest {

    /**
     * Each test gets a fresh backend, so the seeded account and its profile start the same,
     * including for tests that log in through TestLogin.
     */
    @Before
    public void open() {
        Backend.start();
        Backend.reset();
    }

    /** Logs in as 张三 on the login screen, then opens the Mine tab. */
    static ActivityController<MainActivity> loggedInMineTab(String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.ed_tel)).setText("13800000001");
        ((TextView) login.findViewById(R.id.ed_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishing marks a completed login; only then is the main screen built,
        // so it starts with the stored user.
        Wait.until(login::isFinishing);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.rb_my).performClick();
        // Idling runs the fragment transaction from the tab click, so the Mine fragment is shown
        // before mine looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Returns the view of the first MineFragMent that is visible; if none is, the test fails with
     * an AssertionError.
     */
    static View mine(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineFragMent && fragment.isVisible()) return fragment.getView();
        }
        throw new AssertionError("the Mine tab is not shown");
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String toast() {
        // String.valueOf turns a missing toast into the text null, so equals checks on the result
        // never throw.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Opens the activity that the last click started, as the system would. */
    static <T extends Activity> T opened(Activity from, Class<T> screen) {
        // The intent is only peeked, so it stays queued; callers that need it gone take it
        // themselves, as the edit test does right after.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands the result of a finished screen back to the one that started it. */
    static void answer(Activity caller, Activity finished) {
        // The finished screen must already be finishing. Its result code and intent go back to the
        // caller, paired with the intent the caller started, which this call also removes from the
        // queue.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivity(),
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Sets the wheels of the picker dialog now shown (null keeps a wheel) and confirms. */
    static void pick(Integer... values) {
        // Wheels are gathered in layout order, so values[i] sets the i-th NumberPicker. A null
        // keeps that wheel, and more values than wheels throws IndexOutOfBoundsException. For
        // example, pick(null, null, 2) leaves the first two wheels and sets the third to 2.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), wheels);
        for (int i = 0; i < values.length; i++) if (values[i] != null) wheels.get(i).setValue(values[i]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's handler update the screen before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks the view tree depth first, adding pickers in the order they appear and not looking
     * inside a picker's own children.
     */
    static void collect(View view, List<NumberPicker> wheels) {
        if (view instanceof NumberPicker) wheels.add((NumberPicker) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), wheels);
    }

    /** Picks a new avatar from the gallery on the profile screen; the screen uploads it. */
    static void pickAvatar(PersonInfoActivity info) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        info.findViewById(R.id.img_head_pic).performClick();
        // The button must start a GET_CONTENT intent, which is checked next and then answered with
        // a file.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick(); // 相册
        Intent gallery = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picture = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40 by 40 PNG gives the screen a real image to decode and upload.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The upload that follows runs asynchronously, so callers wait on uploadPath or a toast.
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void mineTabShowsTheProfileAndOpensItsMenu() throws Exception {
        MainActivity main = loggedInMineTab("123456").get();
        // The profile loads asynchronously, so the nickname is waited for before the other fields
        // are read.
        Wait.until(() -> text(mine(main), R.id.tv_nick_name).equals("张三"));
        assertEquals("退休教师，喜欢书法", text(mine(main), R.id.tv_sign));
        assertEquals("ID:000001", text(mine(main), R.id.tv_id));

        // Each row pairs a menu view id with the activity its click must start. Several entries
        // share WebViewActivity, so only the class is checked, not the page.
        Object[][] menu = {{R.id.rl_7, AboutActivity.class}, {R.id.rl_setting, SettingActivity.class},
                {R.id.img_message, MessageActivity.class}, {R.id.rl_balance, BonusActivity.class},
                {R.id.rl_pay_order, BalanceTypeActivity.class}, {R.id.rl_health, HealthRecordActivity.class},
                {R.id.rl_person_type, ChangePersonActivity.class}, {R.id.guahao_order, AppointmentActivity.class},
                {R.id.lvyou_order, TravelListActivity.class}, {R.id.tv_see_doctor, WebViewActivity.class},
                {R.id.tv_relax, WebViewActivity.class}, {R.id.tv_help, WebViewActivity.class},
                {R.id.tv_run, WebViewActivity.class}, {R.id.tv_drug_order, WebViewActivity.class},
                {R.id.tv_idle_order, WebViewActivity.class}, {R.id.img_person_info, PersonInfoActivity.class}};
        for (Object[] item : menu) {
            mine(main).findViewById((Integer) item[0]).performClick();
            // Peeking checks the class, and the take below clears the intent so the next click's
            // intent is at the head of the queue.
            assertEquals(((Class<?>) item[1]).getName(), shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
            // The profile entry is last and is not taken, so its intent can be read below for the
            // extras the tab passes on.
            if (item[1] == PersonInfoActivity.class) break;
            shadowOf(main).getNextStartedActivity();
        }
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals("13800000001", info.getStringExtra("tel"));
        // Sex travels as an int code, with 0 as the default when the extra is missing.
        assertEquals(1, info.getIntExtra("sex", 0));
        assertEquals("1958-03-12", info.getStringExtra("birthday"));
    }

    @Test
    public void anIntroThatFailsOfflineSaysSoAndStays() throws Exception {
        TestLogin.logIn("13800000001");
        ChangeInfoActivity intro = Robolectric.buildActivity(ChangeInfoActivity.class, new Intent().putExtra("intro", "喜欢太极拳")).setup().get();
        // Toasts from the login are cleared so the wait below can only match this save's failure.
        ShadowToast.reset();
        Wait.offline(() -> {
            intro.findViewById(R.id.btn_save).performClick();
            Wait.until(() -> "修改简介失败！".equals(ShadowToast.getTextOfLatestToast()));
        });
        // A failed save keeps the intro screen open for another try.
        assertFalse(intro.isFinishing());
    }

    @Test
    public void editedProfileIsSavedAndShownAgainOnTheMineTab() throws Exception {
        ActivityController<MainActivity> main = loggedInMineTab("123456");
        Wait.until(() -> text(mine(main.get()), R.id.tv_nick_name).equals("张三"));
        mine(main.get()).findViewById(R.id.img_person_info).performClick();
        PersonInfoActivity info = opened(main.get(), PersonInfoActivity.class);
        // opened only peeked the profile intent, so it is taken here, leaving the queue clear for
        // the intro and sex screens.
        shadowOf(main.get()).getNextStartedActivity();

        pickAvatar(info);
        // uploadPath is empty until the avatar upload finishes; it is later compared with what the
        // tab passes on.
        Wait.until(() -> !TextUtils.isEmpty(info.uploadPath));

        ((TextView) info.findViewById(R.id.tv_nick_name)).setText("张老师");
        info.findViewById(R.id.rl_in_tro).performClick();
        ChangeInfoActivity intro = opened(info, ChangeInfoActivity.class);
        assertEquals("退休教师，喜欢书法", text(intro.getWindow().getDecorView(), R.id.ed_intro));
        ((TextView) intro.findViewById(R.id.ed_intro)).setText("喜欢太极拳");
        intro.findViewById(R.id.btn_save).performClick();
        Wait.until(intro::isFinishing);
        // answer asserts that the intro screen has finished and delivers its result to the profile
        // screen.
        answer(info, intro);

        info.findViewById(R.id.rl_sex).performClick();
        ChangeSexActivity sex = opened(info, ChangeSexActivity.class);
        sex.findViewById(R.id.checkbox_nv).performClick();
        sex.findViewById(R.id.btn_save).performClick();
        // There is no wait before answer, so the sex screen must finish straight away on save.
        answer(info, sex);

        info.findViewById(R.id.rl_birthday).performClick();
        // The three values set year, month and day, which come back as the birthday extra asserted
        // at the end.
        pick(1960, 5, 1);
        info.findViewById(R.id.rl_address).performClick();
        // Province and city keep their wheels and the third wheel moves to value 2; the address
        // asserted next shows where that lands.
        pick(null, null, 2);
        assertEquals("北京市市辖区朝阳区", text(info.getWindow().getDecorView(), R.id.tv_address));

        info.findViewById(R.id.btn_save).performClick();
        // The profile screen closes only after the server accepts the save, and a success toast
        // follows.
        Wait.until(info::isFinishing);
        assertEquals("修改个人信息成功！", toast());

        // Values are waited for after resuming, since the tab refills from the server and not from
        // the closed screen.
        main.pause().resume(); // back on the Mine tab
        Wait.until(() -> text(mine(main.get()), R.id.tv_nick_name).equals("张老师"));
        assertEquals("喜欢太极拳", text(mine(main.get()), R.id.tv_sign));
        ImageView avatar = mine(main.get()).findViewById(R.id.img_person_info);
        // The avatar image loads asynchronously, so the drawable is waited for.
        Wait.until(() -> avatar.getDrawable() != null);
        mine(main.get()).findViewById(R.id.img_person_info).performClick();
        Intent again = shadowOf(main.get()).getNextStartedActivity();
        // The next profile intent carries the uploaded path and the edited sex, birthday and
        // address, so each change made it through the server.
        assertEquals(info.uploadPath, again.getStringExtra("Avatar"));
        assertEquals(2, again.getIntExtra("sex", 0));
        assertEquals("1960-05-01", again.getStringExtra("birthday"));
        assertEquals("北京市市辖区朝阳区", again.getStringExtra("address"));
    }

    @Test
    public void avatarTakenWithTheCameraIsTheFileThatIsUploaded() throws Exception {
        Camera.forgetFileProviderRoots();
        TestLogin.logIn("13800000001");
        PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class, new Intent().putExtra("sex", 1)).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        info.findViewById(R.id.img_head_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_photo).performClick(); // 拍照
        Intent camera = shadowOf(info).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // the file that the screen uploads, not a new MediaStore row
        // The URI must come from the app's fileprovider authority and end with the output file's
        // name, which ties the camera's target to the file the screen uploads.
        assertEquals(info.getPackageName() + ".fileprovider", output.getAuthority());
        assertTrue(output.getPath().endsWith("/" + info.outputImage.getName()));
        // from Android 10 on, the app's own folder is the only one on shared storage where it may write the photo
        assertTrue(info.outputImage.getPath().startsWith(info.getExternalFilesDir(null).getPath() + "/"));
        try (OutputStream out = new FileOutputStream(info.outputImage)) { // the camera app writes the photo
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries no data because the camera writes to EXTRA_OUTPUT, so the screen has
        // to read outputImage itself.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        Wait.until(() -> !TextUtils.isEmpty(info.uploadPath));
    }

    @Test
    public void aProfileLostWithTheNetworkIsSaidToBe() throws Exception {
        ActivityController<MainActivity> main = loggedInMineTab("123456");
        Wait.until(() -> text(mine(main.get()), R.id.tv_nick_name).equals("张三"));
        Wait.offline(() -> {
            // Inside the offline block, resuming makes the tab ask the server again, and the lost
            // request must be toasted as a network error.
            main.pause().resume();
            Wait.until(() -> "网络异常".equals(toast()));
        });
    }

    @Test
    public void anExpiredSessionAsksForALoginButNotOnceTheMineTabIsGone() throws Exception {
        LoginResult user = TestLogin.logIn("13800000001");
        // The stored token is replaced, and the Mine tab is expected to answer the rejected
        // request by starting the login screen.
        user.data.token = "expired";
        SpUtils.putObject(RuntimeEnvironment.getApplication(), "User", user);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.rb_my).performClick();
        Wait.until(() -> shadowOf(main.get()).peekNextStartedActivity() != null
                && shadowOf(main.get()).peekNextStartedActivity().getComponent().getClassName().equals(LoginActivity.class.getName()));

        main.pause().resume(); // asks again, and the user leaves before the reply comes
        main.pause().stop().destroy();
        long end = System.currentTimeMillis() + 1000;
        // The one-second wait lets the reply to the second request arrive after the activity is
        // destroyed, so the test must still pass once the tab is gone.
        Wait.until(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void avatarThatDoesNotGoUpIsSaidSoAndGoesUpOnceOnlineAndLoggedIn() throws Exception {
        LoginResult user = TestLogin.logIn("13800000001");
        PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class, new Intent().putExtra("Avatar", "a.png")).setup().get();
        // The first pick runs inside MineBalanceTest.failsOffline, and the avatar must still be
        // the starting a.png afterwards.
        failsOffline(() -> pickAvatar(info));
        user.data.token = "no-longer-valid";
        // An invalid token is stored under the User key, so the next upload is refused with the
        // login prompt and uploadPath stays a.png.
        SpUtils.putObject(info, "User", user);
        pickAvatar(info);
        Wait.until(() -> toast().equals("请先登录"));
        assertEquals("a.png", info.uploadPath);
        // Logging in again stores a valid user, so the third pick must replace uploadPath.
        TestLogin.logIn("13800000001");
        pickAvatar(info);
        Wait.until(() -> !"a.png".equals(info.uploadPath));
    }

    @Test
    public void profileWithoutNicknameAsksForIt() {
        // The intent supplies every field except the nickname, so the nickname check is the one
        // that stops the save.
        Intent intent = new Intent().putExtra("instro", "简介").putExtra("birthday", "1958-03-12")
                .putExtra("address", "北京市市辖区朝阳区").putExtra("Avatar", "a.png").putExtra("sex", 1);
        PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class, intent).setup().get();
        info.findViewById(R.id.btn_save).performClick();
        assertEquals("请填写昵称！", toast());
        // After the validation toast, the screen stays open so the nickname can be filled in.
        assertFalse(info.isFinishing());
    }
}
