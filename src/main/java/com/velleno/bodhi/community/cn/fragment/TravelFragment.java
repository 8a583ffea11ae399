/*
 * Shows a travel feed: a paged list inside a ScrollView, with pull-to-refresh and an image banner
 * above it. initView creates the TravelPresenter and asks for page 1 and the banner data. The
 * presenter answers through the TravelView callbacks getTravelList, lunbo, fail and reLogin. The
 * touch and refresh listeners share pageNum, isPull, isLoading and title to decide which page to
 * request next. The trip, journey and search views open other screens, and a banner tap can also
 * send a click report with the stored user's token.
 */
package com.velleno.bodhi.community.cn.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.TravelListAdapter;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.LunboResult;
import com.velleno.bodhi.community.cn.entity.TravelListResult;
import com.velleno.bodhi.community.cn.home.SearchActivity;
import com.velleno.bodhi.community.cn.home.WebViewActivity;
import com.velleno.bodhi.community.cn.life.VideoDetailsActivity;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.TravelView;
import com.velleno.bodhi.community.cn.presenter.impl.TravelPresenter;
import com.velleno.bodhi.community.cn.travel.TravelDetailsActivity;
import com.velleno.bodhi.community.cn.travel.TravelDynamicActivity;
import com.velleno.bodhi.community.cn.travel.TravelListActivity;
import com.velleno.bodhi.community.cn.ui.MyListView;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 二级页面---旅游
 */
public class TravelFragment extends BaseFragment implements TravelView , OnBannerListener {
    MyListView travelList;
    TravelListAdapter travelListAdapter;
    /**
     * One-based page number sent to the presenter as a string. The scroll listener raises it,
     * refresh resets it to 1, and fail lowers it again.
     */
    int pageNum = 1;
    ScrollView scroll;
    /**
     * Whether more pages may exist. It is cleared when a page returns fewer than 10 items and set
     * again only by refresh.
     */
    boolean isPull = true;
    SwipeRefreshLayout srlayout;
    TextView foot_text;
    /**
     * Set when a list request goes out and cleared by getTravelList or fail, so that repeated
     * touch events at the bottom send only one request.
     */
    boolean isLoading;
    TravelPresenter travelPresenter;
    View footView;
    LinearLayout journey,trip;
    Banner banner;
    TextView et_search;
    /**
     * Search text passed with every list request. In this class it is only ever assigned the empty
     * string.
     */
    String title = "";

    @Override
    protected View initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_travel, container, false);
    }

    @Override
    public void initView(View v) {
        // The presenter must exist before the requests below. The adapter is attached first so the
        // first page has a list to fill.
        travelPresenter = new TravelPresenter(this);
        travelList = v.findViewById(R.id.listView);
        scroll = v.findViewById(R.id.scroll);
        srlayout = v.findViewById(R.id.srlayout);
        foot_text = v.findViewById(R.id.foot_text);
        journey = v.findViewById(R.id.journey);
        trip = v.findViewById(R.id.trip);
        banner = v.findViewById(R.id.banner);
        et_search = v.findViewById(R.id.search);
        travelListAdapter = new TravelListAdapter(getActivity());
        travelList.setAdapter(travelListAdapter);
        travelPresenter.getTravelList(title,pageNum + "");
        travelPresenter.getLunbo();
    }

    @Override
    public void initListener() {
        scroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pull-to-refresh is enabled only while the ScrollView is at its top. A downward
                // drag further down then scrolls the content instead of starting a refresh.
                if (scroll.getScrollY() == 0){
                    srlayout.setEnabled(true);
                }else {
                    srlayout.setEnabled(false);
                }
                // Bottom test: viewport top plus viewport height equals content height. For
                // example, content 2000 px tall, viewport 800 px, scrollY 1200. This is an exact
                // equality, so it only matches when the view is fully scrolled down at the moment
                // of a touch.
                if (scroll.getScrollY()+ scroll.getMeasuredHeight() == scroll.getChildAt(0).getHeight()){
                    if (isPull){
                        if (!isLoading){
                            pageNum++;
                            travelPresenter.getTravelList(title,pageNum+"");
                            isLoading = true;
                        }
                    }else {
                        // No more pages exist, so a touch at the bottom only stops any refresh
                        // spinner.
                        srlayout.setRefreshing(false);
                    }
                }
                // Returning false leaves the touch unconsumed, so the ScrollView still scrolls
                // normally.
                return false;
            }
        });
        srlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If a load is already running, the list is not reset. The banner is still
                // requested below either way.
                if (!isLoading) {
                    pageNum = 1;
                    isPull = true;
                    title = "";
                    // Restores the footer text that getTravelList replaces with "到底了" once the end
                    // is reached.
                    foot_text.setText("加载更多...");
                    travelPresenter.getTravelList(title,pageNum + "");
                    isLoading = true;
                }
                travelPresenter.getLunbo();
            }
        });
        trip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A saved "User" object counts as logged in. Without it the user is sent to the
                // login screen instead of the list.
                LoginResult loginBean = (LoginResult) SpUtils.getObject(getActivity(), "User");
                if (loginBean != null) {
                    Intent intent = new Intent(getActivity(), TravelListActivity.class);
                    intent.putExtra("Title","3");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        journey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TravelDynamicActivity.class);
                startActivity(intent);
            }
        });
        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(getActivity(), SearchActivity.class);
                // Extra "type" is read by SearchActivity, and this screen always sends "0".
                intent.putExtra("type","0");
                startActivity(intent);
            }
        });
    }

    @Override
    public void lunbo(LunboResult result) {
        try {
            List<String> listUrl = new ArrayList<String>();
            List<String> listTitle = new ArrayList<String>();
            // One empty title is added per image so the title list stays the same length as the
            // image list. Each image URL is the fixed upload path followed by the item's pic
            // value.
            for (int i = 0; i < result.data.size(); i++) {
                listTitle.add("");
                listUrl.add("https://app.example/uploads/"+result.data.get(i).pic);
            }
            banner.setBannerStyle(5);
            //设置图片加载器
            banner.setImageLoader(new MyLoader());
            //设置图片集合
            banner.setImages(listUrl);
            //设置banner动画效果
            banner.setBannerAnimation(Transformer.Default);
            //设置标题集合（当banner样式有显示title时）
            banner.setBannerTitles(listTitle);
            // This chain sets style 1 after the earlier setBannerStyle(5), so the later value is
            // the one in place when start() runs.
            banner.setBannerStyle(1)
                    .setDelayTime(5000) //设置轮播时间
                    .isAutoPlay(true) //设置自动轮播
                    .setIndicatorGravity(6)
                    .setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            // The click is reported only for a logged-in user. Navigation below
                            // happens whether or not that report is sent.
                            LoginResult loginBean = (LoginResult) SpUtils.getObject(getActivity(), "User");
                            if (loginBean != null) {
                                bannerClick(loginBean.data.token);
                            }
                            // type picks the target. "1" opens a web page whose URL is built from
                            // type_id, "2" opens video details, and "3" opens travel details. "99"
                            // passes type_id itself as the URL. Any other value does nothing.
                            if (result.data.get(position).type.equals("1")){
                                Intent intent1 = new Intent(getActivity(), WebViewActivity.class);
                                intent1.putExtra("Url", "https://app.example/html/zwm/html/goods/goods_detail.html?sg_id=" + result.data.get(position).type_id);
                                startActivity(intent1);
                            }else if (result.data.get(position).type.equals("2")){
                                Intent intent1 = new Intent(getActivity(), VideoDetailsActivity.class);
                                intent1.putExtra("id", result.data.get(position).type_id);
                                startActivity(intent1);
                            }else if (result.data.get(position).type.equals("3")){
                                Intent intent1 = new Intent(getActivity(), TravelDetailsActivity.class);
                                intent1.putExtra("id", result.data.get(position).type_id);
                                startActivity(intent1);
                            }else if (result.data.get(position).type.equals("99")){
                                Intent intent1 = new Intent(getActivity(), WebViewActivity.class);
                                intent1.putExtra("Url", result.data.get(position).type_id);
                                startActivity(intent1);
                            }
                        }
                    })
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Glide-backed loader for the banner. path is cast to String because lunbo only ever hands the
     * banner String URLs.
     */
    private class MyLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            //Glide 加载图片简单用法
            Glide.with(context).load((String) path).into(imageView);
        }
    }
    @Override
    public void OnBannerClick(int i) {}

    @Override
    public void getTravelList(TravelListResult travelListResult) {
        try {
            // Cleared first so the next bottom touch can request another page, even if this
            // response turns out to be short.
            isLoading = false;
            // A short page marks the end. For example, page 3 returning 4 items sets isPull false,
            // and later bottom touches only stop the spinner.
            if (travelListResult.data.size()<10){
                isPull = false;
                foot_text.setText("到底了");
            }
            foot_text.setVisibility(View.VISIBLE);
            // The first page replaces the old rows instead of appending to them. If it is empty,
            // the footer is hidden, even though the check above has just set its text.
            if (pageNum == 1){
                travelListAdapter.list.clear();
                if (travelListResult.data.size() == 0){
                    foot_text.setVisibility(View.GONE);
                }else {
                    foot_text.setVisibility(View.VISIBLE);
                }
            }
            travelListAdapter.addData(travelListResult.data);
            travelListAdapter.notifyDataSetChanged();
            // Stops the spinner started by a pull-to-refresh, which the list request is answering.
            srlayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        travelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    public void fail(String s) {
        // The request failed: the spinner stops, and a page raised for it is asked for again next time.
        if (isLoading && pageNum > 1) pageNum--;
        isLoading = false;
        srlayout.setRefreshing(false);
        ToastUtil.showMessage(s);
    }

    @Override
    public void reLogin() {
        // Called by the presenter when the server asks for a new login.
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }
    /**
     * Sends a click report with body {"source":"8"} and the user's token. The result is only
     * logged and never changes the UI or blocks the navigation that follows a banner tap.
     */
    public void bannerClick(String token){
        try {
            Map<String,String> map = new HashMap<>();
            map.put("source","8");
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://app.example/click", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG","返回数据 json="+json);
                    return null;
                }
                @Override
                public void onFailure(String error) {
                    LoggerZL.i("TAG","返回数据onFailure json="+error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
