/*
 * Serializable holder listing entries with place fields.
 */
package com.velleno.bodhi.community.cn.entity;

import java.io.Serializable;
import java.util.List;

public class HospitalNameResult implements Serializable {

    public String code;
    public String msg;
    public List<Data> data;

    public class Data implements Serializable {

        public String h_id;
        public String pic;
        public String name;
        public String address;
        /**
         * lng and lat are strings and must be parsed before being used as numbers.
         */
        public String lng;
        public String lat;
        public String phone;
    }
}
