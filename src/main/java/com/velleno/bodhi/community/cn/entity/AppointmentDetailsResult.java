/*
 * Holder for a result with code and msg plus one Data record describing a single entry, with its
 * times and status kept as strings.
 */
package com.velleno.bodhi.community.cn.entity;

public class AppointmentDetailsResult {

    public String code;
    public String msg;
    public Data data;

    /**
     * Non-static inner class, so creating one in code needs an outer AppointmentDetailsResult.
     */
    public class Data {

        public String ur_id;
        public String order_no;
        public String status;
        public String name;
        public String phone;
        public String id_card;
        public String user_id;
        public String hospital_name;
        public String office_name;
        public String doctor_name;
        public String reg_at;
        public String create_at;
        public String deal_at;
        public String deal_result;
    }
}
