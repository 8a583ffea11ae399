/*
 * Password-reset callbacks: getCode receives a CodeResult, forgetPasswor a LoginResult, and fail a
 * reason string.
 */
package com.velleno.bodhi.community.cn.presenter;

import com.velleno.bodhi.community.cn.entity.CodeResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;

public interface ForgetPasswordView extends BaseView {

    void getCode(CodeResult codeResult);

    void forgetPasswor(LoginResult loginResult);

    void fail(String reason);
}
