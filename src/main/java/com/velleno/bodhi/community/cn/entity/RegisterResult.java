/*
 * Holder for code, msg and a Data record with one token.
 */
package com.velleno.bodhi.community.cn.entity;

public class RegisterResult {

    public String code;
    public String msg;
    public Data data;

    public class Data {

        public String token;
    }
}
