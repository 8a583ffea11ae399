/*
 * Serializable holder listing static Data entries of desc, pay_money and create_at.
 */
package com.velleno.bodhi.community.cn.entity;

import java.io.Serializable;
import java.util.List;

public class PayRecordResult implements Serializable{

    public String code;
    public String msg;
    public List<Data> data;

    public static class Data implements Serializable {

        public String desc;
        public String pay_money;
        public String create_at;
    }
}
