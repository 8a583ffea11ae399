/*
 * Shows the love square as a paged grid of users under an image banner, both fed by
 * SquarePresenter. initView sends requests for page 1 and for the banner data. Pull-to-refresh
 * starts again from page 1, and a touch on the ScrollView at its exact bottom asks for the next
 * page. getSquareList fills or extends loveSquareAdapter with the same 10-item paging rule used
 * elsewhere, and fail undoes a page step that did not load. lunbo sets up the banner, whose clicks
 * are counted with bannerClick and then open a page that depends on the item's type.
 */
package com.velleno.bodhi.community.cn.fragment.love;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.LoveSquareAdapter;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.LoveInfoResult;
import com.velleno.bodhi.community.cn.entity.LunboResult;
import com.velleno.bodhi.community.cn.entity.SquareResult;
import com.velleno.bodhi.community.cn.fragment.BaseFragment;
import com.velleno.bodhi.community.cn.home.WebViewActivity;
import com.velleno.bodhi.community.cn.life.VideoDetailsActivity;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.love.FriendInfoActivity;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.LoveSquareView;
import com.velleno.bodhi.community.cn.presenter.impl.SquarePresenter;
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

public class LoveSquareFragment extends BaseFragment implements OnBannerListener, LoveSquareView {
    LoveSquareAdapter loveSquareAdapter;
    MyGridView gridView;
    SwipeRefreshLayout srlayout;
    Banner banner;
    ScrollView scroll;
    TextView foot_text;

    SquarePresenter squarePresenter;

    /**
     * isLoading, isPull and pageNum follow the same paging rules as the friends list. Here,
     * though, the trigger for the next page is the ScrollView touch listener.
     */
    boolean isLoading;
    boolean isPull = true;
    int pageNum = 1;

    @Override
    protected View initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_love_square, container, false);
    }

    @Override
    public void initView(View v) {
        squarePresenter = new SquarePresenter(this);
        gridView = (MyGridView) v.findViewById(R.id.gridView);
        banner = v.findViewById(R.id.banner);
        scroll = v.findViewById(R.id.scroll);
        srlayout = v.findViewById(R.id.srlayout);
        foot_text = (TextView) v.findViewById(R.id.foot_text);



        loveSquareAdapter = new LoveSquareAdapter(getActivity());
        gridView.setAdapter(loveSquareAdapter);
        LoginResult loginResult = (LoginResult) SpUtils.getObject(getActivity(), "User");
        if (loginResult != null) {
            // This first request does not set isLoading; only the refresh and scroll paths do.
            squarePresenter.getSquareList(pageNum +"", loginResult.data.token);
        } else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }

        // Banner data is requested whether or not a login exists.
        squarePresenter.getLunbo();
    }


    @Override
    public void initListener() {
        srlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isLoading) {
                    LoginResult loginResult = (LoginResult) SpUtils.getObject(getActivity(),
                            "User");
                    // pageNum and isPull are reset before the login check, so even a refresh that
                    // ends up on the login screen starts again from page 1.
                    pageNum = 1;
                    isPull = true;
                    foot_text.setText("加载更多...");
                    if (loginResult != null) {
                        squarePresenter.getSquareList(pageNum +"", loginResult.data.token);
                        isLoading = true;
                    } else {
                        // Without a stored login, the spinner is stopped here because no response
                        // will arrive to stop it.
                        srlayout.setRefreshing(false);
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                }

                // This runs outside the isLoading check, so every pull reloads the banner, even
                // when the page request was skipped.
                squarePresenter.getLunbo();
            }
        });

        scroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This is the bottom test: scroll offset plus viewport height equals content
                // height. For example, with content 2000 px tall, a viewport of 800 px and scrollY
                // 1200, the sum is 2000, so the next page is requested.
                if (scroll.getScrollY() + scroll.getMeasuredHeight() ==
                        scroll.getChildAt(0).getHeight()) {
                    if (isPull) {
                        if (!isLoading) {
                            LoginResult loginResult = (LoginResult) SpUtils.getObject(getActivity(), "User");
                            if (loginResult != null) {
                                // The page step is undone by fail if the request does not succeed.
                                pageNum++;
                                squarePresenter.getSquareList(pageNum +"", loginResult.data.token);
                                isLoading = true;
                            } else {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                }
                // Returning false leaves the touch to the ScrollView, so scrolling still works
                // normally.
                return false;
            }
        });
    }

    /**
     * Adapts the Banner ImageLoader interface to Glide. Each path is cast to String, which holds
     * because lunbo only supplies string URLs.
     */
    private class MyLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load(((String) path)).into(imageView);
        }
    }


    @Override
    public void lunbo(final LunboResult lunboResult) {
        try {
            List<String> images = new ArrayList<String>();
            List<String> titles = new ArrayList<String>();
            // One empty title is added for each image, so the titles list has the same length as
            // the images list.
            for (int i = 0; i < lunboResult.data.size(); i++) {
                titles.add("");
                images.add("https://service.example/uploads/" + lunboResult.data.get(i).pic);
            }
            //设置banner样式
            banner.setBannerStyle(5);
            //设置图片加载器
            banner.setImageLoader(new MyLoader());
            //设置图片集合
            banner.setImages(images);
            //设置banner动画效果
            banner.setBannerAnimation(Transformer.Default);
            //设置标题集合（当banner样式有显示title时）
            banner.setBannerTitles(titles);
            // This second style call comes after the first, so its value is the one set when
            // start() runs.
            banner.setBannerStyle(1);
            //设置轮播时间
            banner.setDelayTime(5000);
            //设置是否开启自动播放
            banner.isAutoPlay(true);
            //设置指示器位置
            banner.setIndicatorGravity(6)
                    .setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            // The click is counted only when a login is stored, but the navigation
                            // below happens either way.
                            LoginResult loginResult = (LoginResult) SpUtils.getObject(getActivity(), "User");
                            if(loginResult != null){
                                bannerClick(loginResult.data.token);
                            }
                            // lunboResult is final, so the listener reads the item at position
                            // from this response. For types 1, 2, 3 and 99, type_id is passed on
                            // to the page it opens; type 99 uses type_id itself as the web URL.
                            // Any other type only records the click.
                            if (lunboResult.data.get(position).type.equals("1")) {
                                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                intent.putExtra("Url", "https://service.example/html/zwm/html/goods/goods_detail.html?sg_id=" + lunboResult.data.get(position).type_id);
                                startActivity(intent);
                            } else if (lunboResult.data.get(position).type.equals("2")) {
                                Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                                intent.putExtra("id", lunboResult.data.get(position).type_id);
                                startActivity(intent);
                            }else if (lunboResult.data.get(position).type.equals("3")) {
                                Intent intent = new Intent(getActivity(), TravelDetailsActivity.class);
                                intent.putExtra("id", lunboResult.data.get(position).type_id);
                                startActivity(intent);
                            }else if (lunboResult.data.get(position).type.equals("99")) {
                                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                intent.putExtra("Url", lunboResult.data.get(position).type_id);
                                startActivity(intent);
                            }
                        }
                    })
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getSquareList(final SquareResult squareResult) {

        try {
            isLoading = false;
            // A page with fewer than 10 items ends paging and switches the footer to the
            // end-of-list text.
            if (squareResult.data.size() < 10) {
                isPull = false;
                foot_text.setText("到底了");
            }

            foot_text.setVisibility(View.VISIBLE);
            // Page 1 clears the old items. If that page is empty, the footer is hidden as well.
            if (pageNum == 1) {
                loveSquareAdapter.list.clear();
                if (squareResult.data.size() == 0) {
                    foot_text.setVisibility(View.GONE);
                } else {
                    foot_text.setVisibility(View.VISIBLE);
                }
            }

            loveSquareAdapter.addData(squareResult.data);
            loveSquareAdapter.notifyDataSetChanged();

            // This listener is installed again on every response, and position indexes
            // loveSquareAdapter.list.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SquareResult.Data data = loveSquareAdapter.list.get(position);
                    Intent intent = new Intent(mContext, FriendInfoActivity.class);
                    intent.putExtra("id", data.user_id);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This call sits outside the try block, so the spinner stops even when handling the
        // response throws.
        srlayout.setRefreshing(false);

    }

    @Override
    public void getInfo(LoveInfoResult loveInfoResult) {

        TextUtils.isEmpty(loveInfoResult.data.name);
    }

    @Override
    public void fail(String msg) {
        // The request failed: the spinner stops, and a page raised for it is asked for again next time.
        if (isLoading && pageNum > 1) pageNum--;
        isLoading = false;
        srlayout.setRefreshing(false);
        ToastUtil.showMessage(msg);
    }

    @Override
    public void reLogin() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    @Override
    public void OnBannerClick(int position) {

    }

    @Override
    public void addFriends(CurrencyResult currencyResult) {

    }

    //统计轮播图点击数量
    public void bannerClick(String token){
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("source", "8");
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://service.example/click", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json="+json);
                    return null;
                }

                @Override
                public void onFailure(String e) {
                    LoggerZL.i("TAG", "返回数据onFailure json="+e);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
