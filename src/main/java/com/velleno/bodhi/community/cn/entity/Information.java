/*
 * Plain holder of id, name and mobile strings.
 */
package com.velleno.bodhi.community.cn.entity;

public class Information {

    public String id;
    public String name;
    public String mobile;
}
