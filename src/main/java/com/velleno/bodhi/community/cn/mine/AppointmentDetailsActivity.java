/*
 * Shows one appointment order. initVar reads the order id from the launching intent, and
 * initAction sends it with the saved user's token to the presenter. The presenter then calls back
 * getOrderDetails to fill the text views, fail to toast an error, or reLogin to open the login
 * screen. initAttr hides the over and button views, so it needs initView to have run first; none
 * of the shown code makes them visible again.
 */
package com.velleno.bodhi.community.cn.mine;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.AppointmentDetailsResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.impl.AppointmentDetailsPresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

public class AppointmentDetailsActivity extends ToolsActivity implements AppointmentDetailsPresenter.AppointmentDetailsView {

	AppointmentDetailsPresenter appointmentDetailsPresenter;

	private TextView hospital,department,doctor,time,order_id,create_time,jieguo,over,button,status;

	private String id;

	public void initVar() {
		appointmentDetailsPresenter = new AppointmentDetailsPresenter(this);
		// May be null if the launcher put no "id" extra; it is passed on to the presenter
		// unchanged.
		id = getIntent().getStringExtra("id");
	}

	public void initView() {
		hospital = findViewById(R.id.hospital);
		department = findViewById(R.id.department);
		doctor = findViewById(R.id.doctor);
		time = findViewById(R.id.time);
		order_id = findViewById(R.id.order_id);
		create_time = findViewById(R.id.create_time);
		jieguo = findViewById(R.id.jieguo);
		over = findViewById(R.id.over);
		button = findViewById(R.id.button);
		status = findViewById(R.id.status);
	}

	public void initAttr() {
		over.setVisibility(View.GONE);
		button.setVisibility(View.GONE);
	}

	public void initAction() {
		// Reads the login result stored under the "User" key; its token authorises the details
		// request.
		LoginResult loginResult = (LoginResult) SpUtils.getObject(
				AppointmentDetailsActivity.this, "User");
		appointmentDetailsPresenter.getOrderDetails(id,loginResult.data.token);
	}

	@Override
	public void getOrderDetails(AppointmentDetailsResult appointmentDetailsResult) {
		hospital.setText(appointmentDetailsResult.data.hospital_name);
		department.setText(appointmentDetailsResult.data.office_name);
		doctor.setText(appointmentDetailsResult.data.doctor_name);
		// Three zeros are appended to the stamp as text, so 1700000000 is passed as 1700000000000,
		// a thousand times the value; create_at below is scaled the same way.
		time.setText(stampToDate(appointmentDetailsResult.data.reg_at + "000",
				"yyyy-MM-dd HH:mm"));
		order_id.setText(appointmentDetailsResult.data.order_no);
		create_time.setText(stampToDate(appointmentDetailsResult.data.create_at + "000",
				"yyyy-MM-dd HH:mm"));

		// Status codes "1" to "4" each pick a label; any other code leaves the status view as it
		// was laid out.
		if (appointmentDetailsResult.data.status.equals("1")){
			status.setText("订单状态：申请中");
		}else if (appointmentDetailsResult.data.status.equals("2")){
			status.setText("订单状态：待使用");
		}else if (appointmentDetailsResult.data.status.equals("3")){
			status.setText("订单状态：已完成");
		}else if (appointmentDetailsResult.data.status.equals("4")){
			status.setText("订单状态：挂号失败");
		}

		// While the order is still in state "1", a waiting text is shown instead of deal_result.
		if (appointmentDetailsResult.data.status.equals("1")){
			jieguo.setText("等待结果");
		}else {
			jieguo.setText(appointmentDetailsResult.data.deal_result);
		}

	}

	@Override
	public void fail(String msg) {
		ToastUtil.showMessage(msg);
	}

	@Override
	public void reLogin() {
		// Opens login on top of this screen without finishing it, so back returns here.
		startActivity(new Intent(AppointmentDetailsActivity.this,  LoginActivity.class));
	}

	@Override
	public int setLayout() {
		return R.layout.activity_appointment_details;
	}
}
