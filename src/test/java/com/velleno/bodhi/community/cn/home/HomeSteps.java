/*
 * Shared steps for the home-area tests. banner() polls until a shown Banner has a pager adapter,
 * and it finds the banner depth-first through find(). tapBanner moves the banner's ViewPager to a
 * page and clicks the child that holds it. next() turns the activity's next started intent into
 * short text such as "Name key=value", with keys in sorted order so expected strings stay stable.
 */
package com.velleno.bodhi.community.cn.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.viewpager.widget.ViewPager;

import com.velleno.bodhi.community.cn.Wait;
import com.youth.banner.Banner;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.TreeSet;

/**
 * Steps that the home area's tests share: tapping a banner picture or a
 * row, and what a tap opened.
 */
public class HomeSteps {

    public static void idle() {
        // Runs every task queued on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first shown banner under root, once the server's pictures are in it. */
    public static Banner banner(View root) throws InterruptedException {
        // An array holds the result because the lambda cannot assign a local variable.
        Banner[] found = new Banner[1];
        // The pager's adapter is set only after the banner receives its pictures.
        Wait.until(() -> (found[0] = find(root)) != null && ((ViewPager) found[0].getChildAt(0)).getAdapter() != null);
        return found[0];
    }

    static Banner find(View view) {
        // Hidden subtrees are skipped, so a banner in a hidden tab never matches; children are
        // searched in order and the first match wins.
        if (!view.isShown()) return null;
        if (view instanceof Banner) return (Banner) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Banner banner = find(((ViewGroup) view).getChildAt(i));
            if (banner != null) return banner;
        }
        return null;
    }

    /** Pages the banner to that picture and taps it. */
    public static void tapBanner(Banner banner, int position) throws Exception {
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        // Switching without smooth scrolling lets idle() finish laying out the page.
        pager.setCurrentItem(position, false);
        idle();
        // The pager keeps neighbouring pages as children too, so the child index is not the page;
        // the page is read from the private position field of each child's layout params.
        Field page = ViewPager.LayoutParams.class.getDeclaredField("position");
        page.setAccessible(true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (page.getInt(pager.getChildAt(i).getLayoutParams()) == position) pager.getChildAt(i).performClick();
        }
    }

    /** Waits until the app has logged the server's reply to a banner click (source 8). */
    public static void clickRecorded() throws InterruptedException {
        Wait.until(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("\"source\":\"8\"") && log.msg.contains("ck_id")));
    }

    public static void tapRow(AdapterView<?> list, int position) {
        // The position doubles as the row id passed to the click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** What the activity started last: the screen's name and its extras, e.g. "VideoDetailsActivity id=2". */
    public static String next(Activity activity) {
        // This consumes the intent, so a second call returns the start after it, or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) return null;
        // The greedy pattern removes everything up to the last dot: "com.x.VideoDetailsActivity"
        // becomes "VideoDetailsActivity".
        StringBuilder text = new StringBuilder(intent.getComponent().getClassName().replaceAll(".*\\.", ""));
        Bundle extras = intent.getExtras();
        // A TreeSet orders keys alphabetically, for example content, id, time; with no extras only
        // the name is returned.
        for (String key : extras == null ? new TreeSet<String>() : new TreeSet<>(extras.keySet())) {
            text.append(' ').append(key).append('=').append(extras.get(key));
        }
        return text.toString();
    }
}
