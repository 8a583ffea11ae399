/*
 * Builds a video curriculum screen with a banner carousel, a row of category tabs, a horizontal
 * strip of featured videos and a two-column paged grid. When the views are bound, the presenter is
 * asked for banners and categories. The category answer selects the first tab and requests both
 * lists. Each list comes back through getVideoList, with type "1" for the strip and "2" for the
 * grid. The fields cc_id, pageNum, title, isLoading and isPull hold the current category and
 * paging state, which the scroll listener, refresh listener and tab clicks all read and change.
 */
package com.velleno.bodhi.community.cn.fragment.curriculum;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.LifeClassAdapter;
import com.velleno.bodhi.community.cn.adapter.MyRecyclerAdapter;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.LunboResult;
import com.velleno.bodhi.community.cn.entity.VideoClassificationResult;
import com.velleno.bodhi.community.cn.entity.VideoListResult;
import com.velleno.bodhi.community.cn.fragment.BaseFragment;
import com.velleno.bodhi.community.cn.home.SearchActivity;
import com.velleno.bodhi.community.cn.home.WebViewActivity;
import com.velleno.bodhi.community.cn.life.VideoDetailsActivity;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.VideoView;
import com.velleno.bodhi.community.cn.presenter.impl.VideoPresenter;
import com.velleno.bodhi.community.cn.travel.TravelDetailsActivity;
import com.velleno.bodhi.community.cn.ui.MDGridRvDividerDecoration;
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

public class VideoFragment extends BaseFragment implements VideoView, OnBannerListener {

    /**
     * Holds the horizontal featured strip, which is filled by type "1" answers.
     */
    RecyclerView recyclerView;
    SwipeRefreshLayout srlayout;
    ScrollView scroll;
    /**
     * Holds the two-column grid, which is filled page by page by type "2" answers.
     */
    RecyclerView rcView;
    /**
     * Container that gets one inflated tab view per category.
     */
    LinearLayout rg;
    TextView et_search;
    Banner banner;
    /**
     * Footer under the grid that shows either the load-more text or the end text.
     */
    TextView foot_text;
    private LinearLayoutManager mLinearLayoutManager;
    private MyRecyclerAdapter mAdapter1;
    private LifeClassAdapter mAdapter2;
    /**
     * Accumulates grid items across every page loaded so far; a page-1 answer clears it first.
     */
    private List<VideoListResult.Data> mList = new ArrayList<>();
    VideoPresenter videoPresenter;
    private GridLayoutManager gridLayoutManager;

    @Override
    protected View initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_life_class, container, false);
    }

    @Override
    public void initView(View view) {
        // The presenter must exist before the requests below, because its answers are delivered
        // back to this fragment through the VideoView methods.
        videoPresenter = new VideoPresenter(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        srlayout = (SwipeRefreshLayout) view.findViewById(R.id.srlayout);
        scroll = (ScrollView) view.findViewById(R.id.scroll);
        rcView = (RecyclerView) view.findViewById(R.id.rcView);
        rg = (LinearLayout) view.findViewById(R.id.rg);
        et_search = (TextView) view.findViewById(R.id.et_search);
        banner = (Banner) view.findViewById(R.id.banner);
        foot_text = (TextView) view.findViewById(R.id.foot_text);
        // The classification answer sets cc_id and starts the first video list requests, so no
        // list is loaded until categories arrive.
        videoPresenter.getLunbo();
        videoPresenter.getClassification();
    }

    /**
     * Page of the grid last requested. It starts at 1, is raised by reaching the bottom, reset by
     * a refresh or tab click, and lowered again by fail.
     */
    int pageNum = 1;

    @Override
    public void initListener() {
        mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        DividerItemDecoration mDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL);
        mDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.recycler_divider));
        recyclerView.addItemDecoration(mDecoration);
        recyclerView.setLayoutManager(mLinearLayoutManager);

        // Two columns, scrolling vertically.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        rcView.addItemDecoration(new MDGridRvDividerDecoration(getActivity()));
        rcView.setLayoutManager(gridLayoutManager);

        scroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (scroll.getScrollY() == 0) {
                    //设置刷新是否可用，要在列表滚动到顶部是才可以使用下啦刷新
                    srlayout.setEnabled(true);
                } else {
                    //设置刷新禁用
                    srlayout.setEnabled(false);
                }
                // Bottom test: with a child 2400px tall in an 800px viewport, this is true only
                // when scrollY is exactly 1600.
                if (scroll.getScrollY() + scroll.getMeasuredHeight() == scroll.getChildAt(0).getHeight()) {
                    //已经滑到ScrollView的底部了
                    if (isPull) {
                        // Touch events keep firing while the user sits at the bottom, so isLoading
                        // makes sure only one next-page request is made until getVideoList or fail
                        // clears it.
                        if (!isLoading) {
                            pageNum++;
                            // The page size "10" matches the fewer-than-10 end check in
                            // getVideoList.
                            videoPresenter.getVideoList("2", cc_id, "0", "1", title, pageNum, "10");
                            isLoading = true;
                        }
                    } else {
                        // No more pages exist, so only the spinner is stopped.
                        srlayout.setRefreshing(false);
                    }
                }
                // Returning false lets the ScrollView still handle the touch and scroll normally.
                return false;
            }
        });

        srlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging is only reset when no grid page is in flight, so a pending answer cannot
                // be mixed with the reset list.
                if (!isLoading) {
                    pageNum = 1;
                    isPull = true;
                    title = "";
                    foot_text.setText("加载更多...");
                    videoPresenter.getVideoList("2", cc_id, "0", "1", title, pageNum, "10");
                    isLoading = true;
                }
                // Banners and categories are reloaded too. The classification answer rebuilds the
                // tabs and selects the first category again.
                videoPresenter.getLunbo();
                videoPresenter.getClassification();
                videoPresenter.getVideoList("1", cc_id, "1", "0", "", 1, "100");
            }
        });

        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                // Type "1" is passed to the search screen.
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });
    }

    @Override
    public void lunbo(final LunboResult lunboResult) {
        // Any exception while building the banner, such as a null data list, is caught and
        // printed, and the banner stays as it was.
        try {
            List images = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            // One image address is built per entry from its pic field, with an empty title added
            // alongside so the titles and images lists keep the same length.
            for (int i = 0; i < lunboResult.data.size(); i++) {
                titles.add("");
                String url = "https://server.example/uploads/" + lunboResult.data.get(i).pic;
                images.add(url);
            }
            banner.setBannerStyle(5);
            banner.setImageLoader(new MyLoader());
            banner.setImages(images);
            banner.setBannerAnimation(Transformer.Default);
            banner.setBannerTitles(titles);
            banner.setBannerStyle(1);
            // Slides change every 5000 ms.
            banner.setDelayTime(5000);
            banner.isAutoPlay(true);
            banner.setIndicatorGravity(6)
                    .setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(final int position) {
                            // The click is reported to the server only when a saved user object
                            // exists, using its token. Navigation below happens either way.
                            LoginResult result = (LoginResult) SpUtils.getObject(getActivity(), "User");
                            if (result != null) {
                                bannerClick(result.data.token);
                            }
                            // The entry's type chooses the target: "1" opens a goods web page with
                            // type_id as sg_id, "2" opens video details, "3" opens travel details,
                            // and "99" uses type_id as the whole web address. Any other type does
                            // nothing.
                            if (lunboResult.data.get(position).type.equals("1")) {
                                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                intent.putExtra("Url", "https://server.example/html/zwm/html/goods/goods_detail.html?sg_id=" + lunboResult.data.get(position).type_id);
                                startActivity(intent);
                            } else if (lunboResult.data.get(position).type.equals("2")) {
                                Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                                intent.putExtra("id", lunboResult.data.get(position).type_id);
                                startActivity(intent);
                            } else if (lunboResult.data.get(position).type.equals("3")) {
                                Intent intent = new Intent(getActivity(), TravelDetailsActivity.class);
                                intent.putExtra("id", lunboResult.data.get(position).type_id);
                                startActivity(intent);
                            } else if (lunboResult.data.get(position).type.equals("99")) {
                                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                intent.putExtra("Url", lunboResult.data.get(position).type_id);
                                startActivity(intent);
                            }
                        }
                    }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tab TextViews are kept in category order, so index i matches data index i; setClassButton
     * and the click tags rely on this.
     */
    List<TextView> mRadioList = new ArrayList<>();

    @Override
    public void getClassification(final VideoClassificationResult videoClassificationResult) {
        // Both the list and the layout are cleared so that a repeated answer, as after a refresh,
        // does not stack duplicate tabs.
        mRadioList.clear();
        rg.removeAllViews();
        for (int i = 0; i < videoClassificationResult.data.size(); i++) {
            View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.radiobutton, null);
            TextView textView = (TextView) inflate.findViewById(R.id.class1);
            // The first category is selected by default. It gets 19dip dark text with a slider
            // drawable underneath, becomes cc_id, and triggers the strip request (page 1, 100
            // items) and the grid request for pageNum.
            if (i == 0) {
                textView.setText(videoClassificationResult.data.get(i).name);
                cc_id = videoClassificationResult.data.get(i).cc_id;
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.icon_slider);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size here; without this the indicator would have empty bounds.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
                textView.setTextColor(getActivity().getResources().getColor(R.color.text00));
                textView.setCompoundDrawables(null, null, null, drawable);
                videoPresenter.getVideoList("1", videoClassificationResult.data.get(i).cc_id, "1", "0", "", 1, "100");
                videoPresenter.getVideoList("2", videoClassificationResult.data.get(i).cc_id, "0", "1", title, pageNum, "10");
            } else {
                textView.setText(videoClassificationResult.data.get(i).name);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                textView.setTextColor(getActivity().getResources().getColor(R.color.text66));
                textView.setCompoundDrawables(null, null, null, null);
            }
            mRadioList.add(textView);
            // The index is stored as the tag so the shared click handler can find this tab's
            // category.
            textView.setTag(i);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int key = (int) v.getTag();
                    // Every tab is reset to the unselected look first, then only the clicked one
                    // is highlighted.
                    setClassButton(videoClassificationResult);
                    Drawable drawable = mContext.getResources().getDrawable(R.mipmap.icon_slider);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    TextView textView = (TextView) v;
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
                    textView.setTextColor(getActivity().getResources().getColor(R.color.text00));
                    textView.setCompoundDrawables(null, null, null, drawable);
                    cc_id = videoClassificationResult.data.get(key).cc_id;
                    // Switching category starts the grid again from page 1, with more pages
                    // assumed, an empty title and the load-more footer.
                    pageNum = 1;
                    isPull = true;
                    title = "";
                    foot_text.setText("加载更多...");
                    videoPresenter.getVideoList("1", videoClassificationResult.data.get(key).cc_id, "1", "0", "", 1, "100");
                    videoPresenter.getVideoList("2", videoClassificationResult.data.get(key).cc_id, "0", "1", title, pageNum, "10");
                }
            });
            // A width of 0 with a weight of 1 makes all tabs share the row width equally.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            inflate.setLayoutParams(params);
            rg.addView(inflate);
        }
    }

    /**
     * Current category id. It is null until the first classification answer arrives.
     */
    String cc_id;
    /**
     * True while a grid page request is in flight.
     */
    boolean isLoading;
    /**
     * True while more grid pages may exist. It turns false once a page returns fewer than 10
     * items.
     */
    boolean isPull = true;

    @Override
    public void getVideoList(String type, VideoListResult videoListResult) {
        if (type.equals("1")) {
            // A strip answer replaces the strip entirely with a new adapter, with no paging.
            mAdapter1 = new MyRecyclerAdapter(getActivity(), videoListResult.data);
            recyclerView.setAdapter(mAdapter1);
            mAdapter1.setOnItemClickListener(new MyRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                    // The adapter's own list is read here, so the position matches the items
                    // shown.
                    intent.putExtra("id", mAdapter1.mList.get(position).c_id);
                    startActivity(intent);
                }
            });
        } else {
            // Grid answer: the in-flight flag is cleared first so the next bottom scroll can
            // request again.
            isLoading = false;
            foot_text.setVisibility(View.VISIBLE);
            // Page 1 replaces the list. If page 1 is empty, the footer is hidden.
            if (pageNum == 1) {
                mList.clear();
                if (videoListResult.data.size() == 0) {
                    foot_text.setVisibility(View.GONE);
                }
            }
            // A short page means the end. For example, 7 items set the end text and stop further
            // requests. A final page of exactly 10 keeps isPull true, so one more request returns
            // 0 items and ends paging then.
            if (videoListResult.data.size() < 10) {
                foot_text.setText("到底了");
                isPull = false;
            }
            mList.addAll(videoListResult.data);
            // The new adapter is built on the shared mList, so click positions index into all the
            // pages loaded so far.
            mAdapter2 = new LifeClassAdapter(getActivity(), mList);
            rcView.setAdapter(mAdapter2);
            // Nested scrolling is turned off so the grid scrolls with the outer ScrollView, whose
            // bottom test drives paging.
            rcView.setNestedScrollingEnabled(false);
            srlayout.setRefreshing(false);
            mAdapter2.setOnItemClickListener(new LifeClassAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                    intent.putExtra("id", mList.get(position).c_id);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Title filter sent with grid requests; the shown code only ever sets it to empty.
     */
    String title = "";

    @Override
    public void fail(String string) {
        // The request failed: the spinner stops, and a page raised for it is asked for again next time.
        if (isLoading && pageNum > 1) pageNum--;
        isLoading = false;
        srlayout.setRefreshing(false);
        // The failure text from the presenter is shown to the user.
        ToastUtil.showMessage(string);
    }

    @Override
    public void reLogin() {
        // Opens the login screen on top of this one; the fragment itself is left in place.
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Restores every tab to the unselected look: 15dip grey text with no drawable. It needs data
     * to have at least as many entries as mRadioList, which holds when the same result built the
     * tabs.
     */
    public void setClassButton(VideoClassificationResult videoClassificationResult) {
        for (int i = 0; i < mRadioList.size(); i++) {
            mRadioList.get(i).setText(videoClassificationResult.data.get(i).name);
            mRadioList.get(i).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            mRadioList.get(i).setTextColor(getActivity().getResources().getColor(R.color.text66));
            mRadioList.get(i).setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public void OnBannerClick(int position) {
    }

    /**
     * The banner calls displayImage for each entry of the images list; each entry is an address
     * string built in lunbo and loaded with Glide.
     */
    private class MyLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load((String) path).into(imageView);
        }
    }

    /**
     * Posts a click record with source "8" and the user's token. The reply and any failure are
     * only logged, exceptions are printed, and nothing on screen changes.
     */
    public void bannerClick(String token) {
        try {
            Map maps = new HashMap();
            maps.put("source", "8");
            String json = NetworkManager.getinstance().mapToJson(maps);
            NetworkManager.getinstance().postDataFromServe("https://server.example/click", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    return null;
                }

                @Override
                public void onFailure(String failure_msg) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + failure_msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
