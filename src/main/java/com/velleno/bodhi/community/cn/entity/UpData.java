/*
 * Holds an update response: a code, a message and one Data with content and apk_path.
 */
package com.velleno.bodhi.community.cn.entity;

import java.io.Serializable;

public class UpData implements Serializable {

    public Data data;
    public String msg;
    public String code;


    public static class Data implements Serializable {

        public String content;
        /**
         * version_code is an int, so it compares numerically, unlike the String version_num.
         */
        public int version_code;
        public String apk_path;
        public String version_num;
    }
}
