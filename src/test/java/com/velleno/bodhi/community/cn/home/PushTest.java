/*
 * Checks what a push message received as a broadcast does. It marks the home tab with a dot
 * through the static HomeFragment.isMessage flag, and it posts a system notification that opens
 * the message centre. Opening the centre from the home page clears the dot, and it stays cleared
 * after the tab is redrawn.
 */
package com.velleno.bodhi.community.cn.home;

import static com.velleno.bodhi.community.cn.home.HomeSteps.idle;
import static com.velleno.bodhi.community.cn.home.HomeSteps.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.velleno.bodhi.community.cn.MainActivity;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void aPushShowsTheDotOnTheHomeTabAndOpeningItOpensTheMessageCentre() throws Exception {
        Backend.start();
        Backend.reset();
        // The flag is static and outlives any one screen, so it is cleared first to start this
        // test from a known value.
        HomeFragment.isMessage = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        // Leaving the home tab before the push lets the later switch back show whether the dot is
        // drawn from the flag.
        main.rg.check(R.id.rb_shoppingcart);
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the broadcast to receivers inside this app.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("event", "notification").putExtra("title", "体检提醒").putExtra("content", "明天上午体检"));
        idle();
        assertTrue(HomeFragment.isMessage);
        main.rg.check(R.id.rb_home);
        idle();
        assertEquals(View.VISIBLE, home.dot.getVisibility());

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("体检提醒", notification.extras.getString(Notification.EXTRA_TITLE));
        // Sending the notification's PendingIntent is what tapping the notification does.
        notification.contentIntent.send();
        idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
        // The flags must be exactly these two: a new task, with anything above an existing message
        // centre cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, opened.getFlags());

        // the message button opens the centre and takes the dot away
        home.rootView.findViewById(R.id.message).performClick();
        assertEquals("MessageActivity", next(main));
        assertEquals(View.GONE, home.dot.getVisibility());
        main.rg.check(R.id.rb_shoppingcart);
        main.rg.check(R.id.rb_home);
        idle();
        // A round trip through another tab shows the dot stays hidden across a redraw of the home
        // tab, not just after the click.
        assertEquals(View.GONE, home.dot.getVisibility());
    }
}
