/*
 * Shared view contract; presenters call reLogin() when a response's code is "888".
 */
package com.velleno.bodhi.community.cn.presenter;

public interface BaseView {

    void reLogin();

}
