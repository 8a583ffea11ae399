/*
 * Shows a hospital-booking screen with two panels, switched by appointment_bt and order_bt: a
 * two-card pager for starting a booking, and a paged list of booking orders filtered by one of
 * four status tabs. Each user action reads the login token from SpUtils under "User" and calls
 * AppointmentPresenter, whose results come back through the AppointmentView callbacks getOrder,
 * delete, registerUrl, fail and reLogin. The fields pageNum, type, isPull and isLoading are shared
 * by every request path and keep paging consistent. initAttr relies on initVar and initView having
 * already set the presenter and views.
 */
package com.velleno.bodhi.community.cn.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.AppointmentOrderAdapter;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.AppointmentOrderResult;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.impl.AppointmentPresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述 挂号
 **/

public class AppointmentActivity extends ToolsActivity implements AppointmentPresenter.AppointmentView, AppointmentOrderAdapter.MyOnClick {

    /**
     * Shows the two booking cards from mList through MyAdapter.
     */
    ViewPager viewPager;

    /**
     * This panel and order are toggled by the bottom buttons, which always show one and hide the
     * other.
     */
    LinearLayout appointment;

    LinearLayout order;

    TextView appointment_bt;

    /**
     * dot1 and dot2 form the page indicator, and onPageSelected gives dot_t to the selected page's
     * dot.
     */
    ImageView dot1;

    ImageView dot2;

    TextView order_bt;

    /**
     * The four tab rows select status 1 to 4 in this order.
     */
    LinearLayout applying_ll;

    LinearLayout order_ready_ll;

    LinearLayout order_over_ll;

    LinearLayout fail_ll;

    /**
     * These markers use INVISIBLE rather than GONE when unselected, so the tab row keeps its
     * layout when the selection changes.
     */
    TextView applying;

    TextView order_ready;

    TextView order_over;

    TextView fail;

    ListView listView;

    LinearLayout empty_ll;

    LinearLayout ll1;

    LinearLayout ll2;

    private TextView content;//挂号介绍

    /**
     * Holds the two card views in page order, so an index here equals the pager position and the
     * tag set on each card.
     */
    List<View> mList = new ArrayList<>();

    AppointmentPresenter appointmentPresenter;

    AppointmentOrderAdapter appointmentOrderAdapter;

    /**
     * Defaults to 0, the pager's first page.
     */
    int currentCard;//选择图层

    /**
     * Holds a value from 1 to 4, matching the selected tab; it is sent as the status string of
     * getOrder and reused by delete's reload.
     */
    int type = 1;//选择的状态类型

    /**
     * Cleared when a page returns fewer than 10 rows, which stops further load-more requests; each
     * fresh load sets it true again.
     */
    boolean isPull = true;//是否上拉加载

    /**
     * Stays true while a page request is pending, until getOrder or fail handles its result.
     */
    boolean isLoading;

    /**
     * Set to 1 by every fresh load, raised by load-more and lowered again by fail.
     */
    int pageNum = 1;//页码

    @Override
    public void initVar() {
        // The activity passes itself as the view, so the presenter's results arrive in this
        // class's callback methods.
        appointmentPresenter = new AppointmentPresenter(this);
    }

    @Override
    public void initView() {
        viewPager = findViewById(R.id.viewPager);
        appointment = findViewById(R.id.appointment);
        order = findViewById(R.id.order);
        appointment_bt = findViewById(R.id.appointment_bt);
        dot1 = findViewById(R.id.dot1);
        dot2 = findViewById(R.id.dot2);
        order_bt = findViewById(R.id.order_bt);
        applying_ll = findViewById(R.id.applying_ll);
        order_ready_ll = findViewById(R.id.order_ready_ll);
        order_over_ll = findViewById(R.id.order_over_ll);
        fail_ll = findViewById(R.id.fail_ll);
        applying = findViewById(R.id.applying);
        order_ready = findViewById(R.id.order_ready);
        order_over = findViewById(R.id.order_over);
        fail = findViewById(R.id.fail);

        listView = findViewById(R.id.listView);
        content = findViewById(R.id.content);
        empty_ll = findViewById(R.id.empty_ll);
        // The ListView shows empty_ll instead of the list whenever the adapter has no rows.
        listView.setEmptyView(empty_ll);
    }

    @Override
    public void initAttr() {
        content.setText("全国近千家医院资源，数万位医生可挂号\n ");
        // Builds card 0, the one-tap booking card, and card 1, the self-service card; both get tag
        // i.
        for (int i = 0; i < 2; i++) {
            View v = LayoutInflater.from(this).inflate(R.layout.view_appointment, null);
            ImageView img = v.findViewById(R.id.img);
            TextView title = v.findViewById(R.id.title);
            if (i == 0) {
                img.setImageResource(R.mipmap.haodaifu);
                title.setText("一键挂号（安全便捷为您预约挂号）");
            } else {
                img.setImageResource(R.mipmap.zizhu);
                title.setText("自助挂号（一键获取珍贵专家号资源）");
            }
            img.setTag(i);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the current card acts, and a tap on the other card only pages to
                    // it. currentCard starts at 0 to match the pager's first page, because
                    // onPageSelected does not fire for the initial page.
                    if ((int) v.getTag() == currentCard) {
                        if (currentCard == 1) {
                            Intent intent1 = new Intent(AppointmentActivity.this, AppointmentDataActivity.class);
                            startActivity(intent1);
                        }else {
                            //自主挂号网页
                            LoginResult loginResult = (LoginResult) SpUtils.getObject(AppointmentActivity.this, "User");
                            // The URL arrives later in registerUrl, which opens it in
                            // home.WebViewActivity.
                            appointmentPresenter.registerUrl(loginResult.data.token);
                        }

                    } else {
                        viewPager.setCurrentItem((int) v.getTag());
                    }

                }
            });
            mList.add(v);

            // The card's own tag and listener let a tap outside the image page to the card, and
            // the image's listener handles taps on the image itself.
            v.setTag(i);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem((int) v.getTag());
                }
            });

        }
        // Leaves a 50-pixel gap between adjacent cards.
        viewPager.setPageMargin(50);
        MyAdapter adapter = new MyAdapter();
        viewPager.setAdapter(adapter);

        // The activity is passed twice, as the context and as the MyOnClick listener that receives
        // onClick and onItemClick.
        appointmentOrderAdapter = new AppointmentOrderAdapter(this, this);
        listView.setAdapter(appointmentOrderAdapter);

        // The first load asks for status "1", page 1, matching the default type of 1, and
        // isLoading blocks the scroll listener until the answer arrives.
        LoginResult loginResult = (LoginResult) SpUtils.getObject(this, "User");
        pageNum = 1;
        isPull = true;
        isLoading = true;
        appointmentPresenter.getOrder("1", pageNum + "", loginResult.data.token);
    }

    @Override
    public void initAction() {

        // Any non-empty "type" extra opens the order panel directly, with the same icons as an
        // order_bt tap; the extra's value is not used otherwise.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("type"))) {
            order.setVisibility(View.VISIBLE);
            appointment.setVisibility(View.GONE);
            Drawable a = getResources().getDrawable(R.mipmap.icon_order);
            Drawable b = getResources().getDrawable(R.mipmap.icon_appointment_f);
            // setCompoundDrawables draws with each drawable's bounds, so without setBounds the
            // icons would have no size.
            a.setBounds(0, 0, a.getMinimumWidth(), a.getMinimumHeight());
            b.setBounds(0, 0, b.getMinimumWidth(), b.getMinimumHeight());
            order_bt.setCompoundDrawables(null, a, null, null);
            appointment_bt.setCompoundDrawables(null, b, null, null);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentCard = i;
                if (i == 0) {
                    dot1.setImageResource(R.mipmap.dot_t);
                    dot2.setImageResource(R.mipmap.dot_f);
                    content.setText("全国近千家医院资源，数万位医生可挂号\n ");

                } else {
                    dot1.setImageResource(R.mipmap.dot_f);
                    dot2.setImageResource(R.mipmap.dot_t);
                    content.setText("若挂不到想要的专家号，请提交您的需求，青提尝试帮您挂号并及时通知您");

                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // 停止滚动且已到列表底部时加载下一页
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !isLoading && isPull) {
                    LoginResult loginResult = (LoginResult) SpUtils.getObject(AppointmentActivity.this, "User");
                    // The page is raised before the request, and fail lowers it again if the
                    // request fails.
                    pageNum++;
                    isLoading = true;
                    // Each branch sends type as a string, which is the same as type + "" for the
                    // values 1 to 4.
                    if (type == 1) {
                        appointmentPresenter.getOrder("1", pageNum + "", loginResult.data.token);
                    } else if (type == 2) {
                        appointmentPresenter.getOrder("2", pageNum + "", loginResult.data.token);
                    } else if (type == 3) {
                        appointmentPresenter.getOrder("3", pageNum + "", loginResult.data.token);
                    } else if (type == 4) {
                        appointmentPresenter.getOrder("4", pageNum + "", loginResult.data.token);
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        order_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order.setVisibility(View.VISIBLE);
                appointment.setVisibility(View.GONE);
                Drawable a = getResources().getDrawable(R.mipmap.icon_order);
                Drawable b = getResources().getDrawable(R.mipmap.icon_appointment_f);
                a.setBounds(0, 0, a.getMinimumWidth(), a.getMinimumHeight());
                b.setBounds(0, 0, b.getMinimumWidth(), b.getMinimumHeight());
                order_bt.setCompoundDrawables(null, a, null, null);
                appointment_bt.setCompoundDrawables(null, b, null, null);

            }
        });

        appointment_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order.setVisibility(View.GONE);
                appointment.setVisibility(View.VISIBLE);
                Drawable a = getResources().getDrawable(R.mipmap.icon_order_f);
                Drawable b = getResources().getDrawable(R.mipmap.icon_appointment);
                a.setBounds(0, 0, a.getMinimumWidth(), a.getMinimumHeight());
                b.setBounds(0, 0, b.getMinimumWidth(), b.getMinimumHeight());
                order_bt.setCompoundDrawables(null, a, null, null);
                appointment_bt.setCompoundDrawables(null, b, null, null);

            }
        });

        // Each tab resets paging to page 1. The old rows stay on screen until getOrder clears them
        // when the response arrives.
        applying_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 1;
                applying.setVisibility(View.VISIBLE);
                order_ready.setVisibility(View.INVISIBLE);
                order_over.setVisibility(View.INVISIBLE);
                fail.setVisibility(View.INVISIBLE);
                LoginResult loginResult = (LoginResult) SpUtils.getObject(AppointmentActivity.this, "User");
                pageNum = 1;
                isPull = true;
                isLoading = true;
                appointmentPresenter.getOrder("1", pageNum + "", loginResult.data.token);
            }
        });

        order_ready_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 2;
                applying.setVisibility(View.INVISIBLE);
                order_ready.setVisibility(View.VISIBLE);
                order_over.setVisibility(View.INVISIBLE);
                fail.setVisibility(View.INVISIBLE);
                LoginResult loginResult = (LoginResult) SpUtils.getObject(AppointmentActivity.this, "User");
                pageNum = 1;
                isPull = true;
                isLoading = true;
                appointmentPresenter.getOrder("2", pageNum + "", loginResult.data.token);
            }
        });

        order_over_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 3;
                applying.setVisibility(View.INVISIBLE);
                order_ready.setVisibility(View.INVISIBLE);
                order_over.setVisibility(View.VISIBLE);
                fail.setVisibility(View.INVISIBLE);
                LoginResult loginResult = (LoginResult) SpUtils.getObject(AppointmentActivity.this, "User");
                pageNum = 1;
                isPull = true;
                isLoading = true;
                appointmentPresenter.getOrder("3", pageNum + "", loginResult.data.token);
            }
        });

        fail_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 4;
                applying.setVisibility(View.INVISIBLE);
                order_ready.setVisibility(View.INVISIBLE);
                order_over.setVisibility(View.INVISIBLE);
                fail.setVisibility(View.VISIBLE);
                LoginResult loginResult = (LoginResult) SpUtils.getObject(AppointmentActivity.this, "User");
                pageNum = 1;
                isPull = true;
                isLoading = true;
                appointmentPresenter.getOrder("4", pageNum + "", loginResult.data.token);
            }
        });

    }

    /**
     * Supplies the layout that initView's lookups search.
     */
    @Override
    public int setLayout() {
        return R.layout.activity_appointment;
    }

    /**
     * Serves the fixed views in mList. Each view is its own page key, so isViewFromObject only has
     * to compare the two by identity.
     */
    private class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mList.get(position));
            return mList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added. mList keeps it, so the view is
            // added again when its page returns.
            container.removeView(mList.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Appends one page of orders and updates the paging flags. For example, page 1 with 10 rows
     * leaves isPull true, and a following page 2 with 4 rows sets it false. isLoading is cleared
     * first, so it is reset even when a null data list throws and the exception is caught.
     */
    @Override
    public void getOrder(AppointmentOrderResult result) {
        try {
            isLoading = false;
            if (result.data.size() < 10) {
                isPull = false;
            }
            if (pageNum == 1) {
                // On page 1 the old rows are dropped, so a tab switch, a reload after delete or
                // the first load replaces the list instead of appending to it.
                appointmentOrderAdapter.list.clear();
            }
            appointmentOrderAdapter.addData(result.data);
            appointmentOrderAdapter.notifyDataSetChanged();

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Runs after a successful delete and reloads page 1 of the current tab, so the removed order
     * disappears from the list. The result's contents are not read.
     */
    @Override
    public void delete(CurrencyResult result) {
        ToastUtil.showMessage("删除成功");
        LoginResult loginResult = (LoginResult) SpUtils.getObject(this, "User");
        pageNum = 1;
        isPull = true;
        isLoading = true;
        appointmentPresenter.getOrder(type + "", pageNum + "", loginResult.data.token);

    }

    @Override
    public void registerUrl(CurrencyResult result) {
        // Passes the URL from the presenter's result as "Url", together with "Health" set to "1".
        Intent intent = new Intent(this, com.velleno.bodhi.community.cn.home.WebViewActivity.class);
        intent.putExtra("Url",result.data.url);
        intent.putExtra("Health","1");
        startActivity(intent);

    }

    /**
     * Shows the error and releases the loading guard.
     */
    @Override
    public void fail(String error) {
        ToastUtil.showMessage(error);
        // A page that failed is asked again by the next load-more.
        if (isLoading && pageNum > 1) {
            pageNum--;
        }
        isLoading = false;

    }

    @Override
    public void reLogin() {
        // Opens the login screen on top of this activity, which is not finished.
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * Asks for confirmation before deleting an order. On "是" the presenter deletes the order with
     * the given id, and the delete callback then reloads the list; "否" only closes the dialog.
     */
    @Override
    public void onClick(int position, final String id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("即将删除该订单,是否继续？");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                LoginResult loginResult = (LoginResult) SpUtils.getObject(AppointmentActivity.this, "User");
                appointmentPresenter.delete(id, loginResult.data.token);
                dialog.dismiss();
            }

        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Opens the detail screen for the tapped order, passing its id under the "id" extra.
     */
    @Override
    public void onItemClick(int position, String id) {
        Intent intent = new Intent(this, AppointmentDetailsActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }
}
