/*
 * Holder for one record that carries the sender, receiver and rider contact details plus goods and
 * money fields, all as strings.
 */
package com.velleno.bodhi.community.cn.entity;

public class RiderDetailsResult {

    public String code;
    public String msg;
    public Data data;

    public class Data {

        public String or_id;
        public String order_no;
        public String status;
        public String carry_id;
        public String take_at;
        public String finish_at;
        /**
         * Sender fields use a form_ prefix for the name and a from_ prefix for the rest. Keep
         * these spellings as they are when reading or writing them.
         */
        public String form_name;
        public String from_phone;
        public String from_address;
        public String from_at;
        /**
         * The receiver fields mirror the sender fields.
         */
        public String to_name;
        public String to_phone;
        public String to_address;
        public String ride_name;
        public String ride_phone;
        public String ride_type;
        public String goods_name;
        public String goods_money;
        public String goods_type;
        public String money;
        public String pic;
        public String remark;
        public String create_at;
        public String user_id;
    }
}
