/*
 * Shows the signed-in user's own dynamic posts as a paged list of 10 items a page, and lets the
 * user delete a post or open its pictures. Every request goes through MyDynamicPresenter with the
 * token of the LoginResult stored under "User". Replies come back through getDynamicList,
 * deleteArticle and fail. The fields pageNum, isPull and isLoading are shared by the first load,
 * pull-to-refresh, the bottom-scroll loader, the delete flow and onResume. Each caller sets
 * pageNum, sends the request and then sets isLoading, so no second load starts until a callback
 * clears it.
 */
package com.velleno.bodhi.community.cn.travel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.ItemTravelDynamicAdapter;
import com.velleno.bodhi.community.cn.adapter.MyDynamicAdapter;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.TravelDynamicResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.impl.MyDynamicPresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MyDynamicActivity extends ToolsActivity implements MyDynamicPresenter.MyDynamicView, ItemTravelDynamicAdapter.OnItemClickListener, MyDynamicAdapter.OnItemClickListener {

    SwipeRefreshLayout srlayout;
    RecyclerView recyclerView;
    TextView foot_text;
    LinearLayout empty_ll;
    LinearLayout fabu;
    TextView delete;
    MyDynamicPresenter myDynamicPresenter;
    /**
     * True from the moment a list or delete request is sent until getDynamicList or fail runs;
     * while it is true, neither swipe refresh nor bottom scrolling sends anything.
     */
    boolean isLoading;
    String type;
    private LinearLayoutManager mLinearLayoutManager;
    MyDynamicAdapter myDynamicAdapter;
    /**
     * Backing list shared with myDynamicAdapter; each page is appended to it, and it is emptied
     * only when page 1 arrives.
     */
    List<TravelDynamicResult.Data> mList = new ArrayList<>();
    String title;
    boolean isPull = true;  // false once the last page has been loaded
    /**
     * Page last asked for, counted from 1; every reload sets it to 1, and it is raised by one
     * before each next-page request.
     */
    int pageNum = 1;
    /**
     * Static flag that onResume reads and clears; nothing in this class sets it to true.
     */
    public static boolean Refresh;

    @Override
    public void initVar() {
        myDynamicPresenter = new MyDynamicPresenter(this);
    }

    @Override
    public void initView() {
        srlayout = findViewById(R.id.srlayout);
        recyclerView = findViewById(R.id.recyclerView);
        empty_ll = findViewById(R.id.empty_ll);
        foot_text = findViewById(R.id.foot_text);
        fabu = findViewById(R.id.fabu);
        delete = findViewById(R.id.delete);
        foot_text.setVisibility(View.GONE);
        // Both views start hidden; empty_ll is shown only after a result leaves mList empty, so
        // with no stored user it stays hidden.
        empty_ll.setVisibility(View.GONE);
        recyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    public void initAttr() {
        // Default item params fill the list's width and wrap their height.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };
        linearLayoutManager.setAutoMeasureEnabled(true);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.curriculum_divider1));
        myDynamicAdapter = new MyDynamicAdapter(this, mList);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(myDynamicAdapter);
        myDynamicAdapter.setOnItemClickListener(this);
        // The first page is requested only when a login result is stored; without one no request
        // is made and the list stays empty.
        LoginResult loginResult = (LoginResult) SpUtils.getObject(MyDynamicActivity.this, "User");
        if (loginResult != null) {
            pageNum = 1;
            isPull = true;
            myDynamicPresenter.getDynamicList(pageNum + "", loginResult.data.token);
            isLoading = true;
        }
    }

    @Override
    public void initAction() {
        srlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe during a pending request starts nothing; the spinner is cleared when
                // that request's callback runs.
                if (!isLoading) {
                    LoginResult loginResult = (LoginResult) SpUtils.getObject(MyDynamicActivity.this, "User");
                    if (loginResult != null) {
                        pageNum = 1;
                        isPull = true;
                        myDynamicPresenter.getDynamicList(pageNum + "", loginResult.data.token);
                        isLoading = true;
                    }
                }
            }
        });
        // pull-to-refresh is only enabled while the list is scrolled to the top
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Enabled when the list has no children or when its first attached child's top is
                // not above the list's top edge.
                srlayout.setEnabled(recyclerView.getChildCount() == 0 || recyclerView.getChildAt(0).getTop() >= 0);
            }
        });
        // load the next page when scrolled to the bottom
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isSlideToBottom(recyclerView)) {
                    // Example: after page 1 returned 10 items, reaching the bottom raises pageNum
                    // to 2 and asks for page 2. A short earlier page (isPull false) or a pending
                    // request stops this.
                    if (isPull && !isLoading) {
                        LoginResult loginResult = (LoginResult) SpUtils.getObject(MyDynamicActivity.this, "User");
                        if (loginResult != null) {
                            // pageNum is raised before the reply arrives; if this request fails,
                            // fail recomputes it.
                            pageNum += 1;
                            myDynamicPresenter.getDynamicList(pageNum + "", loginResult.data.token);
                            isLoading = true;
                        }
                    }
                }
            }
        });
        fabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyDynamicActivity.this, UpDynamicActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public int setLayout() {
        return R.layout.activity_my_dynamic;
    }

    @Override
    public void getDynamicList(TravelDynamicResult travelDynamicResult) {
        try {
            // Cleared first, so a malformed result that throws below still lets later loads start.
            isLoading = false;
            // a page with fewer than 10 items is the last one
            if (travelDynamicResult.data.size() < 10) {
                // Example: a page of 7 items sets isPull false and bottom scrolling stops. A page
                // of exactly 10 keeps it true, so one more request follows, and its empty result
                // then sets it false.
                isPull = false;
            }
            // Page 1 replaces the list, whether it came from the first load, a refresh, a delete
            // or a resume; later pages append.
            if (pageNum == 1) {
                mList.clear();
            }
            mList.addAll(travelDynamicResult.data);
            myDynamicAdapter.notifyDataSetChanged();
            srlayout.setRefreshing(false);
            if (mList.size() > 0) {
                empty_ll.setVisibility(View.GONE);
            } else {
                empty_ll.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // reload the first page after a delete
    @Override
    public void deleteArticle(CurrencyResult currencyResult) {
        // The reply's contents are not read; any delete callback reloads page 1 with the stored
        // token.
        LoginResult loginResult = (LoginResult) SpUtils.getObject(MyDynamicActivity.this, "User");
        if (loginResult != null) {
            pageNum = 1;
            isPull = true;
            myDynamicPresenter.getDynamicList(pageNum + "", loginResult.data.token);
            isLoading = true;
        }
    }

    @Override
    public void onItemClick(View view, int pos, String id) {
        // Two-button dialog: the positive button sends the delete for this id, and the negative
        // button only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("\u63d0\u793a");
        builder.setMessage("\u60a8\u786e\u5b9a\u8981\u5220\u9664\u5417\uff1f");
        builder.setPositiveButton("\u662f", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoginResult loginResult = (LoginResult) SpUtils.getObject(MyDynamicActivity.this, "User");
                if (loginResult != null) {
                    // isLoading is set while the delete is pending so that no other load starts;
                    // deleteArticle then reloads page 1.
                    pageNum = 1;
                    isPull = true;
                    myDynamicPresenter.deleteArticle(id, loginResult.data.token);
                    isLoading = true;
                }
            }
        });
        builder.setNegativeButton("\u5426", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void fail(String error) {
        ToastUtil.showMessage(error);
        // Clearing isLoading lets the next swipe or scroll retry. Example for the pageNum step
        // below: with 20 items shown, (20 + 9) / 10 = 2, so the next bottom scroll asks for page 3
        // again. With none shown it becomes 0, and the next scroll asks for page 1.
        isLoading = false;
        srlayout.setRefreshing(false);
        // the next page asked follows the pages shown (10 a page), whichever request failed
        pageNum = (mList.size() + 9) / 10;
    }

    @Override
    public void reLogin() {
        // Opens the login screen on top of this one; this activity is not finished.
        startActivity(new Intent(this, LoginActivity.class));
    }

    // open the picture viewer
    @Override
    public void onItemClick(View view, int pos, List<TravelDynamicResult.Pics> list) {
        // Each picture's pic value is appended to a fixed uploads prefix; pos goes to
        // ImageActivity as the "number" extra.
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            urls.add("https://api.example/uploads/" + list.get(i).pic);
        }
        Intent intent = new Intent(MyDynamicActivity.this, ImageActivity.class);
        // The cast holds because urls is built as an ArrayList.
        intent.putStringArrayListExtra("list", (ArrayList<String>) urls);
        intent.putExtra("number", pos);
        startActivity(intent);
    }

    // whether the list is scrolled to the bottom
    protected boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        // Example: an extent of 800 plus an offset of 1200 reaches a range of 2000, so the list is
        // at the bottom. Content that fits on screen (offset 0, extent at least range) also counts
        // as at the bottom.
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LoginResult loginResult = (LoginResult) SpUtils.getObject(MyDynamicActivity.this, "User");
        // A reload happens only when Refresh was set; clearing it keeps later resumes from
        // reloading again.
        if (loginResult != null && Refresh) {
            Refresh = false;
            pageNum = 1;
            isPull = true;
            myDynamicPresenter.getDynamicList(pageNum + "", loginResult.data.token);
            isLoading = true;
        }
    }
}
