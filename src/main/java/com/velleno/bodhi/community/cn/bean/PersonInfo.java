/*
 * Holds the parsed /user/info reply: code, msg and a Data of profile fields, public and readable
 * through getters.
 */
package com.velleno.bodhi.community.cn.bean;

/**
 * The reply of /user/info: the logged-in user's profile.
 */
public class PersonInfo {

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
     * Like the other reply beans, Data is a non-static inner class with public fields, so callers
     * can also read and set them directly.
     */
    public class Data {

        public String user_id;
        public String nickname;
        public String intro;
        public String avatar;
        /**
         * sex is the only numeric field, and as an int it stays 0 when never assigned.
         */
        public int sex;
        public String birthday;
        public String address;
        public String phone;

        public String getUser_id() {
            return user_id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getIntro() {
            return intro;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getSex() {
            return sex;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getAddress() {
            return address;
        }

        public String getPhone() {
            return phone;
        }
    }
}
