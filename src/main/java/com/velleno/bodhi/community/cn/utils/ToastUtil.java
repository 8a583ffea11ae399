/*
 * Keeps one static context and one main-looper Handler shared by every call; init sets the
 * context, and each showMessage posts a runnable that builds a short toast only when the main
 * looper runs it.
 */
package com.velleno.bodhi.community.cn.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a toast from any thread: presenters and OkHttp callbacks call it off the main thread, so it
 * posts to the main looper with the application context that MyApplication hands over.
 */
public class ToastUtil {
    private static Context context;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void init(Context appContext) {
        // Only the application context is kept, so the static field does not hold on to an
        // activity; init must run before the first posted toast is shown.
        context = appContext.getApplicationContext();
    }

    public static void showMessage(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
