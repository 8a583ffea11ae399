/*
 * Holds a parsed reply shared by several calls: the result code and message, plus a Data with an
 * int status and a reviewer opinion text.
 */
package com.velleno.bodhi.community.cn.bean;

/**
 * The reply of the role register and status calls and of the profile edits: code, msg and the
 * application's status (0 to 3) with the reviewer's opinion.
 */
public class Status {

    public int code;
    public String msg;
    public Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public class Data {

        /**
         * An int left unassigned is 0, so a missing status looks the same as a real status of 0.
         */
        public int status;
        public String opinion;

        public int getStatus() {
            return status;
        }

        public String getOpinion() {
            return opinion;
        }
    }
}
