package com.velleno.bodhi.community.cn.base;

import android.app.Application;

import com.velleno.bodhi.community.cn.utils.ToastUtil;

/**
 * Hands the application context to the helpers that are called without one.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtil.init(this);
    }
}
