/*
 * Builds a recommendations screen: an image banner above a paged grid of travel items inside a
 * ScrollView, wrapped in a pull-to-refresh layout. TravelListPresenter loads the banner and the
 * grid and calls back lunbo, getTravelList, fail or reLogin. pageNum, isPull and isLoading control
 * paging as the user scrolls to the bottom. Banner clicks report the click with the stored token
 * and open a screen chosen by the item's type. initListener relies on the views found in initView.
 */
package com.velleno.bodhi.community.cn.fragment.travel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.PeopleTravelListAdapter;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.LunboResult;
import com.velleno.bodhi.community.cn.entity.TravelRecommendResult;
import com.velleno.bodhi.community.cn.fragment.BaseFragment;
import com.velleno.bodhi.community.cn.home.SearchActivity;
import com.velleno.bodhi.community.cn.home.WebViewActivity;
import com.velleno.bodhi.community.cn.life.VideoDetailsActivity;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.TravelListView;
import com.velleno.bodhi.community.cn.presenter.impl.TravelListPresenter;
import com.velleno.bodhi.community.cn.travel.TravelDetailsActivity;
import com.velleno.bodhi.community.cn.ui.MyGridView;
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

public class TravelRecommendFragment extends BaseFragment implements TravelListView, OnBannerListener {
    MyGridView gridView;
    SwipeRefreshLayout srlayout;
    ScrollView scroll;
    TravelListPresenter travelListPresenter;
    PeopleTravelListAdapter peopleTravelListAdapter;
    Banner banner;
    TextView search;
    TextView foot_text;

    /**
     * Next grid page to request; it becomes 1 on a refresh and is raised by one when the scroll
     * view reaches its bottom.
     */
    int pageNum=1;
    /**
     * Turns false once a response holds fewer than 10 items, which stops load-more until a refresh
     * sets it back.
     */
    boolean isPull=true;
    /**
     * Set while a grid request is outstanding; the bottom check and the refresh handler below send
     * nothing while it is set.
     */
    boolean isLoading;
    View footView;
    @Override
    protected View initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_travel_recommemd,container,false);

    }

    @Override
    public void initView(View view) {
        travelListPresenter=new TravelListPresenter(this);
        gridView=view.findViewById(R.id.gridView);
        srlayout=view.findViewById(R.id.srlayout);
        scroll=view.findViewById(R.id.scroll);
        foot_text=view.findViewById(R.id.foot_text);
        banner=view.findViewById(R.id.banner);
        search=view.findViewById(R.id.search);

        peopleTravelListAdapter=new PeopleTravelListAdapter(getActivity());
        gridView.setAdapter(peopleTravelListAdapter);


        // The banner and the first grid page are requested together, and neither request needs a
        // login token.
        travelListPresenter.getLunbo();
        travelListPresenter.getTravelList(""+pageNum);
    }

    @Override
    public void initListener() {
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("type","2");
                startActivity(intent);
            }
        });
        srlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                travelListPresenter.getTravelList(""+pageNum);
            }
        });
        scroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pull-to-refresh is allowed only at the very top of the scroll view, so pulling
                // down mid-content scrolls instead.
                if(scroll.getScrollY()==0){
                    srlayout.setEnabled(true);
                }else{
                    srlayout.setEnabled(false);
                }
                // The bottom is reached when the scroll offset plus the visible height equals the
                // content height, for example 400 + 800 = 1200; only exact equality counts.
                if (scroll.getScrollY() + scroll.getMeasuredHeight() ==
                        scroll.getChildAt(0).getHeight()) {
                    if(isPull){
                        if(!isLoading){
                            pageNum++;
                            travelListPresenter.getTravelList(""+pageNum);
                            isLoading=true;
                        }
                    }else{
                        srlayout.setRefreshing(false);
                    }
                }
                // Returning false lets the ScrollView handle the touch as well, so scrolling still
                // works.
                return false;
            }
        });
        srlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh during a running request is ignored, and that request's callback stops
                // the spinner.
                if(!isLoading){
                    pageNum=1;
                    isPull=true;
                    foot_text.setText("加载更多...");
                    travelListPresenter.getTravelList(""+pageNum);
                    isLoading=true;
                }
            }
        });
    }

    @Override
    public void lunbo(LunboResult lunboResult) {
        try {
            List<String> imageList=new ArrayList<>();
            List<String> titleList=new ArrayList<>();
            // Each image gets an empty title so the title and image lists keep the same count and
            // order; the image address is built from the item's pic.
            for(int i=0;i<lunboResult.data.size();i++){
                titleList.add("");
                imageList.add("https://backend.example/uploads/"+ lunboResult.data.get(i).pic);
            }

            banner.setBannerStyle(5);
            banner.setImageLoader(new MyLoader());
            banner.setImages(imageList);
            banner.setBannerAnimation(Transformer.Default);
            banner.setBannerTitles(titleList);
            banner.setBannerStyle(1);
            banner.setDelayTime(5000);
            banner.isAutoPlay(true);
            banner.setIndicatorGravity(6).setOnBannerListener(new OnBannerListener() {

                @Override
                public void OnBannerClick(int position) {
                    // The click is reported only when a login is stored, but the target screen
                    // opens either way.
                    LoginResult loginResult=((LoginResult) SpUtils.getObject(getActivity(),"User"));
                    if(loginResult!=null){
                        bannerClick(loginResult.data.token);
                    }
                    // The item's type picks the target: "1" a web page for type_id, "2" the video
                    // screen, "3" the travel detail screen, and "99" a web page whose address is
                    // type_id itself; any other type opens nothing.
                    if(lunboResult.data.get(position).type.equals("1")){//1商品
                        Intent intent=new Intent(getActivity(),  WebViewActivity.class);
                        intent.putExtra("Url","https://backend.example/html/zwm/html/goods/goods_detail.html?sg_id="+lunboResult.data.get(position).type_id);
                        startActivity(intent);
                    }else if(lunboResult.data.get(position).type.equals("2")){//2短视频
                        Intent intent=new Intent(getActivity(), VideoDetailsActivity.class);
                        intent.putExtra("id",lunboResult.data.get(position).type_id);
                        startActivity(intent);
                    }else if(lunboResult.data.get(position).type.equals("3")){//3旅行
                        Intent intent=new Intent(getActivity(), TravelDetailsActivity.class);
                        intent.putExtra("id",lunboResult.data.get(position).type_id);
                        startActivity(intent);
                    }else if(lunboResult.data.get(position).type.equals("99")){
                        Intent intent=new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("Url",lunboResult.data.get(position).type_id);
                        startActivity(intent);
                    }

                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void getTravelList(TravelRecommendResult result) {
        try {
            isLoading=false;
            // A page of fewer than 10 items ends paging: 4 items on page 2 shows the end text and
            // sets isPull false, while 10 items keeps it on.
            if(result.data.size()<10){
                isPull=false;
                foot_text.setText("到底了");
            }
            foot_text.setVisibility(View.VISIBLE);
            // Page 1 replaces the grid's contents, and the footer is hidden when page 1 is empty
            // so an empty grid shows no end text.
            if(pageNum==1){
                peopleTravelListAdapter.list.clear();
               if(result.data.size()==0){
                   foot_text.setVisibility(View.GONE);
               }else{
                   foot_text.setVisibility(View.VISIBLE);
               }
            }
            peopleTravelListAdapter.addData(result.data);
            peopleTravelListAdapter.notifyDataSetChanged();
            srlayout.setRefreshing(false);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void fail(String message) {
        // The request failed: the spinner stops, and a page raised for it is asked for again next time.
        if (isLoading && pageNum > 1) pageNum--;
        // Clearing isLoading lets the next bottom reach or refresh retry.
        isLoading=false;
        srlayout.setRefreshing(false);
        ToastUtil.showMessage(message);
    }

    @Override
    public void reLogin() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    /**
     * Hands the banner's image loading to Glide; each path is a full image address built in lunbo.
     */
    private class MyLoader extends ImageLoader{
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            //Glide 加载图片简单用法
            Glide.with(context).load((String) path).into(imageView);
        }
    }

    @Override
    public void OnBannerClick(int position) {

    }

    /**
     * 点击轮播
     */
    public void bannerClick(String token){
        // Posts a JSON body with source "8" and the token; the reply is only logged, and neither
        // success nor failure changes the screen.
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("source", "8");
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://backend.example/click", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    return null;
                }

                @Override
                public void onFailure(String e) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + e);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
