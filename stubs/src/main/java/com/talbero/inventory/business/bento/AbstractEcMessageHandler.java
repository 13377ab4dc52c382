// Stand-in for the platform's base of equipment-control message handlers: the unit finder they look units up with.
package com.talbero.inventory.business.bento;

import com.talbero.framework.business.Roastery;
import com.talbero.inventory.business.api.UnitFinder;

/**
 * Base of the handlers of equipment-control messages.
 */
public abstract class AbstractEcMessageHandler {

    /**
     * @return the unit finder bean
     */
    public static UnitFinder getUnitFinder() {
        return (UnitFinder) Roastery.getBean("unitFinder");
    }
}
