/*
 * Displays a fixed layout and nothing else; every ToolsActivity setup hook is left empty.
 */
package com.velleno.bodhi.community.cn.mine;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.ToolsActivity;

public class GongNengActivity extends ToolsActivity {
    @Override
    public int setLayout() {
        return R.layout.activity_gongneng;
    }

    @Override
    public void initVar() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void initAttr() {

    }

    @Override
    public void initAction() {

    }
}
