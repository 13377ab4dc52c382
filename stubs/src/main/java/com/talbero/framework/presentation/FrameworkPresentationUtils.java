// Stand-in for the platform's presentation helpers: the user of the UI session.
package com.talbero.framework.presentation;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.TransactionParms;

/**
 * Helpers of the presentation tier.
 */
public class FrameworkPresentationUtils {

    private FrameworkPresentationUtils() {
    }

    /**
     * @return the user context bound to the thread; null where none is
     */
    public static UserContext getUserContext() {
        return TransactionParms.isBound() ? TransactionParms.getBoundParms().getUserContext() : null;
    }
}
