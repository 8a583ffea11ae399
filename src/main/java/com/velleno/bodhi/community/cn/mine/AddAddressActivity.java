/*
 * Collects a new address made of a name, a phone, a province/city/area region chosen from a
 * three-level picker, a detail line and a default flag. initAttr reads area.json from assets,
 * parses it into CHNRegion and flattens it into the three nested name lists that the picker needs.
 * When a region is picked, its codes and names are copied from CHNRegion using the same indices.
 * On submit, a stored "User" login object is required, the fields are checked in order, and the
 * values plus the login token go to AddAddressPresenter. The presenter answers through setAddress,
 * fail or reLogin.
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
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.impl.AddAddressPresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Acts as the view for AddAddressPresenter, which calls back setAddress on success, fail with a
 * message, or reLogin.
 */
public class AddAddressActivity extends ToolsActivity implements AddAddressPresenter.AddAddressView {

    private LinearLayout rl_name;
    private LinearLayout rl_phone;
    private LinearLayout rl_registration;
    private LinearLayout rl_address;
    private EditText name;
    private EditText phone;
    private TextView registration;
    private EditText address;
    private LinearLayout default_ll;
    ImageView default_img;
    private TextView button;
    /**
     * Holds "0" or "1"; only the default_ll click listener changes it, and it is sent to the
     * presenter unchanged.
     */
    String isDefault = "0";
    /**
     * These stay null until a picker selection is made. Submission needs the region text, which
     * only the picker sets, so they are filled whenever setAddress is called.
     */
    String p_code, c_code, a_code, p_name, c_name, a_name;

    CHNRegion chnRegion;//地区json数据
    AddAddressPresenter addAddressPresenter;

    @Override
    public void initVar() {
        addAddressPresenter = new AddAddressPresenter(this);
    }

    @Override
    public void initView() {
        rl_name = (LinearLayout) findViewById(R.id.rl_name);
        rl_phone = (LinearLayout) findViewById(R.id.rl_phone);
        rl_registration = (LinearLayout) findViewById(R.id.rl_registration);
        rl_address = (LinearLayout) findViewById(R.id.rl_address);

        name = (EditText) findViewById(R.id.name);
        phone = (EditText) findViewById(R.id.phone);
        registration = (TextView) findViewById(R.id.registration);
        address = (EditText) findViewById(R.id.address);
        default_ll = (LinearLayout) findViewById(R.id.default_ll);
        default_img = (ImageView) findViewById(R.id.default_img);
        button = (TextView) findViewById(R.id.button);
    }

    @Override
    public void initAttr() {
        // setList walks chnRegion, so the region data has to be parsed before the lists are built.
        chnRegion = getRegion(getJson(this));
        setList();
    }

    @Override
    public void initAction() {
        rl_registration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPickerView();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing "User" object sends the user to login instead of submitting.
                LoginResult result = (LoginResult) SpUtils.getObject(AddAddressActivity.this, "User");
                if (result == null) {
                    startActivity(new Intent(AddAddressActivity.this, LoginActivity.class));
                } else {

                    // The fields are checked top to bottom, and only the first empty one gets a
                    // toast. Values are trimmed, so input made of spaces counts as empty.
                    if (TextUtils.isEmpty(name.getText().toString().trim())) {
                        ToastUtil.showMessage("请输入姓名");
                    } else if (TextUtils.isEmpty(phone.getText().toString().trim())) {
                        ToastUtil.showMessage("请输入手机号");
                    } else if (TextUtils.isEmpty(registration.getText().toString().trim())) {
                        ToastUtil.showMessage("请选择地区");
                    } else if (TextUtils.isEmpty(address.getText().toString().trim())) {
                        ToastUtil.showMessage("请输入详细地址");
                    } else {
                        // Either pattern is enough: "13800000000" passes isMobileNO (a 1 followed
                        // by ten digits), and "51234567" passes isHKPhoneLegal (5, 6, 8 or 9
                        // followed by seven digits).
                        if (!isMobileNO(phone.getText().toString().trim()) && !isHKPhoneLegal(phone.getText().toString().trim())) {
                            ToastUtil.showMessage("手机号格式不正确");
                        } else {
                            // The token comes from the stored login object, and the trimmed values
                            // are sent in the same order as the parameters of setAddress.
                            addAddressPresenter.setAddress(name.getText().toString().trim(), phone.getText().toString().trim(), isDefault, p_code, c_code, a_code, p_name, c_name, a_name, address.getText().toString().trim(), result.data.token);
                        }
                    }


                }
            }
        });

        default_ll.setOnClickListener(new View.OnClickListener() {
            // This flag lives in the listener, not the activity. It starts false to match
            // isDefault "0", and each click flips the flag, isDefault and the icon together.
            boolean default_ = false;

            @Override
            public void onClick(View view) {
                if (default_) {
                    default_ = false;
                    isDefault = "0";
                    default_img.setImageResource(R.mipmap.pay_select_f);
                } else {
                    default_ = true;
                    isDefault = "1";
                    default_img.setImageResource(R.mipmap.pay_select);
                }
            }
        });
    }

    /**
     * Besides returning the parsed object, it also stores it in chnRegion.
     */
    public CHNRegion getRegion(String json) {
        Gson gson = new Gson();
        chnRegion = gson.fromJson(json, CHNRegion.class);
        return chnRegion;
    }

    private void showPickerView() {
        // The picker returns three indices into list1, list2 and list3. These lists mirror the
        // nesting of chnRegion, so the same indices pick the matching province, city and area
        // entries.
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // The names are joined with no separator. For indices 0, 1, 2 the text is province
                // 0's name, then city 1's name, then area 2's name.
                String tx = chnRegion.province.get(options1).name
                        + chnRegion.province.get(options1).city.get(option2).name
                        + chnRegion.province.get(options1).city.get(option2).area.get(options3).name;

                p_code = chnRegion.province.get(options1).p_code;
                c_code = chnRegion.province.get(options1).city.get(option2).c_code;
                a_code = chnRegion.province.get(options1).city.get(option2).area.get(options3).a_code;
                p_name = chnRegion.province.get(options1).name;
                c_name = chnRegion.province.get(options1).city.get(option2).name;
                a_name = chnRegion.province.get(options1).city.get(option2).area.get(options3).name;
                registration.setText(tx);
            }
        })
                .setTitleText("地区选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();

        // The lists were filled once in initAttr, so every opening of the picker reuses the same
        // data.
        pvOptions.setPicker(list1, list2, list3);//三级选择器
        pvOptions.show();
    }

    /**
     * list1 holds the province names. list2.get(i) holds the city names of province i, and
     * list3.get(i).get(k) holds the area names of city k in province i.
     */
    ArrayList<String> list1 = new ArrayList<>();
    ArrayList<ArrayList<String>> list2 = new ArrayList<>();
    ArrayList<ArrayList<ArrayList<String>>> list3 = new ArrayList<ArrayList<ArrayList<String>>>();

    /**
     * Appends to the three lists in province order, without clearing them. Each city's area list
     * is built before the city name is added, which keeps list2 and list3 aligned by index.
     */
    public void setList() {
        for (int i = 0; i < chnRegion.province.size(); i++) {
            ArrayList<String> citylist = new ArrayList<>();
            ArrayList<ArrayList<String>> arealist = new ArrayList<ArrayList<String>>();
            for (int k = 0; k < chnRegion.province.get(i).city.size(); k++) {
                ArrayList<String> areaNames = new ArrayList<>();
                for (int j = 0; j < chnRegion.province.get(i).city.get(k).area.size(); j++) {
                    areaNames.add(chnRegion.province.get(i).city.get(k).area.get(j).name);
                }
                citylist.add(chnRegion.province.get(i).city.get(k).name);
                arealist.add(areaNames);
            }
            list1.add(chnRegion.province.get(i).name);
            list2.add(citylist);
            list3.add(arealist);
        }
    }

    @Override
    public void setAddress(CurrencyResult result) {
        // Opens the address list after a save. This activity does not call finish, so the form
        // stays on the back stack.
        startActivity(new Intent(AddAddressActivity.this, AddressAdministrationActivity.class));
    }

    @Override
    public void fail(String s) {
        ToastUtil.showMessage(s);
    }

    @Override
    public void reLogin() {
        startActivity(new Intent(AddAddressActivity.this, LoginActivity.class));
    }

    @Override
    public int setLayout() {
        return R.layout.activity_add_address;
    }

    public boolean isMobileNO(String mobiles) {
        // Requires the whole string to match: a 1 followed by exactly ten digits, so 11 characters
        // in all.
        Pattern p = Pattern.compile("^1[0-9]{10}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    public static boolean isHKPhoneLegal(String str) {
        // The pattern is constant, so the catch only covers a pattern that fails to compile. In
        // that case the number is treated as invalid.
        String regExp = "^(5|6|8|9)\\d{7}$";
        try {
            Pattern p = Pattern.compile(regExp);
            Matcher m = p.matcher(str);
            return m.matches();
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
            return false;
        }
    }

    //获取json数据
    public static String getJson(Context context) {
        // Copies the asset into memory in 4096-byte chunks and decodes the bytes with the platform
        // default charset. Any exception is printed and the method returns null. The finally block
        // closes both streams on every path.
        InputStream input = null;
        ByteArrayOutputStream output = null;
        try {
            input = context.getAssets().open("area.json");
            output = new ByteArrayOutputStream();
            int bufferSize = 4096;
            byte[] buffer = new byte[bufferSize];
            int length = -1;
            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            return new String(output.toByteArray());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
