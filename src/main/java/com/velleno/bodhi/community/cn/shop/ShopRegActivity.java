/*
 * An empty class with no members, extending nothing beyond Object.
 */
package com.velleno.bodhi.community.cn.shop;

public class ShopRegActivity {
}
