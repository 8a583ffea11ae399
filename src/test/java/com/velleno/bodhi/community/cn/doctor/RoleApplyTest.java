/*
 * Fills in the role application form (DoctorRegisteredActivity with type 0) as the seeded
 * 13800000001 account, which has no application for that role. The pictures are small PNG files in
 * a per-test temporary folder, fed in by answering the picker's intent. Each failed picture upload
 * and each submit result shows a toast, and the tests count and read these. After a successful
 * submit, the role's row on ChangePersonActivity leads to the review screen.
 */
package com.velleno.bodhi.community.cn.doctor;

import static com.velleno.bodhi.community.cn.TestLogin.logIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.mine.ChangePersonActivity;
import com.velleno.bodhi.community.cn.utils.SpUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import backend.Backend;

/** Applying for a role: certificate and ID pictures through the picker, uploads, then the form. */
@RunWith(RobolectricTestRunner.class)
public class RoleApplyTest {

    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    DoctorRegisteredActivity form;

    @Before
    public void open() throws Exception {
        Backend.start();
        Backend.reset();
        logIn("13800000001");
        // The permissions are granted before the form is built, so they are already held whenever
        // the screen checks them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The type extra is an int here, unlike the String type that the list screens take.
        form = Robolectric.buildActivity(DoctorRegisteredActivity.class, new Intent().putExtra("type", 0)).setup().get();
    }

    @Test
    public void aSubmitAfterAMissingNameOrAFailedUploadSendsTheApplicationWhichIsThenUnderReview() throws Exception {
        pick(R.id.gridView, picture("cert.png"));
        pick(R.id.gridView_shenfenz, picture("id.png"));
        ((EditText) form.findViewById(R.id.ed_tel)).setText("13800000001");
        form.findViewById(R.id.check_box_nan).performClick();
        form.findViewById(R.id.btn_save).performClick();
        // A missing name stops the submit with a toast.
        Wait.until(() -> "请填写姓名！".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) form.findViewById(R.id.ed_name)).setText("张三");
        // Counting toasts first lets the wait below look for exactly two new ones.
        int shown = ShadowToast.shownToastCount();
        Wait.offline(() -> {
            form.findViewById(R.id.btn_save).performClick();
            Wait.until(() -> ShadowToast.shownToastCount() == shown + 2); // both pictures failed
        });
        assertEquals("注册失败！", ShadowToast.getTextOfLatestToast());
        // Back online, the same filled form is submitted again and now succeeds.
        form.findViewById(R.id.btn_save).performClick();
        // peek waits without taking the intent, so the next line can still read it.
        Wait.until(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(AuditActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertEquals("注册成功等待审核！", ShadowToast.getTextOfLatestToast());

        ChangePersonActivity change = Robolectric.buildActivity(ChangePersonActivity.class).setup().get();
        // Row 0 now finds the application under review.
        assertEquals(AuditActivity.class.getName(), RoleTest.choose(change, 0).getComponent().getClassName());
    }

    @Test
    public void picturesThatTheServerRefusesEndTheSubmitWithAFailure() throws Exception {
        pick(R.id.gridView, picture("cert.png"));
        pick(R.id.gridView_shenfenz, picture("id.png"));
        // The saved session is edited instead of logging in again, so the form sends a token that
        // the server refuses.
        LoginResult stale = (LoginResult) SpUtils.getObject(form, "User");
        stale.data.token = "no-longer-valid";
        SpUtils.putObject(form, "User", stale);
        form.findViewById(R.id.btn_save).performClick();
        Wait.until(() -> "注册失败！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPictureTappedInEitherGridOpensAndEditsThatGridsOwnList() throws Exception {
        File cert = picture("cert.png");
        pick(R.id.gridView, cert);
        pick(R.id.gridView_shenfenz, picture("id.png"));
        GridView certs = form.findViewById(R.id.gridView);
        // Tapping the picture tile opens the viewer with that grid's own list only.
        certs.performItemClick(certs.getChildAt(0), 0, 0);
        Intent viewer = shadowOf(form).getNextStartedActivity();
        assertEquals(Collections.singletonList(cert.getPath()), viewer.getStringArrayListExtra("img_list"));

        // Answering the viewer with an empty list removes the picture from this grid only; the ID
        // grid keeps its picture plus the add tile, 2 tiles in all.
        shadowOf(form).receiveResult(viewer, 11, new Intent().putStringArrayListExtra("img_list", new ArrayList<>()));
        assertEquals(1, certs.getAdapter().getCount()); // only the add tile
        assertEquals(2, ((GridView) form.findViewById(R.id.gridView_shenfenz)).getAdapter().getCount());
    }

    /** Taps the grid's add tile, chooses the album in the dialog and answers the picker with the file. */
    void pick(int grid, File file) {
        GridView view = form.findViewById(grid);
        // Idling first lets the grid lay out its tiles, so getChildAt finds them.
        shadowOf(Looper.getMainLooper()).idle();
        // The add tile sits last: with one picture the grid has 2 tiles, and the add tile is at
        // index 1.
        int last = view.getChildCount() - 1;
        view.performItemClick(view.getChildAt(last), last, last);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
        Intent picker = shadowOf(form).getNextStartedActivity();
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Idling again lets the screen finish handling the result before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    File picture(String name) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 bitmap is enough to make a readable PNG file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
