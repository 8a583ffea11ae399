// Stand-in for the chat service's UI kit entry point (io.rong.imkit.RongIM), over the in-memory RongIMClient stand-in.
// startConversation opens the conversation screen the way the kit does: an ACTION_VIEW intent on
// rong://<package>/conversation/<type>?targetId=...&title=..., which the manifest routes to love.ConversationActivity.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    /** Each method returns true when the app handled the event itself, false to let the kit go on. */
    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationLongClick(Context context, View view, UIConversation uiConversation);

        boolean onConversationClick(Context context, View view, UIConversation uiConversation);
    }

    private static final RongIM INSTANCE = new RongIM();
    /** user id -> name shown by the kit's screens */
    private static final Map<String, String> NAMES = new HashMap<>();
    private static ConversationListBehaviorListener conversationListBehaviorListener;

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageWrapperListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    public static ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        synchronized (NAMES) {
            // Only the name is kept, and nothing on screen is redrawn. The kit caches the whole
            // UserInfo, portrait included, and refreshes the views that show it.
            NAMES.put(userInfo.getUserId(), userInfo.getName());
        }
    }

    /** The name shown for a user: from refreshUserInfoCache, else a conversation title given for them, else the id. */
    public String getUserName(String userId) {
        synchronized (NAMES) {
            String name = NAMES.get(userId);
            return name == null ? userId : name;
        }
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title, Bundle bundle) {
        if (title != null && !title.isEmpty()) {
            synchronized (NAMES) {
                NAMES.putIfAbsent(targetId, title);
            }
        }
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title == null ? "" : title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Here the same as disconnect: no push service keeps the account reachable after it. */
    public void logout() {
        RongIMClient.getInstance().disconnect();
    }

    public void disconnect() {
        RongIMClient.getInstance().disconnect();
    }
}
