/*
 * Holds a code, message and category list; sort is a String, not a number.
 */
package com.velleno.bodhi.community.cn.entity;

import java.util.List;

public class VideoClassificationResult {

    public String code;
    public String msg;
    public List<Data> data;


    public class Data {

        public String cc_id;
        public String name;
        public String sort;
    }
}
