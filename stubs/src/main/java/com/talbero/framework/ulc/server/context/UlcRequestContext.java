// Stand-in for the platform's UI request context: the user, beans, translations and UI events of a UI session.
package com.talbero.framework.ulc.server.context;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.lovs.LovFactory;
import com.talbero.framework.ulc.server.application.event.UiEventManager;
import com.talbero.framework.util.internationalization.ITranslationContext;

/**
 * The context of the UI session's requests: the user bound to the thread, the application's beans, and the manager
 * that passes UI events to the open screens.
 */
public class UlcRequestContext implements RequestContext, ITranslationContext {

    @Override
    public UserContext getUserContext() {
        return FrameworkPresentationUtils.getUserContext();
    }

    @Override
    public Object getBean(String inBeanName) {
        return PortalApplicationContext.getBean(inBeanName);
    }

    @Override
    public MessageTranslator getMessageTranslator() {
        return TRANSLATOR;
    }

    @Override
    public LovFactory getLovFactory() {
        return LovFactory.getInstance();
    }

    public UiEventManager getUiEventManager() {
        return _uiEventManager;
    }

    private final UiEventManager _uiEventManager = new UiEventManager();
    private static final MessageTranslator TRANSLATOR = new MessageTranslator();
}
