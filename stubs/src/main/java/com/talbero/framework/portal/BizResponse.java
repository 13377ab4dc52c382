// Stand-in for the platform's business response: the messages, created key and results of one API call.
package com.talbero.framework.portal;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;

import java.io.Serializable;
import java.util.List;

/**
 * The outcome of a request.
 */
public class BizResponse {

    public MessageCollector getMessageCollector() {
        return _messageCollector;
    }

    public void appendMessage(MessageLevel inLevel, PropertyKey inKey, String inDefault, Object[] inParms) {
        _messageCollector.appendMessage(inLevel, inKey, inDefault, inParms);
    }

    public boolean hasRequestFailed() {
        return _messageCollector.hasError();
    }

    public boolean hasError() {
        return _messageCollector.hasError();
    }

    public boolean containsMessage(PropertyKey inKey) {
        return _messageCollector.containsMessage(inKey);
    }

    public int getMessageCount() {
        return _messageCollector.getMessages().size();
    }

    public List<UserMessage> getMessages() {
        return _messageCollector.getMessages();
    }

    public List<UserMessage> getMessages(MessageLevel inLevel) {
        return _messageCollector.getMessages(inLevel);
    }

    public Serializable getCreatedPrimaryKey() {
        return _createdPrimaryKey;
    }

    public void setCreatedPrimaryKey(Serializable inPrimaryKey) {
        _createdPrimaryKey = inPrimaryKey;
    }

    @Override
    public String toString() {
        return "BizResponse" + _messageCollector;
    }

    private final MessageCollector _messageCollector = new MessageCollector();
    private Serializable _createdPrimaryKey;
}
