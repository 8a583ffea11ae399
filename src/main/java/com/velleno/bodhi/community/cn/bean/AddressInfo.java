package com.velleno.bodhi.community.cn.bean;

/**
 * An address row; AddressAdministrationActivity keeps a list of them.
 */
public class AddressInfo {
}
