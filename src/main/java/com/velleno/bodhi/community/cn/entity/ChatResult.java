/*
 * Holder of two strings, content and img, with no code or msg.
 */
package com.velleno.bodhi.community.cn.entity;

public class ChatResult {
    
    public String content;
    public String img;
}
