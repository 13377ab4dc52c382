// Stand-in for the platform's translator provider bean "messageTranslatorProvider": one translator for every locale.
package com.talbero.framework.presentation.internationalization;

import java.util.Locale;

/**
 * Gives the one translator.
 */
public class MessageTranslatorProvider implements IMessageTranslatorProvider {

    @Override
    public MessageTranslator getMessageTranslator(Locale inLocale) {
        return _translator;
    }

    private final MessageTranslator _translator = new MessageTranslator();
}
