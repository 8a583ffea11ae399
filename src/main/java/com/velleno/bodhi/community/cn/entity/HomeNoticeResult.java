/*
 * Holder listing entries of a_id, title and create_at strings.
 */
package com.velleno.bodhi.community.cn.entity;

import java.util.List;

public class HomeNoticeResult {

    public String code;
    public String msg;
    public List<Data> data;

    public class Data {

        public String a_id;
        public String title;
        public String create_at;
    }
}
