/*
 * Dialog offering two sources for a profile picture; each button closes the dialog as soon as its
 * request has been started.
 */
package com.velleno.bodhi.community.cn.love;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.fragment.love.MyLoveFragment;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

/**
 * 选择头像: the picker's result (10101) and the camera's (10001) come back to the activity, which hands
 * them to MyLoveFragment.onActivityResult1.
 */
public class SelectPicDialog extends Dialog {
    Context mContext;
    TextView btn_take_photo, btn_pick_photo, cancel;
    /**
     * The fragment whose takePhoto the second button calls.
     */
    MyLoveFragment fragment;

    public SelectPicDialog(Context context, MyLoveFragment fragment) {
        super(context, R.style.promptDialog);
        setContentView(R.layout.get_pic_layout);
        mContext = context;
        this.fragment = fragment;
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
        btn_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast needs the dialog's context to be an Activity; the picker is started
                // from it, which is why the activity receives the 10101 result. Options: images
                // only, a single countable selection, thumbnails at 0.85 scale, no preview.
                Matisse.from((Activity) mContext)
                        .choose(MimeType.ofImage(), false)
                        .countable(true)
                        .maxSelectable(1)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .theme(R.style.Matisse_Dracula)
                        .imageEngine(new GlideEngine())
                        .showPreview(false)
                        .forResult(10101);
                // The result does not come back to this dialog, so it closes as soon as the picker
                // is started.
                dismiss();
            }
        });

        btn_pick_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting this capture is left entirely to the fragment.
                fragment.takePhoto();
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
