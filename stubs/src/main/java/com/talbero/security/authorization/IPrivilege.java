// Stand-in for the platform's privilege: a named right that a user context holds or lacks.
package com.talbero.security.authorization;

/**
 * A privilege, known by its id.
 */
public interface IPrivilege {

    String getPrivilegeId();
}
