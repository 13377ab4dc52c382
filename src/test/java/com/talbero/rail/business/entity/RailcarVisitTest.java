/*
 * Tests of railcar visits and their state, built by assigning fixture cars to fixture trains and
 * then changing them through generic CRUD, the rail manager, an edit command and the argo rail
 * manager. Results are read back from visit fields, the static finders and the event history from
 * the services manager, which eventIds flattens into event type ids in the order returned. As in
 * the railcar tests, some cases switch RAIL_VERSION to LITE_RAIL, and the @After hook puts
 * FULL_RAIL back.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.host.Host;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.RailField;
import com.talbero.rail.business.atoms.SpottingStatusEnum;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.services.business.event.Event;
import org.junit.After;
import org.junit.Test;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.talbero.rail.business.entity.RailFixtures.car;
import static com.talbero.rail.business.entity.RailFixtures.id;
import static com.talbero.rail.business.entity.RailFixtures.railManager;
import static com.talbero.rail.business.entity.RailFixtures.train;
import static com.talbero.rail.business.entity.RailFixtures.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Railcar visits: damage state, trains, the persistence hooks, lookups and spotting.
 */
public class RailcarVisitTest extends BaseRailHostTest {

    @After
    public void restoreRailVersion() {
        // Restores full rail after tests that switch to LITE_RAIL, so later tests run with the
        // full-rail rules.
        Config.setValue("RAIL_VERSION", "FULL_RAIL");
    }

    @Test
    public void damageFlagRecordsDamagedAndRepairedEventsOnTheActiveVisit() {
        Railcar car = car(type(1, 1, 2));
        RailcarVisit visit = train(TrainDirectionEnum.INBOUND).assignInboundRailcar(car, null, null);
        RailcarState state = visit.getRcarvRailcarState();
        // The visit's state is the one findOrCreate returns for the car and the thread operator.
        assertSame(state, RailcarState.findOrCreateRailcarState(car, ContextHelper.getThreadOperator()));
        // Damaged, then a notes edit, then repaired gives exactly one damaged and one repaired
        // event; the notes change records nothing, and vetAuditEvent returns null for a notes-only
        // change.
        Host.update("RailcarState", state.getRcarsttGkey(), "rcarsttIsDamaged", true);
        Host.update("RailcarState", state.getRcarsttGkey(), "rcarsttDamageNotes", "dent");
        Host.update("RailcarState", state.getRcarsttGkey(), "rcarsttIsDamaged", false);
        assertEquals(Arrays.asList(EventEnum.RAILCAR_DAMAGED.getId(), EventEnum.RAILCAR_REPAIRED.getId()), eventIds(visit));
        assertNull(state.vetAuditEvent(new AuditEvent(Host.changes("rcarsttDamageNotes", "x"))));

        // A state created through CRUD with only a railcar gets the thread operator and starts not
        // damaged.
        Serializable created = Host.create("RailcarState", "rcarsttRailcar", car(type(1, 1, 2)).getRcarGkey())
                .getCreatedPrimaryKey();
        RailcarState other = (RailcarState) Host.load("RailcarState", created);
        assertSame(ContextHelper.getThreadOperator(), other.getRcarsttOperator());
        assertFalse(other.getRcarsttIsDamaged());
    }

    @Test
    public void carsJoinTrainsInSequenceAndKeepItWhenTheTrainRunsThrough() {
        TrainVisitDetails in = train(TrainDirectionEnum.INBOUND);
        // Cars with no sequence get 1 and 2 in assignment order, while the explicit 7 is kept.
        RailcarVisit first = in.assignInboundRailcar(car(type(1, 1, 2)), null, null);
        RailcarVisit second = in.assignInboundRailcar(car(type(1, 1, 2)), null, null);
        RailcarVisit placed = in.assignInboundRailcar(car(type(1, 1, 2)), null, 7L);
        assertEquals(Arrays.asList(1L, 2L, 7L), Arrays.asList(first.getRcarvInSeq(), second.getRcarvInSeq(), placed.getRcarvInSeq()));
        assertEquals(new HashSet<>(Arrays.asList(first, second, placed)), in.getRvdtlsInboundRailcarVisits());
        assertTrue(first.isRcarvVisibleInSPARCS());

        TrainVisitDetails out = train(TrainDirectionEnum.OUTBOUND);
        TrainVisitDetails other = train(TrainDirectionEnum.OUTBOUND);
        // After the second outbound assignment the visit's out sequence is 1, not the 3 given for
        // out, and out does not list it.
        out.assignOutboundRailcar(first.getRcarvRailcar(), null, 3L);
        other.assignOutboundRailcar(first.getRcarvRailcar(), null, null);
        assertEquals(1L, (long) first.getRcarvOutSeq());
        assertFalse(out.getRvdtlsOutboundRailcarVisits().contains(first));

        List<RailcarVisit> cars = new ArrayList<>();
        // Out sequences are given as 3, 1, 2; after the edit command turns the train to THROUGH,
        // every car has this train as its inbound train and an in sequence equal to its out
        // sequence.
        for (long seq : new long[]{3, 1, 2}) {
            cars.add(out.assignOutboundRailcar(car(type(1, 1, 2)), null, seq));
        }
        Host.execute("ralEditTrainVisitDetails", null, new CrudOperation(null, CrudOperation.UPDATE, "TrainVisitDetails",
                Host.changes(RailField.RVDTLSD_DIRECTION.getFieldId(), TrainDirectionEnum.THROUGH), new Serializable[]{out.getCvdGkey()}));
        for (RailcarVisit visit : cars) {
            assertSame(out, visit.getRcarvTrainVisitInbound());
            assertEquals(visit.getRcarvOutSeq(), visit.getRcarvInSeq());
        }
    }

    @Test
    public void updatesClearSpotDataRecordInventoryEventsAndIgnoreDerivedFields() {
        RailcarVisit visit = train(TrainDirectionEnum.INBOUND).assignInboundRailcar(car(type(1, 1, 2)), null, null);
        // Marking with an x coordinate and transfer points and then setting NOTSPOTTED clears
        // both.
        Host.update("RailcarVisit", visit.getRcarvGkey(), "rcarvSpottingStatus", SpottingStatusEnum.MARK,
                "rcarvRailTrackXCoord", 500L, "rcarvPlatTransferPoints", "TP1");
        Host.update("RailcarVisit", visit.getRcarvGkey(), "rcarvSpottingStatus", SpottingStatusEnum.NOTSPOTTED);
        assertNull(visit.getRcarvRailTrackXCoord());
        assertNull(visit.getRcarvPlatTransferPoints());

        // From slot T1-A-1--30 the visit gets platform id 1 and meter mark 30, so the 9 passed in
        // the same update is not kept; one inventory event is recorded.
        LocPosition spot = LocPosition.createYardRailTrackPosition(visit, "T1-A-1--30", false);
        assertFalse(Host.update("RailcarVisit", visit.getRcarvGkey(), "rcarvPosition", spot, "rcarvPlatformId", 9).hasError());
        assertEquals(Integer.valueOf(1), visit.getRcarvPlatformId());
        assertEquals(Integer.valueOf(30), visit.getRcarvMeterMark());
        assertEquals(Arrays.asList(EventEnum.RAILCAR_INVENTORY.getId()), eventIds(visit));

        // Deleting the visit leaves no events in its history.
        assertFalse(Host.delete("RailcarVisit", visit.getRcarvGkey()).hasError());
        assertTrue(eventIds(visit).isEmpty());
    }

    @Test
    public void visitsAreFoundByTrainTrackAndSequenceAndSplitIntoSegments() {
        TrainVisitDetails train = train(TrainDirectionEnum.INBOUND);
        String track = id("TK");
        List<RailcarVisit> cars = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            RailcarVisit visit = train.assignInboundRailcar(car(type(1, 1, 2)), null, null);
            // Car i goes to slot 0(4 - i), so the first car is at 03 and the third at 01.
            visit.updateRcarvPosition(LocPosition.createLocPosition(Host.yard(), track + "-0" + (4 - i), null));
            cars.add(visit);
        }
        // Marks the middle car as disconnected at its low end before the segment checks below.
        cars.get(1).updateRcarvDisconnectedAtLow(true);
        assertEquals(new HashSet<>(cars), new HashSet<>(RailcarVisit.findRailcarsOnTrack(track)));
        assertEquals(new HashSet<>(cars), new HashSet<>(RailcarVisit.findRailcarsOnTrain(train)));
        // The combined finder with train id, track and visit id returns only the middle car.
        assertEquals(Arrays.asList(cars.get(1)), new ArrayList<>(RailcarVisit.findRailcars(train.getRvdtlsId(), track,
                cars.get(1).getRcarvId())));
        // Sequence 2 finds the middle car, and the last inbound by sequence is the third.
        assertSame(cars.get(1), RailcarVisit.findInboundRailcarVisitBySequence(2L, train));
        assertSame(cars.get(2), RailcarVisit.findLastInboundRailcarVisitBySequence(train));
        assertEquals("03", cars.get(0).getRcarvTrackSlot());
        assertEquals(track, cars.get(0).getRcarvTrack());

        // The car at 01 has the middle car as its next, and the middle car reports no previous
        // car.
        assertSame(cars.get(1), cars.get(2).getNextRailcar());
        assertNull(cars.get(1).getPreviousRailcar());
        // The cars at 03 and 02 are in segment 2 and the car at 01 in segment 1; extracting from
        // the first car returns the middle car and then the first.
        assertEquals(Arrays.asList("2", "2", "1"), Arrays.asList(cars.get(0).getRcarvSegmentId(),
                cars.get(1).getRcarvSegmentId(), cars.get(2).getRcarvSegmentId()));
        assertEquals(Arrays.asList(cars.get(1), cars.get(0)), cars.get(0).extractRailcarsInSameSegmentSameTrack());
    }

    @Test
    public void spottingIsResetFromACarOnwardAndVisibilityFollowsTheTrainPhase() {
        TrainVisitDetails train = train(TrainDirectionEnum.INBOUND);
        List<RailcarVisit> cars = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            RailcarVisit visit = train.assignInboundRailcar(car(type(1, 1, 2)), null, null);
            // Cars are placed at meter marks 10, 20 and 30 and all marked.
            visit.updateRcarvPosition(LocPosition.createYardRailTrackPosition(visit, "T2-A-1--" + (10 * i), false));
            visit.updateRcarvSpottingStatus(SpottingStatusEnum.MARK);
            cars.add(visit);
        }
        // Resetting from the first car with the second as argument leaves the first MARK and
        // resets the second and third.
        cars.get(0).resetSpottingStatusToNotSpotted(cars.get(1));
        assertEquals(Arrays.asList(SpottingStatusEnum.MARK, SpottingStatusEnum.NOTSPOTTED, SpottingStatusEnum.NOTSPOTTED),
                Arrays.asList(cars.get(0).getRcarvSpottingStatus(), cars.get(1).getRcarvSpottingStatus(), cars.get(2).getRcarvSpottingStatus()));

        // Resetting the position also sets NOTSPOTTED and clears the slot and operational position
        // id.
        railManager().resetRailcarPosition(new Serializable[]{cars.get(0).getRcarvGkey()});
        assertSame(SpottingStatusEnum.NOTSPOTTED, cars.get(0).getRcarvSpottingStatus());
        assertNull(cars.get(0).getRcarvPosition().getPosSlot());
        assertNull(cars.get(0).getRcarvPosition().getPosOperationalPosId());

        assertTrue(cars.get(0).isRcarvVisibleInSPARCS());
        // Cancelling the train visit and running the phase-change update hides the car in SPARCS.
        train.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.CANCELED);
        ((ArgoRailManager) Host.bean("argoRailManager")).updateRailcarVisibilityInSPARCSOnVisitPhaseChange(train.getCvdCv());
        assertFalse(cars.get(0).isRcarvVisibleInSPARCS());
        // In LITE_RAIL, moving back to ARRIVED and updating leaves the car hidden.
        Config.setValue("RAIL_VERSION", "LITE_RAIL");
        train.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
        ((ArgoRailManager) Host.bean("argoRailManager")).updateRailcarVisibilityInSPARCSOnVisitPhaseChange(train.getCvdCv());
        assertFalse(cars.get(0).isRcarvVisibleInSPARCS());
    }

    /**
     * Returns the visit's event type ids in the order the services manager gives its history.
     */
    private static List<String> eventIds(RailcarVisit inVisit) {
        List<String> ids = new ArrayList<>();
        for (Object event : ((ServicesManager) Host.bean("servicesManager")).getEventHistory(inVisit)) {
            ids.add(((Event) event).getEvntEventType().getEvnttypeId());
        }
        return ids;
    }
}
