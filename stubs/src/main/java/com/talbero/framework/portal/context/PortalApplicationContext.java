// Stand-in for the platform's application context: the one Spring context that the host builds.
package com.talbero.framework.portal.context;

import org.springframework.context.ApplicationContext;

/**
 * Finds beans by name in the application's Spring context.
 */
public class PortalApplicationContext {

    private PortalApplicationContext() {
    }

    public static Object getBean(String inBeanName) {
        return _context.getBean(inBeanName);
    }

    public static ApplicationContext getContext() {
        return _context;
    }

    public static void setContext(ApplicationContext inContext) {
        _context = inContext;
    }

    private static ApplicationContext _context;
}
