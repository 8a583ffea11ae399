/*
 * Holder for one Data record of content, pics and create_at strings.
 */
package com.velleno.bodhi.community.cn.entity;

public class NurseOrderCommentResult {

    public String code;
    public String msg;
    public Data data;

    public class Data {

        public String content;
        public String pics;
        public String create_at;
    }
}
