/*
 * Serializable holder listing orders, each of which carries its own list of Goods lines.
 */
package com.velleno.bodhi.community.cn.entity;

import java.io.Serializable;
import java.util.List;

public class GoodsOrderResult implements Serializable {

    public String code;
    public String msg;
    public List<Data> data;

    public class Data implements Serializable {

        public String os_id;
        public String s_id;
        public String order_no;
        public String real_money;
        public String status;
        public String after_status;
        public String avatar;
        public String nickname;
        /**
         * Every Goods object held here is an inner instance of the outer class.
         */
        public List<Goods> goods;
    }

    /**
     * A sibling of Data rather than nested inside it. Like Data, serializing one also writes the
     * enclosing object.
     */
    public class Goods implements Serializable {

        public String sg_id;
        public String price;
        public String pic;
        public String goods_name;
        public String num;
    }
}
