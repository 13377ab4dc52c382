// Stand-in for the platform's translation context: what a user's texts are translated with.
package com.talbero.framework.util.internationalization;

import com.talbero.framework.presentation.internationalization.MessageTranslator;

/**
 * The translator of a user's locale.
 */
public class TranslationContext {

    public TranslationContext(MessageTranslator inMessageTranslator) {
        _messageTranslator = inMessageTranslator;
    }

    public MessageTranslator getMessageTranslator() {
        return _messageTranslator;
    }

    private final MessageTranslator _messageTranslator;
}
