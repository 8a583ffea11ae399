/*
 * Holds a travel order list response; each Data has the same fields as Order in
 * TravelOrderDetailsResult except order_no.
 */
package com.velleno.bodhi.community.cn.entity;

import java.util.List;

public class TravelOrderResult {

    public String msg;
    public String code;
    public List<Data> data;

    public class Data {

        public String end_at;
        public String total_price;
        public String start_at;
        public String title;
        public String num;
        public String pic;
        public String ot_id;
        public String status;
        public String create_at;
        public String price;
    }
}
