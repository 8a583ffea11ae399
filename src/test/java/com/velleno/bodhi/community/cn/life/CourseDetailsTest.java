/*
 * Exercises the course details screen on a reset Backend. It covers loading a course and its paged
 * episode list, playing episodes subject to purchase, and driving the player. It also covers
 * collecting and the watch record the screen stores when it is destroyed. The captured MediaPlayer
 * shadow shows which file was handed to the player and what state the player is in. The record is
 * read back from SpUtils under the key MyRecord as a CollectResult, whose first entry names the
 * course and the position reached.
 */
package com.velleno.bodhi.community.cn.life;

import static com.velleno.bodhi.community.cn.TestLogin.logIn;
import static com.velleno.bodhi.community.cn.life.CourseSteps.MEDIA;
import static com.velleno.bodhi.community.cn.life.CourseSteps.details;
import static com.velleno.bodhi.community.cn.life.CourseSteps.episode;
import static com.velleno.bodhi.community.cn.life.CourseSteps.icon;
import static com.velleno.bodhi.community.cn.life.CourseSteps.tapRow;
import static com.velleno.bodhi.community.cn.life.CourseSteps.text;
import static com.velleno.bodhi.community.cn.life.CourseSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;
import com.velleno.bodhi.community.cn.entity.CollectResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import backend.Backend;

/** Course details, playing an episode behind the purchase check, and collecting. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailsTest {

    /**
     * Shadow of the latest MediaPlayer created, captured in the setup.
     */
    ShadowMediaPlayer player;

    @Before
    public void startBackend() {
        Backend.start();
        Backend.reset();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
    }

    @Test
    public void aPaidCourseShowsItsPriceFreeEpisodesAndEpisodes() throws Exception {
        VideoDetailsActivity screen = details("2", 2).get();
        assertEquals("楷书基础十讲", text(screen, R.id.title));
        assertEquals("￥99", text(screen, R.id.price));
        assertEquals("未购买", text(screen, R.id.status));
        assertEquals("前1集免费", text(screen, R.id.free));
        // The course is not bought, so the buy control shows. The collect icon is the uncollected
        // _f variant.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bug).getVisibility());
        assertEquals(R.mipmap.icon_collection_f, icon(screen.findViewById(R.id.collect)));
        // Rows hold each episode's title, number and length as hh:mm:ss.
        assertTrue(texts(screen.findViewById(R.id.recyclerView)).containsAll(Arrays.asList("执笔与坐姿", "第1集", "00:30:00")));
    }

    @Test
    public void episodesPageToTheLastAndAResumeNeitherReloadsNorRepeatsThem() throws Exception {
        ActivityController<VideoDetailsActivity> controller = details("1", 10);
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        // Starting from the first page, each scroll to the last row asks for the next page: 20
        // rows, then 21, after which the footer says the list has ended.
        for (int shown : new int[]{20, 21}) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            Wait.until(() -> list.getAdapter().getItemCount() == shown);
        }
        assertEquals("到底了", text(controller.get(), R.id.foot_text));
        ((TextView) controller.get().findViewById(R.id.title)).setText("");
        controller.pause().resume(); // the details load again
        Wait.until(() -> text(controller.get(), R.id.title).length() > 0);
        CourseSteps.settle();
        // Still 21 after the reload: the episode list is neither reset to its first page nor
        // appended a second time.
        assertEquals(21, list.getAdapter().getItemCount());
        // a free course plays any episode: the play button the first, a row its own, not the last page's
        episode("course_1_1.mp4");
        episode("course_1_2.mp4");
        // The play button starts episode 1 even with the last page loaded.
        controller.get().findViewById(R.id.paly).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(DataSource.toDataSource(MEDIA + "course_1_1.mp4"), player.getDataSource());
        // Row 1 plays its own episode, course_1_2.
        tapRow(list, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(DataSource.toDataSource(MEDIA + "course_1_2.mp4"), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    @Test
    public void offlineANextPageSaysSoAndIsAskedForAgainOnceTheNetworkIsBack() throws Exception {
        RecyclerView list = details("1", 10).get().findViewById(R.id.recyclerView);
        Wait.offline(() -> {
            // Scrolling to row 9 of the first ten asks for the next page, which fails offline.
            list.scrollToPosition(9);
            Wait.until(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        });
        // Going back to the top first makes the next scroll to row 9 a fresh move to the end,
        // which asks for the page again.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollToPosition(9);
        Wait.until(() -> list.getAdapter().getItemCount() == 20);
    }

    @Test
    public void playPauseSeekFullScreenAndTheWatchPositionIsKeptOnLeaving() throws Exception {
        episode("course_1_1.mp4");
        ActivityController<VideoDetailsActivity> controller = details("1", 10);
        VideoDetailsActivity screen = controller.get();
        player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT); // a call in the wrong state fails
        screen.findViewById(R.id.paly).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // The end time shows the episode's length, ten minutes, once playback has started.
        assertEquals("00:10:00", text(screen, R.id.endTime));

        SeekBar seekBar = screen.findViewById(R.id.seekBar);
        // Reports a user drag to 120000 ms, two minutes. The player is sought there, hence a
        // position of at least 120000 after a second of play.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 120000, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player.getCurrentPositionRaw() >= 120000);
        screen.findViewById(R.id.big).performClick();
        // The full-screen button asks for landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land"); // the device turns; the screen stays and fills it
        controller.configurationChange();
        // configurationChange would recreate an activity that does not handle the change itself;
        // assertSame shows this one was kept.
        assertSame(screen, controller.get());
        // Full screen sets the window's FLAG_FULLSCREEN, and playback goes on through the turn.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        screen.findViewById(R.id.paly).performClick();
        // The same play button pauses and shows the large play image, which resumes playback when
        // tapped.
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play_img).getVisibility());
        screen.findViewById(R.id.play_img).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        // Destroying the screen writes the watch record: course 1, with a position at or past the
        // two-minute seek.
        controller.pause().stop().destroy();
        CollectResult record = (CollectResult) SpUtils.getObject(RuntimeEnvironment.getApplication(), "MyRecord");
        assertEquals("1", record.data.get(0).c_id);
        assertTrue(record.data.get(0).current_time >= 120000);
    }

    @Test
    public void notBoughtPlaysOnlyTheFreeEpisodes() throws Exception {
        episode("course_3_1.mp4");
        episode("course_3_2.mp4");
        VideoDetailsActivity screen = details("3", 2).get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Row 1, the second episode, is past the one free episode.
        tapRow(list, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您还尚未购买该视频", ShadowToast.getTextOfLatestToast());
        // No file was handed to the player at all.
        assertNull(player.getDataSource());

        screen.findViewById(R.id.paly).performClick(); // the play button starts the first, free, episode
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(DataSource.toDataSource(MEDIA + "course_3_1.mp4"), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    @Test
    public void collectAndUncollectFromTheDetailsAfterLoggingIn() throws Exception {
        VideoDetailsActivity visitor = details("2", 2).get();
        visitor.findViewById(R.id.collect).performClick();
        // Nobody is logged in yet in this test, so collecting opens the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(visitor).getNextStartedActivity().getComponent().getClassName());

        logIn("13800000001");
        VideoDetailsActivity screen = details("2", 2).get();
        screen.findViewById(R.id.collect).performClick();
        // The filled icon means collected; the unfilled one carries the _f suffix.
        Wait.until(() -> icon(screen.findViewById(R.id.collect)) == R.mipmap.icon_collection);
        ImageView collect = details("2", 2).get().findViewById(R.id.collect);
        // A new screen for the same course also shows it collected, so the state outlasts the
        // screen that set it.
        assertEquals(R.mipmap.icon_collection, icon(collect));
        collect.performClick();
        Wait.until(() -> icon(collect) == R.mipmap.icon_collection_f);
        // Uncollecting likewise shows on a screen built afterwards.
        assertEquals(R.mipmap.icon_collection_f, icon(details("2", 2).get().findViewById(R.id.collect)));
    }

    @Test
    public void leavingACourseWhoseDetailsNeverCameKeepsTheWatchHistoryAsItWas() throws Exception {
        // A record for course 1 is stored first, to see whether leaving course 2 changes it.
        CollectResult history = new CollectResult();
        history.data = new ArrayList<>();
        history.data.add(new CollectResult.Data());
        history.data.get(0).c_id = "1";
        SpUtils.putObject(RuntimeEnvironment.getApplication(), "MyRecord", history);
        // Offline, the details of course 2 never arrive, and the screen is then taken through its
        // whole lifecycle to destroy.
        Wait.offline(() -> Robolectric.buildActivity(VideoDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoDetailsActivity.class).putExtra("id", "2")).setup().pause().stop().destroy());
        CollectResult kept = (CollectResult) SpUtils.getObject(RuntimeEnvironment.getApplication(), "MyRecord");
        // Still one record, for course 1: leaving a course whose details never came adds nothing.
        assertEquals(1, kept.data.size());
        assertEquals("1", kept.data.get(0).c_id);
    }
}
