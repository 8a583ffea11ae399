/*
 * Serializable holder listing Data entries of strings, including num and inc, which need parsing
 * before any arithmetic.
 */
package com.velleno.bodhi.community.cn.entity;

import java.io.Serializable;
import java.util.List;

public class BalanceRecordResult implements Serializable {

    public String code;
    public String msg;
    public List<Data> data;

    public static class Data implements Serializable{

        public String create_at;
        public String desc;
        public String num;
        public String type;
        public String inc;
    }
}
