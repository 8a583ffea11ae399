/*
 * Serializable holder listing entries of hod_id, name and ho_id.
 */
package com.velleno.bodhi.community.cn.entity;

import java.io.Serializable;
import java.util.List;

public class DoctorNameResult implements Serializable {

    public String code;
    public String msg;
    public List<Data> data;

    public class Data implements Serializable {

        public String hod_id;
        public String name;
        /**
         * Same field name as OfficeNameResult.Data.ho_id.
         */
        public String ho_id;
    }
}
