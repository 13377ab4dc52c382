/*
 * Integration tests that drive the rail train-visit services through Host.execute with
 * CrudOperation payloads, or call the rail managers directly. Each test then checks the train's
 * carrier visit phase and timestamps, its railcar visits, the units tied to it and its event
 * history. Private helpers build the fixtures: trains by direction, railcar visits with sequences,
 * new facilities, departed trains, preadvised units and service order payloads. Fixture ids come
 * from uid, which draws on the static _sequence counter shared by every test. Tests that switch
 * global settings (the recall privilege, the scripted dialog answer, RAIL_VERSION) switch them
 * back in finally blocks or in the @After method.
 */
package com.talbero.rail.business;

import com.talbero.argo.ArgoField;
import com.talbero.argo.EdiTvFlexFields;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.util.BizFailure;
import com.talbero.rail.business.entity.Railroad;
import com.talbero.rail.portal.IRailBizFacade;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import org.junit.After;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.ServiceOrder;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.ulc.server.application.view.message.OptionDialog;
import com.talbero.framework.util.BizViolation;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.business.atoms.SpottingStatusEnum;
import com.talbero.services.business.rules.EventType;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.web.RailGuiMetafield;
import java.util.Map;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.host.Host;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.Railcar;
import com.talbero.rail.business.entity.RailcarType;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrainVisitDetails;
import com.talbero.services.business.event.Event;
import org.junit.Test;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Train-visit services: phase advance, recall, reroute, edits, service orders, flip, arrival and departure, the
 * platform's find/create of train visit details, units on board and rail visibility on phase change.
 */
public class TrainVisitServicesTest extends BaseRailHostTest {

    /**
     * Advances an inbound train to ARRIVED and supplies the ETA and the ATA in the same update.
     * The test expects the ATA copied onto the carrier visit and a PHASE_RV event in the train's
     * history.
     */
    @Test
    public void advanceRailVisitMovesToArrivedAndRecordsPhaseEvent() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        Date now = new Date();
        BizResponse response = Host.execute("ralAdvanceRailVisit", null, update(tvd,
                RailCompoundField.CVD_CV_PHASE, CarrierVisitPhaseEnum.ARRIVED,
                ArgoField.CVD_E_T_A, now, RailCompoundField.RVDTLS_A_T_A, now));

        assertFalse(response.toString(), response.hasError());
        assertEquals(CarrierVisitPhaseEnum.ARRIVED, tvd.getCvdCv().getCvVisitPhase());
        assertEquals(now, tvd.getCvdCv().getCvATA());
        assertTrue(eventIds(tvd).contains(EventEnum.PHASE_RV.getId()));
    }

    /**
     * WORKING is requested straight from the INBOUND phase with no timestamps, so the service must
     * refuse it without touching the phase.
     */
    @Test
    public void advanceRailVisitReportsEveryMissingTimestampAndKeepsThePhase() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        BizResponse response = Host.execute("ralAdvanceRailVisit", null,
                update(tvd, RailCompoundField.CVD_CV_PHASE, CarrierVisitPhaseEnum.WORKING));

        // ETA, ATA and start of work are all missing: one chained violation names each of them.
        assertEquals(3, count(response, RailPropertyKeys.ADVANCE_REQUIRES_FIELD_RAIL));
        // A refused advance leaves the phase where train() put it; the same INBOUND starting phase
        // is asserted in the next test.
        assertEquals(CarrierVisitPhaseEnum.INBOUND, tvd.getCvdCv().getCvVisitPhase());
    }

    /**
     * Moving from INBOUND back to CREATED counts as a recall. Without the privilege only the phase
     * change is rejected, and the other field changes in the same update still apply.
     */
    @Test
    public void advanceRailVisitBackwardsNeedsTheRecallPrivilegeButKeepsOtherEdits() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        Date eta = new Date();
        // Turned back on in finally so a failing assertion cannot leave the privilege off; the
        // second advance below needs it on.
        Host.allow("ALLOW_VESSEL_TRAIN_RECALL", false);
        try {
            BizResponse response = Host.execute("ralAdvanceRailVisit", null, update(tvd,
                    RailCompoundField.CVD_CV_PHASE, CarrierVisitPhaseEnum.CREATED, ArgoField.CVD_E_T_A, eta));
            assertTrue(response.containsMessage(RailPropertyKeys.ADVANCE_ILLEGAL));
        } finally {
            Host.allow("ALLOW_VESSEL_TRAIN_RECALL", true);
        }
        assertEquals(CarrierVisitPhaseEnum.INBOUND, tvd.getCvdCv().getCvVisitPhase());
        // The ETA from the refused update was kept even though the phase was not changed.
        assertEquals(eta, tvd.getCvdETA());
        BizResponse recalled = Host.execute("ralAdvanceRailVisit", null,
                update(tvd, RailCompoundField.CVD_CV_PHASE, CarrierVisitPhaseEnum.CREATED));
        assertFalse(recalled.toString(), recalled.hasError());
        assertEquals(CarrierVisitPhaseEnum.CREATED, tvd.getCvdCv().getCvVisitPhase());
    }

    /**
     * Departure with a relay: the train's outbound railcar must reappear as an active inbound
     * visit on the chosen train at the next facility.
     */
    @Test
    public void advancePhaseToDepartedRelaysOutboundRailcarsToTheNextFacilityTrain() throws Exception {
        Facility next = facility();
        // departableTrain gives an OUTBOUND train in COMPLETE phase with ATA, ATD, ETD and work
        // start/end set, so the relay target is the only thing this test varies.
        TrainVisitDetails tvd = departableTrain(next);
        RailcarVisit rcv = car(null, tvd, 1L);
        TrainVisitDetails nextTrain = TrainVisitDetails.findOrCreateTrainVisit(next, uid("NX"), null, null, null,
                TrainDirectionEnum.INBOUND);

        // advancePhase is called on the manager directly, with the next facility's train gkey
        // passed as a FieldChanges entry rather than through a CrudOperation.
        railManager().advancePhase(tvd, CarrierVisitPhaseEnum.DEPARTED,
                changes(RailGuiMetafield.RVDTLS_NEXT_FCY_RAIL_VISIT, nextTrain.getCvdGkey()));

        assertEquals(CarrierVisitPhaseEnum.DEPARTED, tvd.getCvdCv().getCvVisitPhase());
        // The relayed visit is found at the next facility by the railcar visit id. The outbound
        // sequence 1 given by car() comes back as inbound sequence 1 on nextTrain.
        RailcarVisit relayed = railManager().findActiveRailcarVisit(next, rcv.getRcarvId());
        assertEquals(nextTrain, relayed.getRcarvTrainVisitInbound());
        assertEquals(Long.valueOf(1L), relayed.getRcarvInSeq());
    }

    /**
     * Three refused departures, each with a different next-facility train value: none given, "0"
     * (a gkey that was never created), and a train that can only go outbound.
     */
    @Test
    public void departureWithANextFacilityNeedsAnInboundCapableTrainThere() {
        Facility next = facility();
        TrainVisitDetails tvd = departableTrain(next);
        TrainVisitDetails outboundOnly = TrainVisitDetails.findOrCreateTrainVisit(next, uid("NX"), null, null, null,
                TrainDirectionEnum.OUTBOUND);

        BizResponse none = Host.execute("ralAdvanceRailVisit", null,
                update(tvd, RailCompoundField.CVD_CV_PHASE, CarrierVisitPhaseEnum.DEPARTED));
        BizResponse notCreated = Host.execute("ralAdvanceRailVisit", null,
                update(tvd, RailCompoundField.CVD_CV_PHASE, CarrierVisitPhaseEnum.DEPARTED,
                        RailGuiMetafield.RVDTLS_NEXT_FCY_RAIL_VISIT, "0"));
        BizResponse outbound = Host.execute("ralAdvanceRailVisit", null,
                update(tvd, RailCompoundField.CVD_CV_PHASE, CarrierVisitPhaseEnum.DEPARTED,
                        RailGuiMetafield.RVDTLS_NEXT_FCY_RAIL_VISIT, outboundOnly.getCvdGkey()));

        assertTrue(none.containsMessage(RailPropertyKeys.NO_NEXT_RAIL_VISIT));
        assertTrue(notCreated.containsMessage(RailPropertyKeys.TRAIN__VISIT__DETAILS_FOR_NEXT_FACILITY_NOT_CREATED));
        assertTrue(outbound.containsMessage(
                RailPropertyKeys.RAIL__RELAY_FACILITY_TRAIN_VISIT_CANNOT_BE_OUTBOUND_ONLY_TRAIN));
        // None of the three refusals moved the train past COMPLETE.
        assertEquals(CarrierVisitPhaseEnum.COMPLETE, tvd.getCvdCv().getCvVisitPhase());
    }

    /**
     * The train departed one day ago, which is inside the recall window; the next test shows that
     * ten days is outside it.
     */
    @Test
    public void recallTrainBringsADepartedTrainAndItsUnitsBack() throws BizViolation {
        TrainVisitDetails tvd = departedTrain(1);
        RailcarVisit rcv = car(null, tvd, 1L);
        // The railcar visit is deactivated and the unit marked departed, so the recall has to
        // bring both of them back.
        rcv.updateRcarvIsActive(Boolean.FALSE);
        UnitFacilityVisit ufv = departedUnit(tvd);

        BizResponse response = Host.execute("ralRecallTrain", param("TrainVisitDetails",
                new Serializable[]{tvd.getCvdGkey()}));

        assertFalse(response.toString(), response.hasError());
        // A recall returns the train to COMPLETE and clears its ATD. The unit becomes ACTIVE again
        // and goes back to S60_LOADED, since it is still on board.
        assertEquals(CarrierVisitPhaseEnum.COMPLETE, tvd.getCvdCv().getCvVisitPhase());
        assertNull(tvd.getCvdCv().getCvATD());
        assertEquals(Boolean.TRUE, rcv.getRcarvIsActive());
        assertEquals(UnitVisitStateEnum.ACTIVE, ufv.getUfvUnit().getUnitVisitState());
        assertEquals(UfvTransitStateEnum.S60_LOADED, ufv.getUfvTransitState());
        assertTrue(eventIds(tvd).contains(EventEnum.PHASE_RV.getId()));
    }

    /**
     * Two refusals: a train still in INBOUND phase, and one whose ATD is ten days old.
     */
    @Test
    public void recallTrainRefusesATrainNotDepartedOrDepartedTooLongAgo() {
        TrainVisitDetails arrived = train(TrainDirectionEnum.INBOUND);
        TrainVisitDetails longGone = departedTrain(10);

        BizResponse notDeparted = Host.execute("ralRecallTrain", param("TrainVisitDetails",
                new Serializable[]{arrived.getCvdGkey()}));
        BizResponse tooLate = Host.execute("ralRecallTrain", param("TrainVisitDetails",
                new Serializable[]{longGone.getCvdGkey()}));

        assertTrue(notDeparted.containsMessage(RailPropertyKeys.CANNOT_RECALL_TRAIN));
        assertTrue(tooLate.containsMessage(RailPropertyKeys.NO_OF_DAYS_EXCEEDED));
        // The refused late recall leaves the old train DEPARTED.
        assertEquals(CarrierVisitPhaseEnum.DEPARTED, longGone.getCvdCv().getCvVisitPhase());
    }

    /**
     * departedWithRelay returns the departed train at index 0 and, at index 1, the next facility's
     * inbound train that holds the relayed railcar.
     */
    @Test
    public void rerouteTrainVisitMovesTheNextFacilityTrainAndItsRailcars() {
        Facility prior = facility();
        Facility target = facility();
        TrainVisitDetails[] trains = departedWithRelay(prior, CarrierVisitPhaseEnum.INBOUND);

        // The update names prior as the old next facility and target as the new one; see reroute.
        BizResponse response = Host.execute("ralRerouteTrainVisit", null, reroute(trains[0], prior, target));

        assertFalse(response.toString(), response.hasError());
        assertEquals(target, trains[0].getCvdCv().getCvNextFacility());
        assertEquals(target, trains[1].getCvdCv().getCvFacility());
        // Every inbound railcar visit of the relay train moves with it to the target facility.
        for (Object rcv : trains[1].getRvdtlsInboundRailcarVisits()) {
            assertEquals(target, ((RailcarVisit) rcv).getRcarvFacility());
        }
        // Both the rerouted train and the relay train get a REROUTE_RV event.
        assertTrue(eventIds(trains[0]).contains(EventEnum.REROUTE_RV.getId()));
        assertTrue(eventIds(trains[1]).contains(EventEnum.REROUTE_RV.getId()));
    }

    /**
     * With a CANCELED relay train, the reroute asks for confirmation through OptionDialog. The
     * scripted answer decides whether that train is revived.
     */
    @Test
    public void rerouteOfACanceledNextTrainRevertsItOnlyWhenTheUserSaysYes() {
        Facility prior = facility();
        Facility target = facility();
        TrainVisitDetails[] trains = departedWithRelay(prior, CarrierVisitPhaseEnum.CANCELED);
        // With NO the relay train stays CANCELED.
        OptionDialog.setAnswer(ButtonType.NO);
        Host.execute("ralRerouteTrainVisit", null, reroute(trains[0], prior, target));
        assertEquals(CarrierVisitPhaseEnum.CANCELED, trains[1].getCvdCv().getCvVisitPhase());

        OptionDialog.setAnswer(ButtonType.YES);
        try {
            Host.execute("ralRerouteTrainVisit", null, reroute(trains[0], prior, target));
        } finally {
            // The scripted answer is cleared in finally so that later dialogs in other tests are
            // not answered.
            OptionDialog.setAnswer(null);
        }
        // With YES the relay train goes back to INBOUND and moves to the target facility, and the
        // departed train's next facility becomes the target.
        assertEquals(CarrierVisitPhaseEnum.INBOUND, trains[1].getCvdCv().getCvVisitPhase());
        assertEquals(target, trains[1].getCvdCv().getCvFacility());
        assertEquals(target, trains[0].getCvdCv().getCvNextFacility());
    }

    /**
     * Three refused reroutes, each of which leaves the relay train at its prior facility.
     */
    @Test
    public void rerouteIsRefusedBeforeDepartureWithoutPriorFacilityAndOnceTheNextTrainArrived() {
        Facility prior = facility();
        Facility target = facility();
        TrainVisitDetails notDeparted = train(TrainDirectionEnum.OUTBOUND);
        TrainVisitDetails[] arrived = departedWithRelay(prior, CarrierVisitPhaseEnum.ARRIVED);

        // This OUTBOUND train has not departed, so it is in the wrong phase for a reroute.
        BizResponse wrongPhase = Host.execute("ralRerouteTrainVisit", null, reroute(notDeparted, prior, target));
        // Passing null as the old next facility is reported as a next facility that is not
        // defined.
        BizResponse noPrior = Host.execute("ralRerouteTrainVisit", null, reroute(arrived[0], null, target));
        // The relay train is already ARRIVED, so the reroute comes too late.
        BizResponse tooLate = Host.execute("ralRerouteTrainVisit", null, reroute(arrived[0], prior, target));

        assertTrue(wrongPhase.containsMessage(RailPropertyKeys.REROUTE_TRAIN_INCORRECT_PHASE));
        assertTrue(noPrior.containsMessage(RailPropertyKeys.REROUTE_TRAIN_NEXT_FACILTY_NOT_DEFINED));
        assertTrue(tooLate.containsMessage(RailPropertyKeys.REROUTE_TOO_LATE_ARRIVED));
        assertEquals(prior, arrived[1].getCvdCv().getCvFacility());
    }

    /**
     * Changing the direction from INBOUND to THROUGH has to make the same train the outbound train
     * of its inbound railcars.
     */
    @Test
    public void editTrainVisitDetailsToThroughPutsTheInboundRailcarsOnTheOutboundSide() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        // car() passes sequence 2 as both the inbound and the outbound sequence. After the edit
        // the outbound sequence reads 2 on the same train.
        RailcarVisit rcv = car(tvd, null, 2L);
        FieldChanges changes = new FieldChanges();
        // The old value is given with the new one here, unlike the value-only form used by
        // changes().
        changes.setFieldChange(RailField.RVDTLSD_DIRECTION, TrainDirectionEnum.INBOUND, TrainDirectionEnum.THROUGH);

        BizResponse response = Host.execute("ralEditTrainVisitDetails", null, new CrudOperation(null,
                CrudOperation.UPDATE, "TrainVisitDetails", changes, new Serializable[]{tvd.getCvdGkey()}));

        assertFalse(response.toString(), response.hasError());
        assertEquals(TrainDirectionEnum.THROUGH, tvd.getRvdtlsdDirection());
        assertEquals(tvd, rcv.getRcarvTrainVisitOutbound());
        assertEquals(Long.valueOf(2L), rcv.getRcarvOutSeq());
    }

    /**
     * The service order is created through the train-visit service; the rVGkey parameter ties it
     * to the train.
     */
    @Test
    public void createServiceOrderThroughRvCreatesTheOrderOnTheTrainsCarrierVisit() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        String nbr = uid("SO");
        // The billing party gkey is padded with spaces, and the test still expects the order to be
        // created.
        BizResponse response = Host.execute("railCreateServiceOrderThroughRv", param("rVGkey", tvd.getCvdGkey()),
                serviceOrder(nbr, " " + billingParty() + " "));

        assertFalse(response.toString(), response.hasError());
        // The order is looked up by its number through the srvoNbr metafield; its carrier visit
        // must be the train's carrier visit.
        ServiceOrder order = (ServiceOrder) HibernateApi.getInstance().getUniqueEntityByDomainQuery(
                QueryUtils.createDomainQuery("ServiceOrder").addDqPredicate(PredicateFactory.eq(SRVO_NBR, nbr)));
        assertEquals(tvd.getCvdCv(), order.getSrvoCarrierVisit());
    }

    /**
     * A missing order number and a missing billing party are each reported as a required field.
     * Afterwards no order at all is attached to the train's carrier visit.
     */
    @Test
    public void createServiceOrderThroughRvNeedsNumberEventTypesAndBillingParty() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        Map<String, Serializable> rv = param("rVGkey", tvd.getCvdGkey());
        BizResponse noNumber = Host.execute("railCreateServiceOrderThroughRv", rv, serviceOrder(null, billingParty()));
        BizResponse noParty = Host.execute("railCreateServiceOrderThroughRv", rv, serviceOrder(uid("SO"), null));

        assertTrue(noNumber.containsMessage(ArgoPropertyKeys.VALIDATION_REQUIRED_FIELD));
        assertTrue(noParty.containsMessage(ArgoPropertyKeys.VALIDATION_REQUIRED_FIELD));
        assertTrue(HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("ServiceOrder")
                .addDqPredicate(PredicateFactory.eq(SRVO_CARRIER_VISIT, tvd.getCvdCv().getCvGkey()))).isEmpty());
    }

    /**
     * Flipping reverses the sequence order of the train's inbound cars while keeping their slots
     * in track order.
     */
    @Test
    public void flipTrainReversesTheInboundRailcars() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        // Three inbound cars with sequences 1, 2 and 3 at slots T1-1, T1-2 and T1-3.
        List<RailcarVisit> cars = carsOnTrack(tvd, "T1", 3);

        BizResponse response = Host.execute("ralFlipTrain", param("TrainVisitDetails", tvd.getCvdGkey()));

        assertFalse(response.toString(), response.hasError());
        List<RailcarVisit> flipped = RailcarVisit.getRvdtlsInboundRailcarVisitsSortBySeq(tvd);
        // The car created third is now first in sequence order and sits at T1-1, and the first car
        // is last at T1-3. Each car moves to the other end of the track.
        Collections.reverse(cars);
        assertEquals(cars, flipped);
        assertEquals("T1-1", flipped.get(0).getRcarvPosition().getPosSlot());
        assertEquals("T1-3", flipped.get(2).getRcarvPosition().getPosSlot());
        // The new first car is marked as flipped.
        assertEquals(Boolean.TRUE, flipped.get(0).getRcarvIsDirFlipped());
    }

    /**
     * Each train is built to fail exactly one flip check. assertFlipRefused also checks that the
     * car order is untouched after each refusal.
     */
    @Test
    public void flipTrainRefusesOutboundEmptyUnplacedSplitOrSpottedTrains() {
        TrainVisitDetails outbound = train(TrainDirectionEnum.OUTBOUND);
        car(null, outbound, 1L);
        TrainVisitDetails empty = train(TrainDirectionEnum.INBOUND);
        TrainVisitDetails unplaced = train(TrainDirectionEnum.INBOUND);
        car(unplaced, null, 1L);
        TrainVisitDetails split = train(TrainDirectionEnum.INBOUND);
        RailcarVisit second = carsOnTrack(split, "T1", 2).get(1);
        // The second car is moved to track T2, so the train's cars no longer share one track.
        second.updateRcarvPosition(LocPosition.createYardRailTrackPosition(second, "T2-2", false));
        TrainVisitDetails spotted = train(TrainDirectionEnum.INBOUND);
        // A CALCULATED spotting status on one car is enough to block the flip.
        carsOnTrack(spotted, "T1", 2).get(1).updateRcarvSpottingStatus(SpottingStatusEnum.CALCULATED);

        assertFlipRefused(outbound, RailPropertyKeys.CANNOT_FLIP_OUTBOUND_TRAIN);
        assertFlipRefused(empty, RailPropertyKeys.CANNOT_FLIP_TRAIN_NO_RAILCARS);
        assertFlipRefused(unplaced, RailPropertyKeys.CANNOT_FLIP_TRAIN_INVALID_TRACK_ASSIGNMENT);
        assertFlipRefused(split, RailPropertyKeys.CANNOT_FLIP_TRAIN_RAILCARS_ON_DIFFERENT_TRACKS);
        assertFlipRefused(spotted, RailPropertyKeys.CANNOT_FLIP_TRAIN_INVALID_SPOTTING_STATUS);
    }

    @Test
    public void arriveAndDepartTrainRespectTheTrainsDirection() throws Exception {
        TrainVisitDetails through = train(TrainDirectionEnum.THROUGH);
        TrainVisitDetails inboundOnly = train(TrainDirectionEnum.INBOUND);
        // The ATA is one hour (3,600,000 ms) before the ATD. java.sql.Date inherits equals from
        // java.util.Date, so the assertions compare millisecond values.
        java.sql.Date ata = new java.sql.Date(System.currentTimeMillis() - 3600000L);
        java.sql.Date atd = new java.sql.Date(System.currentTimeMillis());

        railManager().arriveTrainToFacility(through, ata);
        assertEquals(CarrierVisitPhaseEnum.ARRIVED, through.getCvdCv().getCvVisitPhase());
        assertEquals(ata, through.getCvdCv().getCvATA());
        railManager().departTrainFromFacility(through, atd);
        assertEquals(CarrierVisitPhaseEnum.DEPARTED, through.getCvdCv().getCvVisitPhase());
        assertEquals(atd, through.getCvdCv().getCvATD());
        try {
            // Departing a train whose direction is INBOUND must throw a BizViolation; fail()
            // catches the case where the call returns normally.
            railManager().departTrainFromFacility(inboundOnly, atd);
            fail("an inbound-only train does not depart");
        } catch (BizViolation bv) {
            assertEquals(RailPropertyKeys.RAIL__CANNOT_DEPART_INBOUND_ONLY_TRAIN, bv.getMessageKey());
        }
    }

    /**
     * uid makes the id distinct for each call in a run, so each call yields its own test visit.
     */
    private static TrainVisitDetails train(TrainDirectionEnum inDirection) {
        return TrainVisitDetails.findOrCreateTestVisit(uid("TV"), inDirection);
    }

    /**
     * Builds an UPDATE on TrainVisitDetails keyed by the train's gkey, with the field changes
     * taken from id/value pairs.
     */
    private static CrudOperation update(TrainVisitDetails inTvd, Object... inIdValuePairs) {
        return new CrudOperation(null, CrudOperation.UPDATE, "TrainVisitDetails", changes(inIdValuePairs),
                new Serializable[]{inTvd.getCvdGkey()});
    }

    /**
     * Arguments alternate between a MetafieldId and its new value. An odd count throws
     * ArrayIndexOutOfBoundsException, and a non-MetafieldId in an even position throws
     * ClassCastException.
     */
    private static FieldChanges changes(Object... inIdValuePairs) {
        FieldChanges changes = new FieldChanges();
        for (int i = 0; i < inIdValuePairs.length; i += 2) {
            changes.setFieldChange((MetafieldId) inIdValuePairs[i], inIdValuePairs[i + 1]);
        }
        return changes;
    }

    /**
     * The three-argument form returns the same carrier visit and attaches details with the generic
     * railroad and the given ETA.
     */
    @Test
    public void createOrUpdateTrainVisitDetailsGivesAnEdiTrainItsDetails() {
        Facility here = ContextHelper.getThreadFacility();
        CarrierVisit cv = CarrierVisit.findOrCreateTrainVisit(here, uid("EDI"));
        Date eta = new Date(System.currentTimeMillis() + 3600000L);

        assertSame(cv, argoRailManager().createOrUpdateTrainVisitDetails(here, cv, eta));
        TrainVisitDetails tvd = TrainVisitDetails.resolveTvdFromCv(cv);
        assertEquals(Railroad.findOrCreateGenericRailroad(), tvd.getRvdtlsRR());
        assertEquals(eta, tvd.getCvdETA());

        // The EDI form: without a railroad the generic one stays; the direction and ETA are updated.
        argoRailManager().createOrUpdateTrainVisitDetails(here, null, cv, null, "THRU");
        assertEquals(TrainDirectionEnum.THROUGH, tvd.getRvdtlsdDirection());
        assertNull(tvd.getCvdETA());
        // A later find-or-create by the visit id returns the same details object, so no second one
        // is made.
        assertSame(tvd, railManager().findOrCreateTrainVisitDetails(here, cv.getCvId(), null, null, null, null));
    }

    /**
     * A THROUGH train with no cars may change facility, which is why the validation returns null.
     */
    @Test
    public void trainVisitDetailsGuardsForThePlatformAndEdiFlexFields() throws BizViolation {
        TrainVisitDetails tvd = train(TrainDirectionEnum.THROUGH);
        assertNull(argoRailManager().validateFacilityChange(tvd.getCvdCv()));
        car(tvd, null, 1L);
        // With one inbound car the validation returns a chain headed by the OB key. The test
        // expects two violations across the IB and OB keys.
        BizViolation chain = argoRailManager().validateFacilityChange(tvd.getCvdCv());
        assertEquals(RailPropertyKeys.FCY_CHANGE_DISALLOWED_TRAIN_HAS_OB_RAILCARS, chain.getMessageKey());
        assertEquals(2, count(chain, RailPropertyKeys.FCY_CHANGE_DISALLOWED_TRAIN_HAS_IB_RAILCARS)
                + count(chain, RailPropertyKeys.FCY_CHANGE_DISALLOWED_TRAIN_HAS_OB_RAILCARS));

        // flexFields(null, "TWO") gives null for field 01 and "TWO" for 02. The null does not
        // overwrite KEEP, while 02 is set.
        tvd.setRvdtlsFlexString01("KEEP");
        argoRailManager().updateTrainVisitFlexFields(tvd, flexFields(null, "TWO"));
        assertEquals("KEEP", tvd.getRvdtlsFlexString01());
        assertEquals("TWO", tvd.getRvdtlsFlexString02());

        // With no unit tied to the train this check returns normally. After unitArriving it throws
        // a BizFailure.
        railManager().validateTvIfUnitsOnBoard(tvd.getCvdCv());
        unitArriving(tvd);
        try {
            railManager().validateTvIfUnitsOnBoard(tvd.getCvdCv());
            fail("a train with units on board cannot be deleted");
        } catch (BizFailure bf) {
            assertEquals(RailPropertyKeys.VISIT_CANNOT_BE_DELETED_HAS_UNIT_ONBOARD, bf.getMessageKey());
        }
    }

    /**
     * Units on board are those arriving on the train or loaded onto it. A unit that came on the
     * train but is already in the yard is excluded.
     */
    @Test
    public void unitsOnBoardAreThoseArrivingOrLoadedOnTheTrain() throws Exception {
        TrainVisitDetails tvd = train(TrainDirectionEnum.THROUGH);
        UnitFacilityVisit arriving = unitArriving(tvd);
        UnitFacilityVisit discharged = unitArriving(tvd);
        // S40_YARD takes this unit out of the on-board set even though its inbound carrier is
        // still the train.
        discharged.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
        UnitFacilityVisit loaded = unitArriving(train(TrainDirectionEnum.INBOUND));
        // This unit arrived on another train; its actual outbound carrier plus S60_LOADED put it
        // on board this one.
        loaded.setUfvActualObCv(tvd.getCvdCv());
        loaded.setUfvTransitState(UfvTransitStateEnum.S60_LOADED);
        IRailBizFacade facade = (IRailBizFacade) Host.bean("railBizFacade");

        Junction onBoard = facade.getUnitsOnBoardTvQueryJunction(Host.user(), tvd.getCvdCv().getCvGkey());
        List found = HibernateApi.getInstance().findEntitiesByDomainQuery(
                QueryUtils.createDomainQuery("UnitFacilityVisit").addDqPredicate(onBoard));
        // Sets are compared, so the order of results does not matter, but duplicates or extra
        // units would fail. The query junction and findUfvsOnTrain must agree.
        assertEquals(new HashSet<>(Arrays.asList(arriving, loaded)), new HashSet<>(found));
        assertEquals(new HashSet<>(Arrays.asList(arriving, loaded)),
                new HashSet<>(facade.findUfvsOnTrain(Host.user(), tvd.getCvdCv().getCvGkey())));
    }

    /**
     * Cancels the visit and then checks that planning visibility changes only under FULL_RAIL;
     * under BASIC_RAIL the car stays visible.
     */
    @Test
    public void phaseChangeShowsOrHidesTheRailcarsToPlanningOnlyInFullRail() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        RailcarVisit rcv = car(tvd, null, 1L);
        assertTrue(rcv.isRcarvVisibleInSPARCS());
        tvd.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.CANCELED);

        Config.setValue("RAIL_VERSION", "BASIC_RAIL");
        argoRailManager().updateRailcarVisibilityInSPARCSOnVisitPhaseChange(tvd.getCvdCv());
        assertTrue(rcv.isRcarvVisibleInSPARCS());
        Config.setValue("RAIL_VERSION", "FULL_RAIL");
        argoRailManager().updateRailcarVisibilityInSPARCSOnVisitPhaseChange(tvd.getCvdCv());
        assertFalse(rcv.isRcarvVisibleInSPARCS());
    }

    /**
     * Sets RAIL_VERSION back to FULL_RAIL after each test, so a BASIC_RAIL switch cannot carry
     * over into later tests.
     */
    @After
    public void restoreSettings() {
        Config.setValue("RAIL_VERSION", "FULL_RAIL");
    }

    /**
     * @return an outbound train departed from here towards the facility, and the inbound train there (in the phase)
     * that its railcar went on with
     */
    private static TrainVisitDetails[] departedWithRelay(Facility inNext, CarrierVisitPhaseEnum inNextPhase) {
        // The railcar is given outbound sequence 1 and then deactivated here, as if it had left
        // with the train.
        TrainVisitDetails departed = departedTrain(1);
        departed.getCvdCv().setCvNextFacility(inNext);
        RailcarVisit rcv = car(null, departed, 1L);
        rcv.updateRcarvIsActive(Boolean.FALSE);
        // The relay train is forced into the requested phase; the reroute tests use INBOUND,
        // CANCELED and ARRIVED.
        TrainVisitDetails nextTrain = TrainVisitDetails.findOrCreateTrainVisit(inNext, uid("NX"), null, null, null,
                TrainDirectionEnum.INBOUND);
        nextTrain.getCvdCv().setCvVisitPhase(inNextPhase);
        // Creates the railcar's active visit on the relay train with inbound sequence 1 and no
        // outbound train.
        railManager().findOrCreateActiveRailcarVisit(nextTrain, null, rcv.getRcarvRailcar(), null, null, 1L, null);
        return new TrainVisitDetails[]{departed, nextTrain};
    }

    private static CrudOperation reroute(TrainVisitDetails inTvd, Facility inPrior, Facility inNew) {
        FieldChanges changes = new FieldChanges();
        // The old value is the prior facility gkey, or null when no prior is given; the new value
        // is the target gkey.
        changes.setFieldChange(RailCompoundField.RVDTLS_NEXT_FACILITY, inPrior == null ? null : inPrior.getFcyGkey(),
                inNew.getFcyGkey());
        return new CrudOperation(null, CrudOperation.UPDATE, "TrainVisitDetails", changes,
                new Serializable[]{inTvd.getCvdGkey()});
    }

    private static CrudOperation serviceOrder(String inNbr, String inBillingParty) {
        // Builds a CREATE payload for a service order with one event type, PHASE_RV. The number
        // and the billing party may be null to test the required-field checks.
        EventType eventType = EventType.resolveIEventType(EventEnum.PHASE_RV);
        return new CrudOperation(null, CrudOperation.CREATE, "ServiceOrder", changes(RailBizMetafield.CVSO_NBR, inNbr,
                RailBizMetafield.CVSO_BILLING_PARTY, inBillingParty,
                RailBizMetafield.CVSO_EVNT_TYPE_ARRAY, new Serializable[]{eventType.getEvnttypeGkey()}), null);
    }

    private static String billingParty() {
        // Saves a new business unit and returns its primary key as text, which is the form the
        // billing party field is given in.
        ScopedBizUnit party = new ScopedBizUnit();
        party.setBzuId(uid("BP"));
        HibernateApi.getInstance().save(party);
        return String.valueOf(party.getPrimaryKey());
    }

    /**
     * @return the train's new inbound railcars at spots 1, 2, ... of the track, in sequence order
     */
    private static List<RailcarVisit> carsOnTrack(TrainVisitDetails inTvd, String inTrack, int inCount) {
        // Sequences run from 1 to inCount, and slot names are track plus "-" plus sequence; for
        // example "T1" with 3 gives T1-1, T1-2, T1-3.
        List<RailcarVisit> cars = new ArrayList<>();
        for (long seq = 1; seq <= inCount; seq++) {
            RailcarVisit rcv = car(inTvd, null, seq);
            rcv.updateRcarvPosition(LocPosition.createYardRailTrackPosition(rcv, inTrack + "-" + seq, false));
            cars.add(rcv);
        }
        return cars;
    }

    private static void assertFlipRefused(TrainVisitDetails inTvd, PropertyKey inKey) {
        // The inbound order is captured before the flip and compared afterwards, so a refused flip
        // must not reorder any cars. The response is included in the failure message.
        List<RailcarVisit> before = RailcarVisit.getRvdtlsInboundRailcarVisitsSortBySeq(inTvd);
        BizResponse response = Host.execute("ralFlipTrain", param("TrainVisitDetails", inTvd.getCvdGkey()));
        assertTrue(inKey + " expected: " + response, response.containsMessage(inKey));
        assertEquals(before, RailcarVisit.getRvdtlsInboundRailcarVisitsSortBySeq(inTvd));
    }

    private static TrainVisitDetails departableTrain(Facility inNextFacility) {
        // Sets the phase to COMPLETE along with ATA, ATD, ETD and the start and end of work, all
        // at the same instant.
        TrainVisitDetails tvd = train(TrainDirectionEnum.OUTBOUND);
        Date now = new Date();
        CarrierVisit cv = tvd.getCvdCv();
        cv.setCvVisitPhase(CarrierVisitPhaseEnum.COMPLETE);
        cv.setCvNextFacility(inNextFacility);
        cv.setCvATA(now);
        cv.setCvATD(now);
        tvd.setFieldValue(ArgoField.CVD_E_T_D, now);
        tvd.setRvdtlsTimeStartWork(now);
        tvd.setRvdtlsTimeEndWork(now);
        return tvd;
    }

    private static TrainVisitDetails departedTrain(int inDaysAgo) {
        TrainVisitDetails tvd = train(TrainDirectionEnum.OUTBOUND);
        tvd.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.DEPARTED);
        // 24L makes the product a long, so inDaysAgo * 24 * 3600 * 1000 cannot overflow an int;
        // one day is 86,400,000 ms.
        tvd.getCvdCv().setCvATD(new Date(System.currentTimeMillis() - inDaysAgo * 24L * 3600L * 1000L));
        return tvd;
    }

    private static UnitFacilityVisit departedUnit(TrainVisitDetails inObTrain) throws BizViolation {
        UnitManager um = (UnitManager) Host.bean("unitManager");
        // An export FCL unit preadvised with the train as its outbound carrier. Its visit state,
        // transit state and unit state are then all set to departed.
        UnitFacilityVisit ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), uid("CTRU"), null,
                UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, null, null, inObTrain.getCvdCv(), DataSourceEnum.USER_LCL,
                null, null);
        ufv.setUfvVisitState(UnitVisitStateEnum.DEPARTED);
        ufv.setUfvTransitState(UfvTransitStateEnum.S70_DEPARTED);
        ufv.getUfvUnit().setUnitVisitState(UnitVisitStateEnum.DEPARTED);
        return ufv;
    }

    private static RailcarVisit car(TrainVisitDetails inIbTrain, TrainVisitDetails inObTrain, Long inSeq) {
        // The railcar takes its railroad from whichever train is given. If both trains are null,
        // this throws a NullPointerException.
        TrainVisitDetails any = inIbTrain != null ? inIbTrain : inObTrain;
        Railcar railcar = Railcar.findOrCreateRailcar(uid("CAR"), carType(), any.getRvdtlsRR());
        // The same sequence is passed as both the inbound and the outbound sequence.
        return railManager().findOrCreateActiveRailcarVisit(inIbTrain, inObTrain, railcar, null, null, inSeq, inSeq);
    }

    private static RailcarType carType() {
        return RailcarType.createFlatCarType("TVSFLAT", 2L, true, true, false);
    }

    private static Facility facility() {
        // The routing point is saved before the facility that refers to it. Both get fresh ids,
        // and the facility belongs to the thread's complex.
        RoutingPoint point = new RoutingPoint();
        point.setPointId(uid("RP"));
        HibernateApi.getInstance().save(point);
        Facility facility = new Facility();
        facility.setFcyId(uid("FC"));
        facility.setFcyComplex(ContextHelper.getThreadComplex());
        facility.setFcyRoutingPoint(point);
        HibernateApi.getInstance().save(facility);
        return facility;
    }

    private static UnitFacilityVisit unitArriving(TrainVisitDetails inIbTrain) throws BizViolation {
        UnitManager um = (UnitManager) Host.bean("unitManager");
        // An import FCL unit preadvised with the train as its declared inbound carrier.
        return um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), uid("CTRA"), null,
                UnitCategoryEnum.IMPORT, FreightKindEnum.FCL, null, inIbTrain.getCvdCv(), null, DataSourceEnum.USER_LCL,
                null, null);
    }

    /**
     * The proxy maps each method to a 1-based index taken from the last two characters of its
     * name; for example a name ending "02" gives index 1. Indexes past the array return null, and
     * a name not ending in two digits throws NumberFormatException.
     */
    private static EdiTvFlexFields flexFields(String... inValues) {
        return (EdiTvFlexFields) Proxy.newProxyInstance(EdiTvFlexFields.class.getClassLoader(),
                new Class[]{EdiTvFlexFields.class}, (proxy, method, args) -> {
                    int index = Integer.parseInt(method.getName().substring(method.getName().length() - 2)) - 1;
                    return index < inValues.length ? inValues[index] : null;
                });
    }

    /**
     * Counts the violations with this key that the chain's iterator yields.
     */
    private static int count(BizViolation inChain, PropertyKey inKey) {
        int count = 0;
        for (Iterator it = inChain.iterator(); it.hasNext(); ) {
            count += inKey.equals(((BizViolation) it.next()).getMessageKey()) ? 1 : 0;
        }
        return count;
    }

    private static ArgoRailManager argoRailManager() {
        return (ArgoRailManager) Host.bean("argoRailManager");
    }

    private static RailManager railManager() {
        return (RailManager) Host.bean("railManager");
    }

    /**
     * Wraps one named service parameter in an immutable single-entry map.
     */
    private static Map<String, Serializable> param(String inName, Serializable inValue) {
        return Collections.singletonMap(inName, inValue);
    }

    /**
     * Counts the response's user messages that carry this key; a chained violation can add
     * several.
     */
    private static int count(BizResponse inResponse, PropertyKey inKey) {
        int count = 0;
        for (UserMessage message : inResponse.getMessages()) {
            count += inKey.equals(message.getMessageKey()) ? 1 : 0;
        }
        return count;
    }

    /**
     * Maps the train's event history to event type ids, in the order getEventHistory returns them.
     */
    private static List<String> eventIds(TrainVisitDetails inTvd) {
        List<String> ids = new ArrayList<>();
        for (Object event : ((ServicesManager) Host.bean("servicesManager")).getEventHistory(inTvd)) {
            ids.add(((Event) event).getEvntEventType().getEvnttypeId());
        }
        return ids;
    }

    /**
     * The prefix, the incremented counter, "X", then nanoTime modulo 100000; for example the first
     * "TV" id is "TV1X" followed by up to five digits.
     */
    private static String uid(String inPrefix) {
        return inPrefix + (++_sequence) + "X" + (System.nanoTime() % 100000);
    }

    /**
     * Shared by every test in the class and never reset, so uid values keep rising across tests.
     */
    private static int _sequence;
    /**
     * Metafield ids used to query service orders by number and by carrier visit gkey.
     */
    private static final MetafieldId SRVO_NBR = MetafieldIdFactory.valueOf("srvoNbr");
    private static final MetafieldId SRVO_CARRIER_VISIT = MetafieldIdFactory.valueOf("srvoCarrierVisit");
}
