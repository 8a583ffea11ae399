/*
 * Holds a position as three Strings, with no code or message fields.
 */
package com.velleno.bodhi.community.cn.entity;

public class mapJSON {
    /**
     * 经度
     */
    public String lng;
    /**
     * 纬度
     */
    public String lat;
    /**
     * 地址
     */
    public String address;
}
