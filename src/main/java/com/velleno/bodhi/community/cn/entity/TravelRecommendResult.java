/*
 * Holds a recommendation list response: a code, a message and a list of entries keyed by ta_id.
 */
package com.velleno.bodhi.community.cn.entity;

import java.util.List;

public class TravelRecommendResult {

    public String msg;
    public String code;
    public List<Data> data;


    public class Data {

        public String nickname;
        public String create_at;
        public String avatar;
        public String pic;
        public String title;
        public String ta_id;
    }
}
