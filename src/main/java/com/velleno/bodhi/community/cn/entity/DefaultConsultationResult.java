/*
 * Serializable holder with one static Data record of personal and hospital fields, all stored as
 * strings.
 */
package com.velleno.bodhi.community.cn.entity;

import java.io.Serializable;

public class DefaultConsultationResult implements Serializable {

    public String code;
    public String msg;
    public Data data;

    public static class Data implements Serializable {

        public String name;
        public String id_card;
        public String phone;
        public String address;
        public String hospital_name;
        public String office_name;
        public String doctor_name;
    }
}
