/*
 * Holds the response for one travel item: a code, a message and a single Data, which carries two
 * picture lists of types Pics and PicDetail. Every field is a public String or a list, and no
 * field is computed.
 */
package com.velleno.bodhi.community.cn.entity;

import java.util.List;

public class TravelDetailsResult {

    public Data data;
    public String msg;
    public String code;


    /**
     * Pics and PicDetail declare the same fields but are distinct types, so a list of one cannot
     * be assigned to the other.
     */
    public class Pics {

        public String a_id;
        public String ap_id;

        public String height;
        public String pic;
        public String pic_time;
        public String pic_name;
        public String width;
        public String size;
    }

    public class Data {

        public String service_time;
        public String title;
        public String phone;
        public String sub_title;
        public List<Pics> pics;
        public List<PicDetail> pic_detail;
        public String groupName;
        public String price;
    }

    public class PicDetail {

        public String a_id;
        public String ap_id;
        public String height;
        public String pic;
        public String pic_time;
        public String pic_name;
        public String width;
        public String size;
    }
}
