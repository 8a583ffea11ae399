/*
 * Holder for one record whose reply list holds Reply entries.
 */
package com.velleno.bodhi.community.cn.entity;

import java.util.List;

public class HealthDetailsResult {

    public String code;
    public String msg;
    public Data data;

    public class Data {

        public String mh_id;
        public String title;
        public String content;
        public String pic;
        public String create_at;
        public String user_id;
        public String re_content;
        public String re_at;
        public String is_read;
        public List<Reply> reply;
    }

    /**
     * A sibling of Data. Its mh_id field shares a name with Data.mh_id.
     */
    public class Reply {

        public String content;
        public String nickname;
        public String create_at;
        public String type;
        public String mh_id;
        public String mhr_id;
    }
}
