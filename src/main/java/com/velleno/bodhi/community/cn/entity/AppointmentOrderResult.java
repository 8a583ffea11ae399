/*
 * Serializable holder whose data is a list of Data rows with summary string fields.
 */
package com.velleno.bodhi.community.cn.entity;

import java.io.Serializable;
import java.util.List;

public class AppointmentOrderResult implements Serializable{

    public String code;
    public String msg;
    public List<Data> data;

    /**
     * Inner and Serializable, so serializing a Data also writes its enclosing outer object through
     * the hidden outer reference.
     */
    public class Data implements Serializable{

        public String ur_id;
        public String status;
        public String hospital_name;
        public String office_name;
        public String doctor_name;
        public String reg_at;
    }
}
