/*
 * Starts the app at the guide screen against the test Backend, taps through to MainActivity with
 * the intent the guide starts, and waits until the home tab shows both banners and the seeded
 * items. texts flattens the view tree into the strings it checks, so the wait and the printout see
 * the same list.
 */
package com.velleno.bodhi.community.cn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.velleno.bodhi.community.cn.login.GuideActivity;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/**
 * The start: with the stand-in backend up, opens the launcher, goes through the guide into
 * MainActivity and prints what the home tab shows (README: `mvn -B -q test -Dtest=AppStartTest`).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheHomeTabWithTheServersContent() throws Exception {
        Backend.start();
        // reset returns the server to its seed data, which is where the expected banner counts and
        // titles come from.
        Backend.reset();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.guideTv).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View home = main.findViewById(R.id.fl);
        // Both banners must have their adapters, with 4 and 2 pictures, before the text checks can
        // pass; each check walks the whole tree again.
        Wait.until(() -> texts(home).contains("[banner: 4 pictures]") && texts(home).contains("[banner: 2 pictures]") && texts(home).contains("社区免费体检安排") && texts(home).contains("折叠助行器")
                && texts(home).contains("八段锦入门"));
        System.out.println("== home tab ==\n" + String.join("\n", texts(home)));
        // Starting MainActivity is expected to close the guide.
        assertTrue(guide.isFinishing());
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof Banner && ((ViewPager) ((Banner) view).getChildAt(0)).getAdapter() != null) // null until the pictures come
            out.add("[banner: " + ((ViewPager) ((Banner) view).getChildAt(0)).getAdapter().getCount() + " pictures]");
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
