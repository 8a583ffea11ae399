/*
 * Shows a paged list of withdrawal records for the account type passed in the starting intent. It
 * loads page 1 on start and again on pull-to-refresh, and loads the next page when the list is
 * scrolled to its last row. Requests go through WithdrawalRecordPresenter, which answers on this
 * view through getDrawList, fail or reLogin. The listeners and these callbacks share the
 * isLoading, isPull and pageNum fields: a load is issued only while isLoading is clear, and each
 * callback clears it again. Each request reads the stored "User" object for its token and opens
 * LoginActivity instead when none is stored.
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
import com.velleno.bodhi.community.cn.adapter.WithdrawalRecordAdapter;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.WithdrawalRecordResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.impl.WithdrawalRecordPresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

public class WithdrawalRecordActivity extends ToolsActivity implements WithdrawalRecordPresenter.WithdrawalRecordView {


    ListView listView;
    SwipeRefreshLayout srlayout;
    LinearLayout empty_ll;
    TextView foot_text;
    WithdrawalRecordAdapter withdrawalRecordAdapter;
    WithdrawalRecordPresenter withdrawalRecordPresenter;
    String account_type;
    /**
     * True from the moment a request is issued until a page, a failure or a reLogin arrives. Refresh
     * and scroll loads are ignored while it is set, so requests never overlap.
     */
    boolean isLoading;
    /**
     * Whether another page may exist. It is cleared when a page returns fewer than 10 rows, and
     * only a refresh sets it again.
     */
    boolean isPull = true;
    /**
     * One-based page of the latest request, sent to the presenter as a string. Load-more raises it
     * before asking, and fail or reLogin lower it again when it is above 1.
     */
    int pageNum = 1;


    @Override
    public void initVar() {
        withdrawalRecordPresenter = new WithdrawalRecordPresenter(this);
        // Passed unchanged as the first argument of every getDrawList request.
        account_type = getIntent().getStringExtra("type");

    }

    @Override
    public void initView() {
        listView = findViewById(R.id.listView);
        srlayout = findViewById(R.id.srlayout);
        empty_ll = findViewById(R.id.empty_ll);
        foot_text = findViewById(R.id.foot_text);
        withdrawalRecordAdapter = new WithdrawalRecordAdapter(this);
        listView.setAdapter(withdrawalRecordAdapter);
        // The empty view shows whenever the adapter holds no rows, for example after an empty
        // first page.
        listView.setEmptyView(empty_ll);
    }

    @Override
    public void initAttr() {
        LoginResult user = (LoginResult) SpUtils.getObject(this, "User");
        if (user != null) {
            withdrawalRecordPresenter.getDrawList(account_type, "" + pageNum, user.data.token);
            // Set once the request is issued, so scroll and refresh events that come before the
            // reply do nothing.
            isLoading = true;
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }


    @Override
    public void initAction() {
        srlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (!isLoading) {
                    // A refresh always restarts at page 1 and re-enables load-more, because the
                    // previous reply may have marked the end of the list.
                    pageNum = 1;
                    isPull = true;
                    foot_text.setText("加载更多...");

                    LoginResult user = (LoginResult) SpUtils.getObject(WithdrawalRecordActivity.this, "User");
                    if (user != null) {
                        withdrawalRecordPresenter.getDrawList(account_type, "" + pageNum, user.data.token);
                        isLoading = true;
                    } else {
                        Intent intent = new Intent(WithdrawalRecordActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }


            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (scrollState == SCROLL_STATE_IDLE) {
                    // True when the final row is on screen, e.g. with 25 rows the last visible
                    // position is 24.
                    if (view.getLastVisiblePosition() == view
                            .getCount() - 1) {

                        // No load-more after the last page or while another request is
                        // outstanding.
                        if (!isLoading && isPull) {
                            LoginResult user = (LoginResult) SpUtils.getObject(WithdrawalRecordActivity.this, "User");
                            if (user != null) {
                                // Raised before the request so the reply is handled as that page;
                                // fail and reLogin step it back.
                                pageNum++;
                                withdrawalRecordPresenter.getDrawList(account_type, "" + pageNum, user.data.token);
                                isLoading = true;
                            } else {
                                Intent intent = new Intent(WithdrawalRecordActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                        }

                    }
                    // Pull-to-refresh is enabled only while the list rests at its very top, so
                    // dragging down in a scrolled list scrolls it instead of refreshing.
                    if (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0) {
                        srlayout.setEnabled(true);
                    } else {
                        srlayout.setEnabled(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

    }

    @Override
    public void getDrawList(WithdrawalRecordResult withdrawalRecordResult) {
        try {

            isLoading = false;
            // A page shorter than 10 rows is taken as the end. For example, page 3 with 4 rows
            // sets isPull false, and later bottom scrolls do nothing until a refresh.
            if (withdrawalRecordResult.data.size() < 10) {
                isPull = false;
                foot_text.setText("到底了");
            }
            foot_text.setVisibility(View.VISIBLE);
            if (pageNum == 1) {
                // Page 1 replaces the rows instead of appending, so a refresh doesn't show them
                // twice.
                withdrawalRecordAdapter.list.clear();
                if (withdrawalRecordResult.data.size() == 0) {
                    // With no rows at all the footer is hidden, leaving only the empty view.
                    foot_text.setVisibility(View.GONE);
                } else {
                    foot_text.setVisibility(View.VISIBLE);
                }
            }
            withdrawalRecordAdapter.addData(withdrawalRecordResult.data);
            withdrawalRecordAdapter.notifyDataSetChanged();
            // Stops the refresh spinner after both refresh and load-more replies.
            srlayout.setRefreshing(false);

        } catch (Exception e) {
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
        // Clearing the flag lets the user retry by pulling or scrolling again.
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
        // Opened after the state is reset, so on return no request is marked outstanding.
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    public int setLayout() {
        return R.layout.activity_withdrawal_record;
    }
}
