// Stand-in for the platform's wire message: a message id and the bytes of a message to or from the planning system.
package com.talbero.community.message;

/**
 * A message with its id and data.
 */
public class Message {

    public Message(int inMessageId) {
        _messageId = inMessageId;
    }

    public int getMessageID() {
        return _messageId;
    }

    public MemoryStream getData() {
        return _data;
    }

    private final int _messageId;
    private final MemoryStream _data = new MemoryStream();
}
