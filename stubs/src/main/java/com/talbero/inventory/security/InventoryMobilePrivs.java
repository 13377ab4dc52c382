// Stand-in for the platform's mobile inventory privileges.
package com.talbero.inventory.security;

import com.talbero.security.authorization.IPrivilege;
import com.talbero.security.authorization.PrivilegeFactory;

/**
 * Privileges of the mobile yard inventory.
 */
public class InventoryMobilePrivs {

    private InventoryMobilePrivs() {
    }

    public static final IPrivilege MOBILE_YARD_INVENTORY_GENSET = PrivilegeFactory.valueOf("MOBILE_YARD_INVENTORY_GENSET");
    public static final IPrivilege MOBILE_YARD_INVENTORY_CHASSIS = PrivilegeFactory.valueOf("MOBILE_YARD_INVENTORY_CHASSIS");
}
