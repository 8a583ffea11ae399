/*
 * Shows the user's purchased courses or collected courses in one paged list, switched by two radio
 * tabs, and loads each page through the presenter, which calls back into getBuy, getCollect,
 * cancelCollect, fail or reLogin. pageNum, isLoading, isPull and isCollct are shared by the
 * refresh listener, the scroll listener, the tab listener and these callbacks: a request sets the
 * page, the callback clears isLoading and appends rows, and a reply shorter than ten rows stops
 * further paging. Each request needs the stored "User" login object, and when it is null the login
 * screen opens instead. Row taps open video details, and row deletes go through a confirmation
 * dialog.
 */
package com.velleno.bodhi.community.cn.fragment.curriculum;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.CurriculumAdapter1;
import com.velleno.bodhi.community.cn.entity.CollectResult;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.fragment.BaseFragment;
import com.velleno.bodhi.community.cn.life.LifeClassActivity;
import com.velleno.bodhi.community.cn.life.VideoDetailsActivity;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.CurriculumView;
import com.velleno.bodhi.community.cn.presenter.impl.CurriculumPresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

/**
 * One object is at once the host activity's edit-mode target, the presenter's view and the
 * adapter's click listener.
 */
public class CurriculunFragment extends BaseFragment implements
        LifeClassActivity.Select, CurriculumView, CurriculumAdapter1.CartClickListener {

    RadioGroup rg;
    RadioButton record;
    RadioButton collcet;
    SwipeRefreshLayout srlayout;
    TextView select_all;
    TextView delete;
    CurriculumAdapter1 curriculunAdapter1;
    ListView listView;
    CurriculumPresenter curriculumPresenter;
    /**
     * Set when the refresh or scroll listener sends a page request, and cleared by getBuy,
     * getCollect or fail; while it is set, neither listener sends another request.
     */
    boolean isLoading;
    /**
     * Page most recently requested; when a reply comes, page 1 rebuilds the list and higher pages
     * are appended to it.
     */
    int pageNum = 1;
    /**
     * Turns false once a reply brings fewer than ten rows, so scrolling to the end stops asking
     * for pages until a refresh or a tab switch sets it back.
     */
    boolean isPull = true;
    TextView foot_text;
    View footView;
    LinearLayout bottom_l;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * True while the collected tab is shown; it picks which presenter call each listener makes and
     * lets each callback drop replies meant for the other tab.
     */
    public boolean isCollct = false;
    LinearLayout empty_ll;

    @Override
    protected View initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_frcurriculun, container, false);
    }

    @Override
    public void initView(View view) {
        curriculumPresenter = new CurriculumPresenter(this);
        srlayout = view.findViewById(R.id.srlayout);
        listView = view.findViewById(R.id.listView);
        rg = view.findViewById(R.id.rg);
        record = view.findViewById(R.id.record);
        collcet = view.findViewById(R.id.collcet);
        select_all = view.findViewById(R.id.select_all);
        delete = view.findViewById(R.id.delete);
        bottom_l = view.findViewById(R.id.bottom_l);
        empty_ll = view.findViewById(R.id.empty_ll);

        // The empty view shows in place of the list whenever the adapter has no rows.
        listView.setEmptyView(empty_ll);
        // The footer carries the loading or end text; it is inflated with no parent here and
        // attached to the list in initListener.
        footView = LayoutInflater.from(getActivity()).inflate(R.layout.foot_loading, null);
        foot_text = footView.findViewById(R.id.foot_text);
    }

    @Override
    public void initListener() {
        curriculunAdapter1 = new CurriculumAdapter1(getActivity(), this);
        listView.setAdapter(curriculunAdapter1);
        listView.addFooterView(footView);
        rg.setOnCheckedChangeListener(new RadioGroupOnCheckedChangeListener());
        // Checking the purchased tab after its listener is attached lets that listener load the
        // first purchased page when the check state changes.
        record.setChecked(true);
        srlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during an outstanding request does nothing.
                if (!isLoading) {
                    if (isCollct) {
                        //获取我的收藏
                        pageNum = 1;
                        isPull = true;
                        foot_text.setText("加载更多...");
                        // A null stored login stops the spinner and opens the login screen instead
                        // of sending a request.
                        LoginResult loginResult = (LoginResult) SpUtils.getObject(getActivity(), "User");
                        if (loginResult != null) {
                            curriculumPresenter.getCollect(loginResult.data.token, pageNum);
                            isLoading = true;
                        } else {
                            srlayout.setRefreshing(false);
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        //获取已购清单
                        pageNum = 1;
                        isPull = true;
                        foot_text.setText("加载更多...");
                        LoginResult loginResult = (LoginResult) SpUtils.getObject(getActivity(), "User");
                        if (loginResult != null) {
                            curriculumPresenter.getBuy(loginResult.data.token, pageNum);
                            isLoading = true;
                        } else {
                            srlayout.setRefreshing(false);
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                        }
                    }

                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // getCount includes the footer, so this holds once the footer row is on
                    // screen; for example 10 rows plus the footer give a count of 11 and a last
                    // visible position of 10.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        //如果此时在刷新数据，那么我们不去加载数据
                        if (!isLoading) {
                            if (isPull) {
                                if (isCollct) {
                                    LoginResult loginResult = (LoginResult) SpUtils.getObject(getActivity(), "User");
                                    if (loginResult != null) {
                                        // The page is raised before the request, and fail lowers
                                        // it again if the request fails.
                                        pageNum++;
                                        curriculumPresenter.getCollect(loginResult.data.token, pageNum);
                                        isLoading = true;
                                    }
                                } else {
                                    LoginResult loginResult = (LoginResult) SpUtils.getObject(getActivity(), "User");
                                    if (loginResult != null) {
                                        pageNum++;
                                        curriculumPresenter.getBuy(loginResult.data.token, pageNum);
                                        isLoading = true;
                                    }
                                }
                            }

                        }
                    }
                    //通过判断第一个view的top值，判断当前的listView是否滑动至最顶部
                    if (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0) {
                        // Swipe refresh is enabled only while the first row sits at the very top,
                        // so a downward drag further down scrolls the list instead of refreshing;
                        // this is checked only when scrolling comes to rest.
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

    }


    /**
     * Switches tabs: moves the slider under the chosen button, empties the list, retitles the host
     * and requests page 1 of the chosen list.
     */
    private final class RadioGroupOnCheckedChangeListener implements
            RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            Drawable drawable = mContext.getResources().getDrawable(R.mipmap.icon_slider);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; with its default empty bounds the indicator would not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            switch (checkedId) {
                case R.id.record:

                    setClassButton();
                    // Rows of the previous tab are cleared at once so they are not shown while the
                    // new page loads.
                    curriculunAdapter1.list.clear();
                    curriculunAdapter1.notifyDataSetChanged();
                    // The title line below casts the host, so it requires the host to be a
                    // LifeClassActivity.
                    record.setCompoundDrawables(null, null, null, drawable);
                    ((LifeClassActivity) getActivity()).title.setText("我的课程");
                    LoginResult loginResult = (LoginResult) SpUtils.getObject(getActivity(), "User");
                    if (loginResult != null) {
                        pageNum = 1;
                        isPull = true;
                        foot_text.setText("加载更多...");
                        curriculumPresenter.getBuy(loginResult.data.token, pageNum);
                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                    isCollct = false;
                    // The adapter gets false on this tab and true on the collected tab, so swiping
                    // on rows follows the tab shown.
                    curriculunAdapter1.setSwipeEnable(isCollct);
                    srlayout.setEnabled(true);
                    foot_text.setVisibility(View.VISIBLE);


                    break;

                case R.id.collcet:
                    setClassButton();
                    curriculunAdapter1.list.clear();
                    curriculunAdapter1.notifyDataSetChanged();
                    collcet.setCompoundDrawables(null, null, null, drawable);
                    ((LifeClassActivity) getActivity()).title.setText("我的收藏");
                    LoginResult objectData = (LoginResult) SpUtils.getObject(getActivity(), "User");
                    if (objectData != null) {
                        pageNum = 1;
                        isPull = true;
                        foot_text.setText("加载更多...");
                        curriculumPresenter.getCollect(objectData.data.token, pageNum);
                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                    isCollct = true;
                    curriculunAdapter1.setSwipeEnable(isCollct);
                    srlayout.setEnabled(true);
                    foot_text.setVisibility(View.VISIBLE);
                    break;

            }
        }

    }

    /**
     * Clears the slider from both tabs so that only the chosen one shows it after redrawing.
     */
    public void setClassButton() {
        record.setCompoundDrawables(null, null, null, null);
        collcet.setCompoundDrawables(null, null, null, null);
    }

    @Override
    public void setEdit(boolean isEdit) {
        // Edit mode shows the bottom bar; leaving it sets GONE so the bar takes no space.
        if (isEdit) {
            bottom_l.setVisibility(View.VISIBLE);
        } else {
            bottom_l.setVisibility(View.GONE);
        }

    }


    @Override
    public void getBuy(CollectResult result) {
        // A reply that comes after a switch to the collect tab belongs to no shown list.
        if (isCollct) return;
        // Any exception while applying the reply is only printed, and the steps after it are
        // skipped.
        try {

            isLoading = false;
            // Ten rows count as a full page: a reply of 7 rows sets isPull false and shows the end
            // text, while 10 rows keep paging so the next scroll to the end asks for pageNum + 1.
            if (result.data.size() < 10) {
                isPull = false;
                foot_text.setText("到底了");
            }
            foot_text.setVisibility(View.VISIBLE);
            // Page 1 replaces the list; the footer hides when the list is empty so only the empty
            // view shows.
            if (pageNum == 1) {
                curriculunAdapter1.list.clear();
                if (result.data.size() == 0) {
                    foot_text.setVisibility(View.GONE);
                } else {
                    foot_text.setVisibility(View.VISIBLE);
                }
            }
            curriculunAdapter1.addData(result.data);
            curriculunAdapter1.notifyDataSetChanged();
            srlayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getCollect(CollectResult result) {
        // A reply that comes after a switch to the purchased tab belongs to no shown list.
        if (!isCollct) return;
        try {

            isLoading = false;
            // Same paging rule as getBuy, applied to the collected list: fewer than ten rows ends
            // paging.
            if (result.data.size() < 10) {
                isPull = false;
                foot_text.setText("到底了");
            }
            foot_text.setVisibility(View.VISIBLE);
            if (pageNum == 1) {
                curriculunAdapter1.list.clear();
                if (result.data.size() == 0) {
                    foot_text.setVisibility(View.GONE);
                } else {
                    foot_text.setVisibility(View.VISIBLE);
                }
            }
            curriculunAdapter1.addData(result.data);
            curriculunAdapter1.notifyDataSetChanged();
            srlayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancelCollect(CurrencyResult result) {
        // After a collect is cancelled, the collected list reloads from page 1 so the removed row
        // disappears.
        LoginResult loginResult = (LoginResult) SpUtils.getObject(getActivity(), "User");
        if (loginResult != null) {
            pageNum = 1;
            isPull = true;
            foot_text.setText("加载更多...");
            curriculumPresenter.getCollect(loginResult.data.token, pageNum);
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void fail(String error) {
        // The request failed: the spinner stops, and a page raised for it is asked for again next time.
        if (isLoading && pageNum > 1) pageNum--;
        isLoading = false;
        srlayout.setRefreshing(false);
        ToastUtil.showMessage(error);
    }

    @Override
    public void reLogin() {
        // Opens the login screen and changes nothing in the list or its paging state.
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClickDelete(View view, final int position, final String c_id) {
        // Asks for confirmation first; the 否 button only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage("您确定要删除吗？");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A collect is removed on the server and the list then reloads through
                // cancelCollect. A purchased row leaves the shown list, and its course leaves the
                // local "MyRecord" object when one is stored.
                if (isCollct) {
                    LoginResult loginResult = (LoginResult) SpUtils.getObject(getActivity(), "User");
                    if (loginResult != null) {
                        curriculumPresenter.cancelCollect(loginResult.data.token, c_id);
                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                } else {
                    CollectResult myRecord = (CollectResult) SpUtils.getObject(getActivity(), "MyRecord");
                    // The shown row is removed by its adapter position, while the stored MyRecord
                    // entries are matched by c_id.
                    curriculunAdapter1.list.remove(position);
                    curriculunAdapter1.notifyDataSetChanged();
                    if (myRecord != null) {
                        // Walks backwards so removing an entry does not shift the ones still to be
                        // checked; every entry with the same c_id is removed, and the pruned
                        // object is stored back under the same key.
                        for (int i = myRecord.data.size() - 1; i >= 0; i--) {
                            if (c_id.equals(myRecord.data.get(i).c_id)) {
                                myRecord.data.remove(i);
                            }
                        }
                        SpUtils.putObject(getActivity(), "MyRecord", myRecord);
                    }
                }

            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    @Override
    public void onClickListener(View view, int position) {
        // Rows are read as CollectResult.Data; the row's c_id and current_time go to
        // VideoDetailsActivity as the "id" and "time" extras.
        CollectResult.Data data = (CollectResult.Data) curriculunAdapter1.list.get(position);
        Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
        intent.putExtra("id", data.c_id);
        intent.putExtra("time", data.current_time);
        startActivity(intent);
    }

    /**
     * Hands this fragment to the host as its Select, through which the host calls setEdit.
     */
    public LifeClassActivity.Select setSelect() {
        return this;
    }

}
