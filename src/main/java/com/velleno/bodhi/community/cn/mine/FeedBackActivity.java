/*
 * Collects user feedback. It loads feedback categories through the presenter, lets the user pick
 * one in a grid and type text, then submits both with the login token. The ToolsActivity hooks run
 * in this order: initVar creates the presenter, initView binds views, initAttr sets the adapter
 * and requests labels, and initAction wires the submit button. The presenter reports back through
 * the FeedBackView methods.
 */
package com.velleno.bodhi.community.cn.mine;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.FeedBackAdapter;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.ConfResult;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.impl.FeedBackPresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

//意见反馈
public class FeedBackActivity extends ToolsActivity implements FeedBackPresenter.FeedBackView  {
    GridView rv_tag;
    EditText et_idea;
    TextView tv_submit;
    FeedBackAdapter feedBackAdapter;
    FeedBackPresenter feedBackPresenter;
    /**
     * Selected category value. It starts null, becomes the first label once labels load, and
     * changes on each grid tap; submit refuses while it is empty.
     */
    String title;
    @Override
    public int setLayout() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initVar() {
        feedBackPresenter=new FeedBackPresenter(this);
    }

    @Override
    public void initView() {
        rv_tag=findViewById(R.id.rv_tag);
        et_idea=findViewById(R.id.et_idea);
        tv_submit=findViewById(R.id.tv_submit);
    }

    @Override
    public void initAttr() {
        // title is still null here because labels have not loaded yet.
        feedBackAdapter=new FeedBackAdapter(this,title);
        rv_tag.setAdapter(feedBackAdapter);
        LoginResult loginResult = (LoginResult) SpUtils.getObject(this, "User");
        if (loginResult!=null){
            feedBackPresenter.getFeedBackLabel(loginResult.data.token);
        }else {
            startActivity(new Intent(FeedBackActivity.this,LoginActivity.class));
        }

    }

    @Override
    public void initAction() {
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // With no stored login, the tap does nothing.
               LoginResult loginResult= (LoginResult) SpUtils.getObject(FeedBackActivity.this,"User");
               if (loginResult!=null){
                   if (TextUtils.isEmpty(title)){
                       ToastUtil.showMessage("请选择反馈类型");
                       return;
                   }
                   if (TextUtils.isEmpty(et_idea.getText().toString().trim())){
                       ToastUtil.showMessage("请填写反馈类容");
                       return;
                   }
                   // Sends trimmed text, so "  slow  " is submitted as "slow".
                   feedBackPresenter.setFeedBack(title,et_idea.getText().toString().trim(),loginResult.data.token);
               }
            }
        });
    }

    @Override
    public void getFeedBackLabel(ConfResult confResult) {
        feedBackAdapter.setData(confResult.data);
        feedBackAdapter.notifyDataSetChanged();
        // Preselects the first category so the user can submit without tapping. An empty list
        // leaves title null, and submit then shows the prompt.
        if (confResult.data.size()>0){
            title=confResult.data.get(0).val;
        }
        // Attached only after labels arrive, and it closes over this result's list for the
        // position lookup.
        rv_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                title=confResult.data.get(position).val;
                feedBackAdapter.setPos(position);
            }
        });

    }

    @Override
    public void setFeedBack(CurrencyResult currencyResult) {
        ToastUtil.showMessage("意见反馈成功");
        // Closes the screen after a successful submit.
        finish();
    }

    @Override
    public void fail(String s) {
        ToastUtil.showMessage(s);
    }

    @Override
    public void reLogin() {
        // Called by the presenter; opens the login screen without closing this one.
        startActivity(new Intent(FeedBackActivity.this,LoginActivity.class));
    }
}
