/*
 * Holder for a result with code and msg plus one Data record of address fields, every value stored
 * as a string.
 */
package com.velleno.bodhi.community.cn.entity;

public class AddressDetailsResult {

    public String code;
    public String msg;
    public Data data;

    /**
     * Non-static inner class, so creating one directly needs an enclosing AddressDetailsResult
     * instance.
     */
    public class Data {

        public String ua_id;
        public String user_id;
        public String phone;
        public String name;
        public String p_name;
        public String p_code;
        public String c_name;
        public String c_code;
        public String a_name;
        public String a_code;
        public String address_detail;
        public String is_default;
    }
}
