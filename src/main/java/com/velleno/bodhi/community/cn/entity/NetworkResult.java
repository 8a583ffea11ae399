/*
 * Serializable holder of only code and msg, with no data field.
 */
package com.velleno.bodhi.community.cn.entity;

import java.io.Serializable;

/**
 * 网络请求返回实体类
 */
public class NetworkResult implements Serializable {
    public String code;
    public String msg;
}
