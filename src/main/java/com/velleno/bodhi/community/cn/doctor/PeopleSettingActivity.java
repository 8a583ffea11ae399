/*
 * A screen that only shows the activity_people_setting layout; every setup hook is empty.
 */
package com.velleno.bodhi.community.cn.doctor;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.ToolsActivity;

public class PeopleSettingActivity extends ToolsActivity {
    @Override
    public int setLayout() {
        return R.layout.activity_people_setting;
    }

    @Override
    public void initVar() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void initAction() {

    }

    @Override
    public void initAttr() {

    }
}
