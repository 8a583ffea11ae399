// Stand-in for the push service's receiver base (cn.jpush.android.service.JPushMessageReceiver). No push server
// exists: a broadcast to the app's subclass (action cn.jpush.android.intent.RECEIVE_MESSAGE) drives it, its extra
// "event" naming what happened:
//   "register"     -> onRegister(context, this install's registration id)
//   "connected"    -> onConnected(context, boolean extra "connected")
//   "command"      -> onCommandResult(context, CmdMessage with extra "msg")
//   "notification" -> getNotification(context, NotificationMessage with extras "title", "content"); the notification
//                     it returns is posted, and tapping it sends "opened" back to the same receiver
//   "opened"       -> onNotifyMessageOpened(context, NotificationMessage with extras "title", "content")
package cn.jpush.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    private static int lastId;

    @Override
    public void onReceive(Context context, Intent intent) {
        String event = intent.getStringExtra("event");
        NotificationMessage message = new NotificationMessage(intent.getStringExtra("title"), intent.getStringExtra("content"));
        if ("register".equals(event)) {
            onRegister(context, JPushInterface.getRegistrationID(context));
        } else if ("connected".equals(event)) {
            onConnected(context, intent.getBooleanExtra("connected", false));
        } else if ("command".equals(event)) {
            onCommandResult(context, new CmdMessage(intent.getStringExtra("msg")));
        } else if ("notification".equals(event)) {
            Notification notification = getNotification(context, message);
            if (notification != null) {
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(nextId(), notification);
            }
        } else if ("opened".equals(event)) {
            onNotifyMessageOpened(context, message);
        }
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean connected) {
    }

    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    /** The notification to post for a push; the default shows its title and content and reports a tap as "opened". */
    public Notification getNotification(Context context, NotificationMessage message) {
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(new NotificationChannel("jpush", "推送", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent opened = new Intent(ACTION).setClass(context, getClass()).putExtra("event", "opened")
                .putExtra("title", message.notificationTitle).putExtra("content", message.notificationContent);
        PendingIntent tap = PendingIntent.getBroadcast(context, nextId(), opened,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context, "jpush")
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(message.notificationTitle)
                .setContentText(message.notificationContent)
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build();
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    private static synchronized int nextId() {
        return ++lastId;
    }
}
