/*
 * Runs a keyword search over one of three kinds of list and shows the pages of results in a single
 * GridView. The kind comes from the "Type" extra: "0" is travel notes, "1" is videos and "2" is
 * goods. initVar loads the saved search history and the extras. initView builds the matching
 * adapter and asks SearchListPresenter for page 1. initAction wires pull-to-refresh, scroll-to-end
 * paging and the two search triggers. The presenter answers through the SearchListView callbacks,
 * which replace or append adapter data, and pageNum, isLoading and isPull are the paging state
 * that every request path and callback shares.
 */
package com.velleno.bodhi.community.cn.home;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.HomeListAdapter;
import com.velleno.bodhi.community.cn.adapter.TravelListAdapter;
import com.velleno.bodhi.community.cn.adapter.VideoListAdapter;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.HomeListResult;
import com.velleno.bodhi.community.cn.entity.TravelListResult;
import com.velleno.bodhi.community.cn.entity.TravelRecommendResult;
import com.velleno.bodhi.community.cn.entity.VideoListResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.impl.SearchListPresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchListActivity extends ToolsActivity implements SearchListPresenter.SearchListView {
    SearchListPresenter searchListPresenter;
    String type;
    GridView listView;
    SwipeRefreshLayout srlayout;
    // 是否正在加载数据， 如果正在加载则放弃请求
    boolean isLoading;
    // 是否可以继续加载下一页
    boolean isPull = true;
    // 页数
    int pageNum = 1;
    LinearLayout empty_ll;
    TextView foot_text;
    TextView search;
    TravelListAdapter travelListAdapter;
    VideoListAdapter videoListAdapter;
    HomeListAdapter homeListAdapter;
    String title;
    EditText seach;
    /**
     * Search history stored under "SeachRecord", oldest entry first; after each search it holds
     * the term at the end and at most ten distinct entries.
     */
    List<String> record;

    @Override
    public void initVar() {
        // A null result is replaced by an empty list, so the contains, remove and add calls in the
        // search handlers need no null check.
        record = SpUtils.getList(this, "SeachRecord");
        if (record == null) {
            record = new ArrayList<>();
        }
        // Type must be non-null because equals is called on it in initView and in every listener;
        // a value other than "0", "1" or "2" leaves all three adapters null and sends no request.
        type = getIntent().getStringExtra("Type");
        // Title fills the search box and so becomes the keyword of the first query.
        title = getIntent().getStringExtra("Title");
    }

    @Override
    public void initAttr() {

    }

    @Override
    public void initView() {
        searchListPresenter = new SearchListPresenter(this);
        listView = (GridView) findViewById(R.id.listView);
        srlayout = (SwipeRefreshLayout) findViewById(R.id.srlayout);
        empty_ll = (LinearLayout) findViewById(R.id.empty_ll);
        foot_text = (TextView) findViewById(R.id.foot_text);
        seach = (EditText) findViewById(R.id.seach);
        search = (TextView) findViewById(R.id.search);
        listView.setEmptyView(empty_ll);
        seach.setText(title);
        // Each branch creates only its own adapter and leaves the other two null, so each result
        // callback touches only one adapter; travel and goods use one column, videos use two.
        if (type.equals("0")) {
            travelListAdapter = new TravelListAdapter(this);
            listView.setAdapter(travelListAdapter);
            listView.setNumColumns(1);
            //查询游记列表
            searchListPresenter.getTravelList(seach.getText().toString().trim(), "0", "" + pageNum);
        } else if (type.equals("1")) {
            videoListAdapter = new VideoListAdapter((this));
            listView.setAdapter(videoListAdapter);
            listView.setNumColumns(2);
            //查询视频列表
            searchListPresenter.getVideoList(seach.getText().toString().trim(), "0", "" + pageNum);
        } else if (type.equals("2")) {
            homeListAdapter = new HomeListAdapter(this);
            listView.setAdapter(homeListAdapter);
            listView.setNumColumns(1);
            // The goods query takes its arguments in a different order from the other two: the
            // fixed "1" comes first, then the keyword, then the page.
            searchListPresenter.getGoodList("1", seach.getText().toString().trim(), "" + pageNum);
        }
    }

    @Override
    public void initAction() {
        srlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 如果正在加载，则放弃刷新
                if (isLoading) {
                    // Returning here leaves the refresh spinner showing; the pending request's
                    // callback or fail() turns it off.
                    return;
                }
                if (type.equals("0")) {
                    // A refresh restarts at page 1 and re-enables paging; the callback sees
                    // pageNum == 1 and clears the adapter first, so the list is replaced rather
                    // than appended, and the footer loses any "到底了" text.
                    pageNum = 1;
                    isPull = true;
                    foot_text.setText("加载更多...");
                    //查询游记列表
                    searchListPresenter.getTravelList(seach.getText().toString().trim(), "0", "" + pageNum);
                    // The flag blocks further refreshes and scroll loads until a result callback
                    // or fail() clears it.
                    isLoading = true;
                } else if (type.equals("1")) {
                    pageNum = 1;
                    isPull = true;
                    foot_text.setText("加载更多...");
                    //查询视频列表
                    searchListPresenter.getVideoList(seach.getText().toString().trim(), "0", "" + pageNum);
                    isLoading = true;
                } else if (type.equals("2")) {
                    pageNum = 1;
                    isPull = true;
                    foot_text.setText("加载更多...");
                    searchListPresenter.getGoodList("1", seach.getText().toString().trim(), "" + pageNum);
                    isLoading = true;
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滚动停止时处理
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    //滚到最后一行，且未在加载、还有下一页时加载下一页
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && !isLoading && isPull) {
                        if (type.equals("0")) {
                            // pageNum moves forward before the request is sent, so fail() can roll
                            // it back; for example, with page 2 shown, a scroll asks for page 3
                            // and a failure returns pageNum to 2.
                            pageNum++;
                            //查询游记列表
                            searchListPresenter.getTravelList(seach.getText().toString().trim(), "0", "" + pageNum);
                            isLoading = true;
                        } else if (type.equals("1")) {
                            pageNum++;
                            //查询视频列表
                            searchListPresenter.getVideoList(seach.getText().toString().trim(), "0", "" + pageNum);
                            isLoading = true;
                        } else if (type.equals("2")) {
                            pageNum++;
                            searchListPresenter.getGoodList("1", seach.getText().toString().trim(), "" + pageNum);
                            isLoading = true;
                        }
                    }
                    /** 解决刷新布局与listview的滑动事件冲突**/
                    if (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0) {
                        // Pull-to-refresh is enabled only when the first row sits at the very top;
                        // otherwise a downward swipe scrolls the grid. The check runs only when
                        // scrolling stops.
                        srlayout.setEnabled(true);
                    } else {
                        srlayout.setEnabled(false);
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


        seach.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A blank keyword shows a toast and sends no request.
                    if (TextUtils.isEmpty(seach.getText().toString().trim())) {
                        ToastUtil.showMessage("搜索内容为空");
                        return false;
                    }
                    // A repeated term moves to the end, so [a, b, c] searched for "b" becomes [a,
                    // c, b]; the list is saved after every change.
                    if(record.contains(seach.getText().toString().trim())){
                        record.remove(seach.getText().toString().trim()) ;
                        record.add(seach.getText().toString().trim()) ;
                        SpUtils.putList(SearchListActivity.this, "SeachRecord", record);
                    }else {
                        // A size above nine means ten or more, so Remove trims from the front down
                        // to nine and the add brings it back to ten; for example, ten entries lose
                        // the oldest, then the new term is appended.
                        if(record.size() > 9){
                            record = Remove(record);
                        }
                        record.add(seach.getText().toString().trim());
                        SpUtils.putList(SearchListActivity.this, "SeachRecord", record);
                    }
                    // A new search resets paging as a refresh does, reading the keyword fresh from
                    // the box.
                    if (type.equals("0")) {
                        pageNum = 1;
                        isPull = true;
                        foot_text.setText("加载更多...");
                        //查询游记列表
                        searchListPresenter.getTravelList(seach.getText().toString().trim(), "0", "" + pageNum);
                        isLoading = true;
                    } else if (type.equals("1")) {
                        pageNum = 1;
                        isPull = true;
                        foot_text.setText("加载更多...");
                        //查询视频列表
                        searchListPresenter.getVideoList(seach.getText().toString().trim(), "0", "" + pageNum);
                        isLoading = true;
                    } else if (type.equals("2")) {
                        pageNum = 1;
                        isPull = true;
                        foot_text.setText("加载更多...");
                        searchListPresenter.getGoodList("1", seach.getText().toString().trim(), "" + pageNum);
                        isLoading = true;
                    }
                }
                // False is returned even after handling the search action, so the event is not
                // consumed and the editor's default handling still runs.
                return false;
            }
        });

        // Uses the same blank check, history update and page-1 query as the keyboard search
        // action.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(seach.getText().toString().trim())) {
                    ToastUtil.showMessage("搜索内容为空");
                    return ;
                }
                if(record.contains(seach.getText().toString().trim())){
                    record.remove(seach.getText().toString().trim()) ;
                    record.add(seach.getText().toString().trim()) ;
                    SpUtils.putList(SearchListActivity.this, "SeachRecord", record);
                }else {
                    if(record.size() > 9){
                        record = Remove(record);
                    }
                    record.add(seach.getText().toString().trim());
                    SpUtils.putList(SearchListActivity.this, "SeachRecord", record);
                }
                if (type.equals("0")) {
                    pageNum = 1;
                    isPull = true;
                    foot_text.setText("加载更多...");
                    //查询游记列表
                    searchListPresenter.getTravelList(seach.getText().toString().trim(), "0", "" + pageNum);
                    isLoading = true;
                } else if (type.equals("1")) {
                    pageNum = 1;
                    isPull = true;
                    foot_text.setText("加载更多...");
                    //查询视频列表
                    searchListPresenter.getVideoList(seach.getText().toString().trim(), "0", "" + pageNum);
                    isLoading = true;
                } else if (type.equals("2")) {
                    pageNum = 1;
                    isPull = true;
                    foot_text.setText("加载更多...");
                    searchListPresenter.getGoodList("1", seach.getText().toString().trim(), "" + pageNum);
                    isLoading = true;
                }
            }
        });
    }

    @Override
    public int setLayout() {
        return R.layout.activity_search_list;
    }

    @Override
    public void getGoodList(final HomeListResult homeListResult) {
        try {
            isLoading = false;
            // A page holds ten items, so a shorter page ends paging; for example, if page 3
            // returns 7 items, isPull becomes false and later scrolls load nothing until a refresh
            // or a new search sets it back.
            if (homeListResult.data.size() < 10) {
                isPull = false;
                foot_text.setText("到底了");
            }
            foot_text.setVisibility(View.VISIBLE);
            // The first page replaces the list; an empty first page also hides the footer, so only
            // the empty view shows.
            if (pageNum == 1) {
                homeListAdapter.list.clear();
                if (homeListResult.data.size() == 0) {
                    foot_text.setVisibility(View.GONE);
                } else {
                    foot_text.setVisibility(View.VISIBLE);
                }
            }
            // Later pages are appended to the items already shown.
            homeListAdapter.addData(homeListResult.data);
            homeListAdapter.notifyDataSetChanged();
            srlayout.setRefreshing(false);
            // The listener is set each time results arrive, so goods items have no click handler
            // until the first page returns. The clicked position indexes the adapter list, and
            // that item's sg_id is passed to the detail page opened in WebViewActivity.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(SearchListActivity.this, WebViewActivity.class);
                    intent.putExtra("Url", "https://api.example/html/zwm/html/goods/goods_detail.html?sg_id=" + ((HomeListResult.Data) homeListAdapter.list.get(position)).sg_id);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            // Any exception thrown while updating the view is printed and otherwise ignored.
            e.printStackTrace();
        }
    }

    @Override
    public void getArticleList(TravelRecommendResult result) {

    }

    /**
     * Follows the same paging and footer rules as getGoodList for the travel adapter, without an
     * item click handler.
     */
    @Override
    public void getTravelList(TravelListResult result) {
        try {
            isLoading = false;
            if (result.data.size() < 10) {
                isPull = false;
                foot_text.setText("到底了");
            }
            foot_text.setVisibility(View.VISIBLE);
            if (pageNum == 1) {
                travelListAdapter.list.clear();
                if (result.data.size() == 0) {
                    foot_text.setVisibility(View.GONE);
                } else {
                    foot_text.setVisibility(View.VISIBLE);
                }
            }
            travelListAdapter.addData(result.data);
            travelListAdapter.notifyDataSetChanged();
            srlayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same paging and footer rules as getGoodList for the video adapter.
     */
    @Override
    public void getVideoList(VideoListResult result) {
        try {
            isLoading = false;
            if (result.data.size() < 10) {
                isPull = false;
                foot_text.setText("到底了");
            }
            foot_text.setVisibility(View.VISIBLE);
            if (pageNum == 1) {
                videoListAdapter.list.clear();
                if (result.data.size() == 0) {
                    foot_text.setVisibility(View.GONE);
                } else {
                    foot_text.setVisibility(View.VISIBLE);
                }
            }
            videoListAdapter.addData(result.data);
            videoListAdapter.notifyDataSetChanged();
            srlayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fail(String message) {
        // a next page that did not come is asked for again on the next scroll
        if (isLoading && pageNum > 1) pageNum--;
        // The flag is cleared whether the failed request was a first page, a next page or a
        // refresh, so the next scroll or refresh can retry.
        isLoading = false;
        srlayout.setRefreshing(false);
        ToastUtil.showMessage(message);
    }

    @Override
    public void reLogin() {
        // Opens LoginActivity without finishing this screen, so it stays below in the back stack.
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * Drops the oldest entry from the front, then recurses until at most nine remain, changing and
     * returning the same list; for example, twelve entries lose three. The list must not be empty,
     * which the callers ensure by calling only when the size is above nine.
     */
    public List<String> Remove(List<String> list){
        list.remove(0);
        if(list.size() > 9){
            Remove(list);
        }
        return list;
    }
}
