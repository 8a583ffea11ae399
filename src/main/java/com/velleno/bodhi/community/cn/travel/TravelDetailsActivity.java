/*
 * Shows a tour's details and lets the user choose a departure period before ordering. initAttr
 * sends requests for the details, for the periods and, when a user is stored, for a click record.
 * The presenter answers through getTravelDetails, getTravelTime, click, fail or reLogin.
 * getTravelTime fills itemList in the same order as travelTimeResult.data, and showPickerView
 * relies on that match to turn a picked row into tt_id, tt_price, startTime and stopTime. The
 * bottom button needs a stored user, then a chosen period, and only then opens PlaceOrderActivity
 * with those values.
 */
package com.velleno.bodhi.community.cn.travel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.TravelDetailsAdapter;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.TravelDetailsResult;
import com.velleno.bodhi.community.cn.entity.TravelTimeResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.TravelDerailsView;
import com.velleno.bodhi.community.cn.presenter.impl.TravelDetailsPresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TravelDetailsActivity extends ToolsActivity implements TravelDerailsView, OnBannerListener {
    private TravelDetailsPresenter travelDetailsPresenter;
    Banner banner;
    TextView title;
    TextView price;
    TextView remarks;
    TextView time;
    TextView data;
    TextView company;
    TextView price_tv;
    TextView business;
    TextView button;
    ImageView phone;
    String id;
    ListView listView;
    View headView;
    TravelDetailsAdapter travelDetailsAdapter;
    TimePickerView pvTime;
    TimePickerView pvTime1;
    /**
     * Set only by the period picker, at the same moment as tt_id, so it stays null until a period
     * is chosen.
     */
    Date startTime;
    Date stopTime;
    long numTime;
    /**
     * Null means no period has been chosen yet; the order button checks it to decide between
     * opening the picker and placing the order.
     */
    String tt_id;
    String tt_price;
    /**
     * Holds the period picker's labels, one per entry of travelTimeResult.data and in the same
     * order.
     */
    List<String> itemList = new ArrayList<>();

    @Override
    public void initVar() {
        travelDetailsPresenter = new TravelDetailsPresenter(TravelDetailsActivity.this);
        id = getIntent().getStringExtra("id");
    }

    @Override
    public void initView() {
        listView = findViewById(R.id.listView);
        button = findViewById(R.id.button);
        price_tv = findViewById(R.id.price_tv);
        // The header is inflated with no parent and added to the list, so the banner and summary
        // scroll together with the detail pictures.
        headView = LayoutInflater.from(TravelDetailsActivity.this).inflate(R.layout.headview_travel_details, null);
        banner = headView.findViewById(R.id.banner);
        title = headView.findViewById(R.id.title);
        price = headView.findViewById(R.id.price);
        remarks = headView.findViewById(R.id.remarks);
        time = headView.findViewById(R.id.time);
        data = headView.findViewById(R.id.data);
        company = headView.findViewById(R.id.company);
        business = headView.findViewById(R.id.business);
        phone = headView.findViewById(R.id.phone);
        // The header is added here instead of after setAdapter, because ListView on older Android
        // versions requires that order.
        listView.addHeaderView(headView);
    }

    @Override
    public void initAttr() {
        travelDetailsAdapter = new TravelDetailsAdapter(this);
        listView.setAdapter(travelDetailsAdapter);
        travelDetailsPresenter.getTravelDetails(id);
        // Both requests go out together and may answer in either order; the order button and the
        // time field both handle periods that have not arrived yet.
        travelDetailsPresenter.getTravelTime(id);
        LoginResult loginResult = (LoginResult) SpUtils.getObject(TravelDetailsActivity.this, "User");
        // The click record is sent only when a user is stored, and it uses that user's token;
        // anonymous views send nothing.
        if(loginResult!=null){
            travelDetailsPresenter.click("1", loginResult.data.token);
        }
    }

    @Override
    public void initAction() {

    }

    @Override
    public int setLayout() {
        return R.layout.activity_travel_details;
    }

    @Override
    public void getTravelDetails(TravelDetailsResult result) {
        // Banner setup is wrapped so that an error there is only printed, and the text fields
        // below are still filled.
        try {
            List<Object> imageList = new ArrayList<>();
            List<String> titleList = new ArrayList<>();
            // One empty title per picture keeps the title list exactly as long as the image list.
            for (int i = 0; i < result.data.pics.size(); i++) {
                titleList.add("");
                imageList.add("https://media.example/uploads/" + result.data.pics.get(i).pic);
            }

            banner.setBannerStyle(5);
            banner.setImageLoader(new MyLoader());
            banner.setImages(imageList);
            banner.setBannerAnimation(Transformer.Default);
            banner.setBannerTitles(titleList);
            banner.setBannerStyle(1);
            banner.setDelayTime(5000);
            banner.isAutoPlay(true);
            banner.setIndicatorGravity(6).setOnBannerListener(this).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        title.setText(result.data.title);
        price.setText("￥" + getPrice(result.data.price));
        remarks.setText(result.data.sub_title);
        company.setText(result.data.groupName);
        business.setText("服务时间：" + result.data.service_time);
        price_tv.setText("￥" + getPrice(result.data.price));
        travelDetailsAdapter.setData(result.data.pic_detail);
        travelDetailsAdapter.notifyDataSetChanged();
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + result.data.phone));//这里是电话
                startActivity(intent);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginResult user = (LoginResult) SpUtils.getObject(TravelDetailsActivity.this, "User");
                // Without a stored user, the tap opens login and goes no further.
                if (user==null) {
                    Intent intent = new Intent(TravelDetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                if(tt_id==null){
                    // If the period list has not arrived yet, the tap does nothing. If it arrived
                    // empty, a toast says there are no tour dates.
                    if(travelTimeResult!=null){
                        if(itemList.size()==0){
                            ToastUtil.showMessage("暂无跟团时间");
                            return;
                        }
                        showPickerView();
                    }
                    // Choosing a period does not order straight away; the user taps again once
                    // tt_id is set.
                    return;
                }

                Intent intent = new Intent(TravelDetailsActivity.this, PlaceOrderActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("title", result.data.title);
                // The times are passed as epoch milliseconds. startTime and stopTime are non-null
                // here because the picker sets them together with tt_id.
                intent.putExtra("time1", startTime.getTime());
                intent.putExtra("time2",stopTime.getTime());
                intent.putExtra("tt_id", tt_id);
                intent.putExtra("num", numTime);
                intent.putExtra("price", result.data.price);
                intent.putExtra("tt_price", tt_price);
                startActivity(intent);
            }
        });
    }

    @Override
    public void click(CurrencyResult result) {

    }

    private TravelTimeResult travelTimeResult;

    @Override
    public void getTravelTime(TravelTimeResult result) {
        // Kept so that showPickerView can map a picked row index back to its period.
        travelTimeResult = result;
        itemList.clear();
        for (int i = 0; i < result.data.size(); i++) {
            System.out.println(result.data.get(i).start_at);
            // Appending "000" turns a seconds timestamp string into milliseconds, for example "60"
            // becomes "60000". Each label reads start date, a dash, then end date.
            itemList.add(stampToTime(result.data.get(i).start_at+"000")+"-"+stampToTime(result.data.get(i).end_at+"000"));
        }
        // The time field becomes tappable only after the periods have arrived.
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemList.size()==0){
                    ToastUtil.showMessage("暂无跟团时间");
                    return;
                }
                showPickerView();
            }
        });

    }

    @Override
    public void fail(String msg) {
        ToastUtil.showMessage(msg);
    }

    @Override
    public void reLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * Builds a day-only start picker whose range runs from tomorrow to a fixed far end date.
     * Picking a day builds the end picker from that day and shows it anchored on the time field.
     */
    public void setTime() {
        String times = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ").format(new Date(System.currentTimeMillis()));

        Calendar startDate = Calendar.getInstance();
        startDate.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        Calendar startDate1 = Calendar.getInstance();
        Calendar endDate1 = Calendar.getInstance();
        // Calendar is lenient, so day-of-month plus one rolls into the next month at month end.
        // The hour and minute keep their current values.
        startDate1.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), (startDate.get(Calendar.DAY_OF_MONTH) + 1));
        endDate1.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), (startDate.get(Calendar.DAY_OF_MONTH) + 1));
        System.out.println(System.currentTimeMillis());
        System.out.println(startDate.get(Calendar.YEAR));

//结束时间
        Calendar endDate = Calendar.getInstance();
        endDate.set(2050, 11, 30);

        //时间选择器
        pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The end picker is rebuilt on every start pick, so its range begins at the start
                // day just chosen.
                setpvTime1(date);
                pvTime1.show(time);

            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "", "", "")
                .isCenterLabel(true)
                .setDividerColor(Color.DKGRAY)
                .setContentSize(16)
                .setDate(startDate)
                .setTitleText("开始时间")
                .setCancelText("取消")
                .setSubmitText("确定")
                .setRangDate(startDate1, endDate)
                .setDecorView(null)
                .build();
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    private String getTimes(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(date);
    }

    /**
     * Expects milliseconds as a decimal string; non-numeric input makes Long.parseLong throw
     * NumberFormatException. The date is formatted in the device's default time zone.
     */
    public String stampToTime(String s){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        long lt = Long.parseLong(s);
        Date date = new Date(lt);
        return simpleDateFormat.format(date);
    }

    private String getTimes1(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");

        return sdf.format(date);
    }

    public void setpvTime1(Date date) {
        //开始时间
        Calendar startDate = Calendar.getInstance();
        startDate.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);


        //开始时间
        Calendar startDate1 = Calendar.getInstance();
        // The end picker's range starts at the chosen start date, so an earlier end date cannot be
        // picked.
        startDate1.setTime(date);


        //结束时间
        Calendar endDate1 = Calendar.getInstance();
        endDate1.set(2050, 11, 30);
        //时间选择器
        pvTime1 = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调

            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "", "", "")
                .isCenterLabel(true)
                .setDividerColor(Color.DKGRAY)
                .setContentSize(16)
                .setDate(startDate)
                .setTitleText("结束时间")
                .setCancelText("取消")
                .setSubmitText("确定")
                .setRangDate(startDate1, endDate1)
                .setDecorView(null)
                .build();
    }

    @Override
    public void OnBannerClick(int position) {
    }

    /**
     * A new picker is built on every call from the current itemList.
     */
    private void showPickerView() {// 弹出条件选择器
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(TravelDetailsActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int item1, int item2, int item3, View view) {
                System.out.println(item1);
                // item1 indexes travelTimeResult.data, and this lines up with itemList because
                // getTravelTime builds both from the same loop.
                startTime = new Date(Long.valueOf(travelTimeResult.data.get(item1).start_at + "000"));
                stopTime = new Date(Long.valueOf(travelTimeResult.data.get(item1).end_at + "000"));
                // The chosen period's price replaces the tour price in both the header and the
                // bottom bar.
                tt_price =  travelTimeResult.data.get(item1).price;
                tt_id = travelTimeResult.data.get(item1).tt_id;
                // Both chosen dates are shown as yyyy/MM/dd, joined by a dash.
                time.setText("行程时间："+getTimes(startTime)+"-"+getTimes(stopTime));
                price_tv.setText("￥"+getPrice(travelTimeResult.data.get(item1).price));
                price.setText("￥"+getPrice(travelTimeResult.data.get(item1).price));
            }
        })
                .setTitleText("时间选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项的颜色
                .setContentTextSize(20)
                .build();

        pvOptions.setPicker(itemList);//条件选择器
        pvOptions.show();
    }


    /**
     * The banner images are the String URLs built in getTravelDetails, so the cast to String
     * holds.
     */
    private class MyLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            //Glide 加载图片
            Glide.with(context).load((String) path).into(imageView);
        }
    }

}
