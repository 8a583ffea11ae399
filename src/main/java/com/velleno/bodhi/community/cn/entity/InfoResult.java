/*
 * Holder for one Data record of profile fields. The is_doctor, is_nurse, is_ride and is_shop flags
 * are strings, not booleans.
 */
package com.velleno.bodhi.community.cn.entity;

public class InfoResult {

    public String code;
    public String msg;
    public Data data;

    public class Data {

        public String name;
        public String nickname;
        public String avatar;
        public String address;
        public String birthday;
        public String sex;
        public String intro;
        public String is_doctor;
        public String is_nurse;
        public String is_ride;
        public String is_shop;
        public String phone;
        public String register_at;
        public String user_id;
        public String source;
        public String rong_token;
        public String wx_openid;
    }
}
