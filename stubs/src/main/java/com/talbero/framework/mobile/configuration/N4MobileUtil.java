// Stand-in for the platform's mobile-page helpers: the browser of the thread's mobile request.
package com.talbero.framework.mobile.configuration;

/**
 * Helpers of the mobile pages.
 */
public class N4MobileUtil {

    private N4MobileUtil() {
    }

    /**
     * @return the user agent of the browser that sent the thread's mobile request; empty where none
     */
    public static String getBrowserUserAgent() {
        String agent = USER_AGENT.get();
        return agent == null ? "" : agent;
    }

    /**
     * Records the user agent of the thread's mobile request (the host does, as a request comes in).
     */
    public static void setBrowserUserAgent(String inUserAgent) {
        USER_AGENT.set(inUserAgent);
    }

    private static final ThreadLocal<String> USER_AGENT = new InheritableThreadLocal<>();
}
