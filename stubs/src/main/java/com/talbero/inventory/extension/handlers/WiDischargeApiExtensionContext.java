// Stand-in for the platform's context of a request to plan a rail discharge of a container to a yard slot.
package com.talbero.inventory.extension.handlers;

import com.talbero.framework.portal.UserContext;

/**
 * The inputs of a request to plan a rail discharge of a container to a yard slot.
 */
public class WiDischargeApiExtensionContext extends WiApiExtensionContext {

    public WiDischargeApiExtensionContext(UserContext inUserContext, String inRailcarId, String inYardSlot, String inDoorDirection,
                                          String inCtrId, String inWqName) {
        super(inUserContext, inRailcarId, inYardSlot, inDoorDirection, inCtrId, inWqName);
    }
}
