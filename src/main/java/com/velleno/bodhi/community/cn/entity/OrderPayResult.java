/*
 * Holder for one Data record of payment parameters, every value, timestamp included, kept as a
 * string.
 */
package com.velleno.bodhi.community.cn.entity;

public class OrderPayResult {

    public String code;
    public String msg;
    public Data data;

    public class Data {

        public String pay_no;
        public String appid;
        public String partnerid;
        public String prepayid;
        public String noncestr;
        public String timestamp;
        public String sign;
    }
}
