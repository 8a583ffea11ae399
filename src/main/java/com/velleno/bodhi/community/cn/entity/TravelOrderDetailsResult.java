/*
 * Holds the response for one travel order: a code, a message and a single Data joining the order
 * with its members. Member and Order are plain String holders with no logic.
 */
package com.velleno.bodhi.community.cn.entity;

import java.util.List;

public class TravelOrderDetailsResult {

    public Data data;
    public String msg;
    public String code;


    public class Member {

        public String phone;
        public String name;
        public String id_card;
        public String otu_id;
        public String ot_id;
    }

    public class Order {

        public String end_at;
        public String total_price;
        public String start_at;
        public String title;
        public String num;
        public String order_no;
        public String pic;
        public String status;
        public String ot_id;
        public String create_at;
        public String price;
    }

    /**
     * Data holds one Order but a list of Member entries, and both Order and Member carry an ot_id
     * field.
     */
    public class Data {

        public List<Member> member;
        public Order order;
    }
}
