/*
 * Shows a menu of ten order categories. Each tap opens PayRecordActivity with a "type" extra from
 * "1" to "10", chosen by which view was tapped. The cz view, which maps to "10", is hidden in
 * initAttr, so only the other nine can be tapped while it stays hidden.
 */
package com.velleno.bodhi.community.cn.mine;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.ToolsActivity;

public class BalanceTypeActivity extends ToolsActivity implements View.OnClickListener {

	private TextView pzdd,ghdd,ypdd,xxhd,hzdd,cz,ptdd,tjdd,essc,lydd;

	public void initVar() {

	}

	public void initView() {
		pzdd = findViewById(R.id.pzdd);
		ghdd = findViewById(R.id.ghdd);
		ypdd = findViewById(R.id.ypdd);
		xxhd = findViewById(R.id.xxhd);
		hzdd = findViewById(R.id.hzdd);
		ptdd = findViewById(R.id.ptdd);
		tjdd = findViewById(R.id.tjdd);
		essc = findViewById(R.id.essc);
		lydd = findViewById(R.id.lydd);
		cz = findViewById(R.id.cz);
	}

	public void initAttr() {
		// Every option shares this activity as its click listener, and onClick tells them apart by
		// view id.
		pzdd.setOnClickListener(this);
		ghdd.setOnClickListener(this);
		ypdd.setOnClickListener(this);
		xxhd.setOnClickListener(this);
		hzdd.setOnClickListener(this);
		ptdd.setOnClickListener(this);
		tjdd.setOnClickListener(this);
		essc.setOnClickListener(this);
		lydd.setOnClickListener(this);
		cz.setOnClickListener(this);

		// Hidden but still listening, so making it visible is enough to enable type "10".
		cz.setVisibility(View.GONE);
	}

	public void initAction() {

	}

	@Override
	public void onClick(View view) {
		// Built once before the switch; an id not listed falls to default, and nothing is started.
		Intent intent = new Intent(BalanceTypeActivity.this,PayRecordActivity.class);
		switch (view.getId()) {
			case R.id.pzdd:
				intent.putExtra("type","1");
				startActivity(intent);
				break;
			case R.id.ghdd:
				intent.putExtra("type","2");
				startActivity(intent);
				break;
			case R.id.ypdd:
				intent.putExtra("type","3");
				startActivity(intent);
				break;
			case R.id.xxhd:
				intent.putExtra("type","4");
				startActivity(intent);
				break;
			case R.id.hzdd:
				intent.putExtra("type","5");
				startActivity(intent);
				break;
			case R.id.ptdd:
				intent.putExtra("type","6");
				startActivity(intent);
				break;
			case R.id.tjdd:
				intent.putExtra("type","7");
				startActivity(intent);
				break;
			case R.id.essc:
				intent.putExtra("type","8");
				startActivity(intent);
				break;
			case R.id.lydd:
				intent.putExtra("type","9");
				startActivity(intent);
				break;
			case R.id.cz:
				intent.putExtra("type","10");
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	public int setLayout() {
		return R.layout.activity_balance_type;
	}
}
