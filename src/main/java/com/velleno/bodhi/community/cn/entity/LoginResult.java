/*
 * Serializable holder for code, msg and a Data record with one token.
 */
package com.velleno.bodhi.community.cn.entity;

import java.io.Serializable;

public class LoginResult implements Serializable {

    public String code;
    public String msg;
    public Data data;

    public class Data implements Serializable {

        public String token;
    }
}
