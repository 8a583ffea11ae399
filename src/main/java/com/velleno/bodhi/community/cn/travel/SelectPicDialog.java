/*
 * Shows a dialog with two picture-source buttons and a cancel button. Each source button casts
 * mContext to UpDynamicActivity, calls back into it and then dismisses, so the dialog must be
 * created with that activity as its context. mList holds the pictures already chosen and is used
 * to work out how many more may be added.
 */
package com.velleno.bodhi.community.cn.travel;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;

import java.util.List;

/**
 * 选择图片弹窗
 */
public class SelectPicDialog extends Dialog {
    Context mContext;
    TextView btn_take_photo,btn_pick_photo,cancel;
    List<String> mList;
    public SelectPicDialog(Context context, List<String> list) {
        super(context,R.style.promptDialog);
        setContentView(R.layout.get_pic_layout);
        mContext = context;
        mList = list;
        // Runs the four init steps in this order, so views are found in initView before initAction
        // attaches listeners to them.
        initVar();
        initView();
        initAttr();
        initAction();
    }

    public void initVar() {

    }

    public void initView() {
        btn_take_photo = findViewById(R.id.btn_take_photo);
        btn_pick_photo = findViewById(R.id.btn_pick_photo);
        cancel = findViewById(R.id.cancel);
    }

    public void initAttr() {

    }

    public void initAction() {
        // Asks selectPic for 9 minus the pictures already held; with 3 entries in mList it
        // requests up to 6.
        btn_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((UpDynamicActivity)mContext).selectPic(9 - mList.size());
                dismiss();
            }
        });

        // This button calls takePhoto with no count, then dismisses like the other one.
        btn_pick_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((UpDynamicActivity)mContext).takePhoto();
                dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

}
