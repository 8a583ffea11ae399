/*
 * Serializable holder listing entries of ho_id, name and h_id.
 */
package com.velleno.bodhi.community.cn.entity;

import java.io.Serializable;
import java.util.List;

public class OfficeNameResult implements Serializable {

    public String code;
    public String msg;
    public List<Data> data;

    public class Data implements Serializable {

        public String ho_id;
        public String name;
        public String h_id;
    }
}
