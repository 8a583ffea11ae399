/*
 * Callbacks that receive a BindMobileResult on success, or a reason string on failure.
 */
package com.velleno.bodhi.community.cn.presenter;

import com.velleno.bodhi.community.cn.entity.BindMobileResult;

public interface BindMobileView extends BaseView {

    void BindMobile(BindMobileResult bindMobileResult);

    void fail(String reason);
}
