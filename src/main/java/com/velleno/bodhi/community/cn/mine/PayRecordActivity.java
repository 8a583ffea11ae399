/*
 * Shows the user's payment records as a paged list with pull-to-refresh and load-more at the
 * bottom, filtered by the "type" extra of the launching Intent. Each request reads the stored
 * login under "User" and calls PayRecordPresenter.getPayList with that type and the token. Results
 * come back in getPayList, errors in fail and expired logins in reLogin. pageNum, isPull and
 * isLoading are shared by these callbacks: page 1 replaces the list, later pages append, and a
 * page of fewer than ten rows ends loading until the next refresh.
 */
package com.velleno.bodhi.community.cn.mine;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.PayRecordAdapter;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.PayRecordResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.impl.PayRecordPresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

public class PayRecordActivity extends ToolsActivity implements PayRecordPresenter.PayRecordView {

    ListView listView;
    PayRecordPresenter payRecordPresenter;
    /**
     * Set false by a page shorter than ten rows; only a refresh sets it back to true.
     */
    boolean isPull = true;
    int pageNum = 1;
    /**
     * True while a page request is pending; refresh and load-more both do nothing while it is set.
     */
    boolean isLoading;
    PayRecordAdapter payRecordAdapter;
    SwipeRefreshLayout srlayout;
    LinearLayout empty_ll;
    TextView foot_text;
    /**
     * Read once from the launching Intent and sent unchanged with every page request;
     * getStringExtra gives null if the extra is missing.
     */
    String type;

    @Override
    public void initVar() {
        payRecordPresenter = new PayRecordPresenter(this);
        type = getIntent().getStringExtra("type");
    }

    @Override
    public void initView() {
        listView  = findViewById(R.id.listView);
        srlayout = findViewById(R.id.srlayout);
        empty_ll = findViewById(R.id.empty_ll);
        foot_text = findViewById(R.id.foot_text);
        // The adapter is attached here because getPayList writes into payRecordAdapter.list, so it
        // must exist before any result arrives.
        payRecordAdapter = new PayRecordAdapter(this);
        listView.setAdapter(payRecordAdapter);
        listView.setEmptyView(empty_ll);
    }

    @Override
    public void initAttr() {
        // Loads the first page once at creation. isLoading stays set until getPayList, fail or
        // reLogin runs, so refresh and scroll cannot request in the meantime.
        LoginResult loginResult = (LoginResult) SpUtils.getObject(PayRecordActivity.this, "User");
        if (loginResult != null) {
            payRecordPresenter.getPayList("",type,"0",pageNum+"",loginResult.data.token);
            isLoading = true;
        }else {
            Intent intent = new Intent(PayRecordActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void initAction() {
        srlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh is ignored while a page is pending, so it never overlaps a load-more;
                // going back to page 1 with isPull true lets paging restart after the end was
                // reached.
                if (!isLoading) {
                    pageNum = 1;
                    isPull = true;
                    foot_text.setText("加载更多...");
                    LoginResult loginResult = (LoginResult) SpUtils.getObject(PayRecordActivity.this, "User");
                    if (loginResult != null) {
                        payRecordPresenter.getPayList("",type,"0",pageNum+"",loginResult.data.token);
                        isLoading = true;
                    } else {
                        Intent intent = new Intent(PayRecordActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Fires only when scrolling stops with the final row visible; pageNum grows
                    // before the call, for example from 2 to 3, and the request sends "3".
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (!isLoading && isPull) {
                            LoginResult loginResult = (LoginResult) SpUtils.getObject(PayRecordActivity.this, "User");
                            if (loginResult != null) {
                                pageNum++;
                                payRecordPresenter.getPayList("",type,"0",pageNum+"",loginResult.data.token);
                                isLoading = true;
                            } else {
                                Intent intent = new Intent(PayRecordActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                    // The refresh gesture is allowed only while the first row is fully at the top;
                    // elsewhere an upward drag scrolls the list.
                    if (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0) {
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
    }

    @Override
    public int setLayout() {
        return R.layout.activity_pay_record;
    }

    @Override
    public void getPayList(PayRecordResult payRecordResult) {
        try {
            // Cleared first so that an exception later in the try block does not leave paging
            // blocked.
            isLoading = false;
            // Fewer than ten rows means there are no more pages: 4 rows stops load-more and shows
            // the end label, while 10 rows allows another page.
            if (payRecordResult.data.size() <10){
                isPull = false;
                foot_text.setText("到底了");
            }
            foot_text.setVisibility(View.VISIBLE);
            // Page 1 clears the old rows before adding, and with zero rows hides the footer so
            // only empty_ll is seen.
            if (pageNum == 1) {
                payRecordAdapter.list.clear();
                if (payRecordResult.data.size() == 0) {
                    foot_text.setVisibility(View.GONE);
                } else {
                    foot_text.setVisibility(View.VISIBLE);
                }
            }
            // Pages after the first are appended in the order they were requested.
            payRecordAdapter.addData(payRecordResult.data);
            payRecordAdapter.notifyDataSetChanged();
            srlayout.setRefreshing(false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void fail(String msg) {
        ToastUtil.showMessage(msg);
        // A page that failed is asked again by the next load-more.
        if (pageNum > 1) {
            pageNum--;
        }
        isLoading = false;
        srlayout.setRefreshing(false);
    }

    @Override
    public void reLogin() {
        // The list is freed, so a pull after the login asks again.
        if (pageNum > 1) {
            pageNum--;
        }
        isLoading = false;
        srlayout.setRefreshing(false);
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }
}
