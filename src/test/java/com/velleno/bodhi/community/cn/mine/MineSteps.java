/*
 * Helpers the Mine… tests share. They follow the intent one screen starts, read and seed Backend's
 * private tables by reflection, read view text, let background requests finish, build list rows,
 * and drive a ListView's scroll to its end.
 */
package com.velleno.bodhi.community.cn.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velleno.bodhi.community.cn.Wait;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import backend.Backend;

/** Steps that the Mine… tests share: the stand-in's rows, the lists' rows and scrolling. */
class MineSteps {

    /** Waits for the activity to start another one and returns that intent. */
    static Intent started(Activity activity) throws Exception {
        // Peeking waits without consuming the intent; getNextStartedActivity then removes it, so
        // the next call sees the activity started after this one.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The stand-in backend's rows of a table (its state, which a person cannot see). */
    @SuppressWarnings("unchecked")
    static List<JsonObject> rows(String table) throws Exception {
        // The private static field tables maps a table name to its rows, and Map.get gives null
        // for a name it has no entry for.
        Field tables = Backend.class.getDeclaredField("tables");
        tables.setAccessible(true);
        return ((Map<String, List<JsonObject>>) tables.get(null)).get(table);
    }

    /** Test data: a row that user 1 owns, as the stand-in inserts it. */
    static void insert(String table, String json) throws Exception {
        Method insert = Backend.class.getDeclaredMethod("insert", String.class, JsonObject.class, JsonObject.class);
        insert.setAccessible(true);
        Method find = Backend.class.getDeclaredMethod("find", String.class, String.class, String.class);
        find.setAccessible(true);
        // insert takes the table, the row and the owner. The owner passed is the user row that
        // find returns for user_id "1".
        insert.invoke(null, table, JsonParser.parseString(json).getAsJsonObject(), find.invoke(null, "user", "user_id", "1"));
    }

    static String text(View view) {
        // String.valueOf turns a null text into "null" instead of throwing.
        return String.valueOf(((TextView) view).getText());
    }

    /** Gives a request that must not go out the time to do so, then runs what the main thread has. */
    static void settle() throws InterruptedException {
        // 300 ms lets a request on another thread reach the backend or fail, and idling then runs
        // whatever callbacks it posted to the main thread.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row i as the list shows it. */
    static View row(ListView list, int i) {
        // A null convertView makes the adapter build a new row, whether or not that row is on
        // screen.
        return list.getAdapter().getView(i, null, list);
    }

    /** Scrolls the list to its end and lets it come to rest, as a person's fling does. */
    static void scrollToEnd(ListView list) throws Exception {
        // setSelection jumps to the last row. The list's own scroll listener, read from
        // AbsListView's private field, is then told SCROLL_STATE_IDLE, as it would be when a fling
        // ends.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
        listener.setAccessible(true);
        ((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
