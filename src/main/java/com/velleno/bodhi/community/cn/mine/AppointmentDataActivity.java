/*
 * Collects an appointment request: the patient's name, phone and ID number are typed in, then
 * province and city, hospital, office and doctor are picked in turn, each list fetched by the
 * presenter for the choice above it, and a day is picked from today on. On start the presenter is
 * asked for the previous request, and its reply fills the fields through getDefaultConsultation.
 * The presenter answers with lists through getHospital, getOffice and getDoctor. Tapping the
 * hospital or office field calls the same methods with what the presenter's getters return.
 * Choosing at any level blanks the levels below it before the next list is requested. Submit
 * checks the fields in a fixed order and sends them all as text with the token.
 */
package com.velleno.bodhi.community.cn.mine;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.contants.CHNRegion;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.DefaultConsultationResult;
import com.velleno.bodhi.community.cn.entity.DoctorNameResult;
import com.velleno.bodhi.community.cn.entity.HospitalNameResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.OfficeNameResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.impl.AppointmentDataPresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

import java.util.Calendar;

/**
 * 挂号需求: the patient, the city (its hospitals), hospital, office, doctor and day; prefilled with
 * the last request.
 */
public class AppointmentDataActivity extends ToolsActivity implements AppointmentDataPresenter.AppointmentDataView {

    AppointmentDataPresenter appointmentDataPresenter;
    EditText name, phone, id_card;
    TextView address, hospital, office, doctor, reg_at, submit;
    CHNRegion chnRegion;
    String token;
    /**
     * Seconds since the epoch as a decimal string, set only by the date picker; it starts null,
     * which TextUtils.isEmpty treats as empty, so submit is blocked until a day is picked.
     */
    String regAt;//秒

    @Override
    public int setLayout() {
        return R.layout.activity_appointment_data;
    }

    @Override
    public void initVar() {
        appointmentDataPresenter = new AppointmentDataPresenter(this);
        LoginResult loginResult = (LoginResult) SpUtils.getObject(this, "User");
        // With no saved user the token is the empty string, and every request is still made with
        // it.
        token = loginResult == null ? "" : loginResult.data.token;
    }

    @Override
    public void initView() {
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        id_card = findViewById(R.id.id_card);
        address = findViewById(R.id.address);
        hospital = findViewById(R.id.hospital);
        office = findViewById(R.id.office);
        doctor = findViewById(R.id.doctor);
        reg_at = findViewById(R.id.reg_at);
        submit = findViewById(R.id.submit);
    }

    @Override
    public void initAttr() {
        // The region tree (provinces, each with cities carrying a name and c_code) is parsed from
        // the JSON text AddAddressActivity.getJson returns.
        chnRegion = new Gson().fromJson(AddAddressActivity.getJson(this), CHNRegion.class);
        // The reply arrives in getDefaultConsultation; a failure goes to fail.
        appointmentDataPresenter.getDefaultConsultation(token);
    }

    @Override
    public void initAction() {
        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names are copied in list order, so the dialog's index p maps straight back to
                // chnRegion.province.get(p); the city list below works the same way with c.
                String[] provinces = new String[chnRegion.province.size()];
                for (int i = 0; i < provinces.length; i++) {
                    provinces[i] = chnRegion.province.get(i).name;
                }
                choose("选择省份", provinces, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int p) {
                        final CHNRegion.Province province = chnRegion.province.get(p);
                        String[] cities = new String[province.city.size()];
                        for (int i = 0; i < cities.length; i++) {
                            cities[i] = province.city.get(i).name;
                        }
                        choose("选择城市", cities, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int c) {
                                // Province and city names are joined with no separator, so
                                // province "A" and city "B" show as "AB". The hospital, office and
                                // doctor belonged to the old city and are blanked before that
                                // city's hospitals are requested by c_code.
                                address.setText(province.name + province.city.get(c).name);
                                hospital.setText("");
                                office.setText("");
                                doctor.setText("");
                                appointmentDataPresenter.getHospital(province.city.get(c).c_code, token);
                            }
                        });
                    }
                });
            }
        });
        hospital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null means no city has been chosen yet, so there is no hospital list to show.
                if (appointmentDataPresenter.getHospitalNameResult() == null) {
                    ToastUtil.showMessage("请先选择地区");
                } else {
                    getHospital(appointmentDataPresenter.getHospitalNameResult());
                }
            }
        });
        office.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null means no hospital has been chosen yet, so there is no office list to show.
                if (appointmentDataPresenter.getOfficeNameResult() == null) {
                    ToastUtil.showMessage("请先选择医院");
                } else {
                    getOffice(appointmentDataPresenter.getOfficeNameResult());
                }
            }
        });
        reg_at.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(AppointmentDataActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        Calendar calendar = Calendar.getInstance();
                        // Hour, minute and second are zeroed, so regAt is local midnight of the
                        // picked day. The month arrives zero-based from the picker, as
                        // Calendar.set expects it.
                        calendar.set(year, month, day, 0, 0, 0);
                        regAt = calendar.getTimeInMillis() / 1000 + "";
                        // Seconds go back to milliseconds by appending "000" before formatting,
                        // e.g. "1700000000" becomes "1700000000000".
                        reg_at.setText(stampToDate(regAt + "000", "yyyy-MM-dd"));
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                // Days before today are greyed out; today itself stays selectable.
                dialog.getDatePicker().setMinDate(now.getTimeInMillis());
                dialog.show();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first empty field gets a toast. The doctor is never checked, so it may
                // be sent empty.
                if (TextUtils.isEmpty(name.getText().toString().trim())) {
                    ToastUtil.showMessage("请输入姓名");
                } else if (TextUtils.isEmpty(phone.getText().toString().trim())) {
                    ToastUtil.showMessage("请输入手机号");
                } else if (TextUtils.isEmpty(id_card.getText().toString().trim())) {
                    ToastUtil.showMessage("请输入身份证号");
                } else if (TextUtils.isEmpty(address.getText().toString())) {
                    ToastUtil.showMessage("请选择地区");
                } else if (TextUtils.isEmpty(hospital.getText().toString())) {
                    ToastUtil.showMessage("请选择医院");
                } else if (TextUtils.isEmpty(office.getText().toString())) {
                    ToastUtil.showMessage("请选择科室");
                } else if (TextUtils.isEmpty(regAt)) {
                    ToastUtil.showMessage("请选择日期");
                } else {
                    // Arguments go in the order the presenter takes them: address, hospital,
                    // office, day, doctor, then the trimmed name, phone and ID number, then the
                    // token.
                    appointmentDataPresenter.setAppointmentData(address.getText().toString(), hospital.getText().toString(),
                            office.getText().toString(), regAt, doctor.getText().toString(), name.getText().toString().trim(),
                            phone.getText().toString().trim(), id_card.getText().toString().trim(), token);
                }
            }
        });
    }

    private void choose(String title, String[] items, DialogInterface.OnClickListener listener) {
        // With no items no dialog opens, so the click listeners never receive an index into an
        // empty list.
        if (items.length == 0) {
            ToastUtil.showMessage("暂无可选项");
        } else {
            new AlertDialog.Builder(this).setTitle(title).setItems(items, listener).show();
        }
    }

    @Override
    public void getDefaultConsultation(DefaultConsultationResult result) {
        // When there is no previous request the fields stay blank. The day is never restored, so
        // it must always be picked again.
        if (result.data != null) {
            name.setText(result.data.name);
            phone.setText(result.data.phone);
            id_card.setText(result.data.id_card);
            address.setText(result.data.address);
            hospital.setText(result.data.hospital_name);
            office.setText(result.data.office_name);
            doctor.setText(result.data.doctor_name);
        }
    }

    @Override
    public void setAppointmentData(CurrencyResult result) {
        ToastUtil.showMessage("提交成功");
        // The screen closes only after the presenter reports success; a failure leaves it open
        // with its input.
        finish();
    }

    @Override
    public void fail(String error) {
        ToastUtil.showMessage(error);
    }

    @Override
    public void getHospital(final HospitalNameResult result) {
        // Runs both as the presenter's callback after a city is picked and from a tap on the
        // hospital field.
        String[] items = new String[result.data.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = result.data.get(i).name;
        }
        choose("选择医院", items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hospital.setText(result.data.get(which).name);
                office.setText("");
                doctor.setText("");
                // The offices are requested by the chosen hospital's h_id; they return through
                // getOffice.
                appointmentDataPresenter.getOffice(result.data.get(which).h_id, token);
            }
        });
    }

    @Override
    public void getOffice(final OfficeNameResult result) {
        String[] items = new String[result.data.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = result.data.get(i).name;
        }
        choose("选择科室", items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                office.setText(result.data.get(which).name);
                doctor.setText("");
                // The doctors are requested by the chosen office's ho_id; they return through
                // getDoctor.
                appointmentDataPresenter.getDoctor(result.data.get(which).ho_id, token);
            }
        });
    }

    @Override
    public void getDoctor(final DoctorNameResult result) {
        String[] items = new String[result.data.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = result.data.get(i).name;
        }
        choose("选择医生", items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doctor.setText(result.data.get(which).name);
            }
        });
    }

    @Override
    public void reLogin() {
        // The login screen opens on top, and this screen stays behind it.
        startActivity(new Intent(this, LoginActivity.class));
    }
}
