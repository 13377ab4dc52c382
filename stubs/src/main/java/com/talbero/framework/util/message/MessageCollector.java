// Stand-in for the platform's message collector: gathers the messages and failures of one piece of work.
package com.talbero.framework.util.message;

import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds messages in the order they were appended; the messages it makes are field messages (MetafieldUserMessage).
 */
public class MessageCollector {

    public MessageCollector() {
        _messages = new ArrayList<>();
    }

    /**
     * A collector over the messages of another: what either appends, both hold.
     */
    protected MessageCollector(MessageCollector inShared) {
        _messages = inShared._messages;
    }

    public void appendMessage(MessageLevel inLevel, PropertyKey inKey, String inDefault, Object[] inParms) {
        _messages.add(new MetafieldUserMessage(inLevel, inKey, null, inParms));
    }

    public void appendMessage(UserMessage inMessage) {
        _messages.add(inMessage);
    }

    /**
     * Appends each violation of the chain.
     */
    public void appendMessage(BizViolation inViolation) {
        for (Iterator it = inViolation.iterator(); it.hasNext(); ) {
            BizViolation bv = (BizViolation) it.next();
            _messages.add(new MetafieldUserMessage(bv.getSeverity(), bv.getMessageKey(), bv.getField(), bv.getParms()));
        }
    }

    public void appendMessage(BizFailure inFailure) {
        _messages.add(new MetafieldUserMessage(MessageLevel.SEVERE, inFailure.getMessageKey(), null, inFailure.getParms()));
    }

    /**
     * Appends the message of a failure or violation; any other throwable as a severe message with its text.
     */
    public void registerExceptions(Throwable inThrowable) {
        if (inThrowable instanceof BizViolation) {
            appendMessage((BizViolation) inThrowable);
        } else if (inThrowable instanceof BizFailure) {
            appendMessage((BizFailure) inThrowable);
        } else if (inThrowable != null) {
            appendMessage(BizFailure.create(String.valueOf(inThrowable)));
        }
    }

    public boolean hasError() {
        return containsMessageLevel(MessageLevel.SEVERE);
    }

    public boolean containsMessage() {
        return !_messages.isEmpty();
    }

    public boolean containsMessage(PropertyKey inKey) {
        for (UserMessage message : _messages) {
            if (inKey.equals(message.getMessageKey())) {
                return true;
            }
        }
        return false;
    }

    public boolean containsMessageLevel(MessageLevel inLevel) {
        return !getMessages(inLevel).isEmpty();
    }

    public List<UserMessage> getMessages() {
        return _messages;
    }

    public List<UserMessage> getMessages(MessageLevel inLevel) {
        List<UserMessage> found = new ArrayList<>();
        for (UserMessage message : _messages) {
            if (message.getSeverity() == inLevel) {
                found.add(message);
            }
        }
        return found;
    }

    @Override
    public String toString() {
        return _messages.toString();
    }

    /**
     * @return the errors that may be overridden for this collector's work; none where none were given
     */
    public IErrorOverrides getErrorOverrides() {
        return _errorOverrides == null ? MessageCollectorFactory.createErrorOverrides(false) : _errorOverrides;
    }

    void setErrorOverrides(IErrorOverrides inErrorOverrides) {
        _errorOverrides = inErrorOverrides;
    }

    private final List<UserMessage> _messages;
    private IErrorOverrides _errorOverrides;
}
