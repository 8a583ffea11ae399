/*
 * Receives a request's reply body or failure text from NetworkManager.
 */
package com.velleno.bodhi.community.cn.net;

public interface DataBackInterFace {

    String onSuccess(String response);

    void onFailure(String error);
}
