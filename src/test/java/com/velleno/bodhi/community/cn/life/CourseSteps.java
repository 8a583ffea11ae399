/*
 * Shared steps for the course tests. They open VideoDetailsActivity for a course id and wait until
 * its episode list and title have loaded, follow its buy button into PayActivity1, and switch
 * LifeClassActivity to its second tab. They also register fake episode media with
 * ShadowMediaPlayer and read text and icon ids from views. payScreen goes through details, so its
 * wait always comes before the click. The helpers keep no state of their own; the only lasting
 * effect is the media info that episode() adds to ShadowMediaPlayer.
 */
package com.velleno.bodhi.community.cn.life;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the course tests do the same way: open a course, tap a row. */
final class CourseSteps {

    /**
     * episode() joins this prefix to a file name, and ShadowMediaPlayer keys its media info by
     * that full URL, so the screen must load exactly MEDIA + file for the info to apply.
     */
    static final String MEDIA = "https://media.example/uploads/";

    /** The course's details once its first page of episodes shows. */
    static ActivityController<VideoDetailsActivity> details(String cId, int episodes) throws InterruptedException {
        ActivityController<VideoDetailsActivity> screen = Robolectric.buildActivity(VideoDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoDetailsActivity.class).putExtra("id", cId)).setup();
        RecyclerView list = screen.get().findViewById(R.id.recyclerView);
        // The wait needs both conditions because the episode count and the title can fill in at
        // different times; callers pass the number of rows the first page should hold.
        Wait.until(() -> list.getAdapter().getItemCount() == episodes && text(screen.get(), R.id.title).length() > 0);
        return screen;
    }

    /** The payment screen that the course's buy button opens. */
    static PayActivity1 payScreen(String cId, int episodes) throws InterruptedException {
        VideoDetailsActivity details = details(cId, episodes).get();
        details.findViewById(R.id.bug).performClick();
        // Under Robolectric the click only records the intent, so this builds and sets up
        // PayActivity1 from that recorded intent.
        return Robolectric.buildActivity(PayActivity1.class, shadowOf(details).getNextStartedActivity()).setup().get();
    }

    /** The course home's second tab: my courses, or my collection. */
    static ListView mine(LifeClassActivity home) {
        home.findViewById(R.id.curriculun).performClick();
        // Idling runs the work that the tab click posted, so the list is read only after the tab
        // has switched.
        shadowOf(Looper.getMainLooper()).idle();
        return home.findViewById(R.id.listView);
    }

    static void episode(String file) {
        // MediaInfo(600000, 200) gives each episode a 600000 ms duration (ten minutes) and a 200
        // ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + file), new ShadowMediaPlayer.MediaInfo(600000, 200));
    }

    static int icon(ImageView view) {
        // Returns the drawable resource id the ImageView's image was created from, so tests can
        // compare it with R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Half a second for replies that show nothing when they come, the main looper running meanwhile. */
    static void settle() throws InterruptedException {
        // The deadline is fixed before polling starts, so Wait.until returns after about 500 ms
        // whatever the screen does.
        long end = System.currentTimeMillis() + 500;
        Wait.until(() -> System.currentTimeMillis() > end);
    }

    static void tapRow(RecyclerView list, int position) {
        // Scrolling comes first because findViewHolderForAdapterPosition only finds rows that have
        // been laid out; the 50 ms idle lets that layout pass run before the lookup.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Depth-first, in child order: a TextView adds its own text, and a ViewGroup adds the
        // texts of all its descendants in turn.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
