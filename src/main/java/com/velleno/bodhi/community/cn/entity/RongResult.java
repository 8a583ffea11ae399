/*
 * Holder whose data is a plain string rather than a record.
 */
package com.velleno.bodhi.community.cn.entity;

public class RongResult {

    public String code;
    public String msg;
    public String data;
}
