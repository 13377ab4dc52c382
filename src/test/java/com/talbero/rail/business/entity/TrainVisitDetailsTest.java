/*
 * Exercises train visits on a running host. Each test builds fresh railroads, trains and railcars
 * through the RailFixtures helpers, then drives them through TrainVisitDetails, the Host
 * create/update/delete calls or the rail manager, and asserts on the resulting carrier visit,
 * messages or stored rows. Two tests change shared settings, the auto-calculate config value and
 * the thread data source, and the After method sets both back to null. assertRefused, at the end,
 * runs a call that may throw and checks the key of its BizViolation, so a call that returns
 * normally fails the test.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.ArgoDatabasePurgeBean;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.host.Host;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.RailArchiveField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.Date;

import static com.talbero.rail.business.entity.RailFixtures.car;
import static com.talbero.rail.business.entity.RailFixtures.id;
import static com.talbero.rail.business.entity.RailFixtures.keys;
import static com.talbero.rail.business.entity.RailFixtures.railManager;
import static com.talbero.rail.business.entity.RailFixtures.railroad;
import static com.talbero.rail.business.entity.RailFixtures.train;
import static com.talbero.rail.business.entity.RailFixtures.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Train visits: creation, the train visit form, arrival and departure, delete and purge, and the carrier callbacks.
 */
public class TrainVisitDetailsTest extends BaseRailHostTest {

    /**
     * Runs after every test, passing or failing, so the TRUE set in the form test and the XPS
     * source set in the planner test do not carry over into whichever test runs next.
     */
    @After
    public void restoreSettings() {
        Config.setValue("RVFM_AUTO_CALCULATE_VISIT_REFERENCE", null);
        ContextHelper.setThreadDataSource(null);
    }

    @Test
    public void trainVisitIsFoundOrCreatedWithThePhaseOfItsDirection() {
        Railroad rr = railroad();
        String inId = id("TV");
        // Creating with INBOUND puts the carrier visit straight into the INBOUND phase with the
        // railroad as operator. Later lookups by the same id or by this carrier visit return this
        // same instance.
        TrainVisitDetails in = TrainVisitDetails.findOrCreateTrainVisit(ContextHelper.getThreadFacility(), inId, rr, null,
                null, TrainDirectionEnum.INBOUND);
        CarrierVisit cv = in.getCvdCv();
        assertEquals(inId, in.getRvdtlsId());
        assertEquals(CarrierVisitPhaseEnum.INBOUND, cv.getCvVisitPhase());
        assertSame(rr, cv.getCvOperator());
        assertSame(in, TrainVisitDetails.resolveTvdFromCv(cv));
        // A second call with the same id finds the existing visit instead of creating a new one,
        // even though the railroad passed here is null.
        assertSame(in, TrainVisitDetails.findOrCreateTrainVisit(ContextHelper.getThreadFacility(), inId, null, null, null,
                TrainDirectionEnum.OUTBOUND));
        // Lookup by carrier visit also returns the existing instance, and after these calls the
        // stored direction is THROUGH, the one passed last.
        assertSame(in, TrainVisitDetails.findOrCreateTrainVisit(ContextHelper.getThreadFacility(), cv, null, null, null,
                TrainDirectionEnum.THROUGH));
        assertEquals(TrainDirectionEnum.THROUGH, in.getRvdtlsdDirection());

        // The fixture's outbound train starts in CREATED, has an ETA filled in and carries
        // USER_DBA as its data source, while a visit made through the form below carries USER_LCL.
        TrainVisitDetails out = train(TrainDirectionEnum.OUTBOUND);
        assertEquals(CarrierVisitPhaseEnum.CREATED, out.getCvdCv().getCvVisitPhase());
        assertNotNull(out.getCvdETA());
        assertEquals(DataSourceEnum.USER_DBA, out.getCvdDataSource());
    }

    @Test
    public void trainVisitFormCreatesTheCarrierVisitAndChecksTheNextFacility() {
        Railroad rr = railroad();
        Facility facility = ContextHelper.getThreadFacility();
        String trainId = id("Q");
        // Host.create takes alternating field path and value pairs. The dotted path
        // cvdCv.cvFacility sets a field on the nested carrier visit, and the carrier visit id
        // comes from rvdtlsId.
        BizResponse created = Host.create("TrainVisitDetails", "rvdtlsId", trainId, "cvdCv.cvFacility",
                facility.getFcyGkey(), "rvdtlsRR", rr.getBzuGkey());
        TrainVisitDetails tvd = TrainVisitDetails.loadByGkey(created.getCreatedPrimaryKey());
        assertEquals(trainId, tvd.getCvdCv().getCvId());
        assertSame(rr, tvd.getCvdCv().getCvOperator());
        assertEquals(DataSourceEnum.USER_LCL, tvd.getCvdDataSource());
        // Setting the next facility to the visit's own facility is expected to be reported as
        // invalid.
        assertTrue(Host.update("TrainVisitDetails", tvd.getCvdGkey(), "cvdCv.cvNextFacility", facility.getFcyGkey())
                .containsMessage(ArgoPropertyKeys.INVALID_NEXT_FACILITY));

        // With the auto-calculate setting on, the stored id is the given id, then the railroad id,
        // then the facility id. For example "Q" with railroad "RR1" and facility "F1" gives
        // "QRR1F1". The After method clears the setting.
        Config.setValue("RVFM_AUTO_CALCULATE_VISIT_REFERENCE", Boolean.TRUE);
        BizResponse calculated = Host.create("TrainVisitDetails", "rvdtlsId", "Q", "cvdCv.cvFacility",
                facility.getFcyGkey(), "rvdtlsRR", rr.getBzuGkey());
        assertEquals("Q" + rr.getBzuId() + facility.getFcyId(),
                TrainVisitDetails.loadByGkey(calculated.getCreatedPrimaryKey()).getCvdCv().getCvId());
    }

    @Test
    public void trainVisitFormReportsEveryBrokenRule() {
        Facility facility = ContextHelper.getThreadFacility();
        Railroad retired = railroad();
        retired.setLifeCycleState(LifeCycleStateEnum.OBSOLETE);
        // A single create with both a blank in the id and an obsolete railroad must report both
        // messages, so validation does not stop at the first broken rule.
        BizResponse refused = Host.create("TrainVisitDetails", "rvdtlsId", id("A") + " B", "cvdCv.cvFacility",
                facility.getFcyGkey(), "rvdtlsRR", retired.getBzuGkey());
        assertTrue(refused.containsMessage(RailPropertyKeys.TRAIN_ID_CONTAINS_BLANK_SPACE));
        assertTrue(refused.containsMessage(RailPropertyKeys.RAILROAD_NOT_ACTIVE));

        // A create with neither id nor facility gives exactly two messages, including the
        // required-field one.
        BizResponse empty = Host.create("TrainVisitDetails", "rvdtlsNotes", "no id, no facility");
        assertEquals(2, empty.getMessages().size());
        assertTrue(empty.containsMessage(FrameworkPropertyKeys.VALIDATION__REQUIRED_FIELD));

        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        // Dates are milliseconds since the epoch: ETA 2000 after ETD 1000 is refused, while the
        // equal values in the last update are accepted, so the rule only refuses an ETA strictly
        // later than the ETD.
        assertTrue(Host.update("TrainVisitDetails", tvd.getCvdGkey(), "cvdETA", new Date(2000), "cvdETD", new Date(1000))
                .containsMessage(RailPropertyKeys.RAIL_ETA_AFTER_ETD));
        // The same ordering check applies to the start and end of work: start 2000 after end 1000
        // is refused.
        assertTrue(Host.update("TrainVisitDetails", tvd.getCvdGkey(), "rvdtlsTimeStartWork", new Date(2000),
                "rvdtlsTimeEndWork", new Date(1000)).containsMessage(RailPropertyKeys.RAIL_TIME_START_WORK_AFTER_TIME_END_WORK));
        assertFalse(Host.update("TrainVisitDetails", tvd.getCvdGkey(), "cvdETA", new Date(1000), "cvdETD", new Date(1000))
                .hasError());
    }

    @Test
    public void refusedEditLeavesTheStoredVisitAsItWas() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        String trainId = tvd.getRvdtlsId();

        // The update with a blank in the id is refused, and the reload that follows must still
        // give the original id, so the refused change is not kept on the stored visit.
        assertTrue(Host.update("TrainVisitDetails", tvd.getCvdGkey(), "rvdtlsId", "A B")
                .containsMessage(RailPropertyKeys.TRAIN_ID_CONTAINS_BLANK_SPACE));

        assertEquals(trainId, ((TrainVisitDetails) Host.load("TrainVisitDetails", tvd.getCvdGkey())).getRvdtlsId());
    }

    @Test
    public void clearingTheDeviantFlagKeepsTheServicesSharedItinerary() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        // The service's own itinerary is given to the visit before the flag is cleared, so the two
        // share it.
        CarrierService service = CarrierService.findCarrierService(SnxTrainVisitTest.service());
        tvd.setCvdService(service);
        tvd.setCvdItinerary(service.getSrvcItinerary());

        // Turning the deviant flag off must not fail, and must neither replace nor delete the
        // shared itinerary: the visit still points at the service's itinerary and that row still
        // loads by its key.
        assertFalse(Host.update("TrainVisitDetails", tvd.getCvdGkey(), "rvdtlsHasDeviantItinerary", Boolean.FALSE)
                .hasError());

        assertSame(service.getSrvcItinerary(), tvd.getCvdItinerary());
        assertNotNull(HibernateApi.getInstance().get(CarrierItinerary.class, service.getSrvcItinerary().getItinGkey()));
    }

    @Test
    public void onlyTrainsThatComeInArriveAndOnlyTrainsThatLeaveDepart() throws BizViolation {
        TrainVisitDetails in = train(TrainDirectionEnum.INBOUND);
        TrainVisitDetails out = train(TrainDirectionEnum.OUTBOUND);
        // An OUTBOUND-only train may not arrive and an INBOUND-only train may not depart. Each
        // call must throw a BizViolation with the named key.
        assertRefused(RailPropertyKeys.RAIL__CANNOT_ARRIVE_OUTBOUND_ONLY_TRAIN, () -> out.arriveTrain(new Date()));
        assertRefused(RailPropertyKeys.RAIL__CANNOT_DEPART_INBOUND_ONLY_TRAIN, () -> in.departTrain(new Date()));

        // Through the rail manager the allowed moves succeed. The phase becomes ARRIVED or
        // DEPARTED, and the given time, 5000 or 6000 ms, is stored as the actual arrival or
        // departure time.
        railManager().arriveTrainToFacility(in, new java.sql.Date(5000));
        assertEquals(CarrierVisitPhaseEnum.ARRIVED, in.getCvdCv().getCvVisitPhase());
        assertEquals(5000, in.getCvdCv().getCvATA().getTime());
        railManager().departTrainFromFacility(out, new java.sql.Date(6000));
        assertEquals(CarrierVisitPhaseEnum.DEPARTED, out.getCvdCv().getCvVisitPhase());
        assertEquals(6000, out.getCvdCv().getCvATD().getTime());
    }

    @Test
    public void departureTakesTheCarsOffTheTrainAndRecallBringsThemBack() throws BizViolation {
        TrainVisitDetails out = train(TrainDirectionEnum.OUTBOUND);
        RailcarVisit visit = out.assignOutboundRailcar(car(type(1, 1, 2)), null, null);
        // advancePhase applies the given field changes, built as path and value pairs by
        // Host.changes, together with the phase step. Here they supply the ETA, ETD, arrival and
        // start-of-work times for the move to WORKING.
        railManager().advancePhase(out, CarrierVisitPhaseEnum.WORKING, Host.changes("cvdETA", new Date(1000),
                "cvdETD", new Date(2000), "cvdCv.cvATA", new Date(1000), "rvdtlsTimeStartWork", new Date(1000)));
        // Departing deactivates the car visit and moves it to the unknown position, as the next
        // two asserts check.
        railManager().advancePhase(out, CarrierVisitPhaseEnum.DEPARTED, Host.changes("cvdCv.cvATD", new Date(2000),
                "rvdtlsTimeEndWork", new Date(2000)));
        assertEquals(CarrierVisitPhaseEnum.DEPARTED, out.getCvdCv().getCvVisitPhase());
        assertFalse(visit.getRcarvIsActive());
        assertEquals(LocPosition.getUnknownPosition().getPosLocId(), visit.getRcarvPosition().getPosLocId());

        // Advancing to COMPLETE with no changes makes the same car visit active again.
        railManager().advancePhase(out, CarrierVisitPhaseEnum.COMPLETE, Host.changes());
        assertTrue(visit.getRcarvIsActive());
    }

    @Test
    public void inboundTrainKeepsEveryCarStillBoundOnAnOpenOutboundTrain() throws BizViolation {
        TrainVisitDetails in = train(TrainDirectionEnum.INBOUND);
        TrainVisitDetails out = train(TrainDirectionEnum.OUTBOUND);
        // prior stands for a violation found earlier. The method adds its own violations ahead of
        // it, or returns the very same object when it finds none.
        BizViolation prior = BizViolation.create(RailPropertyKeys.NO_NEXT_RAIL_VISIT, null);
        // Each of the two cars is on the inbound train and also assigned to the still open
        // outbound train, so each car yields one violation.
        for (int i = 0; i < 2; i++) {
            Railcar car = car(type(1, 1, 2));
            in.assignInboundRailcar(car, null, null);
            out.assignOutboundRailcar(car, null, null);
        }
        // keys gives the message keys in order: one for each bound car, then the prior one last.
        assertEquals(Arrays.asList("TRAIN_CANNOT_DEAPRT_RAIL__CAR__ASSIGNED_TO_OBTV", "TRAIN_CANNOT_DEAPRT_RAIL__CAR__ASSIGNED_TO_OBTV",
                "NO_NEXT_RAIL_VISIT"), keys(in.validateInboundTrainAllowedToDepart(prior)));
        // Once the outbound train has departed, its cars no longer block the inbound train, and
        // the same prior object comes back.
        out.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.DEPARTED);
        assertSame(prior, in.validateInboundTrainAllowedToDepart(prior));
    }

    @Test
    public void deletingAVisitDeletesEachOfItsCarVisits() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        RailcarVisit first = tvd.assignInboundRailcar(car(type(1, 1, 2)), null, null);
        RailcarVisit second = tvd.assignInboundRailcar(car(type(1, 1, 2)), null, null);

        // Deleting the visit removes both car visits and the visit itself, so get returns null for
        // each of the three keys.
        assertFalse(Host.delete("TrainVisitDetails", tvd.getCvdGkey()).hasError());

        assertNull(HibernateApi.getInstance().get(RailcarVisit.class, first.getRcarvGkey()));
        assertNull(HibernateApi.getInstance().get(RailcarVisit.class, second.getRcarvGkey()));
        assertNull(HibernateApi.getInstance().get(TrainVisitDetails.class, tvd.getCvdGkey()));
    }

    @Test
    public void deletingAVisitArchivesItsCarVisitsAndPurgingArchivesTheVisitOnce() {
        TrainVisitDetails arrived = train(TrainDirectionEnum.INBOUND);
        // A visit with an actual arrival time set is refused for deletion.
        arrived.getCvdCv().setCvATA(new Date());
        assertTrue(Host.delete("TrainVisitDetails", arrived.getCvdGkey())
                .containsMessage(RailPropertyKeys.TRAIN_VISIT_CANNOT_BE_DELETED));

        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        Railcar car = car(type(1, 1, 2));
        RailcarVisit visit = tvd.assignInboundRailcar(car, null, null);
        // For a deletable visit with a car, the car visit row goes, but an archive row keyed by
        // its original gkey is written. That row carries the inbound train id and is linked to the
        // railcar's archive record.
        assertFalse(Host.delete("TrainVisitDetails", tvd.getCvdGkey()).hasError());
        assertNull(HibernateApi.getInstance().get(RailcarVisit.class, visit.getRcarvGkey()));
        ArchiveRailcarVisit archived = (ArchiveRailcarVisit) HibernateApi.getInstance().findEntitiesByDomainQuery(
                QueryUtils.createDomainQuery("ArchiveRailcarVisit").addDqPredicate(
                        PredicateFactory.eq(RailArchiveField.AR_RCARV_ORIGINAL_GKEY, visit.getRcarvGkey()))).get(0);
        assertEquals(tvd.getRvdtlsId(), archived.getArRcarvTrainVisitInboundId());
        assertSame(ArchiveRailcar.existArchiveRailcar(car.getRcarGkey()), archived.getArRcarvArRailcar());

        TrainVisitDetails purged = train(TrainDirectionEnum.OUTBOUND);
        // doArchive is true before the archive copy is saved and purge runs, and false afterwards.
        // The archive record found by the purged visit's gkey keeps the train id, while the live
        // row is gone.
        assertTrue(purged.doArchive());
        HibernateApi.getInstance().save(ArgoDatabasePurgeBean.cloneArchiveObject(purged));
        purged.purge();
        assertFalse(purged.doArchive());
        assertEquals(purged.getRvdtlsId(), ArchiveTrainVisitDetails.getExistArchiveTrainVisitDetails(purged.getCvdGkey())
                .getArRvdtlsId());
        assertNull(HibernateApi.getInstance().get(TrainVisitDetails.class, purged.getCvdGkey()));
    }

    @Test
    public void trainVisitResolvesPlannerSlotsAndGateChecksAsCarrier() throws BizViolation {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        String carId = id("C");
        // The argument is a car id and a slot joined by a dot. Outside the XPS data source an
        // unknown car gets a railcar and an active visit on this inbound train, and a railcar
        // position in slot 1B1 comes back.
        LocPosition pos = (LocPosition) tvd.resolveXpsPosition(carId + ".1B1", null);
        assertEquals("1B1", pos.getPosSlot());
        RailcarVisit visit = RailcarVisit.findActiveRailCarVisit(Railcar.findRailcar(carId));
        assertEquals(visit.getRcarvGkey(), pos.getPosLocGkey());
        assertSame(tvd, visit.getRcarvTrainVisitInbound());
        // An argument with no dot resolves to null.
        assertNull(tvd.resolveXpsPosition(carId, null));

        // Under the XPS data source an unknown car is not created, and a BizFailure with
        // NO_ACTIVE_RAILCAR_VISIT is expected instead. The After method resets the data source.
        ContextHelper.setThreadDataSource(DataSourceEnum.XPS);
        try {
            tvd.resolveXpsPosition(id("C") + ".1", null);
            fail("planner made a railcar visit");
        } catch (BizFailure bf) {
            assertEquals(RailPropertyKeys.NO_ACTIVE_RAILCAR_VISIT, bf.getMessageKey());
        }

        // Export receive is refused before the begin-receive time of 5000 ms and allowed exactly
        // at it.
        tvd.setRvdtlsTimeBeginReceive(new Date(5000));
        assertRefused(RailPropertyKeys.RAIL__BEFORE_RECEIVE_DATE, () -> tvd.validateExportReceiveAllowed(null, new Date(4000)));
        tvd.validateExportReceiveAllowed(null, new Date(5000));
        // The carrier label is the train id followed by the facility id in brackets, for example
        // "TV1 (F1)".
        assertEquals(tvd.getRvdtlsId() + " (" + ContextHelper.getThreadFacility().getFcyId() + ")",
                tvd.getCvdCarrierIdVehicleNameAndFacility());

        RailcarVisit leaving = train(TrainDirectionEnum.OUTBOUND).assignOutboundRailcar(car(type(1, 1, 2)), null, 4L);
        // createInboundPosition attaches this inbound train to the car visit behind the given
        // position and returns a position on that same car visit. The 4 passed when assigning the
        // outbound car ends up as the inbound sequence.
        LocPosition cloned = tvd.createInboundPosition(LocPosition.createRailcarPosition(leaving, "1B1", null));
        assertEquals(leaving.getRcarvGkey(), cloned.getPosLocGkey());
        assertSame(tvd, leaving.getRcarvTrainVisitInbound());
        assertEquals(4L, (long) leaving.getRcarvInSeq());
    }

    /**
     * Like Runnable, but allowed to throw the checked BizViolation, so lambdas that call train
     * methods fit.
     */
    private interface Call {
        void run() throws BizViolation;
    }

    /**
     * Passes only when the call throws a BizViolation whose key equals inKey. Any other exception
     * type escapes to the test.
     */
    private static void assertRefused(PropertyKey inKey, Call inCall) {
        try {
            inCall.run();
            // fail throws an AssertionError, which this catch does not take, so the failure
            // reaches JUnit.
            fail("not refused: " + inKey);
        } catch (BizViolation bv) {
            assertEquals(inKey, bv.getMessageKey());
        }
    }
}
