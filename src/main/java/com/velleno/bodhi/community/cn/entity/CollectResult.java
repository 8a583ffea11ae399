/*
 * Serializable holder whose data is a static list type mixing string fields with an int and a
 * boolean.
 */
package com.velleno.bodhi.community.cn.entity;

import java.io.Serializable;
import java.util.List;

public class CollectResult implements Serializable {

    public String code;
    public String msg;
    public List<Data> data;

    public static class Data implements Serializable{

        public String pic;
        public String title;
        public String size;
        public String c_id;
        public String intro;
        public String time_long;
        /**
         * current_time and select are the only non-string fields. Unless they are set, they
         * default to 0 and false.
         */
        public int current_time;
        public boolean select;
    }
}
