// Stand-in for the platform's privilege factory: one privilege object for each id.
package com.talbero.security.authorization;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes the IPrivilege of an id, the same one for the same id.
 */
public class PrivilegeFactory {

    private PrivilegeFactory() {
    }

    public static IPrivilege valueOf(String inPrivilegeId) {
        return PRIVILEGES.computeIfAbsent(inPrivilegeId, id -> () -> id);
    }

    private static final Map<String, IPrivilege> PRIVILEGES = new ConcurrentHashMap<>();
}
