/*
 * Holder for one Data record whose fields equal the first ten of LoveInfoResult.Data.
 */
package com.velleno.bodhi.community.cn.entity;

public class LifeInfoResult {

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
    }
}
