/*
 * Covers asking a health question with pictures, the failures when offline or logged out, and the
 * follow-up thread on ConsultationDetailsActivity. ask() grants the camera and storage permissions
 * and waits for the three question types. addPictures taps the grid's last cell and a dialog
 * button, then hands back the started intent, so a test can feed a result back with receiveResult.
 * Pictures are real PNG files in temporary folders, and submission goes to the local Backend,
 * which startBackend resets for each test.
 */
package com.velleno.bodhi.community.cn.home;

import static com.velleno.bodhi.community.cn.TestLogin.logIn;
import static com.velleno.bodhi.community.cn.home.HomeSteps.next;
import static com.velleno.bodhi.community.cn.home.HomeSteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.bodhi.community.cn.Camera;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HealthConsultationActivityTest {

    @Before
    public void startBackend() throws Exception {
        // Runs before each test, ahead of the backend start.
        Camera.forgetFileProviderRoots();
        Backend.start();
        Backend.reset();
    }

    /**
     * Writes a real 40 by 30 PNG so the app has an image to decode and upload; parent folders are
     * created because the camera's target folder may not exist yet.
     */
    static File picture(File folder, String name) throws Exception {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Taps the add tile and, in the dialog, the gallery (相册) or the camera (拍照); returns what that started. */
    static Intent addPictures(HealthConsultationActivity ask, int button) {
        GridView grid = ask.findViewById(R.id.gridView);
        // The add tile is always the last cell, so its index is count minus one.
        grid.getAdapter().getView(grid.getCount() - 1, null, grid).findViewById(R.id.img).performClick();
        // The tests use btn_take_photo to reach the gallery and btn_pick_photo to reach the
        // camera, as the action assertions below confirm.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // getNextStartedActivity removes the intent from the queue, so each call returns a new
        // start.
        return shadowOf(ask).getNextStartedActivity();
    }

    /** Opens the screen, with the camera and storage allowed, once its question types are shown. */
    static HealthConsultationActivity ask() throws InterruptedException {
        // Permissions are granted before the activity is built, so the screen never stops to ask
        // for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HealthConsultationActivity ask = Robolectric.buildActivity(HealthConsultationActivity.class).setup().get();
        GridView tags = ask.findViewById(R.id.rv_tag);
        // Waits for three question types before any tag row is tapped.
        Wait.until(() -> tags.getCount() == 3);
        return ask;
    }

    @Test
    public void aQuestionWithPicturesShowsInTheHealthTabAndTakesAFollowUp() throws Exception {
        logIn("13800000001");
        HealthConsultationActivity ask = ask();
        GridView tags = ask.findViewById(R.id.rv_tag);
        File folder = Files.createTempDirectory("pictures").toFile();

        Intent gallery = addPictures(ask, R.id.btn_take_photo);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Two pictures come back as ClipData, which is the shape of a multiple pick.
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(picture(folder, "a.png")));
        picked.addItem(new ClipData.Item(Uri.fromFile(picture(folder, "b.png"))));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(ask).receiveResult(gallery, Activity.RESULT_OK, result);
        Intent camera = addPictures(ask, R.id.btn_pick_photo);
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        assertTrue(ask.outputImage.getPath().startsWith(ask.getExternalFilesDir(null).getPath() + "/")); // the app's own folder, writable from Android 10 on
        // Puts a picture where the camera would have written it; the result carries no data, so
        // the app must read outputImage.
        picture(ask.outputImage.getParentFile(), ask.outputImage.getName());
        shadowOf(ask).receiveResult(camera, Activity.RESULT_OK, null);
        GridView pictures = ask.findViewById(R.id.gridView);
        assertEquals(4, pictures.getCount()); // three pictures and the add tile
        // Deleting the cell at position 1 leaves two pictures and the add tile.
        pictures.getAdapter().getView(1, null, pictures).findViewById(R.id.delete).performClick();
        assertEquals(3, pictures.getCount());

        // Type row 1 is the one the thread later shows as its type.
        tapRow(tags, 1);
        ((EditText) ask.findViewById(R.id.content)).setText("最近睡眠不好，怎么调理？");
        ask.findViewById(R.id.botton).performClick();
        // The deadline gives the submission ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!ask.isFinishing()) { // the button stays off while the pictures go up, one answer at a time
            assertTrue(System.currentTimeMillis() < end);
            // When the looper is idle, a short sleep gives background replies time to post;
            // otherwise exactly one task runs, so the check below sees the button after every
            // step.
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
            else shadowOf(Looper.getMainLooper()).runOneTask();
            assertTrue(ask.isFinishing() || !ask.findViewById(R.id.botton).isEnabled());
        }
        // Runs what is left, including the success toast, after the activity finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // the health tab of the message centre holds it, and it opens as a thread
        MessageActivity centre = Robolectric.buildActivity(MessageActivity.class, new Intent().putExtra("Type", 1)).setup().get();
        ListView list = centre.findViewById(R.id.listView);
        // Two rows are shown, and row 0 opens question 2.
        Wait.until(() -> list.getCount() == 2);
        tapRow(list, 0);
        // Peeking leaves the intent in the queue, so next() can still read it, and the same intent
        // then builds the thread screen.
        Intent open = shadowOf(centre).peekNextStartedActivity();
        assertEquals("ConsultationDetailsActivity id=2", next(centre));
        ConsultationDetailsActivity thread = Robolectric.buildActivity(ConsultationDetailsActivity.class, open).setup().get();
        RecyclerView grid = thread.findViewById(R.id.recyclerView);
        Wait.until(() -> grid.getAdapter() != null);
        assertEquals("中医", ((TextView) thread.findViewById(R.id.type)).getText().toString());
        assertEquals("最近睡眠不好，怎么调理？", ((TextView) thread.findViewById(R.id.content)).getText().toString());
        // Both remaining pictures reached the server with the question.
        assertEquals(2, grid.getAdapter().getItemCount());

        ListView replies = thread.findViewById(R.id.listView);
        ((EditText) thread.findViewById(R.id.content_et)).setText("晚上喝牛奶有用吗？");
        thread.findViewById(R.id.send).performClick();
        Wait.until(() -> replies.getCount() == 1);
        assertEquals("晚上喝牛奶有用吗？", ((TextView) replies.getAdapter().getView(0, null, replies).findViewById(R.id.content)).getText().toString());
        // A successful send clears the input box.
        assertEquals("", ((EditText) thread.findViewById(R.id.content_et)).getText().toString());
    }

    @Test
    public void aQuestionThatFailsOnTheNetworkSaysSoAndIsSentOnceTheNetworkIsBack() throws Exception {
        logIn("13800000001");
        HealthConsultationActivity ask = ask();
        ((EditText) ask.findViewById(R.id.content)).setText("头晕怎么办？");
        View submit = ask.findViewById(R.id.botton);
        Wait.offline(() -> {
            // Each failure must turn the button back on and show the network toast.
            submit.performClick(); // the question alone
            Wait.until(submit::isEnabled);
            assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
            Intent gallery = addPictures(ask, R.id.btn_take_photo);
            shadowOf(ask).receiveResult(gallery, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(picture(Files.createTempDirectory("pictures").toFile(), "a.png"))));
            // Cleared so the check below must see a new toast from the second failure.
            ShadowToast.reset();
            submit.performClick(); // with a picture
            Wait.until(submit::isEnabled);
            assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        });
        // With the network back, one click submits and closes the screen.
        submit.performClick();
        Wait.until(ask::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutALoginTheScreenOpensWithItsTypesAndAsksForALoginOnSubmit() throws Exception {
        HealthConsultationActivity ask = ask();
        ((EditText) ask.findViewById(R.id.content)).setText("头晕怎么办？");
        View submit = ask.findViewById(R.id.botton);
        submit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without a user the screen shows a toast and sends nothing.
        assertEquals("尚未登录", ShadowToast.getTextOfLatestToast());

        // a login that is no longer valid: the picture's upload opens the login screen and frees the button
        LoginResult user = logIn("13800000001");
        // The stored user gets a token the server rejects, so the next request fails on its login.
        user.data.token = "expired";
        SpUtils.putObject(RuntimeEnvironment.getApplication(), "User", user);
        Intent gallery = addPictures(ask, R.id.btn_take_photo);
        shadowOf(ask).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture(Files.createTempDirectory("pictures").toFile(), "a.png"))));
        submit.performClick();
        Wait.until(submit::isEnabled);
        // The rejected upload opens the login screen and turns the button back on.
        assertEquals("LoginActivity", next(ask));
    }

    @Test
    public void aFollowUpThatFailsOnTheNetworkSaysSoAndKeepsItsText() throws Exception {
        logIn("13800000001");
        ConsultationDetailsActivity thread = Robolectric.buildActivity(ConsultationDetailsActivity.class, new Intent().putExtra("id", "1")).setup().get();
        ListView replies = thread.findViewById(R.id.listView);
        Wait.until(() -> replies.getCount() == 1);
        EditText text = thread.findViewById(R.id.content_et);
        text.setText("需要吃药吗？");
        Wait.offline(() -> {
            thread.findViewById(R.id.send).performClick();
            Wait.until(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        });
        // A failed send leaves the typed text in place and adds no reply.
        assertEquals("需要吃药吗？", text.getText().toString());
        assertEquals(1, replies.getCount());
    }
}
