/*
 * Holds a name string and an int img value.
 */
package com.velleno.bodhi.community.cn.entity;

public class HomeMenu {

    public String name;
    public int img;
}
