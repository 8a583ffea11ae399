/*
 * Shows travel orders in four swipeable pages, one for each order state named by the labels dzf,
 * dsy, ywc and yqx, under a header of four tappable labels. Tapping a label moves the ViewPager to
 * the matching index. The page-change listener then calls setlabel, so the header follows both
 * taps and swipes. All pages share one SwipeRefreshLayout, which each page's ListView enables or
 * disables from its own scroll position.
 */
package com.velleno.bodhi.community.cn.travel;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.PageAdapter;
import com.velleno.bodhi.community.cn.base.ToolsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:旅游订单
 */
public class TravelOrderActivity extends ToolsActivity implements View.OnClickListener {
    ViewPager viewPager;
    PageAdapter pageAdapter;
    SwipeRefreshLayout srlayout;
    /**
     * 待支付-dzf
     * 待使用-dsy
     * 已完成-ywc
     * 已取消-yqx
     */
    LinearLayout dzf, dsy, ywc, yqx;
    /**
     * The *_tv views are the label texts and the *_l views the markers under them; setlabel shows
     * one marker at a time.
     */
    TextView dzf_tv, dsy_tv, ywc_tv, yqx_tv, dzf_l, dsy_l, ywc_l, yqx_l;
    int pageNumber = 0;

    @Override
    public void initVar() {

    }

    @Override
    public void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        srlayout = (SwipeRefreshLayout) findViewById(R.id.srlayout);
        dzf = (LinearLayout) findViewById(R.id.dzf);
        dsy = (LinearLayout) findViewById(R.id.dsy);
        ywc = (LinearLayout) findViewById(R.id.ywc);
        yqx = (LinearLayout) findViewById(R.id.yqx);
        dzf_tv = findViewById(R.id.dzf_tv);
        dsy_tv = findViewById(R.id.dsy_tv);
        ywc_tv = findViewById(R.id.ywc_tv);
        yqx_tv = findViewById(R.id.yqx_tv);
        dzf_l = findViewById(R.id.dzf_l);
        dsy_l = findViewById(R.id.dsy_l);
        ywc_l = findViewById(R.id.ywc_l);
        yqx_l = findViewById(R.id.yqx_l);

    }

    @Override
    public void initAttr() {
        // Four pages, one per label; indexes 0 to 3 match the order used by onClick and setlabel.
        setViewPage(4);
        dzf.setOnClickListener(this);
        dsy.setOnClickListener(this);
        ywc.setOnClickListener(this);
        yqx.setOnClickListener(this);
    }

    @Override
    public void initAction() {
        srlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }
        });
    }

    @Override
    public int setLayout() {
        return R.layout.activity_travel_order;
    }

    @Override
    public void onClick(View v) {
        // Only changes the page; the label styling follows because onPageSelected calls setlabel.
        switch (v.getId()) {
            case R.id.dzf:
                viewPager.setCurrentItem(0);
                break;
            case R.id.dsy:
                viewPager.setCurrentItem(1);
                break;
            case R.id.ywc:
                viewPager.setCurrentItem(2);
                break;
            case R.id.yqx:
                viewPager.setCurrentItem(3);
                break;
        }
    }

    private void setViewPage(int count) {
        List<View> views_pager = new ArrayList();
        List<Object> orderBean = new ArrayList();
        for (int i = 0; i < 5; i++) {
            orderBean.add(new Object());
        }
        for (int i = 0; i < count; i++) {
            // Each page is a separately inflated copy of the same layout, inflated with no parent;
            // views_pager keeps the pages in creation order for PageAdapter.
            View view = LayoutInflater.from(TravelOrderActivity.this).inflate(R.layout.view_travel_pageview, null);
            ListView listView = (ListView) view.findViewById(R.id.listView);
            // A tap on any row of any page opens TravelOrderDetailsActivity without passing the
            // row or the page.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(TravelOrderActivity.this, TravelOrderDetailsActivity.class);
                    startActivity(intent);
                }
            });
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Checked only when scrolling stops, so the shared refresh layout follows the
                    // page the user scrolled last.
                    if (scrollState == SCROLL_STATE_IDLE) {
                        //判断是否到底
                        if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
                            // Reaching the last row stops any running refresh spinner.
                            srlayout.setRefreshing(false);
                        }
                        // ListView滑动及滑动至顶部
                        if (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0) {
                            // Swipe refresh is enabled only while row 0 is visible and its top is
                            // not above the list's top edge; row 0 at top -40, for example,
                            // disables it.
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
            views_pager.add(view);//往集合里面加pageview
        }
        pageAdapter = new PageAdapter(views_pager);
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                System.out.println("position1:" + position);
                // Keeps the header in step with swipes as well as label taps.
                setlabel(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Resets all four labels to text66 with their markers hidden, then gives the label at position
     * the text33 color and shows its marker; a position outside 0 to 3 leaves all four plain.
     */
    public void setlabel(int position) {
        dzf_tv.setTextColor(getResources().getColor(R.color.text66));
        dsy_tv.setTextColor(getResources().getColor(R.color.text66));
        ywc_tv.setTextColor(getResources().getColor(R.color.text66));
        yqx_tv.setTextColor(getResources().getColor(R.color.text66));
        dzf_l.setVisibility(View.GONE);
        dsy_l.setVisibility(View.GONE);
        ywc_l.setVisibility(View.GONE);
        yqx_l.setVisibility(View.GONE);
        if (position == 0) {
            dzf_l.setVisibility(View.VISIBLE);
            dzf_tv.setTextColor(getResources().getColor(R.color.text33));
        } else if (position == 1) {
            dsy_l.setVisibility(View.VISIBLE);
            dsy_tv.setTextColor(getResources().getColor(R.color.text33));
        } else if (position == 2) {
            ywc_l.setVisibility(View.VISIBLE);
            ywc_tv.setTextColor(getResources().getColor(R.color.text33));
        } else if (position == 3) {
            yqx_l.setVisibility(View.VISIBLE);
            yqx_tv.setTextColor(getResources().getColor(R.color.text33));
        }
    }
}
