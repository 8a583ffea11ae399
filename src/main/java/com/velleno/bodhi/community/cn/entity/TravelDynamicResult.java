package com.velleno.bodhi.community.cn.entity;

import java.util.List;

public class TravelDynamicResult {

    public String msg;
    public String code;
    public List<Data> data;


    /**
     * This Pics keeps only pic, width and height, fewer fields than the Pics in
     * TravelDetailsResult.
     */
    public class Pics {

        public String height;
        public String pic;
        public String width;
    }

    public class Data {

        public String nickname;
        public String content;
        public String user_id;
        public String avatar;
        public List<Pics> pics;
        public String create_at;
        public String ta_id;
    }
}
