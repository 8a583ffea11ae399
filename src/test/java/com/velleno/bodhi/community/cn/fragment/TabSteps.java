/*
 * Shared steps for the tab screens' tests. pull triggers a refresh by calling the layout's private
 * listener, refreshAfterALostOne runs one pull offline and one online, and tapAndHoldTheReply
 * treats a new log line with tag TAG as a sign that a reply has come.
 */
package com.velleno.bodhi.community.cn.fragment;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velleno.bodhi.community.cn.Wait;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/** What the tests of the tab screens do the same way: pull a list down, lose a request, hold a reply back. */
public final class TabSteps {

    /** Pulls the list down as a finger does: the spinner shows and the screen's refresh runs. */
    public static void pull(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout has no getter for its listener, so the private field is read by
        // reflection; if the field is renamed this throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on before the listener runs, as a finger's pull would do, so the
        // waits on isRefreshing can see it turn off.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** A refresh lost with the network stops its spinner, and the next one, with the network back, loads. */
    public static void refreshAfterALostOne(SwipeRefreshLayout layout) throws Exception {
        // If the lost refresh left its spinner on, this wait would never end.
        Wait.offline(() -> {
            pull(layout);
            Wait.until(() -> !layout.isRefreshing());
        });
        pull(layout);
        Wait.until(() -> !layout.isRefreshing());
    }

    /** Taps the view, then waits until the reply to the request it sends has come, still unhandled on the main thread. */
    public static void tapAndHoldTheReply(View view) throws InterruptedException {
        // Counted before the click, so only a new log line tagged TAG ends the loop below; the
        // loop has no time limit.
        int replies = ShadowLog.getLogsForTag("TAG").size();
        view.performClick();
        while (ShadowLog.getLogsForTag("TAG").size() == replies) Thread.sleep(10);
        Thread.sleep(100); // the presenter logs a reply just before it posts it
    }
}
