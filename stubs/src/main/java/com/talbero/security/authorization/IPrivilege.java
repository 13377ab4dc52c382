// Stand-in for the platform's privilege: a named right that a user context holds or lacks.
package com.talbero.security.authorization;

import com.talbero.framework.portal.UserContext;

/**
 * A privilege, known by its id.
 */
public interface IPrivilege {

    String getPrivilegeId();

    /**
     * @return true where the user of the context holds the privilege
     */
    boolean isAllowed(UserContext inUserContext);
}
