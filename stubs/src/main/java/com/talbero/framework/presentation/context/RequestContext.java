// Stand-in for the platform's UI request context: the user, beans, translator and lists of values a UI request runs with.
package com.talbero.framework.presentation.context;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.lovs.LovFactory;

/**
 * The context of a UI request.
 */
public interface RequestContext {

    UserContext getUserContext();

    Object getBean(String inBeanName);

    /**
     * @return the translator of the requesting user's locale
     */
    MessageTranslator getMessageTranslator();

    LovFactory getLovFactory();

    /**
     * @return a value the request keeps under the name; null where none
     */
    default Object getAttribute(String inName) {
        synchronized (ATTRIBUTES) {
            java.util.Map<String, Object> attributes = ATTRIBUTES.get(this);
            return attributes == null ? null : attributes.get(inName);
        }
    }

    /**
     * Keeps a value for the rest of the request.
     */
    default void setAttribute(String inName, Object inValue) {
        synchronized (ATTRIBUTES) {
            ATTRIBUTES.computeIfAbsent(this, k -> new java.util.HashMap<>()).put(inName, inValue);
        }
    }

    /**
     * @return the dictionary of the fields the request's screens show
     */
    default com.talbero.framework.metafields.IMetafieldDictionary getIMetafieldDictionary() {
        return com.talbero.framework.metafields.IMetafieldDictionary.INSTANCE;
    }

    /** The attributes of each request, kept while the request is referenced. */
    java.util.Map<RequestContext, java.util.Map<String, Object>> ATTRIBUTES = new java.util.WeakHashMap<>();
}
