/*
 * Holder listing goods entries. price, price_line and express_money are all strings that need
 * parsing.
 */
package com.velleno.bodhi.community.cn.entity;

import java.util.List;

public class HomeListResult {

    public String code;
    public String msg;
    public List<Data> data;

    public class Data {

        public String s_id;
        public String status;
        public String pic;
        public String goods_name;
        public String price;
        public String intro;
        public String price_line;
        public String express_money;
        public String shop_name;
        public String sg_id;
    }
}
