// Stand-in for the platform's UI request context holder: the context of the UI request the thread serves.
package com.talbero.framework.presentation.context;

import com.talbero.framework.web.context.WebRequestContext;

/**
 * Gives the request context of the current UI request. Each user action on a screen is a new request
 * (startRequest): what one request keeps in its context does not reach the next.
 */
public class PresentationContextUtils {

    private PresentationContextUtils() {
    }

    public static RequestContext getRequestContext() {
        RequestContext context = CURRENT.get();
        if (context == null) {
            context = startRequest();
        }
        return context;
    }

    /**
     * Starts a new UI request on the thread.
     *
     * @return its context
     */
    public static RequestContext startRequest() {
        RequestContext context = new WebRequestContext();
        CURRENT.set(context);
        return context;
    }

    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();
}
