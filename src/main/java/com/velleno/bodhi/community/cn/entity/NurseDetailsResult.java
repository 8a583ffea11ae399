/*
 * Holder for one record with money fields kept as strings.
 */
package com.velleno.bodhi.community.cn.entity;

public class NurseDetailsResult {

    public String code;
    public String msg;
    public Data data;

    public class Data {

        public String on_id;
        public String order_no;
        public String reg_no;
        public String status;
        public String to_name;
        public String money;
        public String settlement_money;
        public String name;
        public String phone;
        public String start_at;
        public String end_at;
        public String address;
        public String intro;
        public String create_at;
        public String hospital_name;
        public String pick_up;
        /**
         * has_complain is an int here but a String in NurseListResult.Data, so values are not
         * interchangeable without conversion.
         */
        public int has_complain;
        public String nurse_phone;
        public String complain_result;
        public String nurse_name;
    }
}
