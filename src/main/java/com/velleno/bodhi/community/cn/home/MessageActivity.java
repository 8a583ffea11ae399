/*
 * Message centre with three tabs chosen through a RadioGroup. System messages (type 0) and health
 * messages (type 1) are paged lists shown through messageAdapter2, and notices (type 3) are a
 * single page shown through messageAdapter1; all of them use the same ListView. The field type is
 * set from the "Type" extra and then by the selected tab, and it decides which MessagePresenter
 * request each refresh sends; the MessageView callbacks fill the adapter and rebind what an item
 * tap opens. The paging state in pageNum, isLoading and isPull is shared by the scroll listener,
 * tab changes, onResume, the responses and fail. Red dots show unread counts from the server and
 * from RongIMClient.
 */
package com.velleno.bodhi.community.cn.home;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.MessageAdapter1;
import com.velleno.bodhi.community.cn.adapter.MessageAdapter2;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.HomeNoticeResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.SystemMessageResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.love.LoveActivity;
import com.velleno.bodhi.community.cn.presenter.MessageView;
import com.velleno.bodhi.community.cn.presenter.impl.MessagePresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

import io.rong.imlib.RongIMClient;

/**
 * 消息
 */
public class MessageActivity extends ToolsActivity implements MessageView {
    @Override
    public int setLayout() {
        return R.layout.activity_message;
    }

    private MessagePresenter messagePresenter;
    private ListView listView;
    private RadioGroup rg;
    private RadioButton system_message;
    private RadioButton health_message;
    private TextView message;
    private RadioButton notice;
    /**
     * Holds notice rows (HomeNoticeResult.Data) and is used only by the notice tab.
     */
    private MessageAdapter1 messageAdapter1;
    /**
     * Holds system or health rows (SystemMessageResult.Data). Both paged tabs share it, which is
     * why every tab switch clears it.
     */
    private MessageAdapter2 messageAdapter2;
    /**
     * dot1 and dot2 mark the server's unread system and health counts; dot3 marks unread
     * RongIMClient conversations.
     */
    private ImageView dot1;
    private ImageView dot2;
    private ImageView dot3;
    private ImageView dot4;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * 0 means system, 1 health and 3 notice. It starts from the "Type" int extra (default 0) and
     * is rewritten whenever a tab is checked.
     */
    int type;
    private TextView all_read;
    private LinearLayout empty_ll;

    @Override
    public void initVar() {
        messagePresenter = new MessagePresenter(this);
        type = getIntent().getIntExtra("Type", 0);
    }

    @Override
    public void initView() {
        listView = (ListView) findViewById(R.id.listView);
        rg = (RadioGroup) findViewById(R.id.rg);
        system_message = (RadioButton) findViewById(R.id.system_message);
        health_message = (RadioButton) findViewById(R.id.health_message);
        message = (TextView) findViewById(R.id.message);
        notice = (RadioButton) findViewById(R.id.notice);
        dot1 = (ImageView) findViewById(R.id.dot1);
        dot2 = (ImageView) findViewById(R.id.dot2);
        dot3 = (ImageView) findViewById(R.id.dot3);
        dot4 = (ImageView) findViewById(R.id.dot4);
        foot_text = (TextView) findViewById(R.id.foot_text);
        all_read = (TextView) findViewById(R.id.all_read);
        empty_ll = (LinearLayout) findViewById(R.id.empty_ll);
        // The list shows empty_ll whenever the attached adapter has no rows, for example right
        // after a tab switch clears both lists.
        listView.setEmptyView(empty_ll);
    }

    @Override
    public void initAttr() {
        messageAdapter1 = new MessageAdapter1(this);
        listView.setAdapter(messageAdapter1);
        messageAdapter2 = new MessageAdapter2(this);
        // The listener is attached before check(...), so the starting tab goes through the same
        // clear-and-load path as a tap. Type 3 selects notices, 1 selects health, and any other
        // value selects system messages.
        rg.setOnCheckedChangeListener(new RadioGroupOnCheckedChangeListener());
        if (type == 3) {
            rg.check(R.id.notice);
        } else if (type == 1) {
            rg.check(R.id.health_message);
        } else {
            rg.check(R.id.system_message);
        }

        // Only the badge counts are requested here; the list itself is loaded by the tab listener.
        LoginResult result = (LoginResult) SpUtils.getObject(this, "User");
        if (result != null) {
            messagePresenter.getSystemMessageNum(result.data.token);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        messagePresenter.conf();
        // The health tab starts hidden, and conf(CurrencyResult) shows it again when the server's
        // val is "0".
        health_message.setVisibility(View.GONE);
    }

    @Override
    public void initAction() {
        health_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        //聊爱活动
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageActivity.this, LoveActivity.class);
                // LoveActivity gets Type as the string "1", unlike the int "Type" extra that this
                // screen reads.
                intent.putExtra("Type", "1");
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // The next page is requested only when scrolling has stopped on the last row,
                    // no request is pending, and the last page was full. Example: page 1 returned
                    // 10 rows, so reaching the bottom requests page 2. If page 2 returns 6 rows,
                    // isPull becomes false and later scrolls send nothing.
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && !isLoading && isPull) {
                        LoginResult result = (LoginResult) SpUtils.getObject(MessageActivity.this, "User");
                        pageNum++;
                        // isLoading is raised at once, so a second idle event before the response
                        // cannot request the same page twice.
                        isLoading = true;
                        if (type == 0) {
                            messagePresenter.getSystemMessage(result.data.token, pageNum + "");
                        } else if (type == 1) {
                            messagePresenter.getHealthMessage(result.data.token, pageNum + "");
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        all_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginResult result = (LoginResult) SpUtils.getObject(MessageActivity.this, "User");
                if (result != null) {
                    // The response arrives in setMessageRead, which reloads the counts and the
                    // current tab.
                    messagePresenter.setMessageRead(result.data.token);
                } else {
                    Intent intent = new Intent(MessageActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the front, so the badge counts and the first page
        // of the current tab are fetched again.
        LoginResult result = (LoginResult) SpUtils.getObject(MessageActivity.this, "User");
        if (result != null) {
            messagePresenter.getSystemMessageNum(result.data.token);
        }
        if (type == 0) {
            if (result != null) {
                // Resets to page 1 with paging turned back on. The response clears the list
                // because pageNum is 1, so the reload replaces the rows instead of adding to them.
                pageNum = 1;
                isPull = true;
                foot_text.setText("加载更多...");
                messagePresenter.getSystemMessage(result.data.token, pageNum + "");
                isLoading = true;
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        } else if (type == 1) {
            if (result != null) {
                pageNum = 1;
                isPull = true;
                foot_text.setText("加载更多...");
                messagePresenter.getHealthMessage(result.data.token, pageNum + "");
                isLoading = true;
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        } else if (type == 3) {
            if (result != null) {
                // Notices are always fetched as page "1" and use no paging state.
                messagePresenter.getMessage(result.data.token, "1");
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        }

        // 判断是否有融云消息
        RongIMClient.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                // Only dot3 depends on this count. An error hides it, just as a count of zero
                // does.
                if (count > 0) {
                    dot3.setVisibility(View.VISIBLE);
                } else {
                    dot3.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                dot3.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A tab switch sets type, empties both adapters, attaches the matching adapter and loads the
     * first page. The checked button gets colour text33 and the others text99.
     */
    private final class RadioGroupOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override  //checkedId是被选中的单选按钮的id
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Read once per change. Without a saved login the paged tabs open LoginActivity, while
            // the notice tab just stays empty.
            LoginResult result = (LoginResult) SpUtils.getObject(MessageActivity.this, "User");
            switch (checkedId) {
                case R.id.system_message:
                    type = 0;
                    // Both lists are cleared so that rows from the old tab never appear under the
                    // new tab's click handler.
                    messageAdapter1.list.clear();
                    messageAdapter2.list.clear();
                    listView.setAdapter(messageAdapter2);
                    messageAdapter2.notifyDataSetChanged();
                    if (result != null) {
                        pageNum = 1;
                        isPull = true;
                        foot_text.setText("加载更多...");
                        messagePresenter.getSystemMessage(result.data.token, pageNum + "");
                        isLoading = true;
                    } else {
                        Intent intent = new Intent(MessageActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    system_message.setTextColor(getResources().getColor(R.color.text33));
                    health_message.setTextColor(getResources().getColor(R.color.text99));
                    message.setTextColor(getResources().getColor(R.color.text99));
                    notice.setTextColor(getResources().getColor(R.color.text99));
                    break;
                case R.id.health_message:
                    type = 1;
                    messageAdapter1.list.clear();
                    messageAdapter2.list.clear();
                    listView.setAdapter(messageAdapter2);
                    messageAdapter2.notifyDataSetChanged();
                    if (result != null) {
                        pageNum = 1;
                        isPull = true;
                        foot_text.setText("加载更多...");
                        messagePresenter.getHealthMessage(result.data.token, pageNum + "");
                        isLoading = true;
                    } else {
                        Intent intent = new Intent(MessageActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    health_message.setTextColor(getResources().getColor(R.color.text33));
                    system_message.setTextColor(getResources().getColor(R.color.text99));
                    message.setTextColor(getResources().getColor(R.color.text99));
                    notice.setTextColor(getResources().getColor(R.color.text99));
                    break;
                case R.id.notice:
                    // The footer is hidden for notices; the next system or health response makes
                    // it visible again.
                    foot_text.setVisibility(View.GONE);
                    type = 3;
                    messageAdapter1.list.clear();
                    messageAdapter2.list.clear();
                    listView.setAdapter(messageAdapter1);
                    messageAdapter1.notifyDataSetChanged();
                    if (result != null) {
                        messagePresenter.getMessage(result.data.token, "1");
                    }
                    notice.setTextColor(getResources().getColor(R.color.text33));
                    health_message.setTextColor(getResources().getColor(R.color.text99));
                    system_message.setTextColor(getResources().getColor(R.color.text99));
                    message.setTextColor(getResources().getColor(R.color.text99));
                    break;
                default:
                    break;

            }
        }
    }

    @Override
    public void getMessage(HomeNoticeResult homeNoticeResult) {
        messageAdapter1.setData(homeNoticeResult.data);
        messageAdapter1.notifyDataSetChanged();
        // The click target is rebound on each notice response, so a tap opens
        // MessageDetailsActivity with that notice's a_id, taken from messageAdapter1.list by
        // position.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HomeNoticeResult.Data data = (HomeNoticeResult.Data) messageAdapter1.list.get(position);
                Intent intent = new Intent(MessageActivity.this, MessageDetailsActivity.class);
                intent.putExtra("id", data.a_id);
                startActivity(intent);
            }
        });
    }

    TextView foot_text;
    /**
     * True from sending a page request until its response or failure arrives; while it is true the
     * scroll listener sends nothing.
     */
    boolean isLoading;
    /**
     * Becomes false once a page comes back with fewer than 10 rows, meaning there is nothing more
     * to load.
     */
    boolean isPull = true;
    //当前页码
    int pageNum = 1;

    @Override
    public void getHealthMessage(SystemMessageResult systemMessageResult) {
        try {
            // Cleared first so the next scroll can load even if the rest of this method throws.
            isLoading = false;
            // A page with fewer than 10 rows is taken as the last one. For example, 4 rows stop
            // paging and set the footer to the end-of-list text.
            if (systemMessageResult.data.size() < 10) {
                isPull = false;
                foot_text.setText("到底了");
            }
            foot_text.setVisibility(View.VISIBLE);
            // On page 1 the old rows are dropped before the new ones are added. An empty first
            // page also hides the footer, so only the empty view shows.
            if (pageNum == 1) {
                messageAdapter2.list.clear();
                if (systemMessageResult.data.size() == 0) {
                    foot_text.setVisibility(View.GONE);
                } else {
                    foot_text.setVisibility(View.VISIBLE);
                }
            }
            // Later pages are appended to the rows already held.
            messageAdapter2.addData(systemMessageResult.data);
            messageAdapter2.notifyDataSetChanged();
            // Item taps open ConsultationDetailsActivity with mh_id; the tap position indexes
            // messageAdapter2.list directly.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    SystemMessageResult.Data data = (SystemMessageResult.Data) messageAdapter2.list.get(position);
                    Intent intent = new Intent(MessageActivity.this, ConsultationDetailsActivity.class);
                    intent.putExtra("id", data.mh_id);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getSystemMessage(SystemMessageResult systemMessageResult) {
        // Follows the same paging rules as getHealthMessage and differs only in the detail screen
        // that opens.
        try {
            isLoading = false;
            if (systemMessageResult.data.size() < 10) {
                isPull = false;
                foot_text.setText("到底了");
            }
            foot_text.setVisibility(View.VISIBLE);
            if (pageNum == 1) {
                messageAdapter2.list.clear();
                if (systemMessageResult.data.size() == 0) {
                    foot_text.setVisibility(View.GONE);
                } else {
                    foot_text.setVisibility(View.VISIBLE);
                }
            }
            messageAdapter2.addData(systemMessageResult.data);
            messageAdapter2.notifyDataSetChanged();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {

                    SystemMessageResult.Data data = (SystemMessageResult.Data) messageAdapter2.list.get(position);
                    // Taps open SystemMessageActivity with um_id, content and create_at passed as
                    // extras.
                    Intent intent = new Intent(MessageActivity.this, SystemMessageActivity.class);
                    intent.putExtra("id", data.um_id);
                    intent.putExtra("content", data.content);
                    intent.putExtra("time", data.create_at);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMessageRead(CurrencyResult currencyResult) {
        // Runs after the all-read request succeeds. The badge counts are fetched again and the
        // current tab reloads from page 1, so the list is requested anew.
        LoginResult result = (LoginResult) SpUtils.getObject(MessageActivity.this, "User");
        messagePresenter.getSystemMessageNum(result.data.token);
        if (type == 0) {
            if (result != null) {
                pageNum = 1;
                isPull = true;
                foot_text.setText("加载更多...");
                messagePresenter.getSystemMessage(result.data.token, pageNum + "");
                isLoading = true;
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        } else if (type == 1) {
            if (result != null) {
                pageNum = 1;
                isPull = true;
                foot_text.setText("加载更多...");
                messagePresenter.getHealthMessage(result.data.token, pageNum + "");
                isLoading = true;
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        } else if (type == 3) {
            if (result != null) {
                messagePresenter.getMessage(result.data.token, "1");
            }
        }
    }

    @Override
    public void getSystemMessageNum(CurrencyResult currencyResult) {
        // The counts arrive as strings and are parsed with Integer.valueOf. A count above 0 shows
        // the dot, and 0 hides it.
        if (Integer.valueOf(currencyResult.data.mess_count) > 0) {
            dot1.setVisibility(View.VISIBLE);
        } else {
            dot1.setVisibility(View.GONE);
        }

        if (Integer.valueOf(currencyResult.data.health_count) > 0) {
            dot2.setVisibility(View.VISIBLE);
        } else {
            dot2.setVisibility(View.GONE);
        }
    }

    @Override
    public void conf(CurrencyResult result) {
        // This only ever shows the health tab; any other val leaves it hidden, as set in initAttr.
        if (result.data.val.equals("0")) {
            health_message.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void fail(String error) {
        // a next page that did not come is asked for again on the next scroll
        if (isLoading && pageNum > 1) pageNum--;
        // Cleared on every failure so that the next scroll can try again.
        isLoading = false;
        ToastUtil.showMessage(error);
    }

    @Override
    public void reLogin() {
        // Opens LoginActivity without finishing this screen, so this screen stays underneath it.
        startActivity(new Intent(this, LoginActivity.class));
    }
}
