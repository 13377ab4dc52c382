// Stand-in for the platform's translation helper: the translation context of a user (the translator of the user's locale).
package com.talbero.framework.util.internationalization;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.internationalization.IMessageTranslatorProvider;

/**
 * Gives a user's translation context.
 */
public class TranslationUtils {

    private TranslationUtils() {
    }

    public static TranslationContext getTranslationContext(UserContext inUserContext) {
        IMessageTranslatorProvider provider =
                (IMessageTranslatorProvider) PortalApplicationContext.getBean("messageTranslatorProvider");
        return new TranslationContext(provider.getMessageTranslator(inUserContext.getUserLocale()));
    }
}
