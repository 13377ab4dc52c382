// Stand-in for the platform's inventory business facade contract (bean "inventoryBizFacade").
package com.talbero.inventory.portal;

import com.talbero.framework.portal.UserContext;
import com.talbero.inventory.business.imdg.Placard;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The inventory services the rail module asks of the platform.
 */
public interface IInventoryBizFacade {

    /**
     * @return the damages of the unit's accessory (genset); null where none
     */
    Object getAccessoryDamages(UserContext inUserContext, Serializable inUnitGkey);

    /**
     * @return the position the unit facility visit's rail load or discharge job takes it to; null where it has none
     */
    String getStowPositionByUnitDigitsForRailLoadDisch(UserContext inUserContext, Serializable inUfvGkey);

    String getUfvStowFactor(UserContext inUserContext, Serializable inUfvGkey);

    /**
     * @return the id of the first port of discharge of the visit's unit; null where none
     */
    String getUfvPOD(UserContext inUserContext, Serializable inUfvGkey);

    Set<Placard> getUnitObservedPlacards(UserContext inUserContext, Serializable inUnitGkey);

    Set<String> getUnitExpectedPlacardIds(UserContext inUserContext, Serializable inUnitGkey);

    List<String> getUnitGdsImdgTypes(UserContext inUserContext, Serializable inUnitGkey);

    Iterable<String> getHoldsPermissionsText(UserContext inUserContext, Serializable inUnitGkey);

    /**
     * @return the handling equipment of this short name; null where none
     */
    Map getCheByShortName(UserContext inUserContext, String inShortName);
}
