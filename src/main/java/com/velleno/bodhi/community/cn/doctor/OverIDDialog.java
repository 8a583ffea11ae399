/*
 * A dialog that takes a confirmation code to finish a rider order. The button sends the trimmed
 * code through the presenter of the NurseOrderDetailsActivty that opened it, so the Context passed
 * in must be that activity or the cast fails. Tapping the ll area closes it. A submit does not
 * close the dialog; the activity's overOrder does that after the reply.
 */
package com.velleno.bodhi.community.cn.doctor;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

public class OverIDDialog extends Dialog {
    Context mContext;
    TextView over_id;
    LinearLayout ll;
    TextView button;

    String id;

    /**
     * setContentView runs before initView, because findViewById finds nothing until the layout is
     * set.
     */
    public OverIDDialog(Context context, String id) {
            super(context, R.style.promptDialog);
        setContentView(R.layout.dialog_over_id);
        mContext = context;
        this.id = id;
        initVar();
        initView();
        initAttr();
        initAction();
    }

    private void initView() {
        ll = (LinearLayout) findViewById(R.id.ll);
        over_id = (TextView) findViewById(R.id.over_id);
        button = (TextView) findViewById(R.id.button);
    }

    private void initVar() {

    }

    private void initAttr() {

    }

    private void initAction() {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no stored login, or a blank code (which shows a toast), nothing is sent and
                // the dialog stays open.
                LoginResult loginResult = (LoginResult) SpUtils.getObject(mContext, "User");
                if (loginResult != null) {
                    if (TextUtils.isEmpty(over_id.getText().toString().trim())) {
                        ToastUtil.showMessage("确认码不能为空");
                        return;
                    }
                    ((NurseOrderDetailsActivty)mContext).nurseOrderDetailsPresenter.overOrder(id, over_id.getText().toString().trim (), loginResult.data.token);
                }
            }
        });

        // Tapping the ll area closes the dialog without sending anything.
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OverIDDialog.this.dismiss();
            }
        });
    }
}
