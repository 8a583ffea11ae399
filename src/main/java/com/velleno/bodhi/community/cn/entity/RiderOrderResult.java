/*
 * Holder listing entries in which goods_money and money are strings that need parsing before
 * arithmetic.
 */
package com.velleno.bodhi.community.cn.entity;

import java.util.List;

public class RiderOrderResult {

    public String code;
    public String msg;
    public List<Data> data;

    public class Data {

        public String or_id;
        public String goods_money;
        public String status;
        public String money;
        public String ride_type;
        public String goods_type;
        public String create_at;
    }
}
