package com.velleno.bodhi.community.cn.fragment.love;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.FriendsAdapter;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.FriendsListResult;
import com.velleno.bodhi.community.cn.fragment.BaseFragment;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.love.ConversationActivity;
import com.velleno.bodhi.community.cn.presenter.impl.FriendsPresenter;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;

public class ConversationListFragment1 extends BaseFragment implements FriendsPresenter.FriendsView{

    FriendsAdapter friendsAdapter;
    ListView listView;
    LinearLayout empty_ll;
    FriendsPresenter friendsPresenter;
    SwipeRefreshLayout srlayout;
    TextView foot_text;
    View footView;
    /**
     * isLoading is true while a friends request is outstanding. isPull turns false once a page
     * comes back with fewer than 10 items.
     */
    boolean isLoading;

    boolean isPull = true;
    /**
     * Pages are 1-based. Page 1 replaces the adapter's contents, and any later page is appended to
     * them.
     */
    int pageNum = 1;

    @Override
    protected View initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.conversation_list_friends, container, false);
    }

    @Override
    public void initView(View v) {

        ConversationListFragment conversationListFragment = new ConversationListFragment();
        Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")//设置群组会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false")//设置公共服务号,非聚合显示
                .appendQueryParameter(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), "false")//设置应用内公共服务号非聚合显示
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "true")//设置系统会话聚合显示
                .build();
        conversationListFragment.setUri(uri);
        // The activity's manager, not the child manager, runs this transaction, so R.id.container
        // is looked up in the activity's view hierarchy. commit() applies the change
        // asynchronously.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, conversationListFragment);
        transaction.commit();
        // This listener is set through a static RongIM method, so it is not tied to this fragment
        // instance.
        RongIM.setConversationListBehaviorListener(new RongIM.ConversationListBehaviorListener() {
            @Override
            public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId) {
                ConversationActivity.userID = targetId;
                // Returning false does not consume the tap. The kit therefore carries on with its
                // own handling after userID has been recorded.
                return false;
            }

            @Override
            public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId) {
                return false;
            }

            @Override
            public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
                return false;
            }

            @Override
            public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
                // The target id is stored before the kit opens the chat, so ConversationActivity
                // can read which user it is talking to.
                ConversationActivity.userID = uiConversation.getConversationTargetId();
                return false;
            }
        });
    }


    /**
     * A page with fewer than 10 friends ends paging. For example, if page 1 returns 7 items,
     * isPull becomes false, the footer shows the end-of-list text, and those 7 items fill the
     * adapter.
     */
    @Override
    public void getFriendsList(FriendsListResult friendsListResult) {

        try {
            // isLoading is cleared first, so a later exception in this method cannot leave further
            // requests blocked.
            isLoading = false;
            if (friendsListResult.data.size() < 10) {
                isPull = false;
                foot_text.setText("到底了");
            }
            foot_text.setVisibility(View.VISIBLE);
            if (pageNum == 1) {
                friendsAdapter.list.clear();
                // On an empty first page the footer is hidden, and the list is left showing no
                // rows.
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

            // The listener is installed again after every response. position is used directly as
            // an index into friendsAdapter.list.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
        ToastUtil.showMessage(msg);
    }

    @Override
    public void reLogin() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }


    @Override
    public void initListener() {
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void addFriends(CurrencyResult currencyResult) {

    }
}
