// Stand-in for the platform's general utilities: the stack trace of a throwable as text, message collectors as violations.
package com.talbero.framework.util;

import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * General utilities.
 */
public class CarinaUtils {

    private CarinaUtils() {
    }

    public static String getStackTrace(Throwable inThrowable) {
        StringWriter text = new StringWriter();
        inThrowable.printStackTrace(new PrintWriter(text));
        return text.toString();
    }

    /**
     * @return the severe messages of the collector as a chain of violations; null where it has none
     */
    public static BizViolation convertToBizViolation(MessageCollector inMessages) {
        BizViolation chain = null;
        for (UserMessage message : inMessages.getMessages(MessageLevel.SEVERE)) {
            chain = BizViolation.create(message.getMessageKey(), chain, message.getParms());
        }
        return chain;
    }

    /**
     * @return the innermost cause of the throwable; null for null
     */
    public static Throwable unwrap(Throwable inThrowable) {
        Throwable cause = inThrowable;
        while (cause != null && cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        return cause;
    }
}
