/*
 * Holder whose data lists entries made of an a_id string and a title string.
 */
package com.velleno.bodhi.community.cn.entity;

import java.util.List;

public class CodeResult {

    public String code;
    public String msg;
    public List<Data> data;

    public class Data {

        public String a_id;
        public String title;
    }
}
