/*
 * Posts the rail EDI messages (consist, way bill and activity) through Host.postEdi. Each call
 * gets the poster bean's name, an optional data source and an EdiPostingContext for the thread's
 * facility, and the test checks the entities the poster creates or changes. The consist,
 * addContainer, wayBill and activity helpers build the messages as XMLBeans documents. The
 * equipment types, routing points, vessel visit and bill of lading that a message names are found
 * or saved through HibernateApi first, so the poster can resolve them. Failures surface in one of
 * three ways: as a thrown BizViolation, on the bound TransactionParms message collector, or in the
 * posting context, where throwIfAnyViolations raises them. One test flips a Config value and
 * resets it in finally so the other tests see the default.
 */
package com.talbero.rail.business;

import com.talbero.argo.ActivityTransactionDocument;
import com.talbero.argo.EdiActivityContainer;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.EdiCommodity;
import com.talbero.argo.RailWayBillTransactionDocument;
import com.talbero.argo.RailWayBillTransactionsDocument;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.cargo.BillOfLading;
import com.talbero.argo.EdiContainer;
import com.talbero.argo.RailConsistTransactionDocument;
import com.talbero.argo.RailConsistTransactionsDocument;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.host.Host;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.RailcarType;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.Railroad;
import com.talbero.rail.business.entity.TrainVisitDetails;
import org.apache.xmlbeans.XmlAnySimpleType;
import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * EDI postings of the rail module, through the poster beans as the EDI posting session calls them.
 */
public class RailEdiPostingTest extends BaseRailHostTest {

    /**
     * A consist transaction updates the train visit, creates the railcar and its visit on the train, and posts the
     * container on the car.
     */
    @Test
    public void railConsistPostsTrainRailcarAndContainers() throws Exception {
        // An inbound train, so the posted car is expected on the train's inbound side.
        TrainVisitDetails tvd = RailTestData.train(TrainDirectionEnum.INBOUND);
        Railroad railroad = Railroad.createRailroad(RailTestData.uid("RR"), "consist railroad");
        railroad.setBzuScac(RailTestData.uid("S"));
        String carId = RailTestData.uid("CAR");
        String ctrId = RailTestData.uid("CSTU");
        // A null message function means no special function such as replace. The helper adds
        // exactly one transaction, read back at index 0.
        RailConsistTransactionsDocument doc = consist(null, tvd, RailTestData.carType(2, 1800), carId);
        RailConsistTransactionDocument.RailConsistTransaction rct = doc.getRailConsistTransactions().getRailConsistTransactionArray()[0];
        // The ETA is given as local ISO text. The test only checks that a value reaches the train
        // visit.
        rct.getEdiTrainVisit().setEstimatedTimeArrival("2030-05-06T07:08:09");
        // The train operator names the railroad by its SCAC, with the agency "SCAC". The test
        // expects this railroad to become the train visit's railroad.
        rct.getEdiTrainVisit().addNewTrainOperator().setRailRoadCode(railroad.getBzuScac());
        rct.getEdiTrainVisit().getTrainOperator().setRailRoadCodeAgency("SCAC");
        // The sequence travels as an untyped XML value "3" and comes back as the car's inbound
        // sequence, Long 3.
        rct.getEdiRailCarVisit().setRailCarSequence(XmlAnySimpleType.Factory.newValue("3"));
        addContainer(rct, ctrId, "1A");

        // For a consist, the poster returns the railcar visit it created or updated.
        RailcarVisit rcv = (RailcarVisit) Host.postEdi("railConsistPoster", DataSourceEnum.EDI_CNST, doc,
                new EdiPostingContext(ContextHelper.getThreadFacility()));

        assertEquals(carId, rcv.getRcarvRailcar().getRcarId());
        assertSame(tvd, rcv.getRcarvTrainVisitInbound());
        assertEquals(Long.valueOf(3), rcv.getRcarvInSeq());
        assertEquals(railroad, tvd.getRvdtlsRR());
        assertNotNull(tvd.getCvdETA());
        // The container is looked up by id through the unit finder, which proves the unit was
        // created as well.
        Unit unit = ((UnitFinder) Host.bean("unitFinder")).findActiveUnit(null, Container.findContainer(ctrId));
        UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
        // IMPORT follows from a container arriving on an inbound train with this facility's
        // routing point as its discharge port.
        assertEquals(UnitCategoryEnum.IMPORT, unit.getUnitCategory());
        // "21000" with unit "KG" becomes 21000.0 kg. The delta of 0 demands an exact match.
        assertEquals(21000.0, unit.getUnitGoodsAndCtrWtKg(), 0.0);
        assertEquals(LocTypeEnum.RAILCAR, ufv.getUfvLastKnownPosition().getPosLocType());
        // "1A" is the arrived-position slot set by addContainer.
        assertEquals("1A", ufv.getUfvLastKnownPosition().getPosSlot());
        // The unit's declared inbound carrier is the train's carrier visit itself, not just an
        // equal copy.
        assertSame(tvd.getCvdCv(), unit.getUnitDeclaredIbCv());
    }

    /**
     * The containers of a consist are posted in turn until one fails: its error joins the posting's messages and the
     * containers after it are not posted.
     */
    @Test
    public void railConsistStopsAtFirstContainerInError() throws Exception {
        TrainVisitDetails tvd = RailTestData.train(TrainDirectionEnum.INBOUND);
        RailConsistTransactionsDocument doc = consist(null, tvd, RailTestData.carType(2, 1800), RailTestData.uid("CAR"));
        RailConsistTransactionDocument.RailConsistTransaction rct = doc.getRailConsistTransactions().getRailConsistTransactionArray()[0];
        String badCtrId = RailTestData.uid("BADU");
        String nextCtrId = RailTestData.uid("NXTU");
        addContainer(rct, badCtrId, "1A");
        // Only the first container gets a line operator id that was never created, so the error
        // falls on it.
        rct.getEdiRailCarContainerArray()[0].getEdiContainer().getContainerOperator().setOperator(RailTestData.uid("NOLINE"));
        // The second container is valid. Its absence below shows that posting stopped at the first
        // error.
        addContainer(rct, nextCtrId, "2A");

        RailcarVisit rcv = (RailcarVisit) Host.postEdi("railConsistPoster", DataSourceEnum.EDI_CNST, doc,
                new EdiPostingContext(ContextHelper.getThreadFacility()));

        // The railcar visit is still posted and linked even though a container failed.
        assertSame(tvd, rcv.getRcarvTrainVisitInbound());
        // The failing container is not created.
        assertNull(Container.findContainer(badCtrId));
        // The valid container after the failing one is not posted either.
        assertNull(Container.findContainer(nextCtrId));
        // The container error is collected on the bound message collector instead of being thrown.
        assertTrue(TransactionParms.getBoundParms().getMessageCollector().hasError());
    }

    /**
     * A replace message detaches the cars of the train's consist before posting its car, on the first transaction of
     * the posting only.
     */
    @Test
    public void railConsistReplaceDetachesPreviousConsistOnFirstTransactionOnly() throws Exception {
        TrainVisitDetails tvd = RailTestData.train(TrainDirectionEnum.INBOUND);
        RailcarType type = RailTestData.carType(1, 1500);
        // The car already on the train's consist, which the replace should detach.
        RailcarVisit previous = RailTestData.railcar(tvd, type, 1, null);
        // Both posts share this context. The poster uses it to tell the posting's first
        // transaction from the next.
        EdiPostingContext context = new EdiPostingContext(ContextHelper.getThreadFacility());

        // The message function "X" is the replace message of this test's description. Each post
        // brings a new car of the same type.
        RailcarVisit first = (RailcarVisit) Host.postEdi("railConsistPoster", DataSourceEnum.EDI_CNST,
                consist("X", tvd, type, RailTestData.uid("CAR")), context);
        RailcarVisit second = (RailcarVisit) Host.postEdi("railConsistPoster", DataSourceEnum.EDI_CNST,
                consist("X", tvd, type, RailTestData.uid("CAR")), context);

        // The first replace transaction detached the car that was already there.
        assertNull(previous.getRcarvTrainVisitInbound());
        assertSame(tvd, first.getRcarvTrainVisitInbound());
        // If the second transaction had also detached, the first car would have lost its train. It
        // keeps it, so detaching happens only once per posting.
        assertSame(tvd, second.getRcarvTrainVisitInbound());
    }

    /**
     * A consist naming a known container in lower case, padded, finds it: the message's unknown line operator gives way
     * to the container's recorded operator, and the unit is posted on the car.
     */
    @Test
    public void railConsistFindsKnownContainerNamedInLowerCase() throws Exception {
        TrainVisitDetails tvd = RailTestData.train(TrainDirectionEnum.INBOUND);
        LineOperator line = LineOperator.findOrCreateLineOperator(RailTestData.uid("L"));
        String ctrId = RailTestData.uid("LOWU");
        // Records the container with ISO 22G1 and gives it the test's line as operator. The
        // consist later has to find it.
        EquipmentState.upgradeEqOperator(Container.findOrCreateContainer(ctrId, "22G1", null), line, null);
        RailConsistTransactionsDocument doc = consist(null, tvd, RailTestData.carType(1, 1500), RailTestData.uid("CAR"));
        RailConsistTransactionDocument.RailConsistTransaction rct = doc.getRailConsistTransactions().getRailConsistTransactionArray()[0];
        // The id is sent padded and in lower case. Finding the container below shows it is
        // normalised before the lookup.
        addContainer(rct, " " + ctrId.toLowerCase() + " ", "1A");
        // The message names the unknown line operator, which the recorded operator of the
        // container should override.
        rct.getEdiRailCarContainerArray()[0].getEdiContainer().getContainerOperator().setOperator(
                LineOperator.getUnknownLineOperator().getBzuId());

        RailcarVisit rcv = (RailcarVisit) Host.postEdi("railConsistPoster", DataSourceEnum.EDI_CNST, doc,
                new EdiPostingContext(ContextHelper.getThreadFacility()));

        Unit unit = ((UnitFinder) Host.bean("unitFinder")).findActiveUnit(null, Container.findContainer(ctrId));
        UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
        // The unit takes the container's recorded line, not the unknown operator from the message.
        assertEquals(line, unit.getUnitLineOperator());
        // The unit's position points at the posted railcar visit by its gkey.
        assertEquals(rcv.getRcarvGkey(), ufv.getUfvLastKnownPosition().getPosLocGkey());
        assertEquals("1A", ufv.getUfvLastKnownPosition().getPosSlot());
    }

    /**
     * A consist for an unknown train is refused, unless trains may be created on the fly: then the train visit is made
     * with the message's railroad and direction.
     */
    @Test
    public void railConsistForUnknownTrainIsRefusedOrCreatesIt() throws Exception {
        Railroad railroad = Railroad.createRailroad(RailTestData.uid("RR"), "on the fly railroad");
        // Built with no train visit, so the train id starts as null and is set just below.
        RailConsistTransactionsDocument doc = consist("X", null, RailTestData.carType(1, 1500), RailTestData.uid("CAR"));
        RailConsistTransactionDocument.RailConsistTransaction rct = doc.getRailConsistTransactions().getRailConsistTransactionArray()[0];
        // A fresh id that matches no existing train.
        rct.getEdiTrainVisit().setTrainId(RailTestData.uid("FLY"));
        // "OUT" is the direction that should turn into OUTBOUND on a train created on the fly.
        rct.getEdiTrainVisit().setTrainDirection("OUT");
        // Here the railroad is named by its business unit id, not by its SCAC.
        rct.getEdiTrainVisit().addNewTrainOperator().setRailRoadCode(railroad.getBzuId());
        try {
            // With the default setting, an unresolved train must throw. fail is only reached if
            // the post returns.
            Host.postEdi("railConsistPoster", DataSourceEnum.EDI_CNST, doc, new EdiPostingContext(ContextHelper.getThreadFacility()));
            fail("a consist for an unknown train is refused");
        } catch (BizViolation bv) {
            assertEquals(RailPropertyKeys.CAN_NOT_RESOLVE_TV_VISIT, bv.getMessageKey());
        }
        // Switches train creation on the fly on for the retry. finally resets it to null so later
        // tests are unaffected.
        Config.setValue(ArgoConfig.RC_CREATE_TRAIN_VISIT_ON_FLY.getId(), "true");
        try {
            RailcarVisit rcv = (RailcarVisit) Host.postEdi("railConsistPoster", DataSourceEnum.EDI_CNST, doc,
                    new EdiPostingContext(ContextHelper.getThreadFacility()));
            // An outbound train visit is read, because the message gave the direction "OUT".
            TrainVisitDetails created = rcv.getRcarvTrainVisitOutbound();
            // The created carrier visit takes the train id from the message as its id.
            assertEquals(rct.getEdiTrainVisit().getTrainId(), created.getCvdCv().getCvId());
            assertEquals(TrainDirectionEnum.OUTBOUND, created.getRvdtlsdDirection());
            assertEquals(railroad, created.getRvdtlsRR());
        } finally {
            Config.setValue(ArgoConfig.RC_CREATE_TRAIN_VISIT_ON_FLY.getId(), null);
        }
    }

    /**
     * @return a consist message of the function for one empty railcar of the type at this facility, on the train (no
     * train id for null)
     */
    private static RailConsistTransactionsDocument consist(String inMsgFunction, TrainVisitDetails inTvd, RailcarType inType,
                                                           String inCarId) {
        RailConsistTransactionsDocument doc = RailConsistTransactionsDocument.Factory.newInstance();
        RailConsistTransactionDocument.RailConsistTransaction rct = doc.addNewRailConsistTransactions().addNewRailConsistTransaction();
        // A null function leaves the message with no special function. "X" marks a replace.
        rct.setMsgFunction(inMsgFunction);
        // The facility id comes from the host settings, so the poster posts at the thread's
        // facility.
        rct.setFacilityId(Host.setting("facility.id"));
        // A null train visit leaves the train id null, for tests that set their own id.
        rct.addNewEdiTrainVisit().setTrainId(inTvd == null ? null : inTvd.getCvdCv().getCvId());
        RailConsistTransactionDocument.RailConsistTransaction.EdiRailCarVisit car = rct.addNewEdiRailCarVisit();
        car.addNewRailCar().setRailCarId(inCarId);
        // The car type is named by its id, so the type must already exist.
        car.getRailCar().setRailCarType(inType.getRcartypId());
        return doc;
    }

    /**
     * Adds to the consist a 21 t container of a new line at the slot of the car, to be discharged at this facility.
     */
    private static void addContainer(RailConsistTransactionDocument.RailConsistTransaction inRct, String inCtrId, String inSlot) {
        // Each call appends a new container entry. Index 0 is therefore the first container added.
        EdiContainer ctr = inRct.addNewEdiRailCarContainer().addNewEdiContainer();
        ctr.setContainerNbr(inCtrId);
        ctr.setContainerISOcode("22G1");
        // Every call makes a new line through find-or-create, so the operator always exists unless
        // a test overwrites it.
        ctr.addNewContainerOperator().setOperator(LineOperator.findOrCreateLineOperator(RailTestData.uid("L")).getBzuId());
        ctr.setContainerGrossWt("21000");
        ctr.setContainerGrossWtUnit("KG");
        ctr.setContainerArrivedPositionSlot(inSlot);
        // A discharge port equal to the facility's routing point marks the container as discharged
        // here.
        ctr.addNewDischargePort1().setPortId(Host.setting("facility.routing.point"));
    }

    /**
     * A way bill for a container whose destination is this facility advises it inbound on the railroad's
     * to-be-announced train, leaving on the vessel visit, with the way bill, goods and bill of lading.
     */
    @Test
    public void railWayBillAdvisesContainerOnTbaTrain() throws Exception {
        String rrId = RailTestData.uid("WBRAILROAD");
        Railroad.createRailroad(rrId, "way bill railroad");
        ScopedBizUnit line = LineOperator.findOrCreateLineOperator(RailTestData.uid("L"));
        CarrierVisit vessel = vesselVisit(RailTestData.uid("VSL"), "E1");
        // The bill of lading is saved with the line before the way bill refers to it by number.
        BillOfLading bl = billOfLading(RailTestData.uid("BL"), line);
        String ctrId = RailTestData.uid("WAYU");
        RailWayBillTransactionsDocument doc = wayBill(null, ctrId, line.getBzuId(), rrId, RailTestData.uid("WB"));
        RailWayBillTransactionDocument.RailWayBillTransaction txn = doc.getRailWayBillTransactions().getRailWayBillTransactionArray()[0];
        txn.setBlNbr(bl.getBlNbr());
        // Sends the part of the visit id before the first '-'. For an id "A-E1" this is "A", and
        // the voyage travels separately as out voyage E1.
        txn.addNewEdiVesselVisit().setVesselId(vessel.getCvId().substring(0, vessel.getCvId().indexOf('-')));
        txn.getEdiVesselVisit().setOutVoyageNbr("E1");

        // For a way bill, the poster returns the unit it advised. This call passes no data source.
        Unit unit = (Unit) Host.postEdi("railWayBillPoster", null, doc, new EdiPostingContext(ContextHelper.getThreadFacility()));

        UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
        assertEquals(ctrId, unit.getUnitId());
        assertEquals("TBA_WBRAIL_TRAIN", ufv.getUfvActualIbCv().getCvId());
        // The declared inbound carrier is the same object as the actual inbound train visit.
        assertSame(ufv.getUfvActualIbCv(), unit.getUnitDeclaredIbCv());
        // The intended outbound is the vessel visit named by the vessel id and out voyage.
        assertSame(vessel, ufv.getUfvIntendedObCv());
        assertEquals(UnitCategoryEnum.EXPORT, unit.getUnitCategory());
        assertEquals(txn.getEdiWayBill().getWayBillNbr(), unit.getUnitWayBillNbr());
        // The expected date is built in the facility's time zone from the same fields the way bill
        // date was given.
        assertEquals(utc(2030, 2, 3, 4, 5), unit.getUnitWayBillDate());
        assertEquals(Host.setting("facility.routing.point"), unit.getUnitGoods().getGdsDestination());
        assertEquals("SHIPPER CO", unit.getUnitGoods().getGdsShipperAsString());
        // A BlGoodsBl row for the unit shows that the unit was linked to the bill of lading.
        assertNotNull(HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("BlGoodsBl")
                .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("blgdsblUnit"), unit.getUnitGkey()))));
    }

    /**
     * A DELETE way bill purges a unit still to come whose routing is generic (generic vessel, to-be-announced train).
     */
    @Test
    public void railWayBillDeletePurgesGenericallyRoutedUnit() throws Exception {
        String rrId = RailTestData.uid("WBRR");
        Railroad.createRailroad(rrId, "way bill railroad");
        String line = LineOperator.findOrCreateLineOperator(RailTestData.uid("L")).getBzuId();
        String ctrId = RailTestData.uid("WAYU");
        String wayBillNbr = RailTestData.uid("WB");
        // The first post has no function and advises the unit with no vessel named.
        Unit unit = (Unit) Host.postEdi("railWayBillPoster", null, wayBill(null, ctrId, line, rrId, wayBillNbr),
                new EdiPostingContext(ContextHelper.getThreadFacility()));
        // With no vessel named, the intended outbound falls back to the generic vessel visit. This
        // is the generic routing that the delete needs.
        assertEquals("GEN_VESSEL", unit.getUnitActiveUfv().getUfvIntendedObCv().getCvId());

        // The same container, line, railroad and way bill number, now with the function DELETE.
        Host.postEdi("railWayBillPoster", null, wayBill("DELETE", ctrId, line, rrId, wayBillNbr),
                new EdiPostingContext(ContextHelper.getThreadFacility()));

        // get returning null shows that the unit row was purged, not just retired.
        assertNull(HibernateApi.getInstance().get(Unit.class, unit.getUnitGkey()));
    }

    /**
     * A way bill for a container whose origin is this facility advises it arriving on the generic vessel visit (none
     * is named) and leaving on the railroad's to-be-announced train.
     */
    @Test
    public void railWayBillFromThisFacilityAdvisesContainerOutboundOnTbaTrain() throws Exception {
        String rrId = RailTestData.uid("OB");
        Railroad.createRailroad(rrId, "way bill railroad");
        String line = LineOperator.findOrCreateLineOperator(RailTestData.uid("L")).getBzuId();
        RailWayBillTransactionsDocument doc = wayBill(null, RailTestData.uid("WAYU"), line, rrId, RailTestData.uid("WB"));
        EdiCommodity commodity = doc.getRailWayBillTransactions().getRailWayBillTransactionArray()[0].getEdiRailWayBillContainer()
                .getEdiCommodity();
        // Reverses the helper's route: the origin becomes this facility and the destination
        // becomes ORIGIN_POINT.
        commodity.getOriginPort().setPortId(Host.setting("facility.routing.point"));
        commodity.getDestinationPort().setPortId(routingPoint(ORIGIN_POINT).getPointId());

        Unit unit = (Unit) Host.postEdi("railWayBillPoster", null, doc, new EdiPostingContext(ContextHelper.getThreadFacility()));

        UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
        // No vessel is named, so the unit arrives on the generic vessel visit.
        assertEquals("GEN_VESSEL", ufv.getUfvActualIbCv().getCvId());
        // The outbound train id is built from the railroad id. For a railroad id "OB1" it is
        // "TBA_OB1_TRAIN".
        assertEquals("TBA_" + rrId + "_TRAIN", ufv.getUfvIntendedObCv().getCvId());
        // A unit arriving by vessel and leaving by rail is categorised IMPORT here.
        assertEquals(UnitCategoryEnum.IMPORT, unit.getUnitCategory());
        // The destination is the other routing point, which the test set as the commodity's
        // destination.
        assertEquals(ORIGIN_POINT, unit.getUnitGoods().getGdsDestination());
    }

    /**
     * A deramp activity discharges the container from the arrived train into the yard slot, at the activity's time.
     */
    @Test
    public void railActivityDerampDischargesFromTrainToYard() throws Exception {
        TrainVisitDetails tvd = RailTestData.train(TrainDirectionEnum.INBOUND);
        // The train is marked ARRIVED before posting, as a deramp discharges from an arrived
        // train.
        tvd.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
        String ctrId = RailTestData.uid("DRMU");
        // The deramp event goes into the activity for a new container on this train.
        ActivityTransactionDocument doc = activity(EventEnum.UNIT_DERAMP.getKey(), ctrId, tvd.getCvdCv().getCvId());

        Unit unit = (Unit) Host.postEdi("railActivityPoster", null, doc, new EdiPostingContext(ContextHelper.getThreadFacility()));

        UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
        // S40_YARD shows the unit passed from the train into the yard.
        assertEquals(UfvTransitStateEnum.S40_YARD, ufv.getUfvTransitState());
        assertEquals(LocTypeEnum.YARD, ufv.getUfvLastKnownPosition().getPosLocType());
        // "A0101" is the to-yard position set by the activity helper.
        assertEquals("A0101", ufv.getUfvLastKnownPosition().getPosSlot());
        assertSame(tvd.getCvdCv(), ufv.getUfvActualIbCv());
        assertSame(tvd.getCvdCv(), unit.getUnitDeclaredIbCv());
        // The time in equals the activity's own date, not the time of posting.
        assertEquals(doc.getActivityTransaction().getActivityDate().getTime(), ufv.getUfvTimeIn());
    }

    /**
     * A ramp activity is accepted and posts nothing; any other event is refused as not supported.
     */
    @Test
    public void railActivityIgnoresRampAndRefusesOtherEvents() throws Exception {
        TrainVisitDetails tvd = RailTestData.train(TrainDirectionEnum.INBOUND);
        tvd.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
        String ctrId = RailTestData.uid("RMPU");

        // A ramp event returns null.
        assertNull(Host.postEdi("railActivityPoster", null, activity(EventEnum.UNIT_RAMP.getKey(), ctrId, tvd.getCvdCv().getCvId()),
                new EdiPostingContext(ContextHelper.getThreadFacility())));
        // The ramp posted nothing, so the container was never even created.
        assertNull(Container.findContainer(ctrId));
        // A separate context so that the violation of the next post can be read from it.
        EdiPostingContext context = new EdiPostingContext(ContextHelper.getThreadFacility());
        // The other event also returns null. Its refusal is only recorded in the context, not
        // thrown.
        assertNull(Host.postEdi("railActivityPoster", null, activity(EventEnum.UNIT_RESERVE.getKey(), ctrId,
                tvd.getCvdCv().getCvId()), context));
        try {
            // Raises the violations held in the context. Here that is the "activity not supported"
            // error.
            context.throwIfAnyViolations();
            fail("an activity of another event is refused");
        } catch (BizViolation bv) {
            assertEquals(InventoryPropertyKeys.EDI__ACTIVITY_NOT_SUPPORTED, bv.getMessageKey());
        }
    }

    /**
     * @return an activity of the event for a full import container of the line arriving on the train, to yard slot
     * A0101, at 2030-01-02 03:04
     */
    private static ActivityTransactionDocument activity(String inEventTypeId, String inCtrId, String inTrainId) {
        // Makes sure the 22G1 type exists before the activity names it.
        equipType("22G1");
        ActivityTransactionDocument doc = ActivityTransactionDocument.Factory.newInstance();
        ActivityTransactionDocument.ActivityTransaction activity = doc.addNewActivityTransaction();
        activity.setEventTypeId(inEventTypeId);
        // GregorianCalendar months are zero-based, so the Calendar.JANUARY constant is used
        // instead of 1.
        activity.setActivityDate(new GregorianCalendar(2030, Calendar.JANUARY, 2, 3, 4));
        EdiActivityContainer ctr = activity.addNewEdiContainer();
        ctr.setContainerNbr(inCtrId);
        ctr.setContainerISOcode("22G1");
        ctr.setContainerStatus("FCL");
        ctr.setContainerCategory("IMPORT");
        ctr.addNewContainerOperator().setOperator(LineOperator.findOrCreateLineOperator(RailTestData.uid("L")).getBzuId());
        // The yard slot the deramp should put the unit into.
        ctr.setToYardPosition("A0101");
        // The train id names the inbound visit the unit arrives on.
        activity.addNewEdiInboundVisit().addNewEdiTrainVisit().setTrainId(inTrainId);
        return doc;
    }

    /**
     * @return a way bill of the container from another point to this facility by the railroad, dated 2030-02-03 04:05
     * in the facility's time zone, with a commodity shipped by SHIPPER CO
     */
    private static RailWayBillTransactionsDocument wayBill(String inMsgFunction, String inCtrId, String inLine,
                                                           String inRailroadId, String inWayBillNbr) {
        // Makes sure the 45G1 type exists before the way bill names it.
        equipType("45G1");
        RailWayBillTransactionsDocument doc = RailWayBillTransactionsDocument.Factory.newInstance();
        RailWayBillTransactionDocument.RailWayBillTransaction txn = doc.addNewRailWayBillTransactions().addNewRailWayBillTransaction();
        txn.setMsgFunction(inMsgFunction);
        txn.addNewFacility().setFacilityId(Host.setting("facility.id"));
        txn.addNewEdiWayBill().setWayBillNbr(inWayBillNbr);
        // A zone-less calendar date. The utc helper rebuilds the same fields in the facility's
        // zone for comparison.
        txn.getEdiWayBill().setWayBillDate(new GregorianCalendar(2030, Calendar.FEBRUARY, 3, 4, 5));
        txn.addNewEdiRailRoad().setRailRoadId(inRailroadId);
        RailWayBillTransactionDocument.RailWayBillTransaction.EdiRailWayBillContainer ctr = txn.addNewEdiRailWayBillContainer();
        ctr.addNewEdiContainer().setContainerNbr(inCtrId);
        ctr.getEdiContainer().setContainerISOcode("45G1");
        ctr.getEdiContainer().addNewContainerOperator().setOperator(inLine);
        EdiCommodity commodity = ctr.addNewEdiCommodity();
        commodity.setShipper("SHIPPER CO");
        // Creates ORIGIN_POINT if needed, so the origin port resolves.
        commodity.addNewOriginPort().setPortId(routingPoint(ORIGIN_POINT).getPointId());
        // By default the destination is this facility, which callers may overwrite.
        commodity.addNewDestinationPort().setPortId(Host.setting("facility.routing.point"));
        return doc;
    }

    private static Date utc(int inYear, int inMonth, int inDay, int inHour, int inMinute) {
        // A calendar in the facility's time zone, so the fields are read as facility local time.
        Calendar local = Calendar.getInstance(ContextHelper.getThreadFacility().getTimeZone());
        // clear zeroes seconds and milliseconds, so the Date matches the minute-precise value
        // exactly.
        local.clear();
        // Takes a 1-based month. For example, month 2 becomes Calendar index 1, February.
        local.set(inYear, inMonth - 1, inDay, inHour, inMinute);
        return local.getTime();
    }

    /**
     * Makes the equipment type of the ISO code (20 or 40 ft by its first digit) where there is none.
     */
    private static void equipType(String inIsoCode) {
        // Saves a type only when none exists for the id, which keeps repeated helper calls from
        // duplicating it.
        if (HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("EquipType")
                .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("eqtypId"), inIsoCode))) == null) {
            EquipType type = new EquipType();
            type.setEqtypId(inIsoCode);
            // The length comes from the first character of the ISO code: 22G1 gives NOM20, 45G1
            // gives NOM40, and any code not starting with "2" counts as 40 ft.
            type.setEqtypNominalLength(inIsoCode.startsWith("2") ? EquipNominalLengthEnum.NOM20 : EquipNominalLengthEnum.NOM40);
            HibernateApi.getInstance().save(type);
        }
    }

    private static RoutingPoint routingPoint(String inPointId) {
        // Find-or-create, so tests sharing ORIGIN_POINT reuse a single routing point.
        RoutingPoint point = RoutingPoint.findRoutingPoint(inPointId);
        if (point == null) {
            point = new RoutingPoint();
            point.setPointId(inPointId);
            HibernateApi.getInstance().save(point);
        }
        return point;
    }

    /**
     * @return the vessel visit of the vessel on the voyage at this facility (its id is "vessel-voyage")
     */
    private static CarrierVisit vesselVisit(String inVesselId, String inVoyage) {
        CarrierVisit cv = new CarrierVisit();
        // Builds the id as "vessel-voyage", the form the way bill test splits at the '-'.
        cv.setCvId(inVesselId + "-" + inVoyage);
        cv.setCvCarrierMode(LocTypeEnum.VESSEL);
        // The visit is set at the thread's facility and complex, where the poster looks for it.
        cv.setCvFacility(ContextHelper.getThreadFacility());
        cv.setCvComplex(ContextHelper.getThreadComplex());
        HibernateApi.getInstance().save(cv);
        return cv;
    }

    private static BillOfLading billOfLading(String inBlNbr, ScopedBizUnit inLine) {
        BillOfLading bl = new BillOfLading();
        // The bill of lading is saved under this number and line for the way bill to reference.
        bl.setBlNbr(inBlNbr);
        bl.setBlLineOperator(inLine);
        HibernateApi.getInstance().save(bl);
        return bl;
    }

    /**
     * Shared by the wayBill helper and the outbound test, which asserts it as the destination.
     */
    private static final String ORIGIN_POINT = "ORIGPT";
}
