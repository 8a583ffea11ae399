/*
 * Drives the travel dynamics screens against Backend: the feed and its picture viewer, posting
 * with album and camera pictures, long text that folds, deleting one's own post after confirming,
 * and recovering after network failures when posting, pulling to refresh and paging. Screens are
 * built with Robolectric, started intents are followed with TravelTabTest.next or
 * getNextStartedActivity, and results go back through receiveResult. The h1600dp qualifier gives a
 * tall screen, so the RecyclerViews lay out several rows at once, which item relies on because it
 * reads laid-out children.
 */
package com.velleno.bodhi.community.cn.travel;

import static com.velleno.bodhi.community.cn.TestLogin.logIn;
import static com.velleno.bodhi.community.cn.travel.TravelTabTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.velleno.bodhi.community.cn.Camera;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.TravelDynamicResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import backend.Backend;

/** The travel dynamics: the feed and its picture viewer, posting one, and deleting my own. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DynamicTest {

    @Before
    public void start() throws Exception {
        Camera.forgetFileProviderRoots();
        Backend.start();
        Backend.reset();
        // a post in an earlier test leaves the lists' reload flags raised
        TravelDynamicActivity.Refresh = MyDynamicActivity.Refresh = false;
    }

    /**
     * getChildAt returns null for a position that has not been laid out yet, which is why the
     * tests wait for a non-null item.
     */
    static View item(Activity screen, int position) {
        return ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildAt(position);
    }

    static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /**
     * ImageIO writes a PNG of exactly the given size, so the sizes stored for a post can be traced
     * back, for example 30x40 for b.png.
     */
    static File picture(File dir, String name, int width, int height) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @Test
    public void feedPictureOpensTheViewerAtItAndSwipes() throws Exception {
        logIn("13800000001");
        TravelDynamicActivity feed = Robolectric.buildActivity(TravelDynamicActivity.class).setup().get();
        // The seeded feed has two posts; the wait also needs row 1 to be laid out before it is
        // tapped.
        Wait.until(() -> feed.mList.size() == 2 && item(feed, 1) != null);
        assertEquals("李四", text(item(feed, 1), R.id.name));
        ((RecyclerView) item(feed, 1).findViewById(R.id.gridView)).getChildAt(1).performClick();
        Intent open = next(feed);
        assertEquals(ImageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getStringArrayListExtra("list").size());
        assertTrue(open.getStringArrayListExtra("list").get(1).endsWith("/article_1b.jpg"));

        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, open).setup().get();
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.viewindex)).getText().toString());
        ((ViewPager) viewer.findViewById(R.id.viewPager)).setCurrentItem(0);
        assertEquals("1/2", ((TextView) viewer.findViewById(R.id.viewindex)).getText().toString());
    }

    /**
     * The last grid cell is the add tile. gallery chooses btn_take_photo, which starts the album
     * picker, and otherwise btn_pick_photo, which starts the camera.
     */
    void addPictures(UpDynamicActivity up, boolean gallery) {
        ViewGroup grid = up.findViewById(R.id.gridView);
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.img).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(gallery ? R.id.btn_take_photo : R.id.btn_pick_photo).performClick();
    }

    @Test
    public void postWithGalleryAndCameraPicturesShowsFirstInTheFeedFolded() throws Exception {
        logIn("13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = Files.createTempDirectory("pictures").toFile();
        UpDynamicActivity up = Robolectric.buildActivity(UpDynamicActivity.class).setup().get();
        // Six lines, long enough that the feed folds the text.
        String story = "第一天 千岛湖\n第二天 游船\n第三天 采茶\n第四天 农家乐\n第五天 返程\n下次还来";
        ((TextView) up.findViewById(R.id.content)).setText(story);

        addPictures(up, true);
        Intent pick = shadowOf(up).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("", Uri.fromFile(picture(dir, "a.png", 40, 30))));
        picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(picture(dir, "b.png", 30, 40))));
        shadowOf(up).receiveResult(pick, Activity.RESULT_OK, picked);
        // The picked pictures enter mMap asynchronously, so the test waits for both before it adds
        // more.
        Wait.until(() -> up.mMap.size() == 2);

        addPictures(up, false);
        Intent camera = shadowOf(up).getNextStartedActivity();
        assertTrue(up.outputImage.getPath().startsWith(up.getExternalFilesDir(null).getPath() + "/")); // the app's own folder, writable from Android 10 on
        // The camera result has no data, so a 20x20 photo is written at outputImage before
        // RESULT_OK is sent.
        picture(up.outputImage.getParentFile(), up.outputImage.getName(), 20, 20);
        shadowOf(up).receiveResult(camera, Activity.RESULT_OK, null);
        Wait.until(() -> up.mMap.size() == 3);

        ViewGroup grid = up.findViewById(R.id.gridView);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Three pictures plus the add tile make four cells.
        assertEquals(4, grid.getChildCount());
        grid.getChildAt(1).findViewById(R.id.img).performClick();
        Intent preview = next(up);
        assertEquals(ImageActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(3, preview.getStringArrayListExtra("list").size());
        // Tapping cell 1 sends all three paths with number 1, the tapped index.
        assertEquals(1, preview.getIntExtra("number", -1));
        // Deleting cell 0 drops a.png (40x30), which leaves 30x40 and 20x20, as the sizes check
        // below expects.
        grid.getChildAt(0).findViewById(R.id.delete).performClick();

        up.findViewById(R.id.up_dynamic).performClick();
        Wait.until(up::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // A successful post raises the feed's static reload flag; @Before lowers it again for the
        // next test.
        assertTrue(TravelDynamicActivity.Refresh);

        TravelDynamicActivity feed = Robolectric.buildActivity(TravelDynamicActivity.class).setup().get();
        // Three posts: the two seeded ones plus this one, which comes first.
        Wait.until(() -> feed.mList.size() == 3 && item(feed, 0) != null);
        List<String> sizes = new ArrayList<>();
        for (TravelDynamicResult.Pics pic : feed.mList.get(0).pics) sizes.add(pic.width + "x" + pic.height);
        assertEquals("[30x40, 20x20]", sizes.toString());
        View mine = item(feed, 0);
        assertEquals("张三", text(mine, R.id.name));
        // Folded text ends in "..." under the button's unfold label. Tapping that button shows the
        // whole story and switches the label to the fold text.
        assertEquals("展开", text(mine, R.id.zhankai));
        assertTrue(text(mine, R.id.content).endsWith("..."));
        mine.findViewById(R.id.zhankai).performClick();
        assertEquals("收起", text(mine, R.id.zhankai));
        assertEquals(story, text(mine, R.id.content));
    }

    @Test
    public void myDynamicIsDeletedOnlyAfterConfirming() throws Exception {
        // The second user owns the two seeded posts, so one remains after the delete and the empty
        // view stays hidden.
        logIn("13800000002");
        MyDynamicActivity mine = Robolectric.buildActivity(MyDynamicActivity.class).setup().get();
        Wait.until(() -> mine.mList.size() == 2 && item(mine, 0) != null);
        item(mine, 0).findViewById(R.id.delete).performClick();
        // Cancelling first shows that the negative button deletes nothing; the second dialog's
        // message is then checked before confirming.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        item(mine, 0).findViewById(R.id.delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要删除吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> mine.mList.size() == 1);
        assertTrue(text(item(mine, 0), R.id.content).contains("湖水清澈"));
        assertEquals(View.GONE, mine.findViewById(R.id.empty_ll).getVisibility());
    }

    @Test
    public void postThatFailedOnTheNetworkCanBeSentAgain() throws Exception {
        logIn("13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UpDynamicActivity up = Robolectric.buildActivity(UpDynamicActivity.class).setup().get();
        ((TextView) up.findViewById(R.id.content)).setText("西湖");
        addPictures(up, true);
        Intent pick = shadowOf(up).getNextStartedActivity();
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("", Uri.fromFile(picture(Files.createTempDirectory("pictures").toFile(), "a.png", 40, 30))));
        shadowOf(up).receiveResult(pick, Activity.RESULT_OK, picked);
        Wait.until(() -> up.mMap.size() == 1);
        View send = up.findViewById(R.id.up_dynamic);
        Wait.offline(() -> {
            send.performClick();
            // The button being enabled again marks the end of the failed attempt; the toast and a
            // second, online click follow.
            Wait.until(send::isEnabled);
        });
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        send.performClick();
        Wait.until(up::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * setRefreshing(true) set from code does not call the refresh listener. The listener is
     * therefore read from SwipeRefreshLayout's private mListener and called directly, as a pull
     * would, and the layout is returned so a test can watch its spinner.
     */
    static SwipeRefreshLayout pull(Activity screen) throws Exception {
        SwipeRefreshLayout layout = screen.findViewById(R.id.srlayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        return layout;
    }

    @Test
    public void feedAndMyDynamicsLoadWhenPulledAfterTheNetworkFailed() throws Exception {
        logIn("13800000002");
        TravelDynamicActivity[] feed = new TravelDynamicActivity[1];
        MyDynamicActivity[] mine = new MyDynamicActivity[1];
        Wait.offline(() -> {
            feed[0] = Robolectric.buildActivity(TravelDynamicActivity.class).setup().get();
            mine[0] = Robolectric.buildActivity(MyDynamicActivity.class).setup().get();
            // Each screen's failed first load shows one toast, so two toasts means both loads have
            // failed.
            Wait.until(() -> ShadowToast.shownToastCount() == 2);
            assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
            SwipeRefreshLayout feedSpinner = pull(feed[0]), mineSpinner = pull(mine[0]);
            // Both spinners must stop even though the refresh fails offline.
            Wait.until(() -> !feedSpinner.isRefreshing() && !mineSpinner.isRefreshing());
        });
        pull(feed[0]);
        pull(mine[0]);
        // Once online, the same pulls must fill both lists with their two posts and stop the
        // feed's spinner.
        Wait.until(() -> feed[0].mList.size() == 2 && mine[0].mList.size() == 2);
        assertFalse(((SwipeRefreshLayout) feed[0].findViewById(R.id.srlayout)).isRefreshing());
    }

    /** Posts nine more dynamics, so that with the seeded ones there is a second page. */
    static void postNine(String token) throws Exception {
        // The count changes in callbacks and is read by the waiting lambda, hence an
        // AtomicInteger.
        AtomicInteger posted = new AtomicInteger();
        for (int i = 0; i < 9; i++) {
            NetworkManager.getinstance().postDataFromServe("https://app-server.example/tour/article/add",
                    "{\"content\":\"第" + i + "天\",\"pics\":[]}", token, new DataBackInterFace() {
                        public String onSuccess(String json) { posted.incrementAndGet(); return null; }
                        public void onFailure(String json) { }
                    });
        }
        // Nine posts plus the two seeded ones make 11: a first page of 10 and a second page of 1.
        Wait.until(() -> posted.get() == 9);
    }

    /** Scrolls to the bottom and waits for any page that this asks for. */
    static void scrollDown(Activity screen, BooleanSupplier loading) throws Exception {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Scrolling up one pixel first means the long scroll down always moves the list, even when
        // it already sits at the bottom, so its scroll callbacks run.
        list.scrollBy(0, -1);
        list.scrollBy(0, 100000);
        Wait.until(() -> !loading.getAsBoolean());
    }

    @Test
    public void feedAsksForTheSameNextPageAgainAfterTheNetworkFailed() throws Exception {
        postNine(logIn("13800000001").data.token);
        TravelDynamicActivity feed = Robolectric.buildActivity(TravelDynamicActivity.class).setup().get();
        Wait.until(() -> feed.mList.size() == 10);
        RecyclerView list = feed.findViewById(R.id.recyclerView);
        Wait.offline(() -> {
            list.scrollBy(0, 100000);
            // Offline, reaching the bottom asks for the second page, and the failure shows one
            // toast.
            Wait.until(() -> ShadowToast.shownToastCount() == 1);
        });
        // Back online, scrolling again must ask for the same second page, which takes the list
        // from 10 to 11.
        list.scrollBy(0, -1);
        list.scrollBy(0, 1);
        Wait.until(() -> feed.mList.size() == 11);
        Wait.offline(() -> {
            pull(feed);
            Wait.until(() -> ShadowToast.shownToastCount() == 2);
        });
        // After a pull that failed offline, another scroll to the bottom must leave the count at
        // 11, so the page already shown is not added again.
        scrollDown(feed, () -> feed.isLoading);
        assertEquals(11, feed.mList.size());
    }

    @Test
    public void myDynamicsAskForNoShownPageAgainAfterADeleteFailedOnTheNetwork() throws Exception {
        postNine(logIn("13800000002").data.token);
        MyDynamicActivity mine = Robolectric.buildActivity(MyDynamicActivity.class).setup().get();
        Wait.until(() -> mine.mList.size() == 10);
        scrollDown(mine, () -> mine.isLoading);
        // The second page adds the eleventh post.
        Wait.until(() -> mine.mList.size() == 11);
        Wait.offline(() -> {
            // The delete is confirmed offline and fails with one toast; scrolling afterwards must
            // still show 11, with no page fetched twice.
            item(mine, 0).findViewById(R.id.delete).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Wait.until(() -> ShadowToast.shownToastCount() == 1);
        });
        scrollDown(mine, () -> mine.isLoading);
        assertEquals(11, mine.mList.size());
    }

    @Test
    public void postWithoutAValidLoginOpensTheLoginAndIsSentAfterLoggingIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UpDynamicActivity up = Robolectric.buildActivity(UpDynamicActivity.class).setup().get();
        ((TextView) up.findViewById(R.id.content)).setText("西湖");
        View send = up.findViewById(R.id.up_dynamic);
        // With nobody logged in, sending opens LoginActivity and leaves the send button enabled.
        send.performClick();
        assertEquals(LoginActivity.class.getName(), next(up).getComponent().getClassName());
        assertTrue(send.isEnabled());

        LoginResult expired = logIn("13800000001");
        // The saved user is overwritten with an altered token under "User", so the backend refuses
        // the next post and the login screen opens again.
        expired.data.token = "expired";
        SpUtils.putObject(RuntimeEnvironment.getApplication(), "User", expired);
        addPictures(up, true);
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("", Uri.fromFile(picture(Files.createTempDirectory("pictures").toFile(), "a.png", 40, 30))));
        // next(up) is the album request that addPictures started, and the picked picture is
        // returned to it.
        shadowOf(up).receiveResult(next(up), Activity.RESULT_OK, picked);
        Wait.until(() -> up.mMap.size() == 1);
        send.performClick();
        Wait.until(send::isEnabled);
        assertEquals(LoginActivity.class.getName(), next(up).getComponent().getClassName());
        logIn("13800000001");
        // After a real login, the same screen sends the post and finishes.
        send.performClick();
        Wait.until(up::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
    }
}
