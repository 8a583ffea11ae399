/*
 * Registration callbacks: getCode receives a CodeResult, register a LoginResult, and fail receives
 * reason text.
 */
package com.velleno.bodhi.community.cn.presenter;

import com.velleno.bodhi.community.cn.entity.CodeResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;

public interface RegisterView extends BaseView {

    void getCode(CodeResult codeResult);

    void register(LoginResult loginResult);


    void fail(String reason);
}
