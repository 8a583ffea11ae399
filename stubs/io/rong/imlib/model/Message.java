// Stand-in for the chat service client's message (io.rong.imlib.model.Message): one text message of a conversation
// held in memory by the RongIMClient stand-in.
package io.rong.imlib.model;

public class Message {

    private final String senderUserId;
    /**
     * This is a plain string here, where the SDK holds a MessageContent object such as
     * TextMessage.
     */
    private final String content;

    public Message(String senderUserId, String content) {
        this.senderUserId = senderUserId;
        this.content = content;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public String getContent() {
        return content;
    }
}
