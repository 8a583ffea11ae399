// Stand-in for the chat UI kit's conversation list row (io.rong.imkit.model.UIConversation): a conversation of the
// RongIMClient stand-in with the title the list shows for it.
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

public class UIConversation {

    private final Conversation conversation;
    private final String title;

    public UIConversation(Conversation conversation, String title) {
        this.conversation = conversation;
        this.title = title;
    }

    public String getConversationTargetId() {
        return conversation.getTargetId();
    }

    public Conversation.ConversationType getConversationType() {
        return conversation.getConversationType();
    }

    public String getUIConversationTitle() {
        return title;
    }

    /** The row text: title, unread count if any, and the latest message. */
    @Override
    public String toString() {
        int unread = conversation.getUnreadMessageCount();
        return title + (unread > 0 ? " (" + unread + ")" : "") + "\n" + conversation.getLatestMessage().getContent();
    }
}
