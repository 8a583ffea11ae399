/*
 * Shows one paged task or goods list in a ListView, chosen by the "type" intent extra: "0" rider
 * tasks, "1" a workbench of five placeholder rows, "2" nurse tasks and "3" goods. initAttr picks
 * the adapter and asks DoctorWorkPresenter for page 1, using the token stored under "User". The
 * presenter answers through getRiderList, getNurseList or getGoodsList, which clear the adapter on
 * page 1 and otherwise append. Pull-to-refresh goes back to page 1, and stopping the scroll on the
 * last row asks for the next page. pageNum, isLoading and isPull are shared by the listeners, the
 * callbacks and fail, so any new request path must update all three the same way.
 */
package com.velleno.bodhi.community.cn.doctor;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.DoctorListAdapter;
import com.velleno.bodhi.community.cn.adapter.GoodsListAdapter;
import com.velleno.bodhi.community.cn.adapter.NurseListAdapter;
import com.velleno.bodhi.community.cn.adapter.RiderListAdapter;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.HomeListResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.NurseListResult;
import com.velleno.bodhi.community.cn.entity.RiderListResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.impl.DoctorWorkPresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class DoctorWorkActivity extends ToolsActivity implements DoctorWorkPresenter.DoctorWorkView {

    /**
     * Built with this activity as its view, so each request returns through the DoctorWorkView
     * methods below.
     */
    public DoctorWorkPresenter doctorWorkPresenter;
    private ListView listView;

    /**
     * Page to request, counting from 1; every callback treats 1 as a fresh list and clears the
     * adapter first.
     */
    int pageNum = 1;
    /**
     * True while a request is out. It blocks both refresh and scroll loading until a list callback
     * or fail clears it.
     */
    boolean isLoading;
    /**
     * False once a page comes back with fewer than 10 rows, which stops scroll loading until a
     * refresh sets it true again.
     */
    boolean isPull = true;

    TextView foot_text;
    SwipeRefreshLayout srlayout;

    /**
     * Replaced in initVar by the intent extra, so the "0" default holds only before then.
     */
    String type = "0";
    private LinearLayout empty_ll;
    private TextView title;

    @Override
    public int setLayout() {
        return R.layout.activity_doctor_work;
    }

    @Override
    public void initVar() {
        doctorWorkPresenter = new DoctorWorkPresenter(this);
        // initAttr and both listeners compare this against "0" to "3"; any other value gets a
        // title and an adapter from none of the branches.
        type = getIntent().getStringExtra("type");
    }

    @Override
    public void initView() {
        listView = findViewById(R.id.listView);
        srlayout = findViewById(R.id.srlayout);
        foot_text = findViewById(R.id.foot_text);
        title = findViewById(R.id.title);
        empty_ll = findViewById(R.id.empty_ll);
        // When the current adapter has no rows, the ListView hides itself and shows empty_ll
        // instead.
        listView.setEmptyView(empty_ll);
    }

    /**
     * Only the adapter for the current type is ever created; the other three stay null.
     */
    RiderListAdapter riderListAdapter;
    DoctorListAdapter doctorListAdapter;
    NurseListAdapter nurseAdapter;
    GoodsListAdapter goodsListAdapter;

    @Override
    public void initAttr() {

        // A null result means no user is stored, and each branch then opens LoginActivity instead
        // of sending a request.
        LoginResult result = (LoginResult) SpUtils.getObject(this,"User");

        if(type.equals("0")){

            title.setText("任务广场");
            riderListAdapter = new RiderListAdapter(this);
            listView.setAdapter(riderListAdapter);

            if(result != null){
                // The page goes out as a string, so page 1 is sent as "1".
                doctorWorkPresenter.getRiderList(pageNum+"",result.data.token);
            }else{
                startActivity(new Intent(this,LoginActivity.class));
            }

        }else if(type.equals("1")){
            title.setText("工作台");
            doctorListAdapter = new DoctorListAdapter(this);
            listView.setAdapter(doctorListAdapter);

            // The workbench sends no request; five bare Objects are enough to give the list five
            // rows.
            List list = new ArrayList<>();
            list.add(new Object());
            list.add(new Object());
            list.add(new Object());
            list.add(new Object());
            list.add(new Object());
            doctorListAdapter.setData(list);


        }else if(type.equals("2")){
            title.setText("任务广场");
            nurseAdapter = new NurseListAdapter(this);
            listView.setAdapter(nurseAdapter);
            if(result != null){
                doctorWorkPresenter.getNurseList(pageNum+"",result.data.token);
            }else{
                startActivity(new Intent(this,LoginActivity.class));
            }

        }else if(type.equals("3")){
            title.setText("商品上下架");
            goodsListAdapter = new GoodsListAdapter(this);
            listView.setAdapter(goodsListAdapter);
            if(result != null){
                doctorWorkPresenter.getGoodsList(pageNum+"",result.data.token);
            }else{
                startActivity(new Intent(this,LoginActivity.class));
            }

        }
    }

    @Override
    public void initAction() {

        srlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh made while a load is running does nothing, and its spinner keeps
                // turning until that load's callback or fail stops it.
                if(!isLoading){
                    LoginResult result = (LoginResult) SpUtils.getObject(DoctorWorkActivity .this,"User");
                    if(result == null){
                        // No request follows, so no callback will stop the spinner; it has to be
                        // stopped here.
                        srlayout.setRefreshing(false);
                        startActivity(new Intent(DoctorWorkActivity.this,LoginActivity.class));
                    }else if(type.equals("0")){
                        // Going back to page 1 makes the callback clear the old rows, and the
                        // footer text is reset because an earlier short page may have changed it.
                        pageNum = 1;
                        isPull = true;
                        foot_text.setText("加载更多...");
                        doctorWorkPresenter.getRiderList(pageNum+"",result.data.token);
                        isLoading = true;
                    }else if(type.equals("1")){
                        pageNum = 1;
                        isPull = true;
                        foot_text.setText("加载更多...");
                        doctorWorkPresenter.getNurseList(pageNum+"",result.data.token);
                        isLoading = true;
                    }else if(type.equals("2")){
                        pageNum = 1;
                        isPull = true;
                        foot_text.setText("加载更多...");
                        doctorWorkPresenter.getNurseList(pageNum+"",result.data.token);
                        isLoading = true;
                    }else if(type.equals("3")){
                        pageNum = 1;
                        isPull = true;
                        foot_text.setText("加载更多...");
                        doctorWorkPresenter.getGoodsList(pageNum+"",result.data.token);
                        isLoading = true;
                    }

                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // A next page is requested only when the list is idle, its last row is visible,
                // nothing is loading and more pages may exist. For example, with 10 rows, last
                // visible position 9 equals count 10 minus 1.
                if (scrollState == SCROLL_STATE_IDLE) { // 静止状态
                    // 滚动到最后
                    if (absListView.getLastVisiblePosition() == absListView
                            .getCount() - 1&&!isLoading&&isPull) {

                        LoginResult result = (LoginResult) SpUtils.getObject(DoctorWorkActivity .this,"User");

                        if(result == null){
                            startActivity(new Intent(DoctorWorkActivity.this,LoginActivity.class));
                        }else if(type.equals("0")){
                            // The page number is raised before the request, and fail lowers it
                            // again if the request fails.
                            pageNum++;
                            doctorWorkPresenter.getRiderList(pageNum+"",result.data.token);
                            isLoading = true;
                        }else if(type.equals("1")){
                            pageNum++;
                            doctorWorkPresenter.getNurseList(pageNum+"",result.data.token);
                            isLoading = true;
                        }else if(type.equals("2")){
                            pageNum++;
                            doctorWorkPresenter.getNurseList(pageNum+"",result.data.token);
                            isLoading = true;
                        }else if(type.equals("3")){
                            pageNum++;
                            doctorWorkPresenter.getGoodsList(pageNum+"",result.data.token);
                            isLoading = true;
                        }



                    }

                    // 判断滚动到顶部
                    if (listView.getFirstVisiblePosition() == 0
                            && listView.getChildAt(0)
                            .getTop() >= 0) {
                        // Keeping the refresh gesture off below the first row lets a downward drag
                        // in mid-list scroll the list rather than reload it.
                        srlayout.setEnabled(true);
                    } else {
                        srlayout.setEnabled(false);
                    }
                }
            }





            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });

    }

    /**
     * For example, a first page of 7 goods sets isPull false and shows "到底了", so scrolling sends
     * no further request. An empty first page hides the footer, leaving only the empty view.
     */
    @Override
    public void getGoodsList(HomeListResult result) {

        // Any exception is printed and swallowed, and the steps after the throwing line, such as
        // stopping the spinner, are skipped.
        try{
            isLoading = false;
            if(result.data.size()<10){
                isPull = false;
                foot_text.setText("到底了");
            }
            foot_text.setVisibility(View.VISIBLE);
            if(pageNum == 1){

                // Clearing the old rows here, rather than when the refresh starts, keeps them on
                // screen until the new page arrives.
                goodsListAdapter.list.clear();
                if(result.data.size() == 0){
                    foot_text.setVisibility(View.GONE);
                }else{
                    foot_text.setVisibility(View.VISIBLE);
                }
            }

            // addData appends the page after any earlier rows, and notifyDataSetChanged redraws
            // the list.
            goodsListAdapter.addData(result.data);
            goodsListAdapter.notifyDataSetChanged();
            srlayout.setRefreshing(false);
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Pages nurse tasks in the same way as getGoodsList: a short page ends paging, and page 1
     * replaces the old rows.
     */
    @Override
    public void getNurseList(NurseListResult nurseListResult) {

        try{
            isLoading = false;
            if(nurseListResult.data.size()<10){
                isPull = false;
                foot_text.setText("到底了");
            }
            foot_text.setVisibility(View.VISIBLE);
            if(pageNum == 1){

                nurseAdapter.list.clear();
                if(nurseListResult.data.size() == 0){
                    foot_text.setVisibility(View.GONE);
                }else{
                    foot_text.setVisibility(View.VISIBLE);
                }
            }

            nurseAdapter.addData(nurseListResult.data);
            nurseAdapter.notifyDataSetChanged();
            srlayout.setRefreshing(false);
            // The listener is set again for every page. Position indexes nurseAdapter.list, and
            // the task's on_id is sent with type "1".
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Intent intent = new Intent(DoctorWorkActivity.this,NurseDetailsActivty.class);
                    intent.putExtra("id",((NurseListResult.Data) nurseAdapter.list.get(position)).on_id);
                    intent.putExtra("type","1");
                    intent.putExtra("status","0");
                    startActivity(intent);
                }
            });

        }catch (Exception e){
            e.printStackTrace();
            // The workbench (mode "1") asks for this list too but has no nurse adapter.
            srlayout.setRefreshing(false);
        }
    }

    /**
     * Pages rider tasks like the other callbacks; a tapped row opens NurseDetailsActivty with its
     * or_id and type "0".
     */
    @Override
    public void getRiderList(RiderListResult riderListResult) {

        try{
            isLoading = false;
            if(riderListResult.data.size()<10){
                isPull = false;
                foot_text.setText("到底了");
            }
            foot_text.setVisibility(View.VISIBLE);
            if(pageNum == 1){

                riderListAdapter.list.clear();
                if(riderListResult.data.size() == 0){
                    foot_text.setVisibility(View.GONE);
                }else{
                    foot_text.setVisibility(View.VISIBLE);
                }
            }

            riderListAdapter.addData(riderListResult.data);
            riderListAdapter.notifyDataSetChanged();
            srlayout.setRefreshing(false);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Intent intent = new Intent(DoctorWorkActivity.this,NurseDetailsActivty.class);
                    intent.putExtra("id",((RiderListResult.Data) riderListAdapter.list.get(position)).or_id);
                    intent.putExtra("type","0");
                    intent.putExtra("status","0");
                    startActivity(intent);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void setGoodsList(CurrencyResult result) {
        // Reloads the goods list from page 1 after a goods update; the content of the
        // CurrencyResult is never read.
        pageNum = 1;
        isPull = true;
        foot_text.setText("加载更多...");
        LoginResult result2 = (LoginResult) SpUtils.getObject(DoctorWorkActivity.this,"User");
        if(result2 != null){
            doctorWorkPresenter.getGoodsList(pageNum+"",result2.data.token);
        }
        isLoading = true;
    }

    /**
     * A failed page load ends like a loaded one: loading and the spinner stop, and a page raised
     * for the request is put back so that the next scroll asks for it again.
     */
    @Override
    public void fail(String msg) {
        // For example, a scroll that raised pageNum from 2 to 3 goes back to 2, while a failed
        // page 1 stays at 1.
        if(isLoading && pageNum > 1){
            pageNum--;
        }
        isLoading = false;
        srlayout.setRefreshing(false);
        ToastUtil.showMessage(msg);
    }

    @Override
    public void reLogin() {
        // Opens LoginActivity without finishing this screen, so it stays on the back stack.
        startActivity(new Intent(DoctorWorkActivity.this, LoginActivity.class));
    }
}
