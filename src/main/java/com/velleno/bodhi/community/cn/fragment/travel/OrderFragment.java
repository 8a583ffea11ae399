/*
 * Shows the user's travel orders in four swipeable pages, one per order status, each a list with a
 * footer and its own adapter. The tab row and the ViewPager stay in step: a tab click moves the
 * pager, and the page-change listener recolors the tabs, records tabIndex and status, and reloads
 * page one. Every request goes through TravelOrderPresenter with the stored login token, whose
 * callbacks getOrderList, orderCancel, fail and reLogin come back here. pageNum, isPull and
 * isLoading are shared by all four pages, so only the shown page is paged. initListener relies on
 * the views found in initView.
 */
package com.velleno.bodhi.community.cn.fragment.travel;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.PageAdapter;
import com.velleno.bodhi.community.cn.adapter.TravelOrderAdapter;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.TravelOrderResult;
import com.velleno.bodhi.community.cn.fragment.BaseFragment;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.TravelOrderView;
import com.velleno.bodhi.community.cn.presenter.impl.TravelOrderPresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends BaseFragment implements View.OnClickListener, TravelOrderView, TravelOrderAdapter.ItemOnClick{
    /**
     * The four tab containers; a click on one selects the pager page at the same position, 0 to 3.
     */
    LinearLayout dzf,dsy,ywc,yqx;
    SwipeRefreshLayout srlayout;
    /**
     * Each tab has a label (_tv) and an underline (_l); setlabel greys every pair and then
     * highlights only the pair for the selected position.
     */
    TextView dzf_tv,dsy_tv,ywc_tv,yqx_tv,dzf_l,dsy_l,ywc_l,yqx_l;
    ViewPager viewPager;

    PageAdapter pageAdapter;
    TravelOrderPresenter travelOrderPresenter;

    /**
     * Position of the page now shown; it indexes both mList and foot_textList, so it must stay
     * within 0..3 while those lists hold four entries.
     */
    int tabIndex=0;
    /**
     * Status sent to the server is always tabIndex+1 as a string, so the tab at position 2 sends
     * "3".
     */
    String status="1";

    /**
     * Next page number sent to the server; it is reset to 1 on refresh, on a tab change and after
     * a cancel, and raised by one on each load-more.
     */
    int pageNum=1;
    /**
     * Turns false once a response brings fewer than 10 orders, which stops load-more until a
     * refresh or tab change sets it back to true.
     */
    boolean isPull=true;
    /**
     * True while a list request is outstanding; refresh and load-more check it, so one scroll to
     * the bottom does not send the same page twice.
     */
    boolean isLoading;

    /**
     * One entry per pager page, in page order, holding that page's adapter so getOrderList can
     * fill the page at tabIndex.
     */
    List<OrderFragment.OrderPageList> mList=new ArrayList<>();
    /**
     * Footer text of each page's list, in page order; it switches between the load-more text and
     * the end text as paging ends or restarts.
     */
    List<TextView> foot_textList=new ArrayList<>();
    @Override
    protected View initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_travel_order,container,false);
    }

    @Override
    public void initView(View view) {
        travelOrderPresenter=new TravelOrderPresenter(this);
        viewPager=view.findViewById(R.id.viewPager);
        srlayout=view.findViewById(R.id.srlayout);
        dzf=view.findViewById(R.id.dzf);
        dsy=view.findViewById(R.id.dsy);
        ywc=view.findViewById(R.id.ywc);
        yqx=view.findViewById(R.id.yqx);

        dzf_tv=view.findViewById(R.id.dzf_tv);
        dsy_tv=view.findViewById(R.id.dsy_tv);
        ywc_tv=view.findViewById(R.id.ywc_tv);
        yqx_tv=view.findViewById(R.id.yqx_tv);

        dzf_l=view.findViewById(R.id.dzf_l);
        dsy_l=view.findViewById(R.id.dsy_l);
        ywc_l=view.findViewById(R.id.ywc_l);
        yqx_l=view.findViewById(R.id.yqx_l);

        // The login is read from stored preferences; with none, the first load is skipped and the
        // login screen opens instead.
        LoginResult loginResult= ((LoginResult) SpUtils.getObject(getActivity(),"User"));
        if(loginResult!=null){
            // The first load uses the initial status and page 1, which match the tab at position
            // 0.
            travelOrderPresenter.getOrderList(loginResult.data.token,status,""+pageNum);
            isLoading=true;
        }else{
            Intent intent=new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }





    }

    @Override
    public void initListener() {
        // The count 4 must match the four tabs and the positions handled in onClick and setlabel,
        // since tabIndex is used directly as a list index.
        setViewPage(4);
        dzf.setOnClickListener(this);
        dsy.setOnClickListener(this);
        ywc.setOnClickListener(this);
        yqx.setOnClickListener(this);
        srlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh while a request is running does nothing; the spinner is stopped later
                // by that request's getOrderList or fail callback.
                if(!isLoading){
                    LoginResult loginResult= ((LoginResult) SpUtils.getObject(getActivity(),"User"));
                    if(loginResult!=null){
                        // Restarting at page 1 makes getOrderList clear the shown page's rows
                        // before adding the result.
                        pageNum=1;
                        isPull=true;
                        foot_textList.get(tabIndex).setText("加载更多...");
                        travelOrderPresenter.getOrderList(loginResult.data.token,status,""+pageNum);
                        isLoading=true;
                    }else{
                        srlayout.setRefreshing(false);
                        Intent intent=new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        // Only the pager page changes here; the reload and tab colors follow from onPageSelected.
        switch (v.getId()){
            case R.id.dzf:
                viewPager.setCurrentItem(0);
                break;
            case R.id.dsy:
                viewPager.setCurrentItem(1);
                break;
            case R.id.ywc:
                viewPager.setCurrentItem(2);
                break;
            case R.id.yqx:
                viewPager.setCurrentItem(3);
                break;
        }
    }


    private void setViewPage(int number) {
        // Clearing first keeps each list index equal to its page position if the pages are built
        // again.
        mList.clear();
        foot_textList.clear();
        // 将要分页显示的View装入数组中
        List<View> viewList = new ArrayList<>();
        // 创建一个View，并且将另外一个布局文件的View载入
        for(int i=0;i<number;i++){
            OrderFragment.OrderPageList pageList = new OrderFragment.OrderPageList();
            // Each page gets its own inflated layout, footer and adapter; the adapter receives
            // this fragment as its ItemOnClick callback.
            View pageView = LayoutInflater.from(getActivity()).inflate(R.layout.view_travel_pageview, null);
            View footView=LayoutInflater.from(getActivity()).inflate(R.layout.foot_loading,null);
            TextView foot_text=footView.findViewById(R.id.foot_text);
            ListView listView=pageView.findViewById(R.id.listView);
            LinearLayout empty_ll=pageView.findViewById(R.id.empty_ll);
            listView.addFooterView(footView);
            listView.setEmptyView(empty_ll);

            foot_textList.add(foot_text);
            TravelOrderAdapter travelOrderAdapter=new TravelOrderAdapter(getActivity(),this);
            listView.setAdapter(travelOrderAdapter);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // 当不滚动时 scrollStste=0
                    // 正在滚动时 scrollStste=1
                    // 手指抬起，但是手指还在滑动时 scrollStste=2
                    if (scrollState == SCROLL_STATE_IDLE) {
                        // 判断是否滚动到底部
                        if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
                            //加载更多功能的代码

                            if(isPull){
                                // The last position counts the footer row, so this runs once the
                                // footer is in view while idle; it asks for the next page unless
                                // paging has ended or a request is running.
                                if(!isLoading){
                                    LoginResult loginResult= ((LoginResult) SpUtils.getObject(getActivity(),"User"));
                                    if(loginResult!=null){
                                        // Example: with page 2 loaded this sends page 3, and fail
                                        // lowers pageNum back to 2 if that request fails.
                                        pageNum++;
                                        travelOrderPresenter.getOrderList(loginResult.data.token,status,""+pageNum);
                                        isLoading=true;
                                    }else{
                                        Intent intent=new Intent(getActivity(), LoginActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            }else{
                                srlayout.setRefreshing(false);
                            }
                            srlayout.setRefreshing(false);
                        }

                        // Pull-to-refresh is enabled only when the first row sits at the top edge,
                        // so a downward drag mid-list scrolls the list instead.
                        if(listView.getFirstVisiblePosition()==0){
                            if(listView.getChildAt(0).getTop()>=0){
                                srlayout.setEnabled(true);
                            }else{
                                srlayout.setEnabled(false);
                            }
                        }else{
                            srlayout.setEnabled(false);
                        }
                    }
                }
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }


            });
            viewList.add(pageView);

            pageList.travelOrderAdapter=travelOrderAdapter;
            pageList.view = pageView;
            mList.add(pageList);

        }
        pageAdapter = new PageAdapter(viewList);
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                System.out.println("position1:"+position);
                // tabIndex is set before the request so the callback fills the newly shown page;
                // with no stored login nothing is loaded.
                setlabel(position);
                tabIndex=position;
                status=(position+1)+"";
                LoginResult loginResult= ((LoginResult) SpUtils.getObject(getActivity(),"User"));
                if(loginResult!=null){
                    pageNum=1;
                    isPull=true;
                    foot_textList.get(tabIndex).setText("加载更多...");
                    travelOrderPresenter.getOrderList(loginResult.data.token,status,""+pageNum);
                    isLoading=true;
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Highlights the tab at position 0 to 3; any other position leaves all four grey with no
     * underline.
     */
    public void setlabel(int position){
        dzf_tv.setTextColor(getActivity().getResources().getColor(R.color.text66));
        dsy_tv.setTextColor(getActivity().getResources().getColor(R.color.text66));
        ywc_tv.setTextColor(getActivity().getResources().getColor(R.color.text66));
        yqx_tv.setTextColor(getActivity().getResources().getColor(R.color.text66));

        dzf_l.setVisibility(View.GONE);
        dsy_l.setVisibility(View.GONE);
        ywc_l.setVisibility(View.GONE);
        yqx_l.setVisibility(View.GONE);
        if(position==0){
            dzf_l.setVisibility(View.VISIBLE);
            dzf_tv.setTextColor(getActivity().getResources().getColor(R.color.text33));
        }else if(position==1){
            dsy_l.setVisibility(View.VISIBLE);
            dsy_tv.setTextColor(getActivity().getResources().getColor(R.color.text33));
        }else if(position==2){
            ywc_l.setVisibility(View.VISIBLE);
            ywc_tv.setTextColor(getActivity().getResources().getColor(R.color.text33));
        }else if(position==3){
            yqx_l.setVisibility(View.VISIBLE);
            yqx_tv.setTextColor(getActivity().getResources().getColor(R.color.text33));
        }
    }

    @Override
    public void getOrderList(TravelOrderResult result) {
        // A page of fewer than 10 orders is taken as the last: 7 orders on page 3 shows the end
        // text and sets isPull false, while exactly 10 leaves paging on.
        try{
            isLoading=false;
            if(result.data.size()<10){
                foot_textList.get(tabIndex).setText("到底了");
                isPull=false;
            }

            // Page 1 drops the old rows so a refresh or tab change replaces the list; later pages
            // append.
            if(pageNum==1){
                mList.get(tabIndex).travelOrderAdapter.list.clear();
            }
            mList.get(tabIndex).travelOrderAdapter.addData(result.data);
            mList.get(tabIndex).travelOrderAdapter.notifyDataSetChanged();
            srlayout.setRefreshing(false);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void orderCancel(CurrencyResult result) {
        // After a cancel the shown tab is reloaded from page 1, whatever the returned result
        // holds.
        LoginResult loginResult= ((LoginResult) SpUtils.getObject(getActivity(),"User"));
        if(loginResult!=null){
            pageNum=1;
            isPull=true;
            foot_textList.get(tabIndex).setText("加载更多...");
            travelOrderPresenter.getOrderList(loginResult.data.token,status,""+pageNum);
            isLoading=true;
        }else{
            Intent intent=new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void fail(String message) {
        // The request failed: the spinner stops, and a page raised for it is asked for again next time.
        if (isLoading && pageNum > 1) pageNum--;
        // Clearing isLoading lets the next refresh or bottom scroll retry.
        isLoading=false;
        srlayout.setRefreshing(false);
        ToastUtil.showMessage(message);
    }

    @Override
    public void reLogin() {
        // Opens the login screen and leaves the paging state and loaded rows unchanged.
        Intent intent=new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void ItemOnClick(String id) {
        // The clicked order's id is cancelled with the stored token; the list reload follows in
        // orderCancel.
        LoginResult loginResult= ((LoginResult) SpUtils.getObject(getActivity(),"User"));
        if(loginResult!=null){
            travelOrderPresenter.orderCancel(loginResult.data.token,id);
        }else{
            Intent intent=new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Pairs a pager page's root view with its adapter; getOrderList reads back the adapter.
     */
    class OrderPageList{
        View view;
        TravelOrderAdapter travelOrderAdapter;
    }
}
