// Stand-in for the platform's user message: a key, its parameters and its severity; the text is the key and parameters.
package com.talbero.framework.util.internationalization;

import com.talbero.framework.util.message.MessageLevel;

import java.util.Arrays;

/**
 * A message to show to the user.
 */
public class UserMessage {

    public UserMessage(MessageLevel inSeverity, PropertyKey inMessageKey, Object[] inParms) {
        _severity = inSeverity;
        _messageKey = inMessageKey;
        _parms = inParms == null ? new Object[0] : inParms;
    }

    public MessageLevel getSeverity() {
        return _severity;
    }

    public PropertyKey getMessageKey() {
        return _messageKey;
    }

    public Object[] getParms() {
        return _parms;
    }

    @Override
    public String toString() {
        return _parms.length == 0 ? String.valueOf(_messageKey) : _messageKey + Arrays.toString(_parms);
    }

    private final MessageLevel _severity;
    private final PropertyKey _messageKey;
    private final Object[] _parms;
}
