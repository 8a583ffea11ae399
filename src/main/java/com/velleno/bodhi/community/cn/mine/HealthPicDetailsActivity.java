/*
 * Shows a title, an optional remarks section and a vertical list of image strings, all taken from
 * the intent extras "list", "title" and "details". initVar reads the extras before initView uses
 * them, and initAttr builds the RecyclerView with dividers and an adapter over the list.
 */
package com.velleno.bodhi.community.cn.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.HealthPicAdapter;
import com.velleno.bodhi.community.cn.base.ToolsActivity;

import java.util.List;

//图片列表
public class HealthPicDetailsActivity extends ToolsActivity {

    String mTitle,mDetails;
    TextView title,details;
    RecyclerView recyclerView;
    List<String> list;
    HealthPicAdapter healthPicAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    LinearLayout remarks;
    @Override
    public int setLayout() {
        return R.layout.activity_health_pic;
    }

    @Override
    public void initVar() {
        // getStringArrayListExtra returns null when the extra is absent, and the value is passed
        // to the adapter unchanged.
        list=getIntent().getStringArrayListExtra("list");
        mTitle=getIntent().getStringExtra("title");
        mDetails=getIntent().getStringExtra("details");
    }

    @Override
    public void initView() {
        recyclerView=findViewById(R.id.recyclerView);
        title=findViewById(R.id.title);
        details=findViewById(R.id.details);
        remarks=findViewById(R.id.remarks);
        title.setText(mTitle);
        details.setText(mDetails);
        // Hides the whole remarks section when details is null or empty.
        if (TextUtils.isEmpty(mDetails)){
            remarks.setVisibility(View.GONE);
        }

    }

    @Override
    public void initAttr() {
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Draws a divider between rows.
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(mLinearLayoutManager);
        healthPicAdapter=new HealthPicAdapter(this,list);
        recyclerView.setAdapter(healthPicAdapter);

    }

    @Override
    public void initAction() {

    }
}
