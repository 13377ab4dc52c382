// Stand-in for the platform's context helper: reads what is bound to the running thread.
package com.talbero.argo;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.TransactionParms;

/**
 * The thread's user context and scope.
 */
public class ContextHelper {

    private ContextHelper() {
    }

    public static UserContext getThreadUserContext() {
        return TransactionParms.isBound() ? TransactionParms.getBoundParms().getUserContext() : null;
    }
}
