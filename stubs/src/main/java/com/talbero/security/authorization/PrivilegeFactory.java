// Stand-in for the platform's privilege factory: one privilege object for each id, held by users it was not withdrawn from.
package com.talbero.security.authorization;

import com.talbero.framework.portal.UserContext;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes the IPrivilege of an id, the same one for the same id. A user holds each privilege unless it was withdrawn from
 * that user.
 */
public class PrivilegeFactory {

    private PrivilegeFactory() {
    }

    public static IPrivilege valueOf(String inPrivilegeId) {
        return PRIVILEGES.computeIfAbsent(inPrivilegeId, Privilege::new);
    }

    /**
     * A privilege held by every user it was not withdrawn from.
     */
    public static final class Privilege implements IPrivilege {

        private Privilege(String inPrivilegeId) {
            _privilegeId = inPrivilegeId;
        }

        @Override
        public String getPrivilegeId() {
            return _privilegeId;
        }

        /**
         * @return true where the user of the context holds the privilege; false without a user context
         */
        @Override
        public boolean isAllowed(UserContext inUserContext) {
            return inUserContext != null && !_withdrawnFrom.contains(inUserContext.getUserId());
        }

        /**
         * Withdraws the privilege from the user, or gives it back, as the security administration would.
         */
        public void setAllowed(String inUserId, boolean inAllowed) {
            if (inAllowed) {
                _withdrawnFrom.remove(inUserId);
            } else {
                _withdrawnFrom.add(inUserId);
            }
        }

        @Override
        public String toString() {
            return _privilegeId;
        }

        private final String _privilegeId;
        private final Set<String> _withdrawnFrom = ConcurrentHashMap.newKeySet();
    }

    private static final Map<String, Privilege> PRIVILEGES = new ConcurrentHashMap<>();
}
