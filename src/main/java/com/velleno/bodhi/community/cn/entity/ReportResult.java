/*
 * Holder listing entries whose pics is one string.
 */
package com.velleno.bodhi.community.cn.entity;

import java.util.List;

public class ReportResult {

    public String code;
    public String msg;
    public List<Data> data;

    public class Data {

        public String ur_id;
        public String title;
        public String remark;
        public String pics;
        public String create_at;
    }
}
