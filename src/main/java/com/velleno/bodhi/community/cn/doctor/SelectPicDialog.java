/*
 * Dialog with three text buttons that hands a photo choice back to the DoctorRegisteredActivity
 * that opened it. The constructor sets the layout first, then looks up the buttons, then wires
 * each one to call the activity and dismiss.
 */
package com.velleno.bodhi.community.cn.doctor;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.uploadpic.GridViewAdapter;

import java.util.List;

public class SelectPicDialog  extends Dialog {


	Context mContext;
	List<String> mList;
	TextView   btn_take_photo;
	TextView	btn_pick_photo;
	TextView	cancel;

	public SelectPicDialog(Context context, List<String> mList) {
		super(context, R.style.promptDialog);
		this.setContentView(R.layout.get_pic_layout);
		mContext = context;
		this.mList = mList;

		// initView must run before initAction, because initAction attaches listeners to the views
		// that initView looks up.
		initVar();
		initView();
		initAttr();
		initAction();

	}

	public void initVar() {

	}

	public void initView() {

		btn_take_photo = (TextView) findViewById(R.id.btn_take_photo);
		btn_pick_photo =   (TextView) findViewById(R.id.btn_pick_photo);
		cancel = (TextView) findViewById(R.id.cancel);

	}

	public void initAttr() {

	}

	public void initAction() {
		// The cast needs mContext to be a DoctorRegisteredActivity. The argument is the number of
		// free slots: a MAX of 9 with 4 paths in mList passes 5.
		btn_take_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DoctorRegisteredActivity)mContext).selectPic(GridViewAdapter.MAX-mList.size());
				dismiss();
			}
		});


		// This button calls takePhoto, while the button above calls selectPic.
		btn_pick_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DoctorRegisteredActivity)mContext).takePhoto();
				dismiss();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});


	}



}
