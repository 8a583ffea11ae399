/*
 * Holder whose single Data record pairs a Tour and an Article, each made of string fields.
 */
package com.velleno.bodhi.community.cn.entity;

public class ArticleDetailsResult {

    public String code;
    public String msg;
    public Data data;

    public class Data {

        public Tour tour;
        public Article article;
    }

    /**
     * Tour and Article sit beside Data in the outer class rather than inside it.
     */
    public class Tour {

        public String title;
        public String pic;
        public String price;
        public String sub_title;
    }

    public class Article {

        public String t_id;
        public String ta_id;
        public String title;
        public String content;
        public String nickname;
        public String avatar;
    }
}
