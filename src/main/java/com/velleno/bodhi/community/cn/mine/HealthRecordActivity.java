/*
 * Shows a user's health records as a paged, pull-to-refresh list and a second panel of reports,
 * switched by two tab views. Each request reads the stored login under "User" and passes its token
 * to HealthRecordPresenter, which answers through the view callbacks getHealthList, getReport,
 * delete, fail and reLogin. pageNum, isPull and isLoading are shared by onResume, refresh,
 * load-more and delete. Page 1 replaces the record rows, later pages append, and a page shorter
 * than ten rows stops further loading. Deletion goes through setDelete, and the delete callback
 * reloads page 1.
 */
package com.velleno.bodhi.community.cn.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.HealthRecordAdapter;
import com.velleno.bodhi.community.cn.adapter.TijianAdapter;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.HealthRecordResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.ReportResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.impl.HealthRecordPresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

public class HealthRecordActivity extends ToolsActivity implements HealthRecordPresenter.HealthRecordView {

    private LinearLayout linear_add;
    private ListView listView;
    private HealthRecordPresenter healthRecordPresenter;
    private SwipeRefreshLayout srlayout;
    private TextView foot_text;
    private LinearLayout empty_ll,empty_ll2;

    /**
     * Stays true while more pages may exist; getHealthList sets it false when a page has fewer
     * than ten rows, and onResume, refresh and delete set it back to true.
     */
    boolean isPull = true;
    /**
     * Number of the page most recently requested, starting at 1; load-more increments it before
     * asking, so after pages 1 and 2 a scroll to the end requests "3".
     */
    int pageNum = 1;
    /**
     * True from the moment a record page is requested until getHealthList or fail handles the
     * result. Refresh and load-more both check it, so two page requests are never issued at once
     * from those paths.
     */
    boolean isLoading;
    HealthRecordAdapter healthRecordAdapter;
    TijianAdapter tijianAdapter;

    /**
     * binli_ll and tijian_ll are the two tab views; tijian_ll1 is the report panel that holds
     * lijianList.
     */
    private LinearLayout tijian_ll,binli_ll,tijian_ll1;

    private TextView binli,tijian;

    private ListView lijianList;

    /**
     * Container of the record list panel, hidden while the report tab is shown.
     */
    private LinearLayout list;
    @Override
    public void initVar() {
        // The presenter is given this activity as its HealthRecordView, so its results come back
        // through the overridden callbacks below.
        healthRecordPresenter = new HealthRecordPresenter(this);
    }

    @Override
    public void initView() {
        linear_add = findViewById(R.id.linear_add);
        listView  = findViewById(R.id.listView);
        srlayout = findViewById(R.id.srlayout);
        foot_text = findViewById(R.id.foot_text);
        empty_ll = findViewById(R.id.empty_ll);
        empty_ll2 = findViewById(R.id.empty_ll2);
        binli_ll = findViewById(R.id.binli_ll);
        tijian_ll = findViewById(R.id.tijian_ll);
        tijian_ll1 = findViewById(R.id.tijian_ll1);
        lijianList = findViewById(R.id.lijianList);
        binli = findViewById(R.id.binli);
        tijian = findViewById(R.id.tijian);
        list = findViewById(R.id.list);
        // Each list shows its own empty layout whenever its adapter has no rows, so the empty
        // state needs no extra code.
        listView.setEmptyView(empty_ll);
        lijianList.setEmptyView(empty_ll2);
        // The record panel is shown first; the report panel stays hidden until tijian_ll is
        // tapped.
        tijian_ll1.setVisibility(View.GONE);
    }

    @Override
    public void initAttr() {
        // Needs listView and lijianList to have been set by initView already, since setAdapter is
        // called on both here.
        healthRecordAdapter = new HealthRecordAdapter(this);
        listView.setAdapter(healthRecordAdapter);
        tijianAdapter = new TijianAdapter(this);
        lijianList.setAdapter(tijianAdapter);
    }

    @Override
    public void initAction() {
        linear_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HealthRecordActivity.this,AddHealthActivity.class);
                startActivity(intent);
            }
        });
        srlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignored while a page is pending, so a refresh never overlaps a load-more; the
                // spinner then stops when the pending page or its failure arrives.
                if (!isLoading){
                    // Going back to page 1 with isPull true lets load-more work again after the
                    // end was reached, and the footer gets its load-more label back.
                    pageNum = 1;
                    isPull = true;
                    foot_text.setText("加载更多...");
                    LoginResult loginResult = (LoginResult) SpUtils.getObject(HealthRecordActivity.this,"User");
                    if (loginResult != null) {
                        healthRecordPresenter.getHealthList(pageNum+"",loginResult.data.token);
                        // The report list is reloaded together with page 1; its result goes to
                        // getReport, which does not touch pageNum or isLoading.
                        healthRecordPresenter.getReport(loginResult.data.token);
                        isLoading = true;
                    }else {
                        Intent intent = new Intent(HealthRecordActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checks only when scrolling stops, so one fling to the end asks for at most one
                // page.
                if (scrollState == SCROLL_STATE_IDLE){
                    if (view.getLastVisiblePosition() == view.getCount() -1){
                        // isPull false means the last page was already short, so nothing more is
                        // fetched; isLoading blocks a second request while one is pending.
                        if (!isLoading  && isPull){
                            LoginResult loginResult = (LoginResult) SpUtils.getObject(HealthRecordActivity.this, "User");
                            if (loginResult != null) {
                                // Incremented before the call, so the request carries the new page
                                // number.
                                pageNum++;
                                healthRecordPresenter.getHealthList(pageNum+"",loginResult.data.token);
                                isLoading = true;
                            }else {
                                Intent intent = new Intent(HealthRecordActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                    // Pull-to-refresh is enabled only when the first row sits fully at the top;
                    // anywhere else it is disabled so an upward scroll moves the list instead of
                    // starting a refresh.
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

        // The two tab handlers set the same four views in opposite ways, so after either tap one
        // panel and one indicator are visible and the other pair is gone.
        binli_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binli.setVisibility(View.VISIBLE);
                tijian.setVisibility(View.GONE);
                tijian_ll1.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
            }
        });
        tijian_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binli.setVisibility(View.GONE);
                tijian.setVisibility(View.VISIBLE);
                tijian_ll1.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public int setLayout() {
        return R.layout.activity_health_record;
    }

    @Override
    public void getHealthList(HealthRecordResult healthRecordResult) {
        try {
          // Cleared first so that an exception later in the try block still leaves paging
          // unblocked.
          isLoading = false;
          // A page with fewer than ten rows is taken as the last: 7 rows sets isPull false and
          // shows the end label, while exactly 10 rows leaves another load-more possible.
          if (healthRecordResult.data.size() <10){
              isPull = false;
              foot_text.setText("到底了");
          }
          foot_text.setVisibility(View.VISIBLE);
          // Page 1 replaces the old rows instead of appending, and with zero rows the footer is
          // hidden so only empty_ll shows.
          if (pageNum == 1) {
              healthRecordAdapter.list.clear();
              if (healthRecordResult.data.size() == 0){
                  foot_text.setVisibility(View.GONE);
              }else {
                  foot_text.setVisibility(View.VISIBLE);
              }
          }
            // Pages after the first are appended after the rows already held.
            healthRecordAdapter.addData(healthRecordResult.data);
            healthRecordAdapter.notifyDataSetChanged();
            srlayout.setRefreshing(false);
      }catch (Exception e){
            e.printStackTrace();
      }
    }

    /**
     * Replaces the report rows as a whole; reports are not paged.
     */
    @Override
    public void getReport(ReportResult reportResult) {
        tijianAdapter.setData(reportResult.data);
        tijianAdapter.notifyDataSetChanged();
    }

    @Override
    public void delete(CurrencyResult delete) {
        // After a delete the record list is rebuilt from page 1, so the removed row disappears and
        // paging starts over.
        pageNum = 1;
        isPull = true;
        foot_text.setText("加载更多...");
        LoginResult loginResult = (LoginResult) SpUtils.getObject(HealthRecordActivity.this,"User");
        if (loginResult != null) {
            healthRecordPresenter.getHealthList(pageNum+"",loginResult.data.token);
            isLoading = true;
        }else {
            Intent intent = new Intent(HealthRecordActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void fail(String msg) {
        ToastUtil.showMessage(msg);
        // A page that failed is asked again by the next load-more.
        if (isLoading && pageNum > 1) {
            pageNum--;
        }
        isLoading = false;
        srlayout.setRefreshing(false);
    }

    @Override
    public void reLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, for example after AddHealthActivity closes, so a
        // newly added record shows; with no stored login it simply loads nothing.
        LoginResult loginResult = (LoginResult) SpUtils.getObject(HealthRecordActivity.this,"User");
        if (loginResult != null) {
            pageNum = 1;
            isPull = true;
            healthRecordPresenter.getHealthList(pageNum+"",loginResult.data.token);
            healthRecordPresenter.getReport(loginResult.data.token);
            isLoading = true;
        }
    }

    /**
     * Asks for confirmation before deleting the record with this id; only the positive button
     * calls the presenter, passing the id and the token read here.
     */
    public void setDelete(String id){
        LoginResult loginResult = (LoginResult) SpUtils.getObject(HealthRecordActivity.this,"User");
        if (loginResult !=null){
            AlertDialog.Builder builder = new AlertDialog.Builder(HealthRecordActivity.this);
            builder.setTitle("提示");
            builder.setMessage("确定删除该记录");
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The token was read when the dialog was built and is captured by this
                    // listener.
                    healthRecordPresenter.delete(id,loginResult.data.token);
                }
            });
            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }else {
            Intent intent = new Intent(HealthRecordActivity.this, LoginActivity.class);
            startActivity(intent);
        }

    }
}
