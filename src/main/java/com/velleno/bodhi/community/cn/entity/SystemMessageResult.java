/*
 * Holds a system message list response: a code, a message and a list of entries whose fields,
 * is_read included, are all Strings.
 */
package com.velleno.bodhi.community.cn.entity;

import java.util.List;

public class SystemMessageResult {

    public String msg;
    public String code;
    public List<Data> data;


    public class Data {

        public String content;
        public String is_read;
        public String mh_id;
        public String create_at;
        public String title;
        public String pic;
        public String re_at;
        public String re_content;
        public String um_id;
    }
}
