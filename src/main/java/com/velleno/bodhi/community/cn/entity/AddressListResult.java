/*
 * Holder for a result whose data is a list of short address entries, each made only of string
 * fields.
 */
package com.velleno.bodhi.community.cn.entity;

import java.util.List;

public class AddressListResult {

    public String code;
    public String msg;
    public List<Data> data;

    /**
     * Static nested class, so entries can be created without an outer instance.
     */
    public static class Data {

        public String ua_id;
        public String name;
        public String phone;
        public String is_default;
        public String p_name;
        public String c_name;
        public String a_name;
        public String address_detail;
    }
}
