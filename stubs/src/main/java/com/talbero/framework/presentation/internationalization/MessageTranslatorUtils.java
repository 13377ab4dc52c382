// Stand-in for the platform's message translation helper.
package com.talbero.framework.presentation.internationalization;

import com.talbero.framework.util.internationalization.PropertyKey;

/**
 * Translates a message key with its parameters.
 */
public class MessageTranslatorUtils {

    private MessageTranslatorUtils() {
    }

    public static String getMessage(MessageTranslator inTranslator, PropertyKey inKey, Object[] inParms) {
        return inTranslator.getMessage(inKey, inParms);
    }

    public static String getMessage(MessageTranslator inTranslator, PropertyKey inKey, Object inParm) {
        return inTranslator.getMessage(inKey, new Object[]{inParm});
    }
}
