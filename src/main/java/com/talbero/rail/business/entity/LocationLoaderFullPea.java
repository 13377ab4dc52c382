package com.talbero.rail.business.entity;

import com.talbero.argo.business.api.ILocationLoader;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.ILocation;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.inventory.business.units.Unit;

import java.io.Serializable;

/**
 * Loads a location by carrier mode and gkey: yards, railcar visits and containers are loaded by their own
 * entity, every other mode as a carrier visit.
 */

public class LocationLoaderFullPea implements ILocationLoader {
    /**
     * A null mode, or any mode other than yard, railcar or container, falls through to
     * CarrierVisit, because equals on the enum constant returns false for null. Railcars go
     * through RailcarVisit.hydrate, not a plain load.
     */
    public ILocation loadCarrierByGkey(LocTypeEnum inCarrierMode, Serializable inGkey) {
        if (LocTypeEnum.YARD.equals(inCarrierMode)) {
            return (ILocation) HibernateApi.getInstance().load(Yard.class, inGkey);
        }
        if (LocTypeEnum.RAILCAR.equals(inCarrierMode)) {
            return RailcarVisit.hydrate(inGkey);
        }
        if (LocTypeEnum.CONTAINER.equals(inCarrierMode)) {
            return (ILocation) HibernateApi.getInstance().load(Unit.class, inGkey);
        }
        return (ILocation) HibernateApi.getInstance().load(CarrierVisit.class, inGkey);

    }

}
