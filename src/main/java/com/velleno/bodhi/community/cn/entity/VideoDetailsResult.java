/*
 * Holds the response for one video entry: a code, a message and a single Data.
 */
package com.velleno.bodhi.community.cn.entity;

public class VideoDetailsResult {

    public String code;
    public String msg;
    public Data data;


    public class Data {

        public String pic;
        public String price;
        /**
         * free_items is the only int here; has_collect and has_buy remain Strings.
         */
        public int free_items;
        public String intro;
        public String cc_id;
        public String has_collect;
        public String has_buy;
        public String c_id;
        public String title;
        public String time_long;
    }
}
