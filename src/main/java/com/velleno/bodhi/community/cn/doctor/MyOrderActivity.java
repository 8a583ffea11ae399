/*
 * Shows one role's orders under a row of status tabs built at runtime. initVar picks the tab
 * labels and the status code each tab sends from the type extra, and initAttr inflates one tab per
 * label and chooses the nurse adapter or the local one. Every request goes through load(page),
 * which checks the stored login, recolours the tabs and calls MyOrderPresenter. The replies feed
 * setRows, which replaces the rows on page 1 and appends them on later pages. Refresh, tab taps
 * and onResume restart at page 1; an idle scroll onto the last row asks for the next page.
 */
package com.velleno.bodhi.community.cn.doctor;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.NurseListAdapter;
import com.velleno.bodhi.community.cn.base.MyAdapter;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.GoodsOrderResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.NurseListResult;
import com.velleno.bodhi.community.cn.entity.RiderOrderResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.impl.MyOrderPresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

import java.util.List;

/**
 * 我的订单 of a role ("type": "0" rider, "2" nurse, "3" shop), one tab per order status, paged by
 * 10. A row opens its details.
 */
public class MyOrderActivity extends ToolsActivity implements MyOrderPresenter.MyOrderView {

    MyOrderPresenter myOrderPresenter;
    String type;
    LinearLayout tabs;
    TextView empty;
    SwipeRefreshLayout srlayout;
    ListView listView;
    MyAdapter adapter;
    /**
     * names and statuses are parallel arrays: names[tab] labels the tab and statuses[tab] is the
     * status code sent to the server.
     */
    String[] names;
    int[] statuses;
    /**
     * Index of the selected tab into names and statuses. It starts at 0, the first tab.
     */
    int tab;
    int pageNum = 1;
    /**
     * isPull stays true while the last page came back full, allowing another page. isLoading
     * blocks a second scroll request while one is pending.
     */
    boolean isPull = true;
    boolean isLoading;

    @Override
    public int setLayout() {
        return R.layout.activity_my_order;
    }

    @Override
    public void initVar() {
        myOrderPresenter = new MyOrderPresenter(this);
        type = getIntent().getStringExtra("type");
        // Any type other than "0" or "2", including a missing extra, gets the shop tabs.
        if ("0".equals(type)) {
            names = new String[]{"配送中", "已完成", "已取消"};
            statuses = new int[]{3, 4, 5};
        } else if ("2".equals(type)) {
            names = new String[]{"陪护中", "待评价", "已完成", "已取消"};
            statuses = new int[]{3, 4, 5, 6};
        } else {
            // 售后 lists the after-sale orders of every status
            names = new String[]{"待发货", "待送达", "待评价", "已完成", "售后"};
            statuses = new int[]{2, 3, 4, 5, 0};
        }
    }

    @Override
    public void initView() {
        tabs = findViewById(R.id.tabs);
        empty = findViewById(R.id.empty);
        srlayout = findViewById(R.id.srlayout);
        listView = findViewById(R.id.listView);
        listView.setEmptyView(empty);
    }

    @Override
    public void initAttr() {
        // Nurse orders use NurseListAdapter. Rider and goods rows share OrderAdapter, which tells
        // them apart by class.
        adapter = "2".equals(type) ? new NurseListAdapter(this) : new OrderAdapter(this);
        listView.setAdapter(adapter);
        for (int i = 0; i < names.length; i++) {
            TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.item_my_order_tab, tabs, false);
            textView.setText(names[i]);
            // A final copy of i, because the anonymous listener can only capture final locals;
            // each tab keeps its own index.
            final int position = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tab = position;
                    // Switching tabs restarts at page 1, so setRows clears the old tab's rows
                    // before adding the new ones.
                    load(1);
                }
            });
            tabs.addView(textView);
        }
    }

    @Override
    public void initAction() {
        srlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load(1);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling stops with the last row visible, no request is pending
                // and the last page was full. For example, with 10 rows getCount is 10, so last
                // visible position 9 triggers page 2.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !isLoading && isPull) {
                    load(pageNum + 1);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Chooses the details screen by the row's class. Goods rows replace the intent, so
                // they carry the whole row and os_id but no type; rider rows send type "0" with
                // or_id; any other row is read as a nurse row with type "1".
                Object row = adapter.list.get(position);
                Intent intent = new Intent(MyOrderActivity.this, NurseOrderDetailsActivty.class);
                if (row instanceof GoodsOrderResult.Data) {
                    intent = new Intent(MyOrderActivity.this, GoodsOrderDetailsActivity.class);
                    // Putting the row in an extra requires GoodsOrderResult.Data to be
                    // Serializable or Parcelable, otherwise no putExtra overload matches.
                    intent.putExtra("data", (GoodsOrderResult.Data) row);
                    intent.putExtra("id", ((GoodsOrderResult.Data) row).os_id);
                } else if (row instanceof RiderOrderResult.Data) {
                    intent.putExtra("type", "0");
                    intent.putExtra("id", ((RiderOrderResult.Data) row).or_id);
                } else {
                    intent.putExtra("type", "1");
                    intent.putExtra("id", ((NurseListResult.Data) row).on_id);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is also the first load, since the init methods never call load. Coming back from a
        // details screen therefore always reloads page 1 of the current tab.
        load(1);
    }

    private void load(int page) {
        // Without a stored login, nothing is requested and LoginActivity opens instead.
        LoginResult user = (LoginResult) SpUtils.getObject(this, "User");
        if (user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // Recolours every tab so only the selected one uses text33 and the rest use text99.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(getResources().getColor(i == tab ? R.color.text33 : R.color.text99));
        }
        // A fresh first page turns paging back on after an earlier short page turned it off.
        if (page == 1) {
            isPull = true;
        }
        // pageNum is set before the reply arrives, so setRows and fail know which page the answer
        // or error belongs to.
        pageNum = page;
        isLoading = true;
        if ("0".equals(type)) {
            myOrderPresenter.getRiderList(statuses[tab], "" + page, user.data.token);
        } else if ("2".equals(type)) {
            myOrderPresenter.getNurseList(statuses[tab], "" + page, user.data.token);
        } else {
            // The first argument is "1" only for the 售后 tab, whose status code is 0; every other
            // tab sends "0" with its own status.
            myOrderPresenter.getGoodsList(statuses[tab] == 0 ? "1" : "0", statuses[tab], "" + page, user.data.token);
        }
    }

    private void setRows(List data) {
        isLoading = false;
        srlayout.setRefreshing(false);
        // Fewer than 10 rows means there is no further page. A page of exactly 10 leaves isPull
        // on, so one more request may come back empty.
        if (data.size() < 10) {
            isPull = false;
        }
        // Page 1 replaces the rows and later pages append, which relies on pageNum still holding
        // the requested page when the reply arrives.
        if (pageNum == 1) {
            adapter.list.clear();
        }
        adapter.addData(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void getGoodsList(GoodsOrderResult goodsOrderResult) {
        setRows(goodsOrderResult.data);
    }

    @Override
    public void getDoctorList(NurseListResult nurseListResult) {
    }

    @Override
    public void getNurseList(NurseListResult nurseListResult) {
        setRows(nurseListResult.data);
    }

    @Override
    public void getRiderList(RiderOrderResult riderOrderResult) {
        setRows(riderOrderResult.data);
    }

    @Override
    public void setGoodsList(CurrencyResult currencyResult) {
        // A goods order change reported by the presenter reloads the current tab from page 1.
        load(1);
    }

    @Override
    public void fail(String msg) {
        // isLoading is still true only while a load request is pending, so the counter steps back
        // only for a failed later page. For example, if page 3 fails, pageNum becomes 2; a failed
        // page 1 keeps pageNum at 1.
        if (isLoading && pageNum > 1) {
            pageNum--; // the next scroll asks for the failed page again
        }
        isLoading = false;
        srlayout.setRefreshing(false);
        ToastUtil.showMessage(msg);
    }

    @Override
    public void reLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * Goods and rider order rows: number, content, price in yuan and time.
     */
    class OrderAdapter extends MyAdapter {
        Context mContext;

        OrderAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // There is no ViewHolder here, so the four children are looked up again on every bind,
            // whether the view is new or reused.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_withdrawal_record, null);
            }
            TextView title = view.findViewById(R.id.title);
            TextView status = view.findViewById(R.id.status);
            TextView price = view.findViewById(R.id.price);
            TextView time = view.findViewById(R.id.time);
            Object row = list.get(position);
            if (row instanceof GoodsOrderResult.Data) {
                GoodsOrderResult.Data data = (GoodsOrderResult.Data) row;
                title.setText("订单号：" + data.order_no);
                // The status label is the current tab's name, since every row on screen came from
                // that tab's query.
                status.setText(names[tab]);
                // getPrice turns cents into yuan, so a real_money of "2500" shows ￥25.
                price.setText("￥" + getPrice(data.real_money));
                // Goods rows put the nickname into the time view.
                time.setText(data.nickname);
            } else {
                RiderOrderResult.Data data = (RiderOrderResult.Data) row;
                title.setText("订单号：" + data.or_id);
                status.setText(names[tab]);
                price.setText("￥" + getPrice(data.money));
                // create_at is in seconds, so appending three zeros gives milliseconds: 12 becomes
                // "12000". A non-numeric value shows "" through stampToDate.
                time.setText(stampToDate(data.create_at + "000", "yyyy/MM/dd HH:mm"));
            }
            return view;
        }
    }
}
