/*
 * Builds the home tab from several independent requests. initView wires the adapters and the fixed
 * four-item menu, then calls load, which asks HomePresenter for the top banner, notices, notice
 * banner, first goods page and first course page together. Each HomeView callback fills only its
 * own section, and pull-to-refresh repeats the whole load. Only the goods reply or a failure stops
 * the refresh spinner. The unread dot is driven by the static isMessage flag and by an
 * unread-count request on every resume or unhide. Taps on the menu, notices, goods and banners
 * open their detail screens.
 */
package com.velleno.bodhi.community.cn.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.HomeListAdapter;
import com.velleno.bodhi.community.cn.adapter.MessageAdapter1;
import com.velleno.bodhi.community.cn.adapter.VideoListAdapter;
import com.velleno.bodhi.community.cn.base.MyAdapter;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.HomeListResult;
import com.velleno.bodhi.community.cn.entity.HomeMenu;
import com.velleno.bodhi.community.cn.entity.HomeNoticeResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.LunboResult;
import com.velleno.bodhi.community.cn.entity.VideoListResult;
import com.velleno.bodhi.community.cn.home.MessageActivity;
import com.velleno.bodhi.community.cn.home.MessageDetailsActivity;
import com.velleno.bodhi.community.cn.home.SearchActivity;
import com.velleno.bodhi.community.cn.home.WebViewActivity;
import com.velleno.bodhi.community.cn.life.LifeClassActivity;
import com.velleno.bodhi.community.cn.life.VideoDetailsActivity;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.love.LoveActivity;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.HomeView;
import com.velleno.bodhi.community.cn.presenter.impl.HomePresenter;
import com.velleno.bodhi.community.cn.travel.TravelDetailsActivity;
import com.velleno.bodhi.community.cn.travel.TravelListActivity;
import com.velleno.bodhi.community.cn.ui.MyGridView;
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
 * 首页: banner, menu, notices, notice banner, goods and courses.
 */
public class HomeFragment extends BaseFragment implements HomeView {
    /**
     * Set by JReceiver when a push notification arrives; the dot then shows on resume.
     */
    public static volatile boolean isMessage;
    /**
     * The unread dot on the message button; MainActivity shows it for chat messages.
     */
    public View dot;
    HomePresenter homePresenter;
    SwipeRefreshLayout srlayout;
    Banner banner, banner1;
    TextView search, message;
    MyGridView menu, videoList;
    MyListView noticeList, goodsList;
    MessageAdapter1 messageAdapter1;
    HomeListAdapter homeListAdapter;
    VideoListAdapter videoListAdapter;

    @Override
    protected View initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void initView(View v) {
        homePresenter = new HomePresenter(this);
        dot = v.findViewById(R.id.dot);
        srlayout = v.findViewById(R.id.srlayout);
        banner = v.findViewById(R.id.banner);
        banner1 = v.findViewById(R.id.banner1);
        search = v.findViewById(R.id.search);
        message = v.findViewById(R.id.message);
        menu = v.findViewById(R.id.menu);
        noticeList = v.findViewById(R.id.noticeList);
        goodsList = v.findViewById(R.id.goodsList);
        videoList = v.findViewById(R.id.videoList);
        messageAdapter1 = new MessageAdapter1(getActivity());
        homeListAdapter = new HomeListAdapter(getActivity());
        videoListAdapter = new VideoListAdapter(getActivity());
        noticeList.setAdapter(messageAdapter1);
        goodsList.setAdapter(homeListAdapter);
        videoList.setAdapter(videoListAdapter);
        MenuAdapter menuAdapter = new MenuAdapter();
        menuAdapter.addData(getMenu());
        menu.setAdapter(menuAdapter);
        // load runs only during view setup and on refresh, not in onResume, so returning to the
        // tab updates only the unread state.
        load();
    }

    private void load() {
        homePresenter.getLunbo();
        homePresenter.getNotice();
        homePresenter.getNoticeBanner();
        homePresenter.getGoodsList("1", "1");
        homePresenter.getVideoList(1);
    }

    private List<HomeMenu> getMenu() {
        // names and imgs are parallel arrays, and the menu click listener depends on their order:
        // index 0 and 3 open their own screens, while 1 and 2 open the travel list.
        String[] names = {"生活课堂", "人在旅途", "菩提之旅", "交友"};
        int[] imgs = {R.drawable.menu_life, R.drawable.menu_travel, R.drawable.menu_bodhi, R.drawable.menu_love};
        List<HomeMenu> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            HomeMenu homeMenu = new HomeMenu();
            homeMenu.name = names[i];
            homeMenu.img = imgs[i];
            list.add(homeMenu);
        }
        return list;
    }

    @Override
    public void initListener() {
        srlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load();
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("type", "2");
                startActivity(intent);
            }
        });
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening messages clears both the push flag and the dot. The dot returns on a
                // later resume only if a new push arrives or the server still counts unread
                // messages.
                isMessage = false;
                dot.setVisibility(View.GONE);
                startActivity(new Intent(getActivity(), MessageActivity.class));
            }
        });
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                if (position == 0) {
                    intent = new Intent(getActivity(), LifeClassActivity.class);
                } else if (position == 3) {
                    intent = new Intent(getActivity(), LoveActivity.class);
                } else {
                    intent = new Intent(getActivity(), TravelListActivity.class);
                    // The travel list receives the menu index as a string under "Title": "1" for
                    // the second item and "2" for the third.
                    intent.putExtra("Title", "" + position);
                }
                startActivity(intent);
            }
        });
        noticeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the clicked row straight from the adapter's public list and passes its
                // a_id.
                HomeNoticeResult.Data data = (HomeNoticeResult.Data) messageAdapter1.list.get(position);
                Intent intent = new Intent(getActivity(), MessageDetailsActivity.class);
                intent.putExtra("id", data.a_id);
                startActivity(intent);
            }
        });
        goodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HomeListResult.Data data = (HomeListResult.Data) homeListAdapter.list.get(position);
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // sg_id is appended to the goods page address, which WebViewActivity then loads.
                intent.putExtra("Url", "https://portal.example/html/zwm/html/goods/goods_detail.html?sg_id=" + data.sg_id);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, because a push may have set isMessage while the tab was away.
        getUnread();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments switched by hide and show get onHiddenChanged instead of onResume, so the
        // unread check also runs here.
        if (!hidden) {
            getUnread();
        }
    }

    private void getUnread() {
        // The flag only turns the dot on; it is cleared by the message button's listener.
        if (isMessage) {
            dot.setVisibility(View.VISIBLE);
        }
        LoginResult loginResult = (LoginResult) SpUtils.getObject(getActivity(), "User");
        // Without a stored login, only the push flag decides the dot.
        if (loginResult != null) {
            homePresenter.getUnreadMessage(loginResult.data.token);
        }
    }

    @Override
    public void lunbo(LunboResult lunboResult) {
        setBanner(banner, lunboResult);
    }

    @Override
    public void getNoticeBanner(LunboResult lunboResult) {
        setBanner(banner1, lunboResult);
    }

    /**
     * Fills a banner with the pictures and opens by type on a tap, as the other tabs do.
     */
    private void setBanner(Banner banner, final LunboResult result) {
        // The setup sits inside a try, so a reply with null data only prints a stack trace and
        // leaves the banner as it was.
        try {
            List<String> listUrl = new ArrayList<String>();
            List<String> listTitle = new ArrayList<String>();
            for (int i = 0; i < result.data.size(); i++) {
                // One empty title per picture keeps the title list as long as the image list.
                listTitle.add("");
                listUrl.add("https://api.server.example/uploads/" + result.data.get(i).pic);
            }
            banner.setBannerStyle(5);
            banner.setImageLoader(new MyLoader());
            banner.setImages(listUrl);
            banner.setBannerAnimation(Transformer.Default);
            banner.setBannerTitles(listTitle);
            // Pictures rotate automatically every 5000 ms.
            banner.setBannerStyle(1)
                    .setDelayTime(5000)
                    .isAutoPlay(true)
                    .setIndicatorGravity(6)
                    .setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            // When a login is stored, each tap is also reported through
                            // bannerClick; the navigation below happens either way.
                            LoginResult loginBean = (LoginResult) SpUtils.getObject(getActivity(), "User");
                            if (loginBean != null) {
                                bannerClick(loginBean.data.token);
                            }
                            LunboResult.Data data = result.data.get(position);
                            Intent intent = null;
                            // type chooses the target: "1" builds the goods page from type_id, "2"
                            // opens a course, "3" opens a travel item, and "99" uses type_id as
                            // the full address. Any other type opens nothing.
                            if (data.type.equals("1")) {
                                intent = new Intent(getActivity(), WebViewActivity.class);
                                intent.putExtra("Url", "https://portal.example/html/zwm/html/goods/goods_detail.html?sg_id=" + data.type_id);
                            } else if (data.type.equals("2")) {
                                intent = new Intent(getActivity(), VideoDetailsActivity.class);
                                intent.putExtra("id", data.type_id);
                            } else if (data.type.equals("3")) {
                                intent = new Intent(getActivity(), TravelDetailsActivity.class);
                                intent.putExtra("id", data.type_id);
                            } else if (data.type.equals("99")) {
                                intent = new Intent(getActivity(), WebViewActivity.class);
                                intent.putExtra("Url", data.type_id);
                            }
                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                    })
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class MyLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // path is cast to String because setBanner only supplies String addresses.
            Glide.with(context).load((String) path).into(imageView);
        }
    }

    /**
     * Sends the click without waiting for a result; the reply and any error are only logged.
     * Exceptions from building or sending the request are printed instead of thrown.
     */
    public void bannerClick(String token) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("source", "8");
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://api.server.example/click", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    return null;
                }

                @Override
                public void onFailure(String error) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getNotice(HomeNoticeResult homeNoticeResult) {
        // Notices replace the old rows with the reply's own list. The refresh spinner keeps
        // running until the goods reply or a failure arrives.
        messageAdapter1.setData(homeNoticeResult.data);
        messageAdapter1.notifyDataSetChanged();
    }

    @Override
    public void goodsList(HomeListResult homeListResult) {
        srlayout.setRefreshing(false);
        // Clears and appends rather than calling setData, so the adapter keeps its own list and
        // the reply's rows are copied into it.
        homeListAdapter.list.clear();
        homeListAdapter.addData(homeListResult.data);
        homeListAdapter.notifyDataSetChanged();
    }

    @Override
    public void getVideoList(VideoListResult videoListResult) {
        // Only the first page of courses is ever requested, so each reply replaces all the cards.
        videoListAdapter.list.clear();
        videoListAdapter.addData(videoListResult.data);
        videoListAdapter.notifyDataSetChanged();
    }

    @Override
    public void getUnreadMessage(CurrencyResult currencyResult) {
        // If either count is above zero, the dot shows. Zero counts leave it as it is, so a dot
        // shown because of isMessage is not hidden here.
        if (Integer.valueOf(currencyResult.data.mess_count) > 0 || Integer.valueOf(currencyResult.data.health_count) > 0) {
            dot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void fail(String reason) {
        // A failure in any of the five requests stops the spinner, even while the others are still
        // pending.
        srlayout.setRefreshing(false);
        ToastUtil.showMessage(reason);
    }

    @Override
    public void reLogin() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    /**
     * The menu grid: a picture over its name.
     */
    class MenuAdapter extends MyAdapter<HomeMenu> {
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Reused views are refilled in place. A new view is inflated with a null parent, so
            // the layout params on the item's root tag are dropped.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_home_menu, null);
            }
            ((ImageView) view.findViewById(R.id.img)).setImageResource(list.get(position).img);
            ((TextView) view.findViewById(R.id.name)).setText(list.get(position).name);
            return view;
        }
    }
}
