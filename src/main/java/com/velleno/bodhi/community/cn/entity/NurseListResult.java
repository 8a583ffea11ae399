/*
 * Serializable holder listing entries with start_at, end_at and money strings.
 */
package com.velleno.bodhi.community.cn.entity;

import java.io.Serializable;
import java.util.List;

public class NurseListResult implements Serializable {

    public String code;
    public String msg;
    public List<Data> data;

    /**
     * Inner and Serializable, so serializing an entry also writes its outer object.
     */
    public class Data implements Serializable{

        public String on_id;
        public String h_id;
        public String status;
        public String hospital_name;
        public String pic;
        public String start_at;
        public String end_at;
        public String money;
        public String create_at;
        public String has_complain;
    }
}
