/*
 * Holds a code and one cData with save_name, name, width, height and size, all Strings.
 */
package com.velleno.bodhi.community.cn.entity;

public class commentJSON {

    public String code;
    public cData data;


    public class cData {

        public String save_name;
        public String name;
        public String height;
        public String width;
        public String size;
    }
}
