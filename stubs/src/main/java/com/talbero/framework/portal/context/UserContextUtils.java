// Stand-in for the platform's user context utilities: the system user's context.
package com.talbero.framework.portal.context;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.framework.portal.UserContext;

/**
 * User contexts of the platform.
 */
public class UserContextUtils {

    private UserContextUtils() {
    }

    /**
     * @return the system user's context, of no scope (it sees every operator's entities)
     */
    public static UserContext getSystemUserContext() {
        return ContextHelper.getSystemUserContextForScope(ScopeEnum.GLOBAL, null);
    }
}
