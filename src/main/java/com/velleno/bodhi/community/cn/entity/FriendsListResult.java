/*
 * Holder listing Data entries with nickname, avatar, ids and a token.
 */
package com.velleno.bodhi.community.cn.entity;

import java.util.List;

public class FriendsListResult {

    public String code;
    public String msg;
    public List<Data> data;

    public class Data {

        public String nickname;
        public String avatar;
        public String user_id;
        /**
         * The only int field. It stays 0 unless it is set.
         */
        public int messageNum;
        public String rong_token;
    }
}
