/*
 * Holds a video list response: a code, a message and a list of entries, each with item_no,
 * file_path and c_id.
 */
package com.velleno.bodhi.community.cn.entity;

import java.util.List;

public class VideoListResult {

    public String code;
    public String msg;
    public List<Data> data;


    public class Data {

        public String pic;
        public String size;
        public String time_long;
        public String item_no;
        public String intro;
        public String file_path;
        public String c_id;
        public String title;
    }
}
