/*
 * Payment callbacks that reuse other result types: the order token arrives as a LoginResult, Pay
 * receives a LunboResult and Paid an OrderPayResult.
 */
package com.velleno.bodhi.community.cn.presenter;

import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.LunboResult;
import com.velleno.bodhi.community.cn.entity.OrderPayResult;

public interface PayView extends BaseView {

    void getOrderToken(LoginResult orderTokenResult);

    void Pay(LunboResult payResult);

    void Paid(OrderPayResult payResult);

    void fail(String reason);
}
