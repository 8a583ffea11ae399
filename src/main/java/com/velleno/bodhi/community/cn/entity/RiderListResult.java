/*
 * Serializable holder listing entries with from_address, to_address and money strings.
 */
package com.velleno.bodhi.community.cn.entity;

import java.io.Serializable;
import java.util.List;

public class RiderListResult implements Serializable {

    public String code;
    public String msg;
    public List<Data> data;

    /**
     * Inner and Serializable, so serializing an entry also writes its enclosing object.
     */
    public class Data implements Serializable{

        public String or_id;
        public String pic;
        public String from_address;
        public String to_address;
        public String from_at;
        public String goods_name;
        public String money;
    }
}
