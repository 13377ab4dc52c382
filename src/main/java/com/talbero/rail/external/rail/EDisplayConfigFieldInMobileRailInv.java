package com.talbero.rail.external.rail;

import com.talbero.framework.metafields.MetafieldId;

import java.io.Serializable;

/**
 * Extension callback that gives the value of a configurable field of a unit facility visit on the mobile rail inventory
 * page.
 */
public interface EDisplayConfigFieldInMobileRailInv {

    String getConfigValue(Serializable inUfvGkey, MetafieldId inMetafieldId);
}
