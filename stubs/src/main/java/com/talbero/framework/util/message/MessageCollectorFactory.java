// Stand-in for the platform's message collector factory.
package com.talbero.framework.util.message;

/**
 * Makes message collectors.
 */
public class MessageCollectorFactory {

    private MessageCollectorFactory() {
    }

    public static MessageCollector createMessageCollector() {
        return new MessageCollector();
    }
}
