// Stand-in for the platform's thread-bound transaction parameters: the user context of the running thread.
package com.talbero.framework.util;

import com.talbero.framework.portal.UserContext;

/**
 * The parameters of the work running on this thread.
 */
public class TransactionParms {

    public static TransactionParms getBoundParms() {
        return BOUND.get();
    }

    public static boolean isBound() {
        return BOUND.get() != null;
    }

    public void bind() {
        BOUND.set(this);
    }

    public UserContext getUserContext() {
        return _userContext;
    }

    public void setUserContext(UserContext inUserContext) {
        _userContext = inUserContext;
    }

    private UserContext _userContext;
    private static final ThreadLocal<TransactionParms> BOUND = new InheritableThreadLocal<>();
}
