/*
 * Holder with no top-level code or msg. Those fields live inside Result, beside resultStatus and
 * memo.
 */
package com.velleno.bodhi.community.cn.entity;

public class PayResult {

    public Result result;
    public String memo;
    public String resultStatus;
    public ExtendInfo extendInfo;

    /**
     * Includes alipay_trade_app_pay_response as a string alongside the fields it sits next to,
     * such as trade_no and total_amount.
     */
    public class Result {

        public String alipay_trade_app_pay_response;
        public String code;
        public String msg;
        public String app_id;
        public String auth_app_id;
        public String charset;
        public String timestamp;
        public String total_amount;
        public String trade_no;
        public String seller_id;
        public String out_trade_no;
        public String sign_type;
        public String sign;
    }

    /**
     * isDisplayResult and doNotExit are strings rather than booleans.
     */
    public class ExtendInfo {

        public String isDisplayResult;
        public String doNotExit;
    }
}
