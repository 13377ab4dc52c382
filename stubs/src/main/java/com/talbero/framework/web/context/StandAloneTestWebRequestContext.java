// Stand-in for the platform's stand-alone test web context: a web request context a test makes for a user id.
package com.talbero.framework.web.context;

/**
 * A web request context outside a web server, for tests; the user is the one bound to the thread.
 */
public class StandAloneTestWebRequestContext extends WebRequestContext {

    /**
     * @param inUserId the user's id; not kept: the user bound to the thread stands for it
     */
    public StandAloneTestWebRequestContext(String inUserId) {
    }
}
