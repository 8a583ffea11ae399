/*
 * Holds a travel list response: a code, a message and a list of travel entries, each keyed by
 * t_id.
 */
package com.velleno.bodhi.community.cn.entity;

import java.util.List;

public class TravelListResult {

    public String msg;
    public String code;
    public List<Data> data;

    public class Data {

        public String price;
        public String address;
        public String sub_title;
        public String title;
        public String pic;
        public String t_id;
        public String tourGroupName;
    }
}
