// Stand-in for the platform's message translator: no message texts here, so a message reads as its key and parameters.
package com.talbero.framework.presentation.internationalization;

import com.talbero.framework.util.internationalization.PropertyKey;

import java.util.Arrays;

/**
 * Turns message keys into texts.
 */
public class MessageTranslator {

    public String getMessage(PropertyKey inKey) {
        return inKey.getKey();
    }

    public String getMessage(PropertyKey inKey, Object[] inParms) {
        return inParms == null || inParms.length == 0 ? inKey.getKey() : inKey.getKey() + Arrays.toString(inParms);
    }
}
