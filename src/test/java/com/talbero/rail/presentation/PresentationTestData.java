/*
 * Builds the entities the web screen tests start from: trains, railcars and their visits, railcar
 * types, units, facilities, routing points, services and event types. All ids come from one
 * counter shared by every prefix, so names never repeat within the JVM. Most helpers build on each
 * other. A railcar visit needs a new railcar with its own new type, and a relay makes a departed
 * train, a railcar visit on it and a second train visit for the same railcar. Entities are saved
 * directly through Hibernate or through the rail and unit managers.
 */
package com.talbero.rail.presentation;

import com.talbero.framework.util.BizViolation;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.PointCall;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.services.business.rules.EventType;
import com.talbero.host.Host;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.Railcar;
import com.talbero.rail.business.entity.RailcarType;
import com.talbero.rail.business.entity.RailcarTypePlatform;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrainVisitDetails;
import com.talbero.framework.business.Roastery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The data the web screen tests start from, with ids unique in the JVM.
 */
final class PresentationTestData {

    private PresentationTestData() {
    }

    static String uid(String inPrefix) {
        // The prefix, then "W", then the next counter value. The first call uid("TV") gives
        // "TVW1", and a following uid("RC") gives "RCW2", as the counter is shared across
        // prefixes.
        return inPrefix + "W" + COUNTER.incrementAndGet();
    }

    static TrainVisitDetails train(TrainDirectionEnum inDirection) {
        return TrainVisitDetails.findOrCreateTestVisit(uid("TV"), inDirection);
    }

    /**
     * @return a new railcar type with one platform of two 20ft slots, one tier
     */
    static RailcarType carType() {
        RailcarType type = RailcarType.createRailcarType(uid("RT"));
        // Length 2000 cm, two 20 ft slots per platform and one tier are set on the type's details
        // before its single platform "1" is added.
        type.getRcartypRailcarDetails().setRcdLengthCm(2000.0);
        type.getRcartypRailcarDetails().setRcdMax20sPerPlatform(2L);
        type.getRcartypRailcarDetails().setRcdMaxTiersPerPlatform(1L);
        RailcarTypePlatform.createRailcarTypePlatform(type, "1", 1L);
        return type;
    }

    /**
     * @return the active visit of a new railcar on the train at the sequence
     */
    static RailcarVisit railcar(TrainVisitDetails inTrain, long inSeq) {
        // Every call makes a new railcar with a new type of its own.
        Railcar railcar = Railcar.createRailcar(uid("RC"), carType(), null);
        // Only OUTBOUND counts as outbound here, so an inbound or through train takes the railcar
        // as an inbound visit with the sequence as inbound sequence. An outbound train gets the
        // outbound slots instead.
        boolean inbound = !TrainDirectionEnum.OUTBOUND.equals(inTrain.getRvdtlsdDirection());
        RailcarVisit rcv = railManager().findOrCreateActiveRailcarVisit(
                inbound ? inTrain : null, inbound ? null : inTrain, railcar, null, null, inbound ? inSeq : null,
                inbound ? null : inSeq);
        // The visit is updated through Hibernate after the manager returns it.
        HibernateApi.getInstance().update(rcv);
        return rcv;
    }

    /**
     * @return the visit of a new unit preadvised to this facility, of the category
     */
    static UnitFacilityVisit advisedUnit(UnitCategoryEnum inCategory) throws BizViolation {
        UnitManager um = (UnitManager) Host.bean("unitManager");
        // The unit is preadvised to the thread's facility as a full (FCL) unit, with user as data
        // source and no carriers.
        return um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), uid("UCTR"), null, inCategory,
                FreightKindEnum.FCL, null, null, null, DataSourceEnum.USER_LCL, null, null);
    }

    /**
     * @return the visit of a new unit active in the yard
     */
    static UnitFacilityVisit yardUnit(UnitCategoryEnum inCategory) throws BizViolation {
        UnitFacilityVisit ufv = advisedUnit(inCategory);
        // The unit is made active before it is moved to the S40 yard state and to position B01 of
        // the host's yard.
        ufv.makeActive();
        ufv.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
        ufv.setUfvLastKnownPosition(LocPosition.createLocPosition(Host.yard(), "B01", null));
        return ufv;
    }

    /**
     * @return the visit of a new import unit arriving on the railcar's inbound train at the slot
     */
    static UnitFacilityVisit unitOnRailcar(RailcarVisit inRcv, String inSlot) throws BizViolation {
        UnitManager um = (UnitManager) Host.bean("unitManager");
        // The import unit's inbound carrier is the railcar visit's inbound carrier visit, and its
        // arrival position is the given slot on that railcar.
        UnitFacilityVisit ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), uid("UCTR"), null,
                UnitCategoryEnum.IMPORT, FreightKindEnum.FCL, null, inRcv.getInboundCv(), null, DataSourceEnum.USER_LCL,
                null, null);
        ufv.updatePositionForArrivingUnit(LocPosition.createRailcarPosition(inRcv, inSlot, null));
        return ufv;
    }

    static TrainVisitDetails departedTrain() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.OUTBOUND);
        tvd.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.DEPARTED);
        // The departure time is set one hour (3600 s) in the past, with the phase already
        // DEPARTED.
        tvd.getCvdCv().setCvATD(new Date(System.currentTimeMillis() - 3600L * 1000L));
        return tvd;
    }

    /**
     * @return a departed outbound train whose next facility is the facility, and the inbound train there (in the phase)
     * that took over its railcar
     */
    static TrainVisitDetails[] departedWithRelay(Facility inNext, CarrierVisitPhaseEnum inNextPhase) {
        TrainVisitDetails departed = departedTrain();
        departed.getCvdCv().setCvNextFacility(inNext);
        RailcarVisit rcv = railcar(departed, 1);
        // The railcar's visit on the departed train is marked inactive before a new active visit
        // is made for the same railcar on the next facility's inbound train at sequence 1.
        rcv.updateRcarvIsActive(Boolean.FALSE);
        TrainVisitDetails nextTrain = TrainVisitDetails.findOrCreateTrainVisit(inNext, uid("NX"), null, null, null,
                TrainDirectionEnum.INBOUND);
        nextTrain.getCvdCv().setCvVisitPhase(inNextPhase);
        railManager().findOrCreateActiveRailcarVisit(nextTrain, null, rcv.getRcarvRailcar(), null, null, 1L, null);
        // The departed train comes first in the array and the next facility's train second.
        return new TrainVisitDetails[]{departed, nextTrain};
    }

    static Facility facility() {
        Facility facility = new Facility();
        facility.setFcyId(uid("FC"));
        // The facility is placed in the thread's complex and given a routing point of its own.
        facility.setFcyComplex(ContextHelper.getThreadComplex());
        facility.setFcyRoutingPoint(point());
        HibernateApi.getInstance().save(facility);
        return facility;
    }

    static RoutingPoint point() {
        RoutingPoint point = new RoutingPoint();
        point.setPointId(uid("RP"));
        HibernateApi.getInstance().save(point);
        return point;
    }

    /**
     * @return a new service with a new itinerary calling at the points
     */
    static CarrierService service(RoutingPoint... inPoints) {
        CarrierItinerary itinerary = new CarrierItinerary();
        itinerary.setItinId(uid("IT"));
        List<PointCall> calls = new ArrayList<>();
        // One point call is added per point, in the order given. With no points the itinerary has
        // no calls.
        for (RoutingPoint point : inPoints) {
            calls.add(new PointCall(point));
        }
        itinerary.setItinPoints(calls);
        // The itinerary is saved before the service that refers to it.
        HibernateApi.getInstance().save(itinerary);
        CarrierService service = new CarrierService();
        service.setSrvcId(uid("SV"));
        service.setSrvcItinerary(itinerary);
        HibernateApi.getInstance().save(service);
        return service;
    }

    /**
     * @return a new active event type that is a facility service of rail visits
     */
    static EventType eventType() {
        EventType type = new EventType();
        type.setEvnttypeId(uid("EV"));
        type.setEvnttypeIsFacilityService(Boolean.TRUE);
        type.setEvnttypeAppliesTo(LogicalEntityEnum.RV);
        HibernateApi.getInstance().save(type);
        return type;
    }

    /**
     * @return the events recorded on the entity
     */
    static List events(String inEntityName, Serializable inKey) {
        // Events are matched on the class name and primary key they were applied to, and come back
        // as a raw list.
        return HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("Event")
                .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("evntAppliedToClass"), inEntityName))
                .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("evntAppliedToPrimaryKey"), inKey)));
    }

    /**
     * @return the visits of new railcars on the train at sequences 1..n, on track T1 at slots T1-1..T1-n
     */
    static List<RailcarVisit> carsOnT1(TrainVisitDetails inTrain, int inCount) {
        List<RailcarVisit> cars = new ArrayList<>();
        // The sequence and the spot number share the loop value. A count of 3 gives sequences 1 to
        // 3 at T1-1, T1-2 and T1-3.
        for (int seq = 1; seq <= inCount; seq++) {
            RailcarVisit rcv = railcar(inTrain, seq);
            rcv.updateRcarvPosition(LocPosition.createYardRailTrackPosition(rcv, "T1-" + seq, false));
            cars.add(rcv);
        }
        return cars;
    }

    static RailManager railManager() {
        // The rail manager is looked up by bean name each time it is needed.
        return (RailManager) Roastery.getBean("railManager");
    }

    private static final AtomicInteger COUNTER = new AtomicInteger();
}
