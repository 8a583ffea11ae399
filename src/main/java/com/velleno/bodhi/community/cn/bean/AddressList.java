/*
 * A mutable row model filled through setters. name has a setter but no getter, so it can only be
 * read inside the class.
 */
package com.velleno.bodhi.community.cn.bean;

/**
 * A row of AddressListActivity: name, phone and address.
 */
public class AddressList {

    private String name;
    private String phone;
    private String address;

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }
}
