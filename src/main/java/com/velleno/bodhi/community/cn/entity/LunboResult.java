/*
 * Holder listing entries whose b_id, type and type_id match BannerJSON, plus a pic field.
 */
package com.velleno.bodhi.community.cn.entity;

import java.util.List;

public class LunboResult {

    public String code;
    public String msg;
    public List<Data> data;

    public class Data {

        public String b_id;
        public String pic;
        public String type;
        public String type_id;
    }
}
