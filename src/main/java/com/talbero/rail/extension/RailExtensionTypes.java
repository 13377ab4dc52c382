/*
 * Holds the extension type ids of the rail module as constants, each built once at class load by
 * ExtensionTypeIdFactory.valueOf from a string equal to the constant's own name.
 */
package com.talbero.rail.extension;

import com.talbero.extension.type.ExtensionTypeIdFactory;
import com.talbero.extension.type.IExtensionTypeId;

/**
 * Class for holding the extension type ids.
 */
public class RailExtensionTypes {

    /**
     * Private, so the class is never instantiated and only its constants are used.
     */
    private RailExtensionTypes() {
    }

    
    public static final IExtensionTypeId RAIL_DISPLAY_CONFIG_FIELD_IN_MOBILE_RINV =ExtensionTypeIdFactory.valueOf("RAIL_DISPLAY_CONFIG_FIELD_IN_MOBILE_RINV");
    
    public static final IExtensionTypeId RAIL_OPTIMAL_TZ_SLOT_FINDER =ExtensionTypeIdFactory.valueOf("RAIL_OPTIMAL_TZ_SLOT_FINDER");

    public static final IExtensionTypeId RAIL_CUSTOM_RAILCAR_SPOTTING_HANDLER = ExtensionTypeIdFactory.valueOf("RAIL_CUSTOM_RAILCAR_SPOTTING_HANDLER");

}
