/*
 * Empty class: declares no fields, methods or behavior of its own.
 */
package com.velleno.bodhi.community.cn.nurse;

public class NurseRegActivity {
}
