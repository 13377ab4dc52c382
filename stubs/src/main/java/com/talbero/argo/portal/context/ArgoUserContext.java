// Stand-in for the platform's site user context: the context of a user who logged in.
package com.talbero.argo.portal.context;

import com.talbero.framework.portal.UserContext;

/**
 * The user context made when a user logs in.
 */
public class ArgoUserContext extends UserContext {

    public ArgoUserContext(String inUserId) {
        super(inUserId);
    }
}
