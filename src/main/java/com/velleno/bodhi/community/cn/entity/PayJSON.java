/*
 * Holds four strings. price and time are text, not numbers.
 */
package com.velleno.bodhi.community.cn.entity;

/**
 * 传递支付信息实体类
 */
public class PayJSON {

    public String type;
    public String oid;
    public String price;
    public String time;
}
