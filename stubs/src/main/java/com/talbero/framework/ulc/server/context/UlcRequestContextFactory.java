// Stand-in for the platform's UI request context factory: the context of the current UI session.
package com.talbero.framework.ulc.server.context;

/**
 * Gives the current UI request context.
 */
public class UlcRequestContextFactory {

    private UlcRequestContextFactory() {
    }

    public static UlcRequestContext currentUlcRequestContext() {
        return CONTEXT;
    }

    private static final UlcRequestContext CONTEXT = new UlcRequestContext();
}
