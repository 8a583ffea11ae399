/*
 * Collects traveller details for a tour booking, posts an order, then hands the new order to
 * PayActivity. The tour id, title, time span and unit price arrive as intent extras in initVar.
 * initAttr adds a header with a traveller counter and starts mList with one empty Information
 * entry. The up and down buttons keep mList's size equal to number and refresh the total in
 * price_tv. The adapter holds the typed form data, which createOrder reads back, checks entry by
 * entry and sends as JSON with the stored user token.
 */
package com.velleno.bodhi.community.cn.travel;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.PlaceOrderAdapter;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.Information;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.home.PayActivity;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaceOrderActivity extends ToolsActivity {

    ListView orderList;
    TextView button, time, go_time, price_tv, down, num, up, money, title_tv;
    /**
     * Traveller count, never below 1; the up and down handlers keep it equal to mList's size.
     */
    int number = 1;
    PlaceOrderAdapter placeOrderAdapter;
    List<Information> mList = new ArrayList<>();
    Map<Integer, Information> mMap = new HashMap<>();
    String id, title, tt_id, tt_price, price;
    /**
     * time1 and time2 are millisecond timestamps from the intent.
     */
    long time1, time2, numTime;
    Date startTime, stopTime;

    @Override
    public int setLayout() {
        return R.layout.activity_place_order;
    }

    @Override
    public void initVar() {
        id = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");
        // Missing time extras default to 0, so startTime and stopTime are then built from epoch
        // zero rather than left null.
        time1 = getIntent().getLongExtra("time1", 0);
        time2 = getIntent().getLongExtra("time2", 0);
        tt_id = getIntent().getStringExtra("tt_id");
        tt_price = getIntent().getStringExtra("tt_price");
        price = getIntent().getStringExtra("price");
        numTime = getIntent().getLongExtra("num", 0);
        startTime = new Date(time1);
        stopTime = new Date(time2);
    }

    @Override
    public void initView() {
        orderList = findViewById(R.id.listView);
        button = findViewById(R.id.button);
        price_tv = findViewById(R.id.price);
        placeOrderAdapter = new PlaceOrderAdapter(this);
        orderList.setAdapter(placeOrderAdapter);
        // The initial total is the unit price for one traveller.
        price_tv.setText("\uffe5" + getPrice(tt_price));
    }

    @Override
    public void initAttr() {
        // Inflated with a null parent and added as the list's header, so the counter, title, times
        // and price scroll together with the traveller forms.
        View headview = LayoutInflater.from(this).inflate(R.layout.headview_place_order, null);
        View footview = LayoutInflater.from(this).inflate(R.layout.footview_place_order, null);
        down = headview.findViewById(R.id.down);
        num = headview.findViewById(R.id.num);
        up = headview.findViewById(R.id.up);
        title_tv = headview.findViewById(R.id.title);
        time = headview.findViewById(R.id.time);
        go_time = headview.findViewById(R.id.go_time);
        money = headview.findViewById(R.id.money);
        orderList.addHeaderView(headview);
        // One empty entry matches number = 1, so the screen starts with one form.
        Information information = new Information();
        mList.add(information);
        placeOrderAdapter.setData(mList);
        title_tv.setText(title);
        money.setText("\uffe5" + getPrice(tt_price));
        setTime();
        // Only the day is shown here (yyyy/MM/dd), although the intent times carry full
        // milliseconds.
        time.setText("\u5f00\u59cb\u65f6\u95f4\uff1a" + getTimes(startTime));
        go_time.setText("\u7ed3\u675f\u65f6\u95f4\uff1a" + getTimes(stopTime));
    }

    @Override
    public void initAction() {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginResult loginResult = (LoginResult) SpUtils.getObject(PlaceOrderActivity.this, "User");
                if (loginResult != null) {
                    // The times become whole-second strings through integer division; for example,
                    // 1500 ms becomes "1".
                    createOrder(loginResult.data.token, id, time1 / 1000 + "", time2 / 1000 + "");
                } else {
                    // With no stored login the user is sent to LoginActivity and no order is
                    // attempted.
                    Intent back = new Intent(PlaceOrderActivity.this, LoginActivity.class);
                    startActivity(back);
                }
            }
        });
        // one traveller less
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with number 3 and entries at indexes 0 to 2, number drops to 2 and
                // remove(2) drops the last entry, so the list size again equals number.
                if (number > 1) {
                    number--;
                    num.setText(number + "");
                    mList.remove(number);
                    placeOrderAdapter.notifyDataSetChanged();
                    // tt_price must parse as an integer; for example, "120" with 2 travellers
                    // gives "240", which is passed to getPrice.
                    price_tv.setText("\uffe5" + getPrice(Integer.valueOf(tt_price) * number + ""));
                }
            }
        });
        // one traveller more
        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each increase appends a blank entry, so the new form starts empty.
                number++;
                num.setText(number + "");
                Information information = new Information();
                mList.add(information);
                placeOrderAdapter.notifyDataSetChanged();
                price_tv.setText("\uffe5" + getPrice(Integer.valueOf(tt_price) * number + ""));
            }
        });
    }

    /**
     * Checks each traveller entry in order and stops at the first failure with a toast, so nothing
     * is sent unless every entry passes.
     */
    private void createOrder(String token, String tId, String startStamp, String stopStamp) {
        try {
            if (startTime == null) {
                ToastUtil.showMessage("\u8bf7\u9009\u62e9\u5f00\u59cb\u65f6\u95f4");
                return;
            }
            if (stopTime == null) {
                ToastUtil.showMessage("\u8bf7\u9009\u62e9\u7ed3\u675f\u65f6\u95f4");
                return;
            }
            // mList is replaced with the list the adapter returns, so the entries checked are the
            // ones typed into the forms, and later up and down clicks work on that list.
            mList = placeOrderAdapter.getInformation();
            JSONObject jsonObject = new JSONObject();
            // The body carries the id field as t_id, tt_id from the intent, and an items array
            // holding one name, phone and id_card object per traveller.
            jsonObject.put("t_id", id);
            Calendar startTime2 = Calendar.getInstance();
            startTime2.setTime(startTime);
            int startYear = startTime2.get(Calendar.YEAR);
            int startMonth = startTime2.get(Calendar.MONTH);
            int startDay = startTime2.get(Calendar.DAY_OF_MONTH);
            jsonObject.put("tt_id", tt_id);
            JSONArray jsonArray = new JSONArray();
            JSONObject temp;
            // The loop reads number entries, so the adapter's list must hold at least that many.
            for (int i = 0; i < number; i++) {
                temp = new JSONObject();
                // All three fields must be non-empty, then the mobile must pass isMobileNO and the
                // id must pass isIDNumber.
                if (TextUtils.isEmpty(mList.get(i).id) || TextUtils.isEmpty(mList.get(i).name) || TextUtils.isEmpty(mList.get(i).mobile)) {
                    ToastUtil.showMessage("\u8bf7\u586b\u5199\u5b8c\u6574\u8eab\u4efd\u4fe1\u606f");
                    return;
                }
                if (!isMobileNO(mList.get(i).mobile)) {
                    ToastUtil.showMessage("\u624b\u673a\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e");
                    return;
                }
                if (!isIDNumber(mList.get(i).id)) {
                    ToastUtil.showMessage("\u8eab\u4efd\u8bc1\u683c\u5f0f\u4e0d\u6b63\u786e");
                    return;
                }
                temp.put("name", mList.get(i).name);
                temp.put("phone", mList.get(i).mobile);
                temp.put("id_card", mList.get(i).id);
                jsonArray.put(temp);
            }
            jsonObject.put("items", jsonArray);
            // The POST is asynchronous; the callbacks below run when the reply or the failure
            // arrives.
            NetworkManager.getinstance().postDataFromServe("https://api.example/order/tour/create", jsonObject.toString(), token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "\u8fd4\u56de\u6570\u636e json=" + json);
                    try {
                        Gson gson = new Gson();
                        CurrencyResult currencyResult = gson.fromJson(json, CurrencyResult.class);
                        // Code "0" opens PayActivity and closes this form, "888" opens the login
                        // screen, and any other code shows the reply's msg.
                        if (currencyResult.code.equals("0")) {
                            Intent intent = new Intent(PlaceOrderActivity.this, PayActivity.class);
                            intent.putExtra("Order", currencyResult.data.orderid);
                            intent.putExtra("Type", "9");
                            // Appending "000" multiplies the value by 1000 as text; for example,
                            // "12" becomes "12000".
                            intent.putExtra("Time", currencyResult.data.time + "000");
                            // The amount is recomputed from tt_price and the current number, not
                            // read from the reply.
                            intent.putExtra("Money", getPrice(Integer.valueOf(tt_price) * number + ""));
                            startActivity(intent);
                            // Finishing removes the order form, so going back from payment does
                            // not return to it.
                            finish();
                        } else if (currencyResult.code.equals("888")) {
                            Intent back = new Intent(PlaceOrderActivity.this, LoginActivity.class);
                            startActivity(back);
                        } else {
                            ToastUtil.showMessage(currencyResult.msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showMessage("\u6570\u636e\u5f02\u5e38");
                    }
                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "\u8fd4\u56de\u6570\u636eonFailure json=" + json);
                    ToastUtil.showMessage("\u7f51\u7edc\u5f02\u5e38");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 11 digits starting with 1
    public boolean isMobileNO(String mobile) {
        // Callers check for emptiness first; the pattern allows no separators, so spaces or a
        // leading + fail.
        return Pattern.compile("^1[0-9]{10}$").matcher(mobile).matches();
    }

    public void setTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
        Date date = new Date(System.currentTimeMillis());
        String time = df.format(date);
        Calendar currentCalendar = Calendar.getInstance();
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.set(date.getYear(), date.getMonth(), date.getDate());
        Calendar endCalendar = Calendar.getInstance();
        // Calendar months start at 0, so 11 is December.
        endCalendar.set(2050, 11, 28);
        // Both pickers show year through minute with no seconds. A pick replaces startTime or
        // stopTime and writes the value, formatted by getTimes1, into the view v passed to the
        // listener.
        TimePickerView timePickerView = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                ((TextView) v).setText("\u5f00\u59cb\u65f6\u95f4\uff1a" + getTimes1(date));
                startTime = date;
            }
        }).setType(new boolean[]{true, true, true, true, true, false})
                .setLabel("\u5e74", "\u6708", "\u65e5", "\u65f6", "\u5206", "").isCenterLabel(true)
                .setDividerColor(Color.DKGRAY)
                .setContentSize(16)
                .setDate(currentCalendar)
                .setTitleText("\u5f00\u59cb\u65f6\u95f4")
                .setCancelText("\u53d6\u6d88")
                .setSubmitText("\u786e\u5b9a")
                .setRangDate(startCalendar, endCalendar)
                .setDecorView(null)
                .build();
        TimePickerView builder = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                ((TextView) v).setText("\u7ed3\u675f\u65f6\u95f4\uff1a" + getTimes1(date));
                stopTime = date;
            }
        }).setType(new boolean[]{true, true, true, true, true, false})
                .setLabel("\u5e74", "\u6708", "\u65e5", "\u65f6", "\u5206", "").isCenterLabel(true)
                .setDividerColor(Color.DKGRAY)
                .setContentSize(16)
                .setDate(currentCalendar)
                .setTitleText("\u7ed3\u675f\u65f6\u95f4")
                .setCancelText("\u53d6\u6d88")
                .setSubmitText("\u786e\u5b9a")
                .setRangDate(startCalendar, endCalendar)
                .setDecorView(null)
                .build();
    }

    private String getTimes(Date startTime) {
        // Day only, used for the header's start and end lines.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        return simpleDateFormat.format(startTime);
    }

    private String getTimes1(Date startTime) {
        // Day plus hours and minutes, used by the pickers.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return simpleDateFormat.format(startTime);
    }

    /**
     * Checks the format of a 15- or 18-digit ID card number; 18-digit numbers
     * also have their check character verified.
     */
    public static boolean isIDNumber(String IDNumber) {
        // Null and empty input both fail before the pattern is tried.
        if (IDNumber == null || "".equals(IDNumber)) {
            return false;
        }
        // The 18-digit form needs a first digit from 1 to 9, five more digits, a year starting 18,
        // 19 or 20, a month from 01 to 12, a day from 01 to 31, three digits and a final digit or
        // X/x. The 15-digit form has a two-digit year and no check character.
        String regularExpression = "(^[1-9]\\d{5}(18|19|20)\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|" +
                "(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}$)";

        boolean matches = IDNumber.matches(regularExpression);
        // Only 18-character matches get the checksum; a 15-digit match returns true at the end.
        if (matches && IDNumber.length() == 18) {
            // weights of the first 17 digits and the check character for each sum % 11
            int[] multiples = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
            String[] checkCodes = {"1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2"};
            int sp = 0;
            try {
                char[] first = IDNumber.toCharArray();
                for (int i = 0; i < 17; i++) {
                    // Example: if the weighted sum comes to 189, then 189 % 11 = 2 and
                    // checkCodes[2] is "X", so the last character must be X or x.
                    sp += Integer.parseInt(String.valueOf(first[i])) * multiples[i];
                }
                char lastEighteen = first[17];
                // Both sides are upper-cased, so a final lowercase x is accepted.
                return checkCodes[sp % 11].toUpperCase().equals(String.valueOf(lastEighteen).toUpperCase());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return matches;
    }

    // parses a yyyy-MM-dd date, null if it can't be parsed
    public Long getTimestamp(String time) {
        Long timestamp = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // The result is local midnight of that day in milliseconds, using the device's default
            // time zone; null or unparseable input throws inside the try and leaves null.
            timestamp = sdf.parse(time).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timestamp;
    }
}
