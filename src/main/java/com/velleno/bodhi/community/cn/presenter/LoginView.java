/*
 * Callbacks: Login receives a LoginResult; fail receives failure text.
 */
package com.velleno.bodhi.community.cn.presenter;

import com.velleno.bodhi.community.cn.entity.LoginResult;

public interface LoginView extends BaseView {

    void fail(String reason);

    void Login(LoginResult loginResult);

}
