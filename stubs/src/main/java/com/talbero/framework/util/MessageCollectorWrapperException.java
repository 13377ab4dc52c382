// Stand-in for the platform's wrapper of failed messages: carries a collector's errors as an unchecked exception.
package com.talbero.framework.util;

import com.talbero.framework.util.message.MessageCollector;

/**
 * The errors of a message collector, thrown.
 */
public class MessageCollectorWrapperException extends RuntimeException {

    public MessageCollectorWrapperException(MessageCollector inMessages) {
        super(String.valueOf(inMessages));
        _messages = inMessages;
    }

    public MessageCollector getMessageCollector() {
        return _messages;
    }

    private final MessageCollector _messages;
}
