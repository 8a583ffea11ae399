/*
 * Serializable holder listing entries that pair key and val, each also carrying c_id and remark.
 */
package com.velleno.bodhi.community.cn.entity;

import java.io.Serializable;
import java.util.List;

public class ConfResult implements Serializable{

    public String code;
    public String msg;
    public List<Data> data;

    /**
     * Static nested, so entries serialize without an outer object.
     */
    public static class Data implements Serializable{

        public String key;
        public String val;
        public String c_id;
        public String remark;
    }
}
