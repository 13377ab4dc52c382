/*
 * Links a unit facility visit to the railcar visit it is on now, with getters only; it differs
 * from UfvArrivedOnRailcarVisit only in the rcarvufvUfv name.
 */
package com.talbero.rail.business.entity;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;

/**
 * A unit facility visit currently on a railcar visit; read only, for scoping.
 */
public class UfvOnRailcarVisit extends HibernatingEntity {

    /**
     * Returns gkey as the key, so the key is null whenever gkey is.
     */
    public Serializable getPrimaryKey() {
        return getGkey();
    }

    public Long getGkey() {
        return gkey;
    }

    public RailcarVisit getRcarvufvRailcarVisit() {
        return rcarvufvRailcarVisit;
    }

    public UnitFacilityVisit getRcarvufvUfv() {
        return rcarvufvUfv;
    }

    private Long gkey;
    private RailcarVisit rcarvufvRailcarVisit;
    private UnitFacilityVisit rcarvufvUfv;
}
