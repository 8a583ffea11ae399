/*
 * Holds a code and one Data with a token; there is no msg field.
 */
package com.velleno.bodhi.community.cn.entity;

public class UserResult {

    public String code;
    public Data data;

    public class Data {

        public String token;
    }
}
