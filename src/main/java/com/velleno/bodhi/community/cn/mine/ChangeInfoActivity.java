/*
 * Edits the user's intro text. The screen is prefilled from the "intro" extra, and the save button
 * posts the edited text with the saved user's token; the network callback reports back through
 * handler message codes. On success the handler returns the new text to the caller under "insto1"
 * with result code 100 and finishes; on failure it only shows a toast. An empty text is refused
 * before any request, and without a saved login the tap does nothing.
 */
package com.velleno.bodhi.community.cn.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.bean.Status;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class ChangeInfoActivity extends FragmentActivity {
	private static final String TAG = "ChangeInfoActivity";
	EditText ed_intro;
	Button btn_save;

	/**
	 * Reused across saves; each save overwrites its "intro" key, so the posted JSON holds that one
	 * field.
	 */
	Map<String, String> map = new HashMap<>();

	private ProgressDialog dialog;

	ImageView img_back;

	/**
	 * Holds the text of the latest save tap; the success branch returns this value rather than
	 * reading the field again.
	 */
	String intro1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_info);
		dialog = new ProgressDialog(this);
		dialog.setTitle("保存");
		dialog.setMessage("正在保存中...");
		ed_intro = (EditText) findViewById(R.id.ed_intro);
		btn_save=(Button) findViewById(R.id.btn_save);

		TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText("修改简介");
		String filed = getIntent().getStringExtra("intro");
		// A missing or empty extra leaves the field as it was laid out.
		if (!TextUtils.isEmpty(filed)){
			ed_intro.setText(filed);
		}

		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intro1 = ed_intro.getText().toString();

				if (TextUtils.isEmpty(intro1)) {
					Toast.makeText(ChangeInfoActivity.this, "请填写信息", Toast.LENGTH_SHORT).show();
				} else {
					LoginResult loginResult = (LoginResult) SpUtils.getObject(
							ChangeInfoActivity.this, "User");
					if (loginResult != null) {
						save("https://api.example/user/intro/edit", intro1, loginResult.data.token);
					}
				}
			}
		});

		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeInfoActivity.this.finish();
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 200 means the server code was 0, 201 any other code and 202 a network failure, which
			// gets the same toast as 201.
			if (msg.what == 200) {
				Intent intent = new Intent();
				intent.putExtra("insto1", intro1);
				setResult(100, intent);
				finish();
				// The toast still shows after finish, because finish only schedules the activity
				// to close.
				Toast.makeText(ChangeInfoActivity.this, "修改简介成功！",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 201) {
				Toast.makeText(ChangeInfoActivity.this, "修改简介失败！",
						Toast.LENGTH_SHORT).show();
			}else if (msg.what == 202) {
				Toast.makeText(ChangeInfoActivity.this, "修改简介失败！",
						Toast.LENGTH_SHORT).show();
			}
		}
	};


	public void save(String url, String intro, String token) {
		map.put("intro", intro);

		String json = NetworkManager.getinstance().mapToJson(map);

		NetworkManager.getinstance().postDataFromServe(url, json, token,
				new DataBackInterFace() {
					@Override
					public String onSuccess(String json) {
						dialog.dismiss();
						LoggerZL.i(TAG, "注册成功 json=" + json);
						Status status = Utils.jsonToStatus(json);
						// An empty reply sends no message, so the user sees no toast and the
						// screen stays open.
						if (!TextUtils.isEmpty(json)) {
							if (status.getCode() == 0) {
								handler.sendEmptyMessage(200);
							} else {
								handler.sendEmptyMessage(201);
							}
						}
						return null;
					}

					@Override
					public void onFailure(String err) {
						dialog.dismiss();
						LoggerZL.i(TAG, "注册成功返回数据onFailure json=" + err);
						handler.sendEmptyMessage(202);

					}
				});
	}
}
