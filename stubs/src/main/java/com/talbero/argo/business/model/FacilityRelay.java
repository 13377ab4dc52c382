// Stand-in for the platform's facility relay: how units go on from a facility to another facility of the complex.
package com.talbero.argo.business.model;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/**
 * A relay from a facility to another facility (and so to its routing point), with the carrier mode units take there by
 * default and the least and most hours the relay takes.
 */
public class FacilityRelay extends HibernatingEntity {

    /**
     * @return the relay from the facility to the other one by the carrier mode, created (and saved) with these hours
     * where there is none
     */
    public static FacilityRelay findOrCreateFacilityRelay(Facility inFromFacility, Facility inToFacility,
                                                          LocTypeEnum inCarrierMode, long inMinHours, long inMaxHours) {
        return findOrCreateFacilityRelay(inFromFacility, inToFacility, inCarrierMode, Long.valueOf(inMinHours),
                Long.valueOf(inMaxHours));
    }

    /**
     * As above; the hours of a new relay may be left unknown (null).
     */
    public static FacilityRelay findOrCreateFacilityRelay(Facility inFromFacility, Facility inToFacility,
                                                          LocTypeEnum inCarrierMode, Long inMinHours, Long inMaxHours) {
        FacilityRelay relay = (FacilityRelay) HibernateApi.getInstance().getUniqueEntityByDomainQuery(
                QueryUtils.createDomainQuery("FacilityRelay")
                        .addDqPredicate(PredicateFactory.eq(FCYRELAY_FROM_FACILITY, inFromFacility.getFcyGkey()))
                        .addDqPredicate(PredicateFactory.eq(FCYRELAY_TO_FACILITY, inToFacility.getFcyGkey()))
                        .addDqPredicate(PredicateFactory.eq(FCYRELAY_CARRIER_MODE_DEFAULT, inCarrierMode)));
        if (relay == null) {
            relay = new FacilityRelay();
            relay.fcyrelayFromFacility = inFromFacility;
            relay.fcyrelayToFacility = inToFacility;
            relay.fcyrelayCarrierModeDefault = inCarrierMode;
            relay.fcyrelayMinHours = inMinHours;
            relay.fcyrelayMaxHours = inMaxHours;
            HibernateApi.getInstance().save(relay);
        }
        return relay;
    }

    @Override
    public Serializable getPrimaryKey() {
        return getFcyrelayGkey();
    }

    public Long getFcyrelayGkey() {
        return fcyrelayGkey;
    }

    public Facility getFcyrelayFromFacility() {
        return fcyrelayFromFacility;
    }

    public Facility getFcyrelayToFacility() {
        return fcyrelayToFacility;
    }

    public LocTypeEnum getFcyrelayCarrierModeDefault() {
        return fcyrelayCarrierModeDefault;
    }

    private Long fcyrelayGkey;
    private Facility fcyrelayFromFacility;
    private Facility fcyrelayToFacility;
    private LocTypeEnum fcyrelayCarrierModeDefault;
    private Long fcyrelayMinHours;
    private Long fcyrelayMaxHours;

    private static final MetafieldId FCYRELAY_FROM_FACILITY = MetafieldIdFactory.valueOf("fcyrelayFromFacility");
    private static final MetafieldId FCYRELAY_TO_FACILITY = MetafieldIdFactory.valueOf("fcyrelayToFacility");
    private static final MetafieldId FCYRELAY_CARRIER_MODE_DEFAULT = MetafieldIdFactory.valueOf("fcyrelayCarrierModeDefault");
}
