/*
 * Holds a withdrawal record list response; money and status are Strings that callers parse
 * themselves.
 */
package com.velleno.bodhi.community.cn.entity;

import java.util.List;

public class WithdrawalRecordResult {

    public String msg;
    public String code;
    public List<Data> data;


    public class Data {

        public String account_type;
        public String money;
        public String create_at;
        public String status;
    }
}
