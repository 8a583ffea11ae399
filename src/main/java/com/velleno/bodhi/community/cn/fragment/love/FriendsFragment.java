/*
 * Shows the signed-in user's friends as a paged list with pull-to-refresh and loading on scroll.
 * initView wires FriendsPresenter, the list, its empty view and a footer row, then requests page 1
 * when a stored "User" login exists. initListener restarts at page 1 on refresh, and asks for
 * pageNum + 1 when the list comes to rest on its last row. Results arrive in getFriendsList, which
 * replaces or extends friendsAdapter. fail undoes a page step that did not load. isLoading, isPull
 * and pageNum are shared by all of these paths and keep only one request in flight at a time.
 */
package com.velleno.bodhi.community.cn.fragment.love;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.FriendsAdapter;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.FriendsListResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.fragment.BaseFragment;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.love.ConversationActivity;
import com.velleno.bodhi.community.cn.presenter.impl.FriendsPresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

public class FriendsFragment extends BaseFragment implements FriendsPresenter.FriendsView {

    FriendsAdapter friendsAdapter;
    ListView listView;
    LinearLayout empty_ll;
    FriendsPresenter friendsPresenter;
    SwipeRefreshLayout srlayout;
    TextView foot_text;
    View footView;
    /**
     * isLoading is set right after a request is sent and cleared by getFriendsList or fail. While
     * it is true, refresh and scroll requests are ignored.
     */
    boolean isLoading;

    /**
     * isPull becomes false after a short page, and the scroll handler then stops asking for more
     * pages until a refresh sets it back to true.
     */
    boolean isPull = true;
    int pageNum = 1;

    @Override
    protected View initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friends, container, false);
    }

    @Override
    public void initView(View v) {

        // The presenter holds this fragment as its view, so its responses come back through
        // getFriendsList, fail and reLogin.
        friendsPresenter = new FriendsPresenter(this);

        listView = (ListView) v.findViewById(R.id.listView);
        srlayout = (SwipeRefreshLayout) v.findViewById(R.id.srlayout);
        empty_ll = (LinearLayout) v.findViewById(R.id.empty_ll);
        friendsAdapter = new FriendsAdapter(getActivity());
        listView.setAdapter(friendsAdapter);
        listView.setEmptyView(empty_ll);
        footView = LayoutInflater.from(getActivity()).inflate(R.layout.foot_loading, null);
        foot_text = footView.findViewById(R.id.foot_text);
        // The footer counts as a list row. With 10 friends, getCount() returns 11 and index 10 is
        // the footer, which is why the scroll check and the item click check treat the last
        // position specially.
        listView.addFooterView(footView);

        LoginResult loginResult = (LoginResult) SpUtils.getObject(getActivity(), "User");

        if (loginResult != null) {
            pageNum = 1;
            isPull = true;
            foot_text.setText("加载更多...");
            // The page number is sent as a string, and the first argument is passed through
            // exactly as written here.
            friendsPresenter.getFriendsList("2", pageNum + "", loginResult.data.token);
            isLoading = true;

        } else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }


    @Override
    public void initListener() {
        srlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When a request is already running the refresh is dropped. The spinner keeps
                // turning until that response or a failure stops it.
                if (isLoading) {
                    return;
                }
                LoginResult loginResult = (LoginResult) SpUtils.getObject(getActivity(), "User");
                if (loginResult != null) {
                    pageNum = 1;
                    isPull = true;
                    foot_text.setText("加载更多...");
                    friendsPresenter.getFriendsList("2", pageNum + "", loginResult.data.token);
                    isLoading = true;

                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // For example, with 20 friends plus the footer, getCount() is 21, so loading
                    // starts once position 20 (the footer) is visible and scrolling has stopped.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (isLoading) {
                            return;
                        }
                        if (!isPull) {
                            return;
                        }
                        LoginResult loginResult = (LoginResult) SpUtils.getObject(getActivity(), "User");
                        if (loginResult != null) {
                            // pageNum is raised before the response arrives. fail lowers it again
                            // if this request does not succeed.
                            pageNum++;
                            friendsPresenter.getFriendsList("2", pageNum + "", loginResult.data.token);
                            isLoading = true;
                        }
                    }

                    // Swipe-to-refresh is enabled only when the list is at its very top. For
                    // example, if the first row's top is at -30 px, it is disabled, so a downward
                    // drag scrolls the list instead of refreshing.
                    if (listView.getFirstVisiblePosition() == 0) {
                        View firshChildView = listView.getChildAt(0);
                        if (firshChildView.getTop() >= 0) {
                            srlayout.setEnabled(true);
                        } else {
                            srlayout.setEnabled(false);
                        }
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


    @Override
    public void addFriends(CurrencyResult currencyResult) {

    }

    @Override
    public void getFriendsList(FriendsListResult friendsListResult) {

        try {
            isLoading = false;
            // Pages are treated as holding 10 items. Anything less means there is nothing further
            // to fetch.
            if (friendsListResult.data.size() < 10) {
                isPull = false;
                foot_text.setText("到底了");
            }
            foot_text.setVisibility(View.VISIBLE);
            // A refresh resets pageNum to 1 before sending its request, so this branch clears the
            // old rows and the new page replaces them.
            if (pageNum == 1) {
                friendsAdapter.list.clear();
                if (friendsListResult.data.size() == 0) {
                    foot_text.setVisibility(View.GONE);
                } else {
                    foot_text.setVisibility(View.VISIBLE);
                }
            }
            friendsAdapter.addData(friendsListResult.data);
            friendsAdapter.setMessage();

            friendsAdapter.notifyDataSetChanged();
            srlayout.setRefreshing(false);

            // This listener is replaced on each response and looks rows up in the adapter's
            // current list.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position >= friendsAdapter.list.size()) return; // the footer row
                    FriendsListResult.Data data = friendsAdapter.list.get(position);
                    Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
                    String cid = data.user_id;
                    String title = data.nickname;
                    RongIM.getInstance().startConversation(getActivity(), conversationType, cid, title, null);
                    ConversationActivity.userID = data.user_id;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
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
    public void onResume() {
        super.onResume();
        // setMessage is called again whenever the fragment resumes, so the adapter shows current
        // data when the user comes back.
        friendsAdapter.setMessage();
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a hidden fragment does not call onResume, so this path refreshes the adapter as
        // well.
        if (!hidden) {
            friendsAdapter.setMessage();
        }
    }
}
