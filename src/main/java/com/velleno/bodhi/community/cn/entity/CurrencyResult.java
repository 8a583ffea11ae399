/*
 * Holder whose one Data record groups many string fields. The counts mess_count and health_count
 * are strings too and must be parsed before any arithmetic.
 */
package com.velleno.bodhi.community.cn.entity;

public class CurrencyResult {

    public String code;
    public String msg;
    public Data data;

    public class Data {

        public String val;
        public String save_name;
        public String orderid;
        public String time;
        public String mess_count;
        public String health_count;
        public String url;
        public String rong_token;
    }
}
