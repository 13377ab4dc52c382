// Stand-in for the platform's web request context: the request of a browser or hand-held client.
package com.talbero.framework.web.context;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.lovs.LovFactory;
import com.talbero.framework.presentation.variforms.providers.FormProvider;
import com.talbero.framework.util.TransactionParms;

/**
 * A web request: the user bound to the thread, the host's beans, its forms and lists of values.
 */
public class WebRequestContext implements RequestContext {

    @Override
    public UserContext getUserContext() {
        return TransactionParms.isBound() ? TransactionParms.getBoundParms().getUserContext() : null;
    }

    @Override
    public Object getBean(String inBeanName) {
        return PortalApplicationContext.getBean(inBeanName);
    }

    @Override
    public MessageTranslator getMessageTranslator() {
        return new MessageTranslator();
    }

    @Override
    public LovFactory getLovFactory() {
        return LovFactory.getInstance();
    }

    public FormProvider getFormProvider() {
        return FormProvider.getInstance();
    }
}
