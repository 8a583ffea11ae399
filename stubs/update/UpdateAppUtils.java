// Stand-in for the app update library (update.UpdateAppUtils, 2.x builder API). No download, no installer: update()
// shows an AlertDialog with the title and content over the activity in front, whose button opens the apk's link
// (ACTION_VIEW on the URL). init(Context), called once from the Application, lets it follow the activity in front.
package update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class UpdateAppUtils {

    private static final UpdateAppUtils INSTANCE = new UpdateAppUtils();
    private static WeakReference<Activity> front = new WeakReference<>(null);

    private String apkUrl;
    private String updateTitle;
    private String updateContent;

    public static void init(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                front = new WeakReference<>(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (front.get() == activity) {
                    front = new WeakReference<>(null);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static UpdateAppUtils getInstance() {
        return INSTANCE;
    }

    public UpdateAppUtils apkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public UpdateAppUtils updateTitle(String updateTitle) {
        this.updateTitle = updateTitle;
        return this;
    }

    public UpdateAppUtils updateContent(String updateContent) {
        this.updateContent = updateContent;
        return this;
    }

    /** Shows the offer over the activity in front; with none (init not called, or all closed) nothing shows. */
    public void update() {
        Activity activity = front.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String url = apkUrl;
        new AlertDialog.Builder(activity)
                .setTitle(updateTitle)
                .setMessage(updateContent)
                .setNegativeButton("取消", null)
                .setPositiveButton("下载", (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))))
                .show();
    }
}
