// Stand-in for the platform's facility entity: a terminal of a complex.
package com.talbero.argo.business.model;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * A facility of a complex, with the routing point it stands for and its yards. A facility is operational unless marked
 * otherwise.
 */
public class Facility extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return getFcyGkey();
    }

    /**
     * @return the facility of the primary key; null where there is none
     */
    public static Facility hydrate(Serializable inPrimaryKey) {
        return inPrimaryKey == null ? null : (Facility) HibernateApi.getInstance().get(Facility.class, inPrimaryKey);
    }

    /**
     * @return the facility's id
     */
    public String getId() {
        return getFcyId();
    }

    /**
     * @return the one active yard of the facility; null where it has none
     * @throws BizViolation where it has more than one
     */
    public Yard getActiveYard() throws BizViolation {
        DomainQuery dq = QueryUtils.createDomainQuery("Yard")
                .addDqPredicate(PredicateFactory.eq(YRD_FACILITY, getFcyGkey()));
        Yard activeYard = null;
        for (Object found : HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
            Yard yard = (Yard) found;
            if (yard.isActive()) {
                if (activeYard != null) {
                    throw BizViolation.create(ArgoPropertyKeys.MULTIPLE_ACTIVE_YARDS_IN_FACILITY, null, getFcyId());
                }
                activeYard = yard;
            }
        }
        return activeYard;
    }

    /**
     * @return false only where the facility was marked non-operational
     */
    public boolean isFcyOperational() {
        return !Boolean.FALSE.equals(fcyOperational);
    }

    public void setFcyOperational(Boolean inFcyOperational) {
        fcyOperational = inFcyOperational;
    }

    public boolean isFcyNonOperational() {
        return !isFcyOperational();
    }

    /**
     * @return the facility of the id in the complex (any complex for null), or null
     */
    public static Facility findFacility(String inFcyId, Complex inComplex) {
        DomainQuery dq = QueryUtils.createDomainQuery("Facility").addDqPredicate(PredicateFactory.eq(FCY_ID, inFcyId));
        if (inComplex != null) {
            dq.addDqPredicate(PredicateFactory.eq(FCY_COMPLEX, inComplex.getCpxGkey()));
        }
        return (Facility) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    }

    /**
     * @return the facility of the id in the complex, created (saved) for the routing point where there is none; the
     * name is not kept
     */
    public static Facility findOrCreateFacility(String inFcyId, String inFcyName, Complex inComplex,
                                                RoutingPoint inRoutingPoint) {
        Facility facility = findFacility(inFcyId, inComplex);
        if (facility == null) {
            facility = new Facility();
            facility.setFcyId(inFcyId);
            facility.setFcyComplex(inComplex);
            facility.setFcyRoutingPoint(inRoutingPoint);
            HibernateApi.getInstance().save(facility);
        }
        return facility;
    }

    /**
     * @return the facility of the id in the thread's complex (any complex where none is bound), or null
     */
    public static Facility findFacility(String inFcyId) {
        return findFacility(inFcyId, com.talbero.argo.ContextHelper.getThreadComplex());
    }

    /**
     * @return the relay from this facility to the facility of the point; null where there is none
     */
    public FacilityRelay findFacilityRelayToPoint(RoutingPoint inPoint) {
        for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("FacilityRelay")
                .addDqPredicate(PredicateFactory.eq(FCYRELAY_FROM_FACILITY, getFcyGkey())))) {
            FacilityRelay relay = (FacilityRelay) o;
            RoutingPoint point = relay.getFcyrelayToFacility() == null ? null : relay.getFcyrelayToFacility().getFcyRoutingPoint();
            if (inPoint != null && point != null && inPoint.getPrimaryKey().equals(point.getPrimaryKey())) {
                return relay;
            }
        }
        return null;
    }

    public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
        fcyLifeCycleState = inLifeCycleState;
    }

    /**
     * @return the facility's time zone (the JVM's where none is set)
     */
    public TimeZone getTimeZone() {
        return fcyTimeZoneId == null ? TimeZone.getDefault() : TimeZone.getTimeZone(fcyTimeZoneId);
    }

    public String getFcyTimeZoneId() {
        return fcyTimeZoneId;
    }

    public void setFcyTimeZoneId(String inFcyTimeZoneId) {
        fcyTimeZoneId = inFcyTimeZoneId;
    }

    public Long getFcyGkey() {
        return fcyGkey;
    }

    public void setFcyGkey(Long inFcyGkey) {
        fcyGkey = inFcyGkey;
    }

    public String getFcyId() {
        return fcyId;
    }

    public void setFcyId(String inFcyId) {
        fcyId = inFcyId;
    }

    public Complex getFcyComplex() {
        return fcyComplex;
    }

    public void setFcyComplex(Complex inFcyComplex) {
        fcyComplex = inFcyComplex;
    }

    public RoutingPoint getFcyRoutingPoint() {
        return fcyRoutingPoint;
    }

    public void setFcyRoutingPoint(RoutingPoint inFcyRoutingPoint) {
        fcyRoutingPoint = inFcyRoutingPoint;
    }

    private Long fcyGkey;
    private String fcyId;
    private Complex fcyComplex;
    private RoutingPoint fcyRoutingPoint;
    private Boolean fcyOperational;
    private String fcyTimeZoneId;
    private LifeCycleStateEnum fcyLifeCycleState = LifeCycleStateEnum.ACTIVE;

    private static final MetafieldId YRD_FACILITY = MetafieldIdFactory.valueOf("yrdFacility");
    private static final MetafieldId FCY_ID = MetafieldIdFactory.valueOf("fcyId");
    private static final MetafieldId FCY_COMPLEX = MetafieldIdFactory.valueOf("fcyComplex");
    private static final MetafieldId FCYRELAY_FROM_FACILITY = MetafieldIdFactory.valueOf("fcyrelayFromFacility");
}
