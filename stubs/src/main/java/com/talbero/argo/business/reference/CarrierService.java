// Stand-in for the platform's carrier service entity: a scheduled service with its proforma itinerary.
package com.talbero.argo.business.reference;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * A carrier service and the itinerary its visits follow.
 */
public class CarrierService extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return getSrvcGkey();
    }

    public Long getSrvcGkey() {
        return srvcGkey;
    }

    public void setSrvcGkey(Long inSrvcGkey) {
        srvcGkey = inSrvcGkey;
    }

    public String getSrvcId() {
        return srvcId;
    }

    public void setSrvcId(String inSrvcId) {
        srvcId = inSrvcId;
    }

    public String getSrvcName() {
        return srvcName;
    }

    public void setSrvcName(String inSrvcName) {
        srvcName = inSrvcName;
    }

    public CarrierItinerary getSrvcItinerary() {
        return srvcItinerary;
    }

    public void setSrvcItinerary(CarrierItinerary inSrvcItinerary) {
        srvcItinerary = inSrvcItinerary;
    }

    private Long srvcGkey;
    private String srvcId;
    private String srvcName;
    private CarrierItinerary srvcItinerary;
}
