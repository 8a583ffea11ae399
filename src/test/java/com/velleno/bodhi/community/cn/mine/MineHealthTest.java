/*
 * Covers the health record screens: a paged record list, adding a record with a category and
 * pictures from the album and the camera, previewing and deleting a picture before submitting,
 * retrying after one upload failed, the report tab, and deleting a record behind a confirm dialog.
 * Every test resets Backend and logs in first. Screens are chained by building each one from the
 * intent the previous one started, and their results are handed back with receiveResult. Seed rows
 * are written with MineSteps.insert and stored rows are read back with MineSteps.rows.
 */
package com.velleno.bodhi.community.cn.mine;

import static com.velleno.bodhi.community.cn.TestLogin.logIn;
import static com.velleno.bodhi.community.cn.mine.MineBalanceTest.failsOffline;
import static com.velleno.bodhi.community.cn.mine.MineSteps.insert;
import static com.velleno.bodhi.community.cn.mine.MineSteps.row;
import static com.velleno.bodhi.community.cn.mine.MineSteps.rows;
import static com.velleno.bodhi.community.cn.mine.MineSteps.scrollToEnd;
import static com.velleno.bodhi.community.cn.mine.MineSteps.settle;
import static com.velleno.bodhi.community.cn.mine.MineSteps.started;
import static com.velleno.bodhi.community.cn.mine.MineSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.bodhi.community.cn.Camera;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;
import com.velleno.bodhi.community.cn.uploadpic.PlusImageActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MineHealthTest {

    /**
     * Each test gets fresh picture files, and JUnit removes them after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The controller is kept so that a test can pause and resume the list screen, the way
     * returning from another screen would.
     */
    ActivityController<HealthRecordActivity> controller;
    ListView records;

    @Before
    public void start() throws Exception {
        Camera.forgetFileProviderRoots();
        Backend.start();
        Backend.reset();
        logIn("13800000001");
    }

    void open() {
        controller = Robolectric.buildActivity(HealthRecordActivity.class).setup();
        records = controller.get().findViewById(R.id.listView);
    }

    /**
     * Writes a real 8x6 PNG so the screens have an actual image to read. The parent folders are
     * created first, because the camera's output path may point into a folder that does not exist
     * yet.
     */
    static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Writing the intent to a Parcel and reading it back yields a new Intent whose extras are
     * rebuilt objects, so the receiving screen cannot share the sender's list.
     */
    static Intent copy(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    /** Taps the grid's last cell, the add tile, and picks a source in the dialog. */
    static Intent addPicture(AddHealthActivity add, int source) throws Exception {
        GridView grid = add.findViewById(R.id.gridView);
        // The grid's children exist only after the main looper has run. With two pictures, for
        // example, children 0 and 1 are the pictures and child 2 is the add tile.
        shadowOf(Looper.getMainLooper()).idle();
        int last = grid.getChildCount() - 1;
        grid.performItemClick(grid.getChildAt(last), last, last);
        // source is a button id in the chooser dialog. As the assertions below show,
        // btn_take_photo starts the album (ACTION_GET_CONTENT) and btn_pick_photo starts the
        // camera.
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        return started(add);
    }

    @Test
    public void aRecordWithPicturesFromTheAlbumAndTheCameraIsAddedAndListed() throws Exception {
        open();
        controller.get().findViewById(R.id.linear_add).performClick();
        // The add screen is built from the intent the list screen started when linear_add was
        // tapped.
        AddHealthActivity add = Robolectric.buildActivity(AddHealthActivity.class, started(controller.get())).setup().get();
        // Camera and storage permissions are granted before the first picture is requested.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        add.findViewById(R.id.rl_leibie).performClick();
        Intent ask = started(add);
        ChangeCategoryActivity category = Robolectric.buildActivity(ChangeCategoryActivity.class, ask).setup().get();
        ListView categories = category.findViewById(R.id.listView);
        Wait.until(() -> categories.getCount() == 3);
        categories.performItemClick(row(categories, 1), 1, 1);
        // The category screen's own result code and intent go back to add together with the
        // original request intent. That way the result matches the request, and row 1 yields the
        // category asserted below.
        shadowOf(add).receiveResult(ask, shadowOf(category).getResultCode(), shadowOf(category).getResultIntent());
        assertEquals("病历", text(add.findViewById(R.id.tv_category)));

        Intent album = addPicture(add, R.id.btn_take_photo);
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        Intent picked = new Intent();
        // A ClipData with several items stands for a multi-select in the album. The first item
        // comes from newRawUri, and the loop adds the rest, here only b.png.
        picked.setClipData(ClipData.newRawUri("", Uri.fromFile(picture(folder.newFile("a.png")))));
        for (String name : new String[]{"b.png"}) {
            picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(picture(folder.newFile(name)))));
        }
        shadowOf(add).receiveResult(album, Activity.RESULT_OK, picked);
        Intent camera = addPicture(add, R.id.btn_pick_photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertTrue(add.outputImage.getPath().startsWith(add.getExternalFilesDir(null).getPath() + "/")); // the app's own folder, writable from Android 10 on
        // The camera result carries no data, so the photo has to exist at outputImage before
        // RESULT_OK arrives.
        picture(add.outputImage); // the camera app writes the photo
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);

        GridView grid = add.findViewById(R.id.gridView);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping cell 0 opens the preview at the first of three pictures, so the position reads
        // "1/3".
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent view = started(add);
        // across processes the system hands on a copy of the list, not the screen's own
        PlusImageActivity plus = Robolectric.buildActivity(PlusImageActivity.class, copy(view)).setup().get();
        assertEquals("1/3", text(plus.findViewById(R.id.tv_position)));
        // Deleting in the preview needs the confirm dialog's positive button. Going back then
        // returns the shortened list, which the add screen takes through receiveResult.
        plus.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        plus.findViewById(R.id.img_back).performClick();
        shadowOf(add).receiveResult(view, shadowOf(plus).getResultCode(), shadowOf(plus).getResultIntent());
        assertEquals(3, grid.getAdapter().getCount()); // two pictures and the add tile

        ((TextView) add.findViewById(R.id.beizhu)).setText("复查");
        add.findViewById(R.id.btn_commit).performClick();
        Wait.until(add::isFinishing);
        // Picture names are stored comma-separated in pics. Three were picked and one was deleted,
        // so two names are expected.
        assertEquals(2, rows("health").get(0).get("pics").getAsString().split(",").length);

        // Pausing and resuming makes the list screen load again, and the new record appears.
        controller.pause().resume();
        Wait.until(() -> records.getCount() == 1);
        View record = row(records, 0);
        assertEquals("病历", text(record.findViewById(R.id.title)));
        record.performClick();
        // The detail screen is built from the intent the record tap started, so it shows that
        // record's remark and both pictures.
        HealthPicDetailsActivity pictures = Robolectric.buildActivity(HealthPicDetailsActivity.class, started(controller.get())).setup().get();
        assertEquals("复查", text(pictures.findViewById(R.id.details)));
        assertEquals(2, ((RecyclerView) pictures.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void recordsArePagedReturningShowsNoCopyAndReportsHaveTheirTab() throws Exception {
        // Twelve rows against a first page of ten: the first load shows 10, and scrolling to the
        // end fetches the remaining 2 and shows the end-of-list footer.
        for (int i = 1; i <= 12; i++) {
            insert("health", "{\"type\":\"处方\",\"pics\":\"\",\"remark\":\"第" + i + "张\"}");
        }
        open();
        Wait.until(() -> records.getCount() == 10);
        scrollToEnd(records);
        Wait.until(() -> records.getCount() == 12);
        assertEquals("到底了", text(controller.get().findViewById(R.id.foot_text)));

        controller.pause().resume(); // back from another screen
        // The test first waits for the count to leave 12, then requires exactly 10. Returning
        // therefore reloads from the first page instead of adding a second copy of the rows
        // already shown.
        Wait.until(() -> records.getCount() != 12);
        assertEquals(10, records.getCount());

        // Tapping the report tab shows its panel, and the report list loads one seeded report
        // whose title and details travel as extras.
        controller.get().findViewById(R.id.tijian_ll).performClick();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.tijian_ll1).getVisibility());
        ListView reports = controller.get().findViewById(R.id.lijianList);
        Wait.until(() -> reports.getCount() == 1);
        row(reports, 0).performClick();
        Intent report = started(controller.get());
        assertEquals("年度体检报告", report.getStringExtra("title"));
        assertEquals("各项指标基本正常", report.getStringExtra("details"));
    }

    @Test
    public void offlineThePageAndTheCategoriesSaySoAndThePageIsAskedAgainOnceTheNetworkIsBack() throws Exception {
        // The category screen is set up offline through failsOffline, so that its failed load is
        // checked apart from the list.
        failsOffline(() -> Robolectric.buildActivity(ChangeCategoryActivity.class).setup());
        for (int i = 1; i <= 12; i++) {
            insert("health", "{\"type\":\"处方\",\"pics\":\"\",\"remark\":\"第" + i + "张\"}");
        }
        open();
        Wait.until(() -> records.getCount() == 10);
        // The first scroll to the end fails offline. The next one, online, must ask for the same
        // second page again, which takes the count from 10 to 12.
        failsOffline(() -> scrollToEnd(records));
        scrollToEnd(records);
        Wait.until(() -> records.getCount() == 12);
    }

    @Test
    public void aPictureThatFailedToUploadIsSaidSoAndTheNextTrySendsEachPictureOnce() throws Exception {
        AddHealthActivity add = Robolectric.buildActivity(AddHealthActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((TextView) add.findViewById(R.id.tv_category)).setText("病历");
        Intent album = addPicture(add, R.id.btn_take_photo);
        File gone = picture(folder.newFile("b.png"));
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("", Uri.fromFile(picture(folder.newFile("a.png")))));
        picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(gone)));
        shadowOf(add).receiveResult(album, Activity.RESULT_OK, picked);

        gone.delete(); // removed from the phone after it was picked
        ShadowToast.reset();
        add.findViewById(R.id.btn_commit).performClick();
        // The first commit stops with a network error toast, because b.png is missing. a.png still
        // uploads, and its name lands in picNames.
        Wait.until(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        Wait.until(() -> !add.picNames.isEmpty()); // the other picture is uploaded
        // b.png is written back before the retry. Two stored names, rather than three, show that
        // a.png was not uploaded a second time.
        picture(gone);
        add.findViewById(R.id.btn_commit).performClick();
        Wait.until(add::isFinishing);
        assertEquals(2, rows("health").get(0).get("pics").getAsString().split(",").length);
    }

    @Test
    public void aRecordIsDeletedOnlyAfterConfirming() throws Exception {
        insert("health", "{\"type\":\"处方\",\"pics\":\"\",\"remark\":\"\"}");
        open();
        Wait.until(() -> records.getCount() == 1);
        // The clock is moved on a second before each delete tap, so the two taps are not close
        // together in time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        row(records, 0).findViewById(R.id.delete).performClick();
        // Cancelling must leave the row; settle gives any request time, so the count of 1 shows
        // that nothing was deleted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(1, rows("health").size());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        row(records, 0).findViewById(R.id.delete).performClick();
        // Only the positive button removes the row, both from the list and from the backend table.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(() -> records.getCount() == 0);
        assertEquals(0, rows("health").size());
    }
}
