// Stand-in for the platform's core privileges.
package com.talbero.argo.security;

import com.talbero.framework.portal.UserContext;
import com.talbero.security.authorization.IPrivilege;
import com.talbero.security.authorization.PrivilegeFactory;

/**
 * Core privileges, kept by the privilege factory under their ids. A user holds each of them unless it was withdrawn
 * from that user.
 */
public class ArgoPrivs {

    private ArgoPrivs() {
    }

    public static final ArgoPrivilege ADD_TRAIN_VISIT_ON_THE_FLY = new ArgoPrivilege("ADD_TRAIN_VISIT_ON_THE_FLY");
    public static final ArgoPrivilege ALLOW_VESSEL_TRAIN_MULTIFACILITY_EDIT = new ArgoPrivilege("ALLOW_VESSEL_TRAIN_MULTIFACILITY_EDIT");
    public static final ArgoPrivilege ALLOW_VESSEL_TRAIN_RECALL = new ArgoPrivilege("ALLOW_VESSEL_TRAIN_RECALL");
    public static final ArgoPrivilege INSPECT_RVD_CARGO_LOTS = new ArgoPrivilege("INSPECT_RVD_CARGO_LOTS");
    public static final ArgoPrivilege INSPECT_TRAIN = new ArgoPrivilege("INSPECT_TRAIN");
    public static final ArgoPrivilege INSPECT_TVD_CARGO_LOTS = new ArgoPrivilege("INSPECT_TVD_CARGO_LOTS");
    public static final ArgoPrivilege TRAIN_EDIT = new ArgoPrivilege("TRAIN_EDIT");
    public static final ArgoPrivilege TRAIN_SCHEDULE_EDIT = new ArgoPrivilege("TRAIN_SCHEDULE_EDIT");
    public static final ArgoPrivilege TRAIN_SCHEDULE_VIEW = new ArgoPrivilege("TRAIN_SCHEDULE_VIEW");

    /**
     * A core privilege: held by every user it was not withdrawn from in the privilege factory.
     */
    public static final class ArgoPrivilege implements IPrivilege {

        private ArgoPrivilege(String inPrivilegeId) {
            _privilegeId = inPrivilegeId;
        }

        @Override
        public String getPrivilegeId() {
            return _privilegeId;
        }

        /**
         * @return true where the user of the context holds the privilege of this id in the privilege factory
         */
        public boolean isAllowed(UserContext inUserContext) {
            return PrivilegeFactory.valueOf(_privilegeId).isAllowed(inUserContext);
        }

        @Override
        public String toString() {
            return _privilegeId;
        }

        private final String _privilegeId;
    }
}
