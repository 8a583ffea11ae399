/*
 * Callbacks that receive one MessageDetailsResult, or a reason string when loading fails; reLogin
 * is inherited.
 */
package com.velleno.bodhi.community.cn.presenter;

import com.velleno.bodhi.community.cn.entity.MessageDetailsResult;

public interface MessageDetailsView extends BaseView {

    void getMessageDetails(MessageDetailsResult messageDetailsResult);

    void fail(String reason);

}
