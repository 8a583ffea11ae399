/*
 * Shows one saved address for editing and submits the changes. Setup reads area.json from assets,
 * parses it into a CHNRegion tree and flattens it into three nested name lists for a three-level
 * picker. It then asks AddressDetailsPresenter for the address named by the intent's "id" extra,
 * using the stored login token. The presenter calls back getAddressDetails to fill the form, and
 * each picker choice overwrites the shared province, city and area code and name fields. The save
 * button validates the inputs and sends them, with isDefault and those codes, to changeAddress;
 * without a stored login it opens LoginActivity instead.
 */
package com.velleno.bodhi.community.cn.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.contants.CHNRegion;
import com.velleno.bodhi.community.cn.entity.AddressDetailsResult;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.impl.AddressDetailsPresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class AddressDetailsActivity extends ToolsActivity implements AddressDetailsPresenter.AddressDetailsView {
    private EditText name,phone,address;
    private TextView registration;
    private TextView button;
    private LinearLayout rl_name,rl_phone,rl_registration,rl_address,default_ll;
    AddressDetailsPresenter addressDetailsPresenter;
    ImageView default_img;
    /**
     * Default flag kept as the string "1" (default) or "0"; the toggle, the loaded data and the
     * save request all use this form.
     */
    String isDefault = "0";
    CHNRegion chnRegion;
    /**
     * Picker data built by setList: list1 holds province names, list2.get(i) the city names of
     * province i, and list3.get(i).get(j) the area names of city j in province i, so picker
     * positions index straight back into chnRegion.
     */
    ArrayList<String> list1 = new ArrayList<>();
    ArrayList<ArrayList<String>> list2 = new ArrayList<>();
    ArrayList<ArrayList<ArrayList<String>>> list3 = new ArrayList<>();
    /**
     * Region selection sent on save; filled from the loaded address and replaced by each picker
     * choice, so they stay null until one of those happens.
     */
    String p_code,c_code,a_code,p_name,c_name,a_name;
    String id;
    @Override
    public int setLayout() {
        return R.layout.activity_address_details;
    }

    @Override
    public void initVar() {
        addressDetailsPresenter = new AddressDetailsPresenter(this);
        // Identifier of the address to load and to update; both presenter calls pass it unchanged.
        id = getIntent().getStringExtra("id");
    }

    @Override
    public void initView() {
        rl_name = findViewById(R.id.rl_name);
        rl_phone = findViewById(R.id.rl_phone);
        rl_registration = findViewById(R.id.rl_registration);
        rl_address = findViewById(R.id.rl_address);
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        registration = findViewById(R.id.registration);
        address = findViewById(R.id.address);
        default_ll = findViewById(R.id.default_ll);
        default_img = findViewById(R.id.default_img);
        button = findViewById(R.id.button);
    }

    @Override
    public void initAttr() {
        // The region tree and picker lists must be ready before the picker opens, since
        // showPickerView hands these lists over without rebuilding them.
        chnRegion = getRegion(getJson(this));
        setList();
        // The token comes from the user object saved under "User"; without it the details request
        // is skipped and the login screen is opened.
        LoginResult Login = (LoginResult) SpUtils.getObject(this, "User");
        if (Login != null) {
            addressDetailsPresenter.getAddressDetails(id,Login.data.token);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    public void initAction() {
        rl_registration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPickerView();
            }
        });

        default_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips between "1" and "0" and swaps the check image to match, so the
                // image shows the value that will be submitted.
                if (isDefault.equals("1")){
                    isDefault = "0";
                    default_img.setImageResource(R.mipmap.pay_select_f);
                }else {
                    isDefault = "1";
                    default_img.setImageResource(R.mipmap.pay_select);
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginResult Login = (LoginResult) SpUtils.getObject(AddressDetailsActivity.this, "User");

                if (Login == null) {
                    Intent intent = new Intent(AddressDetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Checks run in order and stop at the first failure with a prompt: name,
                    // phone, region, detail address, then phone format, so an empty phone is
                    // reported before a badly formatted one.
                    if (TextUtils.isEmpty(name.getText().toString().trim())) {
                        ToastUtil.showMessage("请输入姓名");
                        return;
                    }
                    if (TextUtils.isEmpty(phone.getText().toString().trim())) {
                        ToastUtil.showMessage("请输入手机号");
                        return;
                    }
                    if (TextUtils.isEmpty(registration.getText().toString().trim())) {
                        ToastUtil.showMessage("请选择地区");
                        return;
                    }
                    if (TextUtils.isEmpty(address.getText().toString().trim())) {
                        ToastUtil.showMessage("请输入详细地址");
                        return;
                    }
                    // A number passes if either pattern matches, e.g. "13800000000" as 11 digits
                    // starting with 1, or "51234567" as 8 digits starting with 5, 6, 8 or 9;
                    // "2345678" fails both.
                    if (!isMobileNO(phone.getText().toString().trim())&&!isHKPhoneLegal(phone.getText().toString().trim())){
                        ToastUtil.showMessage("手机号格式不正确");
                        return;
                    }
                    // Every text field is trimmed again here, so surrounding spaces never reach
                    // the request.
                    addressDetailsPresenter.changeAddress(id,name.getText().toString().trim(),phone.getText().toString().trim(),
                        isDefault,p_code,c_code,a_code,p_name,c_name,a_name,
                        address.getText().toString().trim(),Login.data.token);
                }
            }
        });
    }

    @Override
    public void getAddressDetails(AddressDetailsResult result) {
        if (result.data.is_default.equals("1")){
            default_img.setImageResource(R.mipmap.pay_select);
        }else {
            default_img.setImageResource(R.mipmap.pay_select_f);
        }
        // The region line is the three names joined with no separator, the same form the picker
        // writes.
        registration.setText(result.data.p_name+result.data.c_name+result.data.a_name);
        name.setText(result.data.name);
        phone.setText(result.data.phone);
        address.setText(result.data.address_detail);

        p_code = result.data.p_code;
        c_code = result.data.c_code;
        a_code = result.data.a_code;
        p_name = result.data.p_name;
        c_name = result.data.c_name;
        a_name = result.data.a_name;
        // From here on the toggle starts from the loaded value rather than the initial "0".
        isDefault = result.data.is_default;
        if (isDefault.equals("1")){
            default_img.setImageResource(R.mipmap.pay_select);
        }else {
            default_img.setImageResource(R.mipmap.pay_select_f);
        }
    }

    @Override
    public void changeAddress(CurrencyResult result) {
        // A successful update opens the address administration screen.
        startActivity(new Intent(this, AddressAdministrationActivity.class));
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
     * Parses the JSON into a CHNRegion tree and also stores it in chnRegion, which setList and the
     * picker callback read.
     */
    public CHNRegion getRegion(String json) {
        chnRegion = new Gson().fromJson(json, CHNRegion.class);
        return chnRegion;
    }

    private void showPickerView() {

        // The callback receives the three wheel positions; because the lists follow chnRegion's
        // order, positions (2, 0, 3) pick province 2, its first city and that city's fourth area.
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = chnRegion.province.get(options1).name
                        + chnRegion.province.get(options1).city.get(options2).name
                        + chnRegion.province.get(options1).city.get(options2).area.get(options3).name;
                // Codes and names are stored apart from the displayed text because the save
                // request sends them as separate fields.
                p_code= chnRegion.province.get(options1).p_code;
                c_code= chnRegion.province.get(options1).city.get(options2).c_code;
                a_code= chnRegion.province.get(options1).city.get(options2).area.get(options3).a_code;
                p_name= chnRegion.province.get(options1).name;
                c_name= chnRegion.province.get(options1).city.get(options2).name;
                a_name= chnRegion.province.get(options1).city.get(options2).area.get(options3).name;
                registration.setText(tx);
            }
        })

                .setTitleText("地区选择")

                .setDividerColor(Color.BLACK)

                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色

                .setContentTextSize(20)

                .build();
        // The lists must come from setList, whose nesting matches this three-level call.
        pvOptions.setPicker(list1, list2, list3);//三级选择器
        pvOptions.show();
    }

    /**
     * Walks provinces, their cities and each city's areas, building one city list and one area
     * list per province before appending all three at the same index i. A province with two cities
     * having 3 and 5 areas gives list2.get(i) of size 2 and list3.get(i) with inner sizes 3 and 5.
     * Entries are only appended, so a second call adds a second copy of every province.
     */
    public void setList() {

        for (int i = 0; i < chnRegion.province.size(); i++) {

            ArrayList<String> arrCity = new ArrayList<>();

            ArrayList<ArrayList<String>> arrCountry = new ArrayList<>();

            for (int j = 0; j < chnRegion.province.get(i).city.size(); j++) {

                ArrayList<String> arrArea = new ArrayList<>();

                for (int k = 0; k < chnRegion.province.get(i).city.get(j).area.size(); k++) {

                    arrArea.add(chnRegion.province.get(i).city.get(j).area.get(k).name);

                }

                arrCity.add(chnRegion.province.get(i).city.get(j).name);

                arrCountry.add(arrArea);

            }

            /*添加省份数据*/
            list1.add(chnRegion.province.get(i).name);

            /*添加城市数据*/
            list2.add(arrCity);

            /*添加地区数据*/
            list3.add(arrCountry);
        }

    }

    /**
     * Reads the whole area.json asset into memory through a 4 KB buffer and decodes it with the
     * platform default charset; any exception is printed and null is returned, while the finally
     * block closes both streams either way.
     */
    public static String getJson(Context context){
        ByteArrayOutputStream bos = null;
        InputStream is = null;
        try {
            is = context.getAssets().open("area.json");
            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024*4];
            int len = -1;
            // read returns -1 at end of stream; each pass writes only the len bytes actually read.
            while ((len = is.read(buffer)) != -1){
                bos.write(buffer, 0, len);
            }

            return new String(bos.toByteArray());
        }catch (Exception e){
            e.printStackTrace();
        }finally{
            try{
                if (is != null) is.close();
                if (null != bos) bos.close();
            } catch (IOException e){
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * True for exactly 11 digits starting with 1; the pattern is compiled anew on each call.
     */
    public boolean isMobileNO(String mobiles) {
        Pattern p = Pattern.compile("^1[0-9]{10}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }
    /**
     * True for exactly 8 digits whose first digit is 5, 6, 8 or 9.
     */
    public static boolean isHKPhoneLegal(String str) {
        // ^ 匹配输入字符串开始的位置
        // \d 匹配一个数字，其中 \ 要转义，所以是 \\d
        // $ 匹配输入字符串结尾的位置
        try {
            String regExp = "^(5|6|8|9)\\d{7}$";
            Pattern p = Pattern.compile(regExp);
            Matcher m = p.matcher(str);
            return m.matches();
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
            return false;
        }
    }
}
