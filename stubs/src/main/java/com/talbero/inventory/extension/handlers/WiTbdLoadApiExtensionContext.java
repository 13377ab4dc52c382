// Stand-in for the platform's context of a request to plan a rail load of a TBD unit (by its key) to a railcar slot.
package com.talbero.inventory.extension.handlers;

import com.talbero.framework.portal.UserContext;

/**
 * The inputs of a request to plan a rail load of a TBD unit (by its key) to a railcar slot.
 */
public class WiTbdLoadApiExtensionContext extends WiApiExtensionContext {

    public WiTbdLoadApiExtensionContext(UserContext inUserContext, String inRailcarId, String inPosOnCar, String inDoorDirection,
                                        String inTbdGkey, String inWqName) {
        super(inUserContext, inRailcarId, inPosOnCar, inDoorDirection, inTbdGkey, inWqName);
    }
}
