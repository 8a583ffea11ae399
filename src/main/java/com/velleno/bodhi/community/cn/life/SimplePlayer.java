/*
 * Declares an empty public class with no fields or methods.
 */
package com.velleno.bodhi.community.cn.life;

public class  SimplePlayer {
}
