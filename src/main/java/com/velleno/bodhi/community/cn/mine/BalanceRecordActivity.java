/*
 * Shows a paged list of balance records of one type, with ten rows to a full page. The first load,
 * a pull-to-refresh and a scroll to the last row each fetch a page through the presenter with the
 * saved user's token; getDrawList, fail or reLogin end that load. pageNum, isPull and isLoading
 * are shared by the listeners and callbacks: refresh resets to page 1, load-more increments before
 * asking, and failures step back. Without a saved login, each trigger opens the login screen
 * instead.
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
import com.velleno.bodhi.community.cn.adapter.BalanceRecordAdapter;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.BalanceRecordResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.impl.BalanceRecordPresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

public class BalanceRecordActivity extends ToolsActivity implements BalanceRecordPresenter.BalanceRecordView {

	BalanceRecordPresenter balanceRecordPresenter;
	BalanceRecordAdapter balanceRecordAdapter;

	/**
	 * isPull stays true while more pages may exist. isLoading blocks refresh and scroll loads
	 * until getDrawList, fail or reLogin resets it.
	 */
	boolean isPull=true;
	boolean isLoading;
	int pageNum = 1;


	ListView listView;
	SwipeRefreshLayout srlayout;
	LinearLayout empty_ll;
	TextView foot_text;

	String type;

	public void initVar() {
		balanceRecordPresenter = new BalanceRecordPresenter(this);
		// Passed unchanged to every page request, so all pages on one screen share this type.
		type = getIntent().getStringExtra("type");
	}

	public void initView() {
		listView = (ListView)findViewById(R.id.listView);
		srlayout = (SwipeRefreshLayout)findViewById(R.id.srlayout);
		empty_ll = (LinearLayout) findViewById(R.id.empty_ll);
		foot_text = (TextView) findViewById(R.id.foot_text);

		balanceRecordAdapter = new BalanceRecordAdapter(this);

		listView.setAdapter(balanceRecordAdapter);

		// The empty view takes over whenever the adapter holds no rows, for example after a first
		// page with zero records.
		listView.setEmptyView(empty_ll);

	}

	public void initAttr() {
		LoginResult loginResult = (LoginResult) SpUtils.getObject(
				BalanceRecordActivity.this, "User");
		if (loginResult != null) {
			balanceRecordPresenter.getDrawList(type,pageNum + "",loginResult.data.token);
			isLoading = true;
		} else {
			Intent intent = new Intent(BalanceRecordActivity.this,
					LoginActivity.class);
			startActivity(intent);
		}

	}

	public void initAction() {
		srlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (!isLoading){

					pageNum = 1;
					isPull = true;

					// Refresh restores the load-more footer text, because an earlier short page
					// replaced it with the end-of-list text.
					foot_text.setText("加载更多...");

					LoginResult loginResult = (LoginResult) SpUtils.getObject(
							BalanceRecordActivity.this, "User");
					if (loginResult != null) {
						balanceRecordPresenter.getDrawList(type,pageNum + "",loginResult.data.token);
						isLoading = true;
					} else {
						Intent intent = new Intent(BalanceRecordActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}


				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){


					// Load-more fires only when scrolling stops with the last row visible, no
					// request running and more pages possible; on page 2, for example, it asks for
					// page 3.
					if (absListView.getLastVisiblePosition() == (absListView.getCount() - 1) && !isLoading && isPull) {
						//滚动加载事件

							LoginResult loginResult = (LoginResult) SpUtils.getObject(
									BalanceRecordActivity.this, "User");
							if (loginResult != null) {
								pageNum++;
								balanceRecordPresenter.getDrawList(type,pageNum + "",loginResult.data.token);
								isLoading = true;
							} else {
								Intent intent = new Intent(BalanceRecordActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}



					}
					// Pull-to-refresh is enabled only while the first row sits fully at the top,
					// so a pull in mid-list scrolls instead of reloading.
					boolean enable = (listView.getFirstVisiblePosition() == 0) &&
							(listView.getChildAt(0).getTop() >= 0);
					srlayout.setEnabled(enable);
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {


			}
		});
	}

	@Override
	public void getDrawList(BalanceRecordResult balanceRecordResult) {
		try {
			isLoading=false;
			// A page shorter than ten rows is taken as the last one: 7 rows stop further
			// load-more, while exactly 10 keep it on, even if the next page turns out empty.
			if (balanceRecordResult.data.size()<10){
				isPull=false;

				foot_text.setText("到底了");
			}
			foot_text.setVisibility(View.VISIBLE);

			// Page 1 replaces the rows instead of adding to them, so a refresh does not duplicate
			// them; the footer is hidden when that first page is empty.
			if (pageNum == 1) {
				balanceRecordAdapter.list.clear();
				if ( balanceRecordResult.data.size()==0){
					foot_text.setVisibility(View.GONE);
				}else {
					foot_text.setVisibility(View.VISIBLE);
				}

			}

			balanceRecordAdapter.addData(balanceRecordResult.data);

			balanceRecordAdapter.notifyDataSetChanged();

			srlayout.setRefreshing(false);
		}catch (Exception e){
			// An exception while updating the views is printed and otherwise ignored.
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
		startActivity(new Intent(BalanceRecordActivity.this,  LoginActivity.class));
	}

	@Override
	public int setLayout() {
		return R.layout.activity_balance_record;
	}
}
