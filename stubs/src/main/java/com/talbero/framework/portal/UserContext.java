// Stand-in for the platform's user context: who is working, bound to the thread through TransactionParms.
package com.talbero.framework.portal;

/**
 * The user on whose behalf the module's code runs.
 */
public class UserContext {

    public UserContext(String inUserId) {
        _userId = inUserId;
    }

    public String getUserId() {
        return _userId;
    }

    private final String _userId;
}
