/*
 * Holds a shop list response: a code and message plus a list of shop entries, each with every
 * field kept as a public String.
 */
package com.velleno.bodhi.community.cn.entity;

import java.util.List;

public class ShopListResult {

    public String msg;
    public String code;
    public List<Data> data;


    public class Data {

        public String avatar;
        public String shop_name;
        public String sub_name;
        public String price_line;
        public String express_money;
        public String status;
        public String s_id;
        public String send_line;
    }
}
