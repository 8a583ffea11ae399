/*
 * A choice dialog that lets PersonInfoActivity get a picture. One button starts album picking for
 * a single image and another starts the camera; each closes the dialog after handing off. The
 * dialog only works when created with a PersonInfoActivity as its context, because both buttons
 * cast the context to that class.
 */
package com.velleno.bodhi.community.cn.mine;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;

public class SelectPicDialog extends Dialog {

    TextView btn_take_photo,btn_pick_photo,cancel;
    Context mContext;


    public  SelectPicDialog(Context context) {
        super(context,R.style.promptDialog);
        setContentView(R.layout.get_pic_layout);
        mContext =context;
        // The init steps run after setContentView, so the views exist before initAction attaches
        // listeners to them.
        initVar();
        initView();
        initAttr();
        initAction();

    }

    public void initVar(){}

    public void initView(){
        btn_take_photo = (TextView)findViewById(R.id.btn_take_photo);
        btn_pick_photo = (TextView)findViewById(R.id.btn_pick_photo);
        cancel = (TextView)findViewById(R.id.cancel);
    }

    public void initAttr(){}

    public void initAction(){
        btn_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view ) {
                ((PersonInfoActivity)mContext).pickFromAlbum(1);
                dismiss();
            }
        });

        btn_pick_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PersonInfoActivity)mContext).takePhoto();
                dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //取消
                dismiss();
            }
        });
    }
}
