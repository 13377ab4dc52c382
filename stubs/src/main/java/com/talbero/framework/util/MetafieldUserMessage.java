// Stand-in for the platform's field message: a user message about one field.
package com.talbero.framework.util;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;

/**
 * A user message with the field it is about; null where it is about no field.
 */
public class MetafieldUserMessage extends UserMessage {

    public MetafieldUserMessage(MessageLevel inSeverity, PropertyKey inMessageKey, MetafieldId inMetafieldId,
                                Object[] inParms) {
        super(inSeverity, inMessageKey, inParms);
        _metafieldId = inMetafieldId;
    }

    public MetafieldId getMetafieldId() {
        return _metafieldId;
    }

    private final MetafieldId _metafieldId;
}
