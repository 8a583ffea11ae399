/*
 * Holder for code and msg plus a Data record with one token string.
 */
package com.velleno.bodhi.community.cn.entity;

public class BindMobileResult {

    public String code;
    public String msg;
    public Data data;

    public class Data {

        public String token;
    }
}
