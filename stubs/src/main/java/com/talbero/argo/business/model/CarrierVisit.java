// Stand-in for the platform's carrier visit entity: one call of a train (vessel, truck) at a facility.
package com.talbero.argo.business.model;

import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A carrier visit: its id, carrier mode, phase, facility and the visit details of the carrier. A visit with no
 * facility, id GEN_TRAIN, stands for "some train" in its complex; GEN_CARRIER for "some carrier".
 */
public class CarrierVisit extends HibernatingEntity implements ILocation {

    public CarrierVisit() {
        setCvVisitPhase(CarrierVisitPhaseEnum.CREATED);
    }

    @Override
    public Serializable getPrimaryKey() {
        return getCvGkey();
    }

    /**
     * @return a new truck visit of the id at the facility, arrived (phase ARRIVED), saved
     */
    public static CarrierVisit createActiveTruckVisit(Facility inFacility, String inCvId) {
        CarrierVisit cv = new CarrierVisit();
        cv.setCvId(inCvId);
        cv.setCvCarrierMode(LocTypeEnum.TRUCK);
        cv.setCvFacility(inFacility);
        cv.setCvComplex(inFacility == null ? null : inFacility.getFcyComplex());
        cv.setCvVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
        HibernateApi.getInstance().save(cv);
        return cv;
    }

    /**
     * @return the truck visit of the id that is at the facility now (ARRIVED, WORKING or COMPLETE), else a new arrived
     * one as createActiveTruckVisit makes it
     */
    public static CarrierVisit findOrCreateActiveTruckVisit(Facility inFacility, String inCvId) {
        DomainQuery dq = QueryUtils.createDomainQuery("CarrierVisit")
                .addDqPredicate(PredicateFactory.eq(CV_ID, inCvId))
                .addDqPredicate(PredicateFactory.eq(CV_CARRIER_MODE, LocTypeEnum.TRUCK))
                .addDqPredicate(PredicateFactory.eq(CV_FACILITY, inFacility.getFcyGkey()));
        for (Object found : HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
            CarrierVisitPhaseEnum phase = ((CarrierVisit) found).getCvVisitPhase();
            if (Arrays.asList(CarrierVisitPhaseEnum.ARRIVED, CarrierVisitPhaseEnum.WORKING,
                    CarrierVisitPhaseEnum.COMPLETE).contains(phase)) {
                return (CarrierVisit) found;
            }
        }
        return createActiveTruckVisit(inFacility, inCvId);
    }

    /**
     * @return the train visit of the id at the facility, created (phase CREATED) where there is none
     */
    public static CarrierVisit findOrCreateTrainVisit(Facility inFacility, String inCvId) {
        CarrierVisit cv = findTrainVisit(inFacility == null ? null : inFacility.getFcyComplex(), inFacility, inCvId);
        if (cv == null) {
            cv = new CarrierVisit();
            cv.setCvId(inCvId);
            cv.setCvCarrierMode(LocTypeEnum.TRAIN);
            cv.setCvFacility(inFacility);
            cv.setCvComplex(inFacility == null ? null : inFacility.getFcyComplex());
            HibernateApi.getInstance().save(cv);
        }
        return cv;
    }

    /**
     * @return the train visit of the id in the complex, at the facility where one is given; null where there is none
     */
    public static CarrierVisit findTrainVisit(Complex inComplex, Facility inFacility, String inCvId) {
        DomainQuery dq = QueryUtils.createDomainQuery("CarrierVisit")
                .addDqPredicate(PredicateFactory.eq(CV_ID, inCvId))
                .addDqPredicate(PredicateFactory.eq(CV_CARRIER_MODE, LocTypeEnum.TRAIN));
        if (inComplex != null) {
            dq.addDqPredicate(PredicateFactory.eq(CV_COMPLEX, inComplex.getCpxGkey()));
        }
        if (inFacility != null) {
            dq.addDqPredicate(PredicateFactory.eq(CV_FACILITY, inFacility.getFcyGkey()));
        }
        return (CarrierVisit) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    }

    /**
     * @return the visit of the id and carrier mode at the facility; null where there is none
     * @throws BizViolation where several visits match
     */
    public static CarrierVisit findCarrierVisit(Facility inFacility, LocTypeEnum inCarrierMode, String inCvId)
            throws BizViolation {
        try {
            return (CarrierVisit) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("CarrierVisit")
                    .addDqPredicate(PredicateFactory.eq(CV_ID, inCvId))
                    .addDqPredicate(PredicateFactory.eq(CV_CARRIER_MODE, inCarrierMode))
                    .addDqPredicate(PredicateFactory.eq(CV_FACILITY, inFacility == null ? null : inFacility.getFcyGkey())));
        } catch (BizFailure e) {
            throw BizViolation.create(e);
        }
    }

    /**
     * @return the complex's generic train visit, created where there is none
     */
    public static CarrierVisit getGenericRailcarVisit(Complex inComplex) {
        return findOrCreateGenericVisit(inComplex, GEN_RAILCAR, LocTypeEnum.RAILCAR);
    }

    public static CarrierVisit getGenericTrainVisit(Complex inComplex) {
        return findOrCreateGenericVisit(inComplex, GEN_TRAIN, LocTypeEnum.TRAIN);
    }

    /**
     * @return the complex's generic carrier visit, of no known carrier mode, created where there is none
     */
    public static CarrierVisit getGenericCarrierVisit(Complex inComplex) {
        return findOrCreateGenericVisit(inComplex, GEN_CARRIER, LocTypeEnum.UNKNOWN);
    }

    /**
     * @return the complex's generic vessel visit, created where there is none
     */
    public static CarrierVisit getGenericVesselVisit(Complex inComplex) {
        return findOrCreateGenericVisit(inComplex, GEN_VESSEL, LocTypeEnum.VESSEL);
    }

    /**
     * @return the complex's generic truck visit, created where there is none
     */
    public static CarrierVisit getGenericTruckVisit(Complex inComplex) {
        return findOrCreateGenericVisit(inComplex, GEN_TRUCK, LocTypeEnum.TRUCK);
    }

    /**
     * @return the complex's generic visit of the carrier mode (train, vessel or truck), else its generic carrier visit
     */
    public static CarrierVisit findOrCreateGenericCv(Complex inComplex, LocTypeEnum inCarrierMode) {
        return getGenericCarrierVisitForMode(inComplex, inCarrierMode);
    }

    public static CarrierVisit getGenericCarrierVisitForMode(Complex inComplex, LocTypeEnum inCarrierMode) {
        return LocTypeEnum.TRAIN.equals(inCarrierMode) ? getGenericTrainVisit(inComplex)
                : LocTypeEnum.VESSEL.equals(inCarrierMode) ? getGenericVesselVisit(inComplex)
                : LocTypeEnum.TRUCK.equals(inCarrierMode) ? getGenericTruckVisit(inComplex) : getGenericCarrierVisit(inComplex);
    }

    /**
     * @return the visit of this key, or null
     */
    public static CarrierVisit hydrate(Serializable inCvGkey) {
        return (CarrierVisit) HibernateApi.getInstance().get(CarrierVisit.class, inCvGkey);
    }

    /**
     * @return the vessel visit of the id at the facility (any facility for null), or null
     */
    public static CarrierVisit findVesselVisit(Facility inFacility, String inCvId) {
        return findVisit(inFacility, inCvId, LocTypeEnum.VESSEL);
    }

    /**
     * @return the vessel visit of the id at the facility, created (phase CREATED) where there is none
     */
    public static CarrierVisit findOrCreateVesselVisit(Facility inFacility, String inCvId) {
        CarrierVisit cv = findVisit(inFacility, inCvId, LocTypeEnum.VESSEL);
        if (cv == null) {
            cv = new CarrierVisit();
            cv.setCvId(inCvId);
            cv.setCvCarrierMode(LocTypeEnum.VESSEL);
            cv.setCvFacility(inFacility);
            cv.setCvComplex(inFacility == null ? null : inFacility.getFcyComplex());
            HibernateApi.getInstance().save(cv);
        }
        return cv;
    }

    /**
     * @return the truck visit of the id at the facility, created (phase CREATED) where there is none
     */
    public static CarrierVisit findOrCreateTruckVisitForEdi(Facility inFacility, String inCvId) {
        CarrierVisit cv = findVisit(inFacility, inCvId, LocTypeEnum.TRUCK);
        if (cv == null) {
            cv = new CarrierVisit();
            cv.setCvId(inCvId);
            cv.setCvCarrierMode(LocTypeEnum.TRUCK);
            cv.setCvFacility(inFacility);
            cv.setCvComplex(inFacility == null ? null : inFacility.getFcyComplex());
            HibernateApi.getInstance().save(cv);
        }
        return cv;
    }

    private static CarrierVisit findVisit(Facility inFacility, String inCvId, LocTypeEnum inCarrierMode) {
        DomainQuery dq = QueryUtils.createDomainQuery("CarrierVisit")
                .addDqPredicate(PredicateFactory.eq(CV_ID, inCvId))
                .addDqPredicate(PredicateFactory.eq(CV_CARRIER_MODE, inCarrierMode));
        if (inFacility != null) {
            dq.addDqPredicate(PredicateFactory.eq(CV_FACILITY, inFacility.getFcyGkey()));
        }
        return (CarrierVisit) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    }

    private static CarrierVisit findOrCreateGenericVisit(Complex inComplex, String inCvId, LocTypeEnum inCarrierMode) {
        DomainQuery dq = QueryUtils.createDomainQuery("CarrierVisit")
                .addDqPredicate(PredicateFactory.eq(CV_ID, inCvId))
                .addDqPredicate(PredicateFactory.eq(CV_CARRIER_MODE, inCarrierMode))
                .addDqPredicate(PredicateFactory.eq(CV_COMPLEX, inComplex == null ? null : inComplex.getCpxGkey()));
        CarrierVisit cv = (CarrierVisit) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
        if (cv == null) {
            cv = new CarrierVisit();
            cv.setCvId(inCvId);
            cv.setCvCarrierMode(inCarrierMode);
            cv.setCvComplex(inComplex);
            HibernateApi.getInstance().save(cv);
        }
        return cv;
    }

    /**
     * @return true where the new phase takes the visit back to an earlier phase of its life (from DEPARTED to
     * COMPLETE, say); CANCELED and ARCHIVED are no step of that life
     */
    public boolean isNewPhaseRecallingVisit(CarrierVisitPhaseEnum inNewPhase) {
        int current = LIFE_PHASES.indexOf(cvVisitPhase);
        int next = LIFE_PHASES.indexOf(inNewPhase);
        return current >= 0 && next >= 0 && next < current;
    }

    /**
     * Moves the visit to another facility of its complex.
     */
    public void updateCvFacility(Facility inFacility) {
        setCvFacility(inFacility);
    }

    /**
     * @return true for the generic visit of a carrier mode
     */
    public boolean isGenericCv() {
        return isGenericId(cvId);
    }

    /**
     * @return true where the visit id is one of a generic visit of a carrier mode
     */
    public static boolean isGenericId(String inCvId) {
        return inCvId != null && inCvId.startsWith(GENERIC_PREFIX);
    }

    /**
     * Makes the details the details of this visit (and this visit theirs).
     */
    public void addVisitDetail(VisitDetails inVisitDetails) {
        inVisitDetails.setCvdCv(this);
        setCvCvd(inVisitDetails);
    }

    public void updateCvOperator(ScopedBizUnit inOperator) {
        setCvOperator(inOperator);
    }

    /**
     * The carrier arrives: the arrival time is set and the visit goes to ARRIVED.
     */
    public void arriveToFacility(Date inATA) {
        setCvATA(inATA);
        setCvVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
    }

    @Override
    public LocTypeEnum getLocType() {
        return getCvCarrierMode();
    }

    @Override
    public Serializable getLocGkey() {
        return getCvGkey();
    }

    @Override
    public String getLocId() {
        return getCvId();
    }

    @Override
    public Facility getLocFacility() {
        return getCvFacility();
    }

    @Override
    public void verifyMoveFromAllowed(Entity inMovingEntity, String inSlot) {
    }

    @Override
    public void verifyMoveToAllowed(Entity inMovingEntity, String inSlot) {
    }

    @Override
    public CarrierVisit getInboundCv() {
        return this;
    }

    @Override
    public CarrierVisit getOutboundCv() {
        return this;
    }

    @Override
    public ScopedBizUnit getCarrierOperator() {
        return getCvOperator();
    }

    @Override
    public String getCarrierVehicleId() {
        return getCvId();
    }

    @Override
    public String getCarrierIbVoyNbrOrTrainId() {
        return getCvId();
    }

    @Override
    public String getCarrierIbVisitCallNbr() {
        return null;
    }

    @Override
    public String getCarrierObVoyNbrOrTrainId() {
        return getCvId();
    }

    @Override
    public String getCarrierObVisitCallNbr() {
        return null;
    }

    public Long getCvGkey() {
        return cvGkey;
    }

    public void setCvGkey(Long inCvGkey) {
        cvGkey = inCvGkey;
    }

    public String getCvId() {
        return cvId;
    }

    public void setCvId(String inCvId) {
        cvId = inCvId;
    }

    public LocTypeEnum getCvCarrierMode() {
        return cvCarrierMode;
    }

    public void setCvCarrierMode(LocTypeEnum inCvCarrierMode) {
        cvCarrierMode = inCvCarrierMode;
    }

    public CarrierVisitPhaseEnum getCvVisitPhase() {
        return cvVisitPhase;
    }

    public void setCvVisitPhase(CarrierVisitPhaseEnum inCvVisitPhase) {
        cvVisitPhase = inCvVisitPhase;
    }

    /**
     * Moves the visit to the phase where that is a move forward; a phase at or before the current one is left alone.
     */
    public void safelyUpdateVisitPhase(CarrierVisitPhaseEnum inPhase) {
        if (LIFE_PHASES.indexOf(inPhase) > LIFE_PHASES.indexOf(cvVisitPhase)) {
            setCvVisitPhase(inPhase);
        }
    }

    /**
     * Puts the visit in the phase straight away, without the steps between.
     */
    public void skipToPhase(CarrierVisitPhaseEnum inPhase) {
        setCvVisitPhase(inPhase);
    }

    public Complex getCvComplex() {
        return cvComplex;
    }

    public void setCvComplex(Complex inCvComplex) {
        cvComplex = inCvComplex;
    }

    public Facility getCvFacility() {
        return cvFacility;
    }

    public void setCvFacility(Facility inCvFacility) {
        cvFacility = inCvFacility;
    }

    public Facility getCvNextFacility() {
        return cvNextFacility;
    }

    public void setCvNextFacility(Facility inCvNextFacility) {
        cvNextFacility = inCvNextFacility;
    }

    public ScopedBizUnit getCvOperator() {
        return cvOperator;
    }

    public void setCvOperator(ScopedBizUnit inCvOperator) {
        cvOperator = inCvOperator;
    }

    public Date getCvATA() {
        return cvATA;
    }

    public void setCvATA(Date inCvATA) {
        cvATA = inCvATA;
    }

    public Date getCvATD() {
        return cvATD;
    }

    public void setCvATD(Date inCvATD) {
        cvATD = inCvATD;
    }

    public Long getCvVisitNbr() {
        return cvVisitNbr;
    }

    public void setCvVisitNbr(Long inCvVisitNbr) {
        cvVisitNbr = inCvVisitNbr;
    }

    public VisitDetails getCvCvd() {
        return cvCvd;
    }

    public void setCvCvd(VisitDetails inCvCvd) {
        cvCvd = inCvCvd;
    }

    private Long cvGkey;
    private String cvId;
    private LocTypeEnum cvCarrierMode;
    private CarrierVisitPhaseEnum cvVisitPhase;
    private Complex cvComplex;
    private Facility cvFacility;
    private Facility cvNextFacility;
    private ScopedBizUnit cvOperator;
    private Date cvATA;
    private Date cvATD;
    private Long cvVisitNbr;
    private VisitDetails cvCvd;

    private static final String GENERIC_PREFIX = "GEN_";
    private static final String GEN_TRAIN = "GEN_TRAIN";
    private static final String GEN_RAILCAR = "GEN_RAILCAR";
    private static final String GEN_CARRIER = "GEN_CARRIER";
    private static final String GEN_VESSEL = "GEN_VESSEL";
    private static final String GEN_TRUCK = "GEN_TRUCK";
    private static final List<CarrierVisitPhaseEnum> LIFE_PHASES = Arrays.asList(CarrierVisitPhaseEnum.CREATED,
            CarrierVisitPhaseEnum.INBOUND, CarrierVisitPhaseEnum.ARRIVED, CarrierVisitPhaseEnum.WORKING,
            CarrierVisitPhaseEnum.COMPLETE, CarrierVisitPhaseEnum.DEPARTED, CarrierVisitPhaseEnum.CLOSED);
    private static final MetafieldId CV_ID = MetafieldIdFactory.valueOf("cvId");
    private static final MetafieldId CV_CARRIER_MODE = MetafieldIdFactory.valueOf("cvCarrierMode");
    private static final MetafieldId CV_COMPLEX = MetafieldIdFactory.valueOf("cvComplex");
    private static final MetafieldId CV_FACILITY = MetafieldIdFactory.valueOf("cvFacility");
}
