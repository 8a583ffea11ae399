/*
 * Holds a travel time list response whose entries link to a travel item by t_id.
 */
package com.velleno.bodhi.community.cn.entity;

import java.io.Serializable;
import java.util.List;

public class TravelTimeResult implements Serializable {

    public String msg;
    public String code;
    public List<Data> data;


    /**
     * Data is static and Serializable, so it can be serialized without any enclosing
     * TravelTimeResult instance.
     */
    public static class Data implements Serializable {

        public String start_at;
        public String price;
        public String tt_id;
        public String end_at;
        public String t_id;
    }
}
