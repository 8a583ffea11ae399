/*
 * Holder for one order record in which every amount, such as real_money, discount_money,
 * total_money and express_money, is a string and needs parsing before arithmetic.
 */
package com.velleno.bodhi.community.cn.entity;

public class GoodsOrderDetailsResult {

    public String code;
    public String msg;
    public Data data;

    public class Data {

        public String os_id;
        public String order_no;
        public String status;
        public String after_status;
        public String pay_method;
        public String real_money;
        public String name;
        public String phone;
        public String create_at;
        public String discount_money;
        public String total_money;
        public String address;
        public String after_content;
        public String express_money;
        public String user_id;
        public String s_id;
    }
}
