/*
 * Base for fragments that splits view creation into three abstract steps run in a fixed order on
 * each onCreateView call: the subclass builds its root view, then binds child views, then attaches
 * listeners. Before those steps it caches the inflater and the host activity, so subclasses can
 * use them in every step.
 */
package com.velleno.bodhi.community.cn.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    public View rootView;

    protected LayoutInflater inflater;

    public Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        mContext = getActivity();
        rootView = initContentView(inflater, container, savedInstanceState);
        // initView runs only after rootView is assigned, so subclasses can look up child views in
        // it; initListener comes last so listeners attach to views that are already bound.
        initView(rootView);
        initListener();
        return rootView;
    }

    /**
     * 绑定Fragment布局的View
     */
    protected abstract View initContentView(LayoutInflater inflater,
                                            ViewGroup container, Bundle savedInstanceState);

    /**
     * 绑定相应View对象
     */
    public abstract void initView(View view);

    /**
     * 初始化监听器
     */
    public abstract void initListener();

}
