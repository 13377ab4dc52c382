// Stand-in for the platform's context of a request to plan a rail load of a container to a railcar slot.
package com.talbero.inventory.extension.handlers;

import com.talbero.framework.portal.UserContext;

/**
 * The inputs of a request to plan a rail load of a container to a railcar slot.
 */
public class WiLoadApiExtensionContext extends WiApiExtensionContext {

    public WiLoadApiExtensionContext(UserContext inUserContext, String inRailcarId, String inPosOnCar, String inDoorDirection,
                                     String inCtrId, String inWqName) {
        super(inUserContext, inRailcarId, inPosOnCar, inDoorDirection, inCtrId, inWqName);
    }
}
