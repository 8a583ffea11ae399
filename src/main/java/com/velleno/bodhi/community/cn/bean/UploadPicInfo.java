/*
 * Holds the parsed upload reply. Only data has a getter, so callers read code and msg as fields
 * and take save_name from getData().
 */
package com.velleno.bodhi.community.cn.bean;

/**
 * The reply of /upload: the name that the server saved the picture under.
 */
public class UploadPicInfo {

    public int code;
    public String msg;
    public Data data;

    public Data getData() {
        return data;
    }

    public class Data {

        public String save_name;

        public String getSave_name() {
            return save_name;
        }
    }
}
