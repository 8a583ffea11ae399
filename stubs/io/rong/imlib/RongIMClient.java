// Stand-in for the chat service's client library (io.rong.imlib.RongIMClient). The chat server is not rebuilt:
// connect accepts a token that the app's backend stand-in issued at rong/register, and each user's conversations and
// messages live in memory in this process. receive() stands in for the server delivering a partner's message.
// Every callback runs on the main thread.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class RongIMClient {

    public abstract static class ConnectCallback {
        public abstract void onDatabaseOpened(DatabaseOpenStatus code);

        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OnReceiveMessageWrapperListener {
        /**
         * @param left       messages still to come in this delivery (always 0 here)
         * @param hasPackage whether the server holds more deliveries (always false here)
         * @param offline    whether the message was held while the user was away (always false here)
         */
        public abstract boolean onReceived(Message message, int left, boolean hasPackage, boolean offline);
    }

    /**
     * Only the one code this stub reports. The SDK's enum has many more connection error codes
     * besides RC_CONN_TOKEN_INCORRECT.
     */
    public enum ConnectionErrorCode {RC_CONN_TOKEN_INCORRECT}

    /**
     * Only NOT_CONNECTED is reported here. The SDK's ErrorCode has many more values.
     */
    public enum ErrorCode {NOT_CONNECTED}

    public enum DatabaseOpenStatus {DATABASE_OPEN_SUCCESS}

    /** One conversation of one user. */
    private static class Chat {
        final Conversation.ConversationType type;
        final String targetId;
        final List<Message> messages = new ArrayList<>();
        int unread;

        Chat(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }
    }

    private static final RongIMClient INSTANCE = new RongIMClient();
    /** user id -> that user's chats by key(type, targetId), the one changed last at the end; guards all state below */
    private static final Map<String, LinkedHashMap<String, Chat>> CHATS = new HashMap<>();
    private static final List<OnReceiveMessageWrapperListener> KIT_LISTENERS = new ArrayList<>();
    private static String currentUserId;
    private static OnReceiveMessageWrapperListener receiveListener;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void connect(String token, ConnectCallback callback) {
        String userId = Backend.rongUser(token);
        if (userId != null) {
            synchronized (CHATS) {
                currentUserId = userId;
            }
        }
        post(() -> {
            if (userId == null) {
                callback.onError(ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
            } else {
                callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
                callback.onSuccess(userId);
            }
        });
    }

    /** The app's listener for incoming messages (one; a later call replaces it). */
    public static void setOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        synchronized (CHATS) {
            receiveListener = listener;
        }
    }

    /** Further listeners, for the kit's screens that redraw on an incoming message. */
    public static void addOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        synchronized (CHATS) {
            KIT_LISTENERS.add(listener);
        }
    }

    public static void removeOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        synchronized (CHATS) {
            KIT_LISTENERS.remove(listener);
        }
    }

    /**
     * Stands in for the chat server delivering a message: stores a private message from fromUserId to the connected
     * user, unread until that conversation is opened, and hands it to the receive listeners on the main thread.
     * Returns null, and delivers nothing, while no user is connected.
     */
    public static Message receive(String fromUserId, String text) {
        Message message = new Message(fromUserId, text);
        List<OnReceiveMessageWrapperListener> listeners;
        synchronized (CHATS) {
            if (currentUserId == null) {
                return null;
            }
            add(Conversation.ConversationType.PRIVATE, fromUserId, message).unread++;
            listeners = new ArrayList<>(KIT_LISTENERS);
            if (receiveListener != null) {
                listeners.add(receiveListener);
            }
        }
        post(() -> {
            for (OnReceiveMessageWrapperListener listener : listeners) {
                listener.onReceived(message, 0, false, false);
            }
        });
        return message;
    }

    public String getCurrentUserId() {
        synchronized (CHATS) {
            return currentUserId;
        }
    }

    /** Ends the connection; the user's conversations stay in memory for the next connect. */
    public void disconnect() {
        synchronized (CHATS) {
            currentUserId = null;
        }
    }

    public void getTotalUnreadCount(ResultCallback<Integer> callback) {
        countUnread(null, null, callback);
    }

    public void getUnreadCount(Conversation.ConversationType type, String targetId, ResultCallback<Integer> callback) {
        countUnread(type, targetId, callback);
    }

    /** The connected user's conversations, the one changed last first. */
    public List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<>();
        synchronized (CHATS) {
            if (currentUserId != null) {
                for (Chat chat : chats().values()) {
                    list.add(0, new Conversation(chat.type, chat.targetId, chat.unread, chat.messages.get(chat.messages.size() - 1)));
                }
            }
        }
        return list;
    }

    /** A conversation's messages, oldest first. */
    public List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId) {
        synchronized (CHATS) {
            Chat chat = currentUserId == null ? null : chats().get(key(type, targetId));
            return chat == null ? new ArrayList<>() : new ArrayList<>(chat.messages);
        }
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        synchronized (CHATS) {
            Chat chat = currentUserId == null ? null : chats().get(key(type, targetId));
            if (chat != null) {
                chat.unread = 0;
            }
        }
    }

    /** Stores a message from the connected user in a conversation; returns null while no user is connected. */
    public Message sendMessage(Conversation.ConversationType type, String targetId, String text) {
        synchronized (CHATS) {
            if (currentUserId == null) {
                return null;
            }
            Message message = new Message(currentUserId, text);
            add(type, targetId, message);
            return message;
        }
    }

    private static void countUnread(Conversation.ConversationType type, String targetId, ResultCallback<Integer> callback) {
        Integer count = null;
        synchronized (CHATS) {
            if (currentUserId != null) {
                count = 0;
                for (Chat chat : chats().values()) {
                    if (type == null || (chat.type == type && chat.targetId.equals(targetId))) {
                        count += chat.unread;
                    }
                }
            }
        }
        Integer result = count;
        post(() -> {
            if (result == null) {
                callback.onError(ErrorCode.NOT_CONNECTED);
            } else {
                callback.onSuccess(result);
            }
        });
    }

    /** Appends a message to a conversation of the connected user and moves it to the end; the caller holds CHATS. */
    private static Chat add(Conversation.ConversationType type, String targetId, Message message) {
        String key = key(type, targetId);
        Chat chat = chats().remove(key);
        if (chat == null) {
            chat = new Chat(type, targetId);
        }
        chat.messages.add(message);
        chats().put(key, chat);
        return chat;
    }

    private static LinkedHashMap<String, Chat> chats() {
        return CHATS.computeIfAbsent(currentUserId, id -> new LinkedHashMap<>());
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + "/" + targetId;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
