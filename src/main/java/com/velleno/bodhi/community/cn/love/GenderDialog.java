/*
 * Gender choice dialog. Each choice writes its label into the TextView supplied by the caller and
 * its code into the static MyLoveFragment.sex, then closes. Cancel closes without changing either.
 */
package com.velleno.bodhi.community.cn.love;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.fragment.love.MyLoveFragment;

/**
 * 选择性别: shows 男/女 in the given view and sets MyLoveFragment.sex ("1"/"2"), which the save sends.
 */
public class GenderDialog extends Dialog {
    Context mContext;
    TextView man, woman, cancel;
    /**
     * Caller-owned view that receives the chosen label.
     */
    TextView gender;

    public GenderDialog(Context context, TextView gender) {
        super(context, R.style.promptDialog);
        // The content view must be set before initView runs, because findViewById looks inside it.
        setContentView(R.layout.dialog_gender);
        mContext = context;
        this.gender = gender;
        initVar();
        initView();
        initAttr();
        initAction();
    }

    public void initVar() {

    }

    public void initView() {
        man = findViewById(R.id.man);
        woman = findViewById(R.id.woman);
        cancel = findViewById(R.id.cancel);
    }

    public void initAttr() {

    }

    public void initAction() {
        man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gender.setText("男");
                // The field is static and shared, so the last choice made in any instance of this
                // dialog is the value MyLoveFragment holds.
                MyLoveFragment.sex = "1";
                dismiss();
            }
        });

        woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gender.setText("女");
                MyLoveFragment.sex = "2";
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
