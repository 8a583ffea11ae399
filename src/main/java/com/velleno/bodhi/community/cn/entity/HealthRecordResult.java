/*
 * Holder listing Data entries. pics is a single string rather than a list.
 */
package com.velleno.bodhi.community.cn.entity;

import java.util.List;

public class HealthRecordResult {

    public String code;
    public String msg;
    public List<Data> data;

    public class Data {

        public String uh_id;
        public String type;
        public String remark;
        public String create_at;
        public String pics;
    }
}
