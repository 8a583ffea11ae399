/*
 * Tests the search screen and its results list against a reset Backend. Searching types words,
 * presses search and returns what next reports for the screen then started, or null when none
 * started. The history row's labels are read back in order to check which searches are kept.
 * Results screens are opened for a type and words, and the tests wait for a row count. Scrolling
 * to the last row and reporting the list at rest is what asks for the next page. The types used
 * here are 0 for tours, 1 for courses and 2 for goods.
 */
package com.velleno.bodhi.community.cn.home;

import static com.velleno.bodhi.community.cn.home.HomeSteps.idle;
import static com.velleno.bodhi.community.cn.home.HomeSteps.next;
import static com.velleno.bodhi.community.cn.home.HomeSteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * Prefix of what next reports for a goods detail page. A test appends the expected sg_id.
     */
    static final String GOODS = "WebViewActivity Url=https://api.example/html/zwm/html/goods/goods_detail.html?sg_id=";

    @Before
    public void startBackend() {
        Backend.start();
        Backend.reset();
    }

    static List<String> history(SearchActivity search) {
        ViewGroup labels = search.findViewById(R.id.labels1);
        List<String> shown = new ArrayList<>();
        // Labels are read in child order, oldest first, so the newest search is the last entry.
        for (int i = 0; i < labels.getChildCount(); i++) shown.add(((TextView) labels.getChildAt(i)).getText().toString());
        return shown;
    }

    static String search(SearchActivity search, String words) {
        ((EditText) search.findViewById(R.id.seach)).setText(words);
        search.findViewById(R.id.search).performClick();
        return next(search);
    }

    @Test
    public void historyKeepsTheTenNewestLastAndIsCleared() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("type", "1")).setup().get();
        // Blank words start nothing, so next gives null, and only a toast that the search is empty
        // follows.
        assertNull(search(search, "  "));
        idle();
        assertEquals("搜索内容为空", ShadowToast.getTextOfLatestToast());
        // Eleven searches, one more than the history keeps.
        for (int i = 1; i <= 11; i++) assertEquals("SearchListActivity Title=词" + i + " Type=1", search(search, "词" + i));
        search(search, "词5");
        ((EditText) search.findViewById(R.id.seach)).setText("词2");
        ((EditText) search.findViewById(R.id.seach)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Trace: after eleven searches the ten newest are 词2 to 词11. Repeating 词5 moves it to the
        // end instead of adding it twice, and the keyboard's search action on 词2 does the same,
        // leaving 词3 first and 词2 last.
        assertEquals(Arrays.asList("词3", "词4", "词6", "词7", "词8", "词9", "词10", "词11", "词5", "词2"), history(search));
        ((ViewGroup) search.findViewById(R.id.labels1)).getChildAt(0).performClick();
        assertEquals("SearchListActivity Title=词3 Type=1", next(search));
        // Tapping the oldest label searches it again and moves it to the last place, index 9.
        assertEquals("词3", history(search).get(9));

        search.findViewById(R.id.deleteRecord).performClick();
        assertEquals(0, history(search).size());
        // A newly built screen also shows no labels, so clearing reaches the stored history, not
        // only the row on screen.
        assertEquals(0, history(Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("type", "1")).setup().get()).size());
    }

    static SearchListActivity results(String type, String words, int rows) throws InterruptedException {
        SearchListActivity list = Robolectric.buildActivity(SearchListActivity.class,
                new Intent().putExtra("Type", type).putExtra("Title", words)).setup().get();
        // Waits for the first page; rows is the count the adapter should then hold.
        Wait.until(() -> ((GridView) list.findViewById(R.id.listView)).getCount() == rows);
        return list;
    }

    /** Scrolls to the last row and lets the list come to rest there. */
    static void scrollToTheEnd(GridView grid) throws Exception {
        // setSelection only jumps to the row. The scroll listener is reached through AbsListView's
        // private field and told directly that the list is idle.
        grid.setSelection(grid.getCount() - 1);
        idle();
        Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
        listener.setAccessible(true);
        ((AbsListView.OnScrollListener) listener.get(grid)).onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void goodsResultsPageToTheEndAndEachRowOpensItsGoods() throws Exception {
        SearchListActivity list = results("2", "老人", 10);
        GridView grid = list.findViewById(R.id.listView);
        TextView footer = list.findViewById(R.id.foot_text);
        scrollToTheEnd(grid);
        // At rest on the last row the screen asks for another page. Ten rows plus the end-of-list
        // footer mean there was none.
        Wait.until(() -> "到底了".equals(footer.getText().toString()));
        assertEquals(10, grid.getCount());
        tapRow(grid, 3);
        // Row index and sg_id differ: row 3 is goods 8.
        assertEquals(GOODS + "8", next(list));

        ((EditText) list.findViewById(R.id.seach)).setText("血压");
        list.findViewById(R.id.search).performClick();
        Wait.until(() -> grid.getCount() == 1);
        tapRow(grid, 0);
        assertEquals(GOODS + "2", next(list));

        ((EditText) list.findViewById(R.id.seach)).setText("没有这个");
        list.findViewById(R.id.search).performClick();
        Wait.until(() -> grid.getCount() == 0);
        // No match leaves zero rows and shows the empty view.
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_ll).getVisibility());
    }

    @Test
    public void toursAndCoursesAreFoundByTypeAndOpenTheirDetails() throws Exception {
        SearchListActivity tours = results("0", "黄山", 1);
        GridView grid = tours.findViewById(R.id.listView);
        // The row view that getView builds carries the click that opens the details.
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals("TravelDetailsActivity id=2", next(tours));
        SearchListActivity courses = results("1", "楷书", 1);
        grid = courses.findViewById(R.id.listView);
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals("VideoDetailsActivity id=2", next(courses));
    }

    @Test
    public void aRefreshOrPageThatFailsOnTheNetworkStopsSpinningAndThePageIsAskedForAgain() throws Exception {
        SearchListActivity list = results("2", "", 10);
        GridView grid = list.findViewById(R.id.listView);
        SwipeRefreshLayout refresh = list.findViewById(R.id.srlayout);
        // The refresh listener is private to SwipeRefreshLayout, so it is read by reflection to
        // run a refresh as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        Wait.offline(() -> {
            refresh.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
            // A refresh that fails must still stop the spinner, or the layout would stay
            // refreshing.
            Wait.until(() -> !refresh.isRefreshing());
            assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            scrollToTheEnd(grid);
            // The request for a page past the first ten rows fails too, and says so.
            Wait.until(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        });
        scrollToTheEnd(grid);
        // Online, the same scroll asks for the lost page again and gets 3 more rows, 13 in all,
        // after which the footer says the list has ended.
        Wait.until(() -> grid.getCount() == 13);
        assertEquals("到底了", ((TextView) list.findViewById(R.id.foot_text)).getText().toString());
    }
}
