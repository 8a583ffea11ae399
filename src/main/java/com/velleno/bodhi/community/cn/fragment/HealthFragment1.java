/*
 * Shows a carousel banner, a list of shops and a paged list of goods, with shortcut buttons that
 * open other screens and login-gated pages. initView creates the presenter and adapters and asks
 * for a config value; initListener sends the first banner, shop and page-1 goods requests and
 * wires every listener. The presenter answers through the HealthView callbacks further down.
 * Paging state is shared by the scroll listener, the pull-to-refresh listener, getGoodsList and
 * fail: pageNum is the page last requested, isLoading blocks overlapping requests, and isPull
 * stays true until a short page arrives.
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velleno.bodhi.community.cn.MainActivity;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.HomeListAdapter;
import com.velleno.bodhi.community.cn.adapter.ShopListAdapter;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.HomeListResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.LunboResult;
import com.velleno.bodhi.community.cn.entity.ShopListResult;
import com.velleno.bodhi.community.cn.home.HealthConsultationActivity;
import com.velleno.bodhi.community.cn.home.SearchActivity;
import com.velleno.bodhi.community.cn.home.WebViewActivity;
import com.velleno.bodhi.community.cn.life.VideoDetailsActivity;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.mine.AppointmentActivity;
import com.velleno.bodhi.community.cn.presenter.impl.HealthPresenter;
import com.velleno.bodhi.community.cn.travel.TravelDetailsActivity;
import com.velleno.bodhi.community.cn.ui.MyListView;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HealthFragment1 extends BaseFragment implements HealthPresenter.HealthView, OnBannerListener {
    private TextView search;
    private RelativeLayout dianpu;
    private TextView name;
    private ImageView img;
    private TextView address;
    private TextView consulting;
    private TextView nurse;
    private TextView appointment;
    private TextView shopping;
    private TextView examination;
    private Banner banner;
    private ScrollView scroll;
    TextView foot_text;
    HomeListAdapter homeListAdapter;
    ShopListAdapter shopListAdapter;
    private MyListView listView;
    private MyListView listView1;

    /**
     * True while more goods pages may exist. getGoodsList clears it when a page has fewer than 10
     * items, and only pull-to-refresh sets it back.
     */
    boolean isPull = true;
    HealthPresenter healthPresenter;
    private SwipeRefreshLayout srlayout;
    /**
     * One-based number of the goods page last requested, sent as a string after the fixed first
     * argument "1".
     */
    int pageNum = 1;
    /**
     * Set when the scroll or refresh listener sends a goods request, and cleared by getGoodsList
     * or fail, so only one such request is out at a time.
     */
    boolean isLoading;

    @Override
    protected View initContentView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_health1, viewGroup, false);
    }

    @Override
    public void initView(View view) {
        // The presenter gets this fragment as its view, so every result comes back through the
        // callbacks below. It must exist before initListener runs, because the listeners call it.
        healthPresenter = new HealthPresenter(this);
        srlayout = (SwipeRefreshLayout) view.findViewById(R.id.srlayout);
        consulting = (TextView) view.findViewById(R.id.consulting);
        nurse = (TextView) view.findViewById(R.id.nurse);
        appointment = (TextView) view.findViewById(R.id.appointment);
        shopping = (TextView) view.findViewById(R.id.shopping);
        examination = (TextView) view.findViewById(R.id.examination);
        listView = (MyListView) view.findViewById(R.id.listView);
        listView1 = (MyListView) view.findViewById(R.id.listView1);
        foot_text = view.findViewById(R.id.foot_text);
        scroll = view.findViewById(R.id.scroll);
        banner = view.findViewById(R.id.banner);
        search = view.findViewById(R.id.search);
        dianpu = view.findViewById(R.id.dianpu);
        img = view.findViewById(R.id.img);
        name = view.findViewById(R.id.name);
        address = view.findViewById(R.id.address);
        // The callbacks clear and refill the list field of each adapter, so the adapters are
        // attached to their list views once, here.
        homeListAdapter = new HomeListAdapter(getActivity());
        shopListAdapter = new ShopListAdapter(getActivity());
        listView.setAdapter(homeListAdapter);
        listView1.setAdapter(shopListAdapter);
        // Consulting starts hidden. conf shows it only for a server value of "0", so it stays
        // hidden if that request fails.
        healthPresenter.conf();
        consulting.setVisibility(View.GONE);

    }

    @Override
    public void initListener() {
        // These three requests are not ordered, and each result lands in its own callback.
        healthPresenter.getLunbo();
        healthPresenter.getShopList();
        healthPresenter.getGoodsList("1", "" + pageNum);
        scroll.setOnTouchListener(new View.OnTouchListener() {       //触屏监听
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Bottom test: scroll offset plus visible height equals the full content height.
                // For example, content of 2400 px in a 1600 px viewport reaches the bottom at
                // scrollY 800.
                if (scroll.getScrollY() + scroll.getMeasuredHeight() == scroll.getChildAt(0).getHeight()) {
                    //当滚动的最底部，自动加载
                    if (!isLoading && isPull) {
                        // The page number goes up before the request so that fail can step it back
                        // if the request fails.
                        pageNum++;
                        healthPresenter.getGoodsList("1", "" + pageNum);
                        isLoading = true;
                    }
                }
                // Returning false leaves the touch to the ScrollView, so normal scrolling still
                // works.
                return false;
            }
        });

        srlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh is ignored while a goods load is in flight.
                if (!isLoading) {
                    // Resetting to page 1 makes getGoodsList clear the old items instead of
                    // appending. Resetting isPull lets scroll paging start again after the list
                    // had reached its end.
                    pageNum = 1;
                    isPull = true;
                    foot_text.setText("加载更多...");
                    healthPresenter.getLunbo();
                    healthPresenter.getShopList();
                    healthPresenter.getGoodsList("1", "" + pageNum);
                    isLoading = true;
                }
            }
        });


        consulting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cached "User" object stands for the login state. A null result sends the
                // user to the login screen instead.
                LoginResult loginResult = (LoginResult) SpUtils.getObject(getActivity(), "User");
                if (loginResult == null) {
                    Intent i1 = new Intent(getActivity(), LoginActivity.class);
                    startActivity(i1);
                } else {
                    // Reports the button to the server with code "3" and the token before opening
                    // the screen; the nurse button uses "4". The click callback ignores the reply.
                    healthPresenter.click("3", loginResult.data.token);
                    Intent i = new Intent(getActivity(), HealthConsultationActivity.class);
                    startActivity(i);
                }
            }
        });
        nurse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginResult loginResult = (LoginResult) SpUtils.getObject(getActivity(), "User");
                if (loginResult != null) {
                    healthPresenter.click("4", loginResult.data.token);
                    Intent i = new Intent(getActivity(), WebViewActivity.class);
                    i.putExtra("Url", "https://portal.example/html/gxf/html/healthHousekeeper/applyAccompany.html");
                    // The same "Health" extra is passed by the shopping and examination buttons,
                    // but not by the store row.
                    i.putExtra("Health", "1");
                    startActivity(i);
                } else {
                    Intent i1 = new Intent(getActivity(), LoginActivity.class);
                    startActivity(i1);
                }
            }
        });

        appointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginResult loginResult = (LoginResult) SpUtils.getObject(getActivity(), "User");
                if (loginResult == null) {
                    Intent i1 = new Intent(getActivity(), LoginActivity.class);
                    startActivity(i1);
                } else {
                    Intent i = new Intent(getActivity(), AppointmentActivity.class);
                    startActivity(i);
                }

            }
        });

        shopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shopping, examination, search and the store row open their pages without any
                // login check.
                Intent i = new Intent(getActivity(), WebViewActivity.class);
                i.putExtra("Url", "https://portal.example/html/zwm/html/goods/index.html");
                i.putExtra("Health", "1");
                startActivity(i);
            }
        });
        examination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), WebViewActivity.class);
                i.putExtra("Url", "https://portal.example/html/zwm/html/examine/index.html");
                i.putExtra("Health", "1");
                startActivity(i);
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), SearchActivity.class);
                i.putExtra("type", "2");
                startActivity(i);
            }
        });

        dianpu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), WebViewActivity.class);
                i.putExtra("Url", "https://portal.example/html/zwm/html/goods/store.html?s_id=4");
                startActivity(i);
            }
        });

    }

    @Override
    public void getLunbo(LunboResult lunboResult) {
        // Any exception, such as a null data list, leaves the banner unset and is only printed.
        try {
            List<String> images = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            // One empty title is added per image, so the title list matches the image list index
            // for index.
            for (int i = 0; i < lunboResult.data.size(); i++) {
                titles.add("");
                // Each image address is a fixed uploads prefix followed by the item's pic value.
                images.add("https://portal.example/uploads/" + lunboResult.data.get(i).pic);
            }

            banner.setBannerStyle(5);
            banner.setImageLoader(new MyLoader());
            //设置图片集合
            banner.setImages(images);
            banner.setBannerAnimation(Transformer.Default);
            //设置轮播图的标题集合
            banner.setBannerTitles(titles);
            banner.setBannerStyle(1);
            //设置轮播图的间隔时间
            banner.setDelayTime(5000);
            //设置是否为自动轮播
            banner.isAutoPlay(true);
            //设置指示器的位置
            banner.setIndicatorGravity(6)
                    //设置点击监听，按类型跳转到对应页面
                    .setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            if (lunboResult.data.get(position).type.equals("1")) {
                                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                intent.putExtra("Url", "https://portal.example/html/zwm/html/goods/goods_detail.html?sg_id=" + lunboResult.data.get(position).type_id);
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
                    })
                    //启动轮播图
                    .start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getShopList(ShopListResult otherResult) {
        try {
            // The shop list is replaced as a whole on every result and is never paged.
            shopListAdapter.list.clear();
            shopListAdapter.addData(otherResult.data);
            shopListAdapter.notifyDataSetChanged();
            // The item listener is set again on each result. A position is read from the adapter's
            // current list, which always matches what is on screen.
            listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ShopListResult.Data data = (ShopListResult.Data) shopListAdapter.list.get(position);
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("Url", "https://portal.example/html/zwm/html/goods/store.html?s_id=" + data.s_id);
                    startActivity(intent);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnBannerClick(int position) {
    }

    /**
     * Banner images are drawn through MainActivity.setImage, so the cast fails unless the fragment
     * is hosted by MainActivity.
     */
    private class MyLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            ((MainActivity) getActivity()).setImage(imageView, (String) path, 0);
        }
    }

    @Override
    public void getGoodsList(HomeListResult homeListResult) {
        try {
            // isLoading is cleared first, so a later step that throws still leaves paging
            // unblocked.
            isLoading = false;
            // A page of fewer than 10 items counts as the last one. For example, 7 items on page 3
            // clear isPull and set the end footer, and scrolling loads nothing more until a
            // refresh. A final page of exactly 10 leads to one more request that comes back short.
            if (homeListResult.data.size() < 10) {
                isPull = false;
                foot_text.setText("到底了");
            }
            foot_text.setVisibility(View.VISIBLE);
            // Page 1 is a first load or a refresh, so the old items are dropped. An empty first
            // page hides the footer. Later pages append to what is already shown.
            if (pageNum == 1) {
                homeListAdapter.list.clear();
                if (homeListResult.data.size() == 0) {
                    foot_text.setVisibility(View.GONE);
                } else {
                    foot_text.setVisibility(View.VISIBLE);
                }
            }
            homeListAdapter.addData(homeListResult.data);
            homeListAdapter.notifyDataSetChanged();
            // Stops the refresh spinner whether the page came from a refresh or from scrolling.
            srlayout.setRefreshing(false);

            // Goods rows open a detail page keyed by the row's sg_id, read from the adapter list
            // at the clicked position.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    HomeListResult.Data data = (HomeListResult.Data) homeListAdapter.list.get(position);
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("Url", "https://portal.example/html/zwm/html/goods/goods_detail.html?sg_id=" + data.sg_id);
                    startActivity(intent);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void conf(CurrencyResult currencyResult) {
        // Only the value "0" shows consulting. Any other value leaves it hidden, as set in
        // initView.
        if (currencyResult.data.val.equals("0")) {
            consulting.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void fail(String message) {
        // The request failed: the spinner stops, and a page raised for it is asked for again next time.
        if (isLoading && pageNum > 1) pageNum--;
        isLoading = false;
        srlayout.setRefreshing(false);
        ToastUtil.showMessage(message);
    }

    @Override
    public void click(CurrencyResult currencyResult) {

    }

    @Override
    public void reLogin() {
        // Only opens the login screen. The stored "User" object is not cleared here.
        Intent i = new Intent(getActivity(), LoginActivity.class);
        startActivity(i);
    }
}
