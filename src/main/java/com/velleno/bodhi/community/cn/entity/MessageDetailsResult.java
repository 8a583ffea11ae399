/*
 * Holder for one Data record of title, content and create_at strings.
 */
package com.velleno.bodhi.community.cn.entity;

public class MessageDetailsResult {

    public String code;
    public String msg;
    public Data data;

    public class Data {

        public String title;
        public String content;
        public String create_at;
    }
}
