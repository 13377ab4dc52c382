// Stand-in for the platform's message translator provider.
package com.talbero.framework.presentation.internationalization;

import java.util.Locale;

/**
 * Gives the translator of a locale.
 */
public interface IMessageTranslatorProvider {

    MessageTranslator getMessageTranslator(Locale inLocale);
}
