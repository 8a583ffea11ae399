/*
 * The same picture-source dialog, but for AddHealthActivity, with album picking limited by how
 * many pictures the caller already holds. The list passed in is kept by reference, so its size is
 * read when the button is tapped, not when the dialog is built. Creating it with any context other
 * than AddHealthActivity fails with a cast error on the first picture button tap.
 */
package com.velleno.bodhi.community.cn.mine;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;

import java.util.List;

public class SelectPicDialog1 extends Dialog {

    TextView btn_take_photo,btn_pick_photo,cancel;
    Context mContext;
    List<String> mList;

    public SelectPicDialog1(Context context, List<String> mlist) {
        super(context,R.style.promptDialog);
        setContentView(R.layout.get_pic_layout);
        mContext =context;
        // The same list object as the caller's, so pictures added after construction still count
        // against the limit.
        mList = mlist;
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
                // at most 5 pictures in total
                ((AddHealthActivity)mContext).pickFromAlbum(5-mList.size());
                dismiss();
            }
        });

        btn_pick_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AddHealthActivity)mContext).takePhoto();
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
