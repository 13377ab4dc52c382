// Stand-in for the platform's message collector helpers.
package com.talbero.framework.util.message;

import com.talbero.framework.util.internationalization.UserMessage;

/**
 * Helpers of message collectors.
 */
public class MessageCollectorUtils {

    private MessageCollectorUtils() {
    }

    /**
     * Appends the messages of the source to the target.
     */
    public static void appendMessages(MessageCollector inTarget, MessageCollector inSource) {
        for (UserMessage message : inSource.getMessages()) {
            inTarget.appendMessage(message);
        }
    }

    /**
     * Appends the messages of the source that have this level to the target.
     */
    public static void appendMessages(MessageCollector inTarget, MessageCollector inSource, MessageLevel inLevel) {
        for (UserMessage message : inSource.getMessages(inLevel)) {
            inTarget.appendMessage(message);
        }
    }
}
