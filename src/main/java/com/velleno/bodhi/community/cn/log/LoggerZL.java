/*
 * Thin static wrappers over android.util.Log; String.valueOf turns a null message into the text
 * "null" before logging.
 */
package com.velleno.bodhi.community.cn.log;

import android.util.Log;

/**
 * The app's log: every presenter and NetworkManager write through it.
 */
public class LoggerZL {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
