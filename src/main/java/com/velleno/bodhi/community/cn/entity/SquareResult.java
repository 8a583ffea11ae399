/*
 * Holds a square list response: a code and message plus a list of user entries, where even age and
 * height are Strings.
 */
package com.velleno.bodhi.community.cn.entity;

import java.util.List;

public class SquareResult {

    public String msg;
    public String code;
    public List<Data> data;


    public class Data {

        public String manifesto;
        public String height;
        public String name;
        public String address;
        public String sex;
        public String user_id;
        public String pic;
        public String age;
        public String um_id;
    }
}
