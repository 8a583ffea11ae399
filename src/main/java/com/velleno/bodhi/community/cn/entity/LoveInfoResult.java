/*
 * Holder for one Data record. It has LifeInfoResult's fields plus token and friend_status.
 */
package com.velleno.bodhi.community.cn.entity;

public class LoveInfoResult {

    public String code;
    public String msg;
    public Data data;

    public class Data {

        public String name;
        public String age;
        public String sex;
        public String address;
        public String height;
        public String weight;
        public String job;
        public String interest;
        public String manifesto;
        public String pic;
        public String token;
        public String friend_status;
    }
}
