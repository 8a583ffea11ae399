/*
 * Receives events from the JPush service. Registration ids and command messages are only printed.
 * Every notification that is built sets the static HomeFragment.isMessage flag. Tapping a
 * notification opens MessageActivity.
 */
package com.velleno.bodhi.community.cn.home;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.velleno.bodhi.community.cn.fragment.HomeFragment;

public class JReceiver extends JPushMessageReceiver {
    @Override
    public void onRegister(Context context, String registrationId) {
        super.onRegister(context, registrationId);
        System.out.println("注册成功：" + registrationId);
    }

    @Override
    public void onConnected(Context context, boolean connected) {
        super.onConnected(context, connected);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        super.onCommandResult(context, cmdMessage);
        System.out.println("接收消息1：" + cmdMessage.msg);
    }

    @Override
    public Notification getNotification(Context context, NotificationMessage notificationMessage) {

        System.out.println("接收消息3：" + notificationMessage.toString());
        // The flag is set before the default notification is built, so it is raised for every
        // incoming notification while the notification itself is left unchanged.
        HomeFragment.isMessage = true;

        return super.getNotification(context, notificationMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        System.out.println("接收消息6：" + notificationMessage.toString());
        // No "Type" extra is added, so MessageActivity opens on its default system-message tab
        // (type 0).
        Intent intent = new Intent(context, MessageActivity.class);
        // NEW_TASK is required because this context is not an Activity. CLEAR_TOP closes any
        // screens above an existing MessageActivity in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
