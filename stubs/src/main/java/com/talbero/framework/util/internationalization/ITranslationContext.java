// Stand-in for the platform's translation context: what translates a user's messages.
package com.talbero.framework.util.internationalization;

import com.talbero.framework.presentation.internationalization.MessageTranslator;

/**
 * Translates the messages of a user.
 */
public interface ITranslationContext {

    MessageTranslator getMessageTranslator();
}
