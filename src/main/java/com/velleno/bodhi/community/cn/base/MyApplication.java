/*
 * Runs once at process start, before any screen, so ToastUtil and UpdateAppUtils are initialised
 * before activities and fragments call them.
 */
package com.velleno.bodhi.community.cn.base;

import android.app.Application;

import com.velleno.bodhi.community.cn.utils.ToastUtil;

import update.UpdateAppUtils;

/**
 * Hands the application context to the helpers that are called without one.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtil.init(this);
        UpdateAppUtils.init(this);
    }
}
