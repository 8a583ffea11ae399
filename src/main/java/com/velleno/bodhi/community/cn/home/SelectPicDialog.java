/*
 * Shows a three-button dialog for adding pictures and passes the choice to the
 * HealthConsultationActivity that opened it. The constructor sets the layout, then runs initVar,
 * initView, initAttr and initAction in that order, so the views are found before listeners are
 * attached. mList is the caller's list of pictures already chosen, and its size sets how many more
 * may be picked.
 */
package com.velleno.bodhi.community.cn.home;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;

import java.util.List;

/**
 * 选择图片
 */
public class SelectPicDialog extends Dialog {

    Context mContext;
    TextView btn_take_photo;
    TextView btn_pick_photo;
    TextView cancel;
    List<String> mList ;

    public SelectPicDialog(Context context, List<String> list) {
        super(context, R.style.promptDialog);
        setContentView(R.layout.get_pic_layout);
        this.mContext = context;
        this.mList = list ;
        initVar();
        initView();
        initAttr();
        initAction();
    }

    public void initVar() {
    }

    public void initView() {
        btn_take_photo = (TextView) findViewById(R.id.btn_take_photo);
        btn_pick_photo = (TextView) findViewById(R.id.btn_pick_photo);
        cancel = (TextView) findViewById(R.id.cancel);
    }

    public void initAttr() {
    }

    public void initAction() {
        btn_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HealthConsultationActivity) mContext).selectPic(9-mList.size());
                dismiss();
            }
        });
        btn_pick_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HealthConsultationActivity) mContext).takePhoto();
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
