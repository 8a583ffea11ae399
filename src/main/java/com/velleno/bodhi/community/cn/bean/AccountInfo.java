/*
 * Holds the parsed /account reply: a result code, a message and one Data of balance strings, all
 * public and also exposed through getters.
 */
package com.velleno.bodhi.community.cn.bean;

/**
 * The reply of /account: the user's balances per role, in cents.
 */
public class AccountInfo {

    public int code;
    public String msg;
    public Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    /**
     * Data is a non-static inner class, so code that creates one directly needs an AccountInfo
     * instance to attach it to.
     */
    public class Data {

        /**
         * Balances are strings so ToolsActivity.getPrice can turn them into yuan. Each role has a
         * total_ field and a plain one; balance carries no role prefix.
         */
        public String total_ride_balance;
        public String ride_balance;
        public String total_doctor_balance;
        public String doctor_balance;
        public String total_nurse_balance;
        public String nurse_balance;
        public String total_shop_balance;
        public String shop_balance;
        public String balance;

        public String getTotal_ride_balance() {
            return total_ride_balance;
        }

        public String getRide_balance() {
            return ride_balance;
        }

        public String getTotal_doctor_balance() {
            return total_doctor_balance;
        }

        public String getDoctor_balance() {
            return doctor_balance;
        }

        public String getTotal_nurse_balance() {
            return total_nurse_balance;
        }

        public String getNurse_balance() {
            return nurse_balance;
        }

        public String getTotal_shop_balance() {
            return total_shop_balance;
        }

        public String getShop_balance() {
            return shop_balance;
        }

        public String getBalance() {
            return balance;
        }
    }
}
