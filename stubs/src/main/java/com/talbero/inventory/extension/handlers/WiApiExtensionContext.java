// Stand-in for the platform's context of a work-instruction API request: what to plan, for whom.
package com.talbero.inventory.extension.handlers;

import com.talbero.extension.handler.ExtensionContext;
import com.talbero.framework.portal.UserContext;

/**
 * The inputs of a rail plan request, as given: railcar id, position (slot on the car, or yard slot for a discharge),
 * door direction, the unit (container id, or TBD unit key) and work queue name. The extension run is "WiApi".
 */
public abstract class WiApiExtensionContext extends ExtensionContext {

    protected WiApiExtensionContext(UserContext inUserContext, String inRailcarId, String inPosition,
                                    String inDoorDirection, String inUnitRef, String inWqName) {
        super(inUserContext, EXTENSION_NAME, null);
        _railcarId = inRailcarId;
        _position = inPosition;
        _doorDirection = inDoorDirection;
        _unitRef = inUnitRef;
        _wqName = inWqName;
    }

    public String getRailcarId() {
        return _railcarId;
    }

    /**
     * @return the slot on the railcar, or the yard slot for a discharge
     */
    public String getPosition() {
        return _position;
    }

    public String getDoorDirection() {
        return _doorDirection;
    }

    /**
     * @return the container id, or the TBD unit key for a TBD load
     */
    public String getUnitRef() {
        return _unitRef;
    }

    public String getWqName() {
        return _wqName;
    }

    /**
     * The name of the extension that replaces the built-in work-instruction API.
     */
    public static final String EXTENSION_NAME = "WiApi";

    private final String _railcarId;
    private final String _position;
    private final String _doorDirection;
    private final String _unitRef;
    private final String _wqName;
}
