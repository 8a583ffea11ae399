/*
 * Plain holder of three string fields: b_id, type and type_id.
 */
package com.velleno.bodhi.community.cn.entity;

public class BannerJSON {

    public String b_id;
    public String type;
    public String type_id;
}
