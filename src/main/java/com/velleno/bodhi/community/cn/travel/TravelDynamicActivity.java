/*
 * Shows the signed-in user's travel posts in a paged list of ten items a page, loaded through
 * TravelDynamicPresenter, which answers through getDynamicList, fail or reLogin. pageNum,
 * isLoading and isPull are shared by the first load, pull-to-refresh, scroll-to-bottom paging and
 * onResume. A reset asks for page 1 and a bottom scroll asks for pageNum + 1. isLoading holds back
 * refresh and paging until an answer arrives, and isPull stops paging once a short page comes
 * back. Every request and both buttons read the "User" object from SpUtils: with none stored, no
 * request is sent and the two buttons open LoginActivity.
 */
package com.velleno.bodhi.community.cn.travel;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.ItemTravelDynamicAdapter;
import com.velleno.bodhi.community.cn.adapter.TravelDynamicAdapter1;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.TravelDynamicResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.impl.TravelDynamicPresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:旅游动态列表
 */
public class TravelDynamicActivity extends ToolsActivity implements TravelDynamicPresenter.TravelDynamicView, ItemTravelDynamicAdapter.OnItemClickListener {
    String type, title;
    TextView foot_text, my_dynamic;
    SwipeRefreshLayout srlayout;
    RecyclerView recyclerView;
    TravelDynamicAdapter1 travelDynamicAdapter;
    /**
     * Items of all pages loaded so far; cleared when page 1 comes back and appended to for any
     * other page.
     */
    List<TravelDynamicResult.Data> mList = new ArrayList<>();
    TravelDynamicPresenter travelDynamicPresenter;
    /**
     * True from sending a request until getDynamicList or fail runs; refresh and bottom paging
     * check it so neither starts while a request is running.
     */
    boolean isLoading;
    /**
     * Set false once a page comes back with fewer than 10 items, which stops bottom-scroll paging;
     * every reload of page 1 sets it true again.
     */
    boolean isPull = true;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Page last asked for, starting at 1, sent to the presenter as a string.
     */
    int pageNum = 1;
    LinearLayout fabu;
    /**
     * Static, so it is shared by every instance of this screen; when true at onResume with a user
     * stored, page 1 is reloaded and the flag cleared.
     */
    public static boolean Refresh = false;

    @Override
    public void initVar() {
        travelDynamicPresenter = new TravelDynamicPresenter(this);
    }

    @Override
    public void initView() {
        srlayout = (SwipeRefreshLayout) findViewById(R.id.srlayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        foot_text = (TextView) findViewById(R.id.foot_text);
        fabu = (LinearLayout) findViewById(R.id.fabu);
        my_dynamic = (TextView) findViewById(R.id.my_dynamic);
        foot_text.setVisibility(View.GONE);

    }

    @Override
    public void initAttr() {
        // Default child params are full width and wrap-content height, so rows fill the list's
        // width.
        LinearLayoutManager layoutManager = new LinearLayoutManager(TravelDynamicActivity.this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration divider = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.curriculum_divider1));
        travelDynamicAdapter = new TravelDynamicAdapter1(this, mList);
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(travelDynamicAdapter);
        recyclerView.setNestedScrollingEnabled(false);
        // The first load only happens with a stored user, because the request needs the user's
        // token.
        LoginResult user = (LoginResult) SpUtils.getObject(this, "User");
        if (user != null) {
            pageNum = 1;
            isPull = true;
            travelDynamicPresenter.getDynamicList(pageNum + "", user.data.token);
            isLoading = true;
        }
    }

    @Override
    public void initAction() {
        srlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while a request is running sends nothing; the spinner is stopped when
                // that request's getDynamicList or fail arrives.
                if (!isLoading) {
                    LoginResult user = (LoginResult) SpUtils.getObject(TravelDynamicActivity.this, "User");
                    if (user != null) {
                        pageNum = 1;
                        isPull = true;
                        travelDynamicPresenter.getDynamicList(pageNum + "", user.data.token);
                        isLoading = true;
                    }
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //top>=0 说明到顶部  true：触发下拉刷新
                int top = recyclerView.getChildCount() == 0 ? 0 : recyclerView.getChildAt(0).getTop();
                srlayout.setEnabled(top >= 0);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //判断是否滑动到底部
                if (isSlideToBottom(recyclerView)) {
                    // Paging needs more pages expected, no request running and a stored user;
                    // pageNum is raised before the request, so with pages 1 and 2 shown the
                    // request is for page 3.
                    if (isPull) {
                        if (!isLoading) {
                            LoginResult user = (LoginResult) SpUtils.getObject(TravelDynamicActivity.this, "User");
                            if (user != null) {
                                pageNum++;
                                travelDynamicPresenter.getDynamicList(pageNum + "", user.data.token);
                                isLoading = true;
                            }
                        }
                    }
                }
            }
        });
        my_dynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginResult user = (LoginResult) SpUtils.getObject(TravelDynamicActivity.this, "User");
                if (user == null) {
                    Intent intent = new Intent(TravelDynamicActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(TravelDynamicActivity.this, MyDynamicActivity.class);
                    startActivity(intent);
                }
            }
        });

        fabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginResult user = (LoginResult) SpUtils.getObject(TravelDynamicActivity.this, "User");
                if (user == null) {
                    Intent intent = new Intent(TravelDynamicActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(TravelDynamicActivity.this, UpDynamicActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void getDynamicList(TravelDynamicResult travelDynamicResult) {
        try {
            // isLoading is cleared first, so if a later step throws, refresh and paging can still
            // send the next request.
            isLoading = false;
            List<TravelDynamicResult.Data> data = travelDynamicResult.data;
            // A short page marks the end: 7 items sets isPull false and later bottom scrolls ask
            // for nothing.
            if (data.size() < 10) {
                isPull = false;
            }
            // Page 1 (first load, refresh, resume) replaces the list; any other page is appended.
            if (pageNum == 1) {
                mList.clear();
            }
            mList.addAll(data);
            travelDynamicAdapter.notifyDataSetChanged();
            srlayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fail(String msg) {
        ToastUtil.showMessage(msg);
        isLoading = false;
        srlayout.setRefreshing(false);
        // The next page asked follows the pages shown (10 a page), whichever request failed.
        pageNum = (mList.size() + 9) / 10;
    }

    @Override
    public int setLayout() {
        return R.layout.activity_treavel_dynamic;
    }

    @Override
    public void reLogin() {
        startActivity(new Intent(TravelDynamicActivity.this, LoginActivity.class));
    }

    @Override
    public void onItemClick(View view, int position, List<TravelDynamicResult.Pics> pics) {
        List<String> paths = new ArrayList();
        for (int i = 0; i < pics.size(); i++) {
            String imgUrl = "https://app.example/uploads/" + pics.get(i).pic;
            paths.add(imgUrl);
        }
        Intent intent = new Intent(this, ImageActivity.class);
        // The cast holds because paths was created as an ArrayList.
        intent.putStringArrayListExtra("list", (ArrayList<String>) paths);
        intent.putExtra("number", position);
        startActivity(intent);
    }


    /**
     * 判断是否滑动到底部
     *
     * @param recycle
     * @return boolean
     */
    protected boolean isSlideToBottom(RecyclerView recycle) {
        // Bottom means visible extent plus scroll offset reaches the full scroll range: with range
        // 3000 and extent 1200, an offset of 1800 gives 3000 and returns true.
        if (recycle == null) return false;
        if (recycle.computeVerticalScrollExtent() + recycle.computeVerticalScrollOffset()
                >= recycle.computeVerticalScrollRange())
            return true;
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 only if Refresh was set while the screen was away; the flag is cleared
        // before the request, so each time it is set gives one reload.
        LoginResult object = (LoginResult) SpUtils.getObject(this, "User");
        if (object != null && Refresh) {
            Refresh = false;
            pageNum = 1;
            isPull = true;
            travelDynamicPresenter.getDynamicList(pageNum + "", object.data.token);
            isLoading = true;
        }
    }
}
