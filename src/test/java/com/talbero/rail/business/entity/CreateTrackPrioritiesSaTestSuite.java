/*
 * Tests that the rail business facade turns a FieldChanges request into TrackPriority records. A
 * request either targets one track plan, giving one record per track of that plan, or a set of
 * train visits, giving one record per visit. Each record carries either a high-priority flag or a
 * target completion time. A later request must fail with a severe message while earlier priorities
 * remain. The private helpers build the request data, look up gkeys through domain queries, and
 * wrap each unit of work in its own startHibernateAtYard1111/endHibernate pair.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IArgoYardTestUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.rail.RailField;
import com.talbero.rail.business.atoms.RailPriorityEnum;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.portal.IRailBizFacade;
import com.talbero.rail.web.RailGuiMetafield;
import com.talbero.spatial.BinField;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Each test needs a yard-1111 session around its facade calls, opened by startHibernateAtYard1111
 * and closed by endHibernate, both inherited from BaseFullRailTestCase.
 */
public class CreateTrackPrioritiesSaTestSuite extends BaseFullRailTestCase {
    public CreateTrackPrioritiesSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Runs TrackPriority.purgeTrackPriority in its own session and closes that session before the
     * test body runs. The duplicate-priority tests therefore react only to the priorities their
     * own first call creates.
     */
    public void setUp() throws Exception {
        super.setUp();
        startHibernateAtYard1111();
        TrackPriority.purgeTrackPriority();
        endHibernate();
    }

    /**
     * Two different plans get priorities in one session: TKP-style plan at index 0 as high
     * priority, index 1 with a target completion time. Both calls must succeed because the plans
     * differ.
     */
    public void testCreateHighAndTctPriorityForTrackPlans() {
        // Plans must exist before getTrackPlanGkeys runs, since that helper asserts exactly two
        // matching bins.
        createTrackPlans();
        Serializable[] trackPlanGkeys = getTrackPlanGkeys();

        startHibernateAtYard1111();

        // Each facade call gets a fresh collector, so hasError on mc2 later reflects only the
        // second call.
        MessageCollector mc1 = MessageCollectorFactory.createMessageCollector();
        UserContext uc = ContextHelper.getThreadUserContext();

        // The builder queries the plan's tracks, so the expected count of 4 is the same 4 that
        // getTrackGkeysFromPlan asserts per plan.
        List<TrackPriority> tkp1TrackPriorities = _railBizFacade.createRailPriorities(uc, mc1, getHighPriorityFieldChangesForTrackPlan((trackPlanGkeys[0])));
        assertFalse("There should be no error in creating TrackPriority for track plan 1", mc1.hasError());
        assertEquals("There should be 4 TrackPriority records for track plan 1", 4, tkp1TrackPriorities.size());
        // Flags are checked on the first record only; the plan link is checked on all four.
        assertTrue("TrackPriority should be High Priority", tkp1TrackPriorities.get(0).getRtrackprtyIsHighPriority());
        assertNull("TargetCompletionTime should be null", tkp1TrackPriorities.get(0).getRtrackprtyTargetCompletionTime());
        assertEquals("Track record 1 should belong to track plan 1", trackPlanGkeys[0], tkp1TrackPriorities.get(0).getRtrackprtyTrackPlan().getAbnGkey());
        assertEquals("Track record 2 should belong to track plan 1", trackPlanGkeys[0], tkp1TrackPriorities.get(1).getRtrackprtyTrackPlan().getAbnGkey());
        assertEquals("Track record 3 should belong to track plan 1", trackPlanGkeys[0], tkp1TrackPriorities.get(2).getRtrackprtyTrackPlan().getAbnGkey());
        assertEquals("Track record 4 should belong to track plan 1", trackPlanGkeys[0], tkp1TrackPriorities.get(3).getRtrackprtyTrackPlan().getAbnGkey());

        MessageCollector mc2 = MessageCollectorFactory.createMessageCollector();

        List<TrackPriority> tkp2TrackPriorities = _railBizFacade.createRailPriorities(uc, mc2, getTctPriorityFieldChangesForTrackPlan((trackPlanGkeys[1])));
        assertFalse("There should be no error in creating TrackPriority for track plan 2", mc2.hasError());
        assertEquals("There should be 4 TrackPriority records for track plan 2", 4, tkp2TrackPriorities.size());
        assertFalse("TrackPriority should be High Priority", tkp2TrackPriorities.get(0).getRtrackprtyIsHighPriority());
        assertNotNull("TargetCompletionTime should not be null", tkp2TrackPriorities.get(0).getRtrackprtyTargetCompletionTime());
        assertEquals("Track record 1 should belong to track plan 2", trackPlanGkeys[1], tkp2TrackPriorities.get(0).getRtrackprtyTrackPlan().getAbnGkey());
        assertEquals("Track record 2 should belong to track plan 2", trackPlanGkeys[1], tkp2TrackPriorities.get(1).getRtrackprtyTrackPlan().getAbnGkey());
        assertEquals("Track record 3 should belong to track plan 2", trackPlanGkeys[1], tkp2TrackPriorities.get(2).getRtrackprtyTrackPlan().getAbnGkey());
        assertEquals("Track record 4 should belong to track plan 2", trackPlanGkeys[1], tkp2TrackPriorities.get(3).getRtrackprtyTrackPlan().getAbnGkey());

        endHibernate();
    }

    /**
     * No track plans are created here; the visits come from getTrainVisitGkeys, which finds or
     * creates TV1 and TV2.
     */
    public void testCreateHighPriorityForTrainVisits() {
        List<Serializable> trainVisitGkeys = Arrays.asList(getTrainVisitGkeys());

        startHibernateAtYard1111();

        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        UserContext uc = ContextHelper.getThreadUserContext();

        // Two records are expected, one per visit in the TRAIN_VISIT_ARRAY field, each with no
        // track plan because the request names none.
        List<TrackPriority> tvTrackPriorities = _railBizFacade.createRailPriorities(uc, mc, getHighPriorityFieldChangesForTrainVisits());
        assertFalse("There should be no error in creating TrackPriority for train visits", mc.hasError());
        assertEquals("There should be 2 TrackPriority records for track plan 1", 2, tvTrackPriorities.size());
        assertTrue("TrackPriority should be High Priority", tvTrackPriorities.get(0).getRtrackprtyIsHighPriority());
        assertNull("TargetCompletionTime should be null", tvTrackPriorities.get(0).getRtrackprtyTargetCompletionTime());
        // Walks from the record's train visit to its carrier visit and back to that visit's
        // details, so the gkey compared is the details gkey that getCvdGkey supplied.
        assertTrue("The train visit of TrackPriority record 1 should belong to " + trainVisitGkeys.toString(), trainVisitGkeys.contains(tvTrackPriorities.get(0).getRtrackprtyTrainVisit().getCvdCv().getCvCvd().getCvdGkey()));
        assertNull("The track plan of TrackPriority record 1 should be null", tvTrackPriorities.get(0).getRtrackprtyTrackPlan());
        assertTrue("The train visit of TrackPriority record 2 should belong to " + trainVisitGkeys.toString(), trainVisitGkeys.contains(tvTrackPriorities.get(1).getRtrackprtyTrainVisit().getCvdCv().getCvCvd().getCvdGkey()));
        assertNull("The track plan of TrackPriority record 2 should be null", tvTrackPriorities.get(1).getRtrackprtyTrackPlan());

        endHibernate();
    }

    /**
     * Same shape as the high-priority visit test, but the request sets a target completion time
     * and clears the high-priority flag.
     */
    public void testCreateTctPriorityForTrainVisits() {
        List<Serializable> trainVisitGkeys = Arrays.asList(getTrainVisitGkeys());

        startHibernateAtYard1111();

        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        UserContext uc = ContextHelper.getThreadUserContext();

        List<TrackPriority> tvTrackPriorities = _railBizFacade.createRailPriorities(uc, mc, getTctPriorityFieldChangesForTrainVisits());
        assertFalse("There should be no error in creating TrackPriority for train visits", mc.hasError());
        assertEquals("There should be 2 TrackPriority records for track plan 1", 2, tvTrackPriorities.size());
        assertFalse("TrackPriority should not be High Priority", tvTrackPriorities.get(0).getRtrackprtyIsHighPriority());
        assertNotNull("TargetCompletionTime should not be null", tvTrackPriorities.get(0).getRtrackprtyTargetCompletionTime());
        assertTrue("The train visit of TrackPriority record 1 should belong to " + trainVisitGkeys.toString(), trainVisitGkeys.contains(tvTrackPriorities.get(0).getRtrackprtyTrainVisit().getCvdCv().getCvCvd().getCvdGkey()));
        assertNull("The track plan of TrackPriority record 1 should be null", tvTrackPriorities.get(0).getRtrackprtyTrackPlan());
        assertTrue("The train visit of TrackPriority record 2 should belong to " + trainVisitGkeys.toString(), trainVisitGkeys.contains(tvTrackPriorities.get(1).getRtrackprtyTrainVisit().getCvdCv().getCvCvd().getCvdGkey()));
        assertNull("The track plan of TrackPriority record 2 should be null", tvTrackPriorities.get(1).getRtrackprtyTrackPlan());

        endHibernate();
    }

    /**
     * A second request against the same plan, index 0, must be rejected while the first
     * configuration's four records still exist.
     */
    public void testCreateTrackPriorityForTrackPlanThatAlreadyExists() {
        createTrackPlans();
        Serializable[] trackPlanGkeys = getTrackPlanGkeys();

        startHibernateAtYard1111();

        MessageCollector mc1 = MessageCollectorFactory.createMessageCollector();
        UserContext uc = ContextHelper.getThreadUserContext();

        List<TrackPriority> tkp1TrackPriorities = _railBizFacade.createRailPriorities(uc, mc1, getHighPriorityFieldChangesForTrackPlan((trackPlanGkeys[0])));
        assertFalse("There should be no error in creating TrackPriority for track plan 1", mc1.hasError());
        assertEquals("There should be 4 TrackPriority records for track plan 1", 4, tkp1TrackPriorities.size());
        assertTrue("TrackPriority should be High Priority", tkp1TrackPriorities.get(0).getRtrackprtyIsHighPriority());
        assertNull("TargetCompletionTime should be null", tkp1TrackPriorities.get(0).getRtrackprtyTargetCompletionTime());
        assertEquals("Track record 1 should belong to track plan 1", trackPlanGkeys[0], tkp1TrackPriorities.get(0).getRtrackprtyTrackPlan().getAbnGkey());
        assertEquals("Track record 2 should belong to track plan 1", trackPlanGkeys[0], tkp1TrackPriorities.get(1).getRtrackprtyTrackPlan().getAbnGkey());
        assertEquals("Track record 3 should belong to track plan 1", trackPlanGkeys[0], tkp1TrackPriorities.get(2).getRtrackprtyTrackPlan().getAbnGkey());
        assertEquals("Track record 4 should belong to track plan 1", trackPlanGkeys[0], tkp1TrackPriorities.get(3).getRtrackprtyTrackPlan().getAbnGkey());

        // A BizResponse is passed where the earlier calls passed a MessageCollector, so its
        // messages can be compared as one string.
        BizResponse response = new BizResponse();
        _railBizFacade.createRailPriorities(uc, response, getTctPriorityFieldChangesForTrackPlan(trackPlanGkeys[0]));

        assertTrue(RAIL_PRIORITY_ALREADY_EXISTS_FOR_TRACKPLAN, response.hasError());
        // The comparison is exact: message text, key and SEVERE level must all match the constant.
        assertEquals(RAIL_PRIORITY_ALREADY_EXISTS_FOR_TRACKPLAN, response.getMessages().toString());

        endHibernate();
    }

    /**
     * First creates track-plan priorities, then asks for train-visit priorities. The expected
     * message is the general one, not the track-plan one.
     */
    public void testCreateTrackPriorityForTrainVisitsOtherPrioritiesAlreadyExist() {
        createTrackPlans();
        Serializable[] trackPlanGkeys = getTrackPlanGkeys();

        startHibernateAtYard1111();

        MessageCollector mc1 = MessageCollectorFactory.createMessageCollector();
        UserContext uc = ContextHelper.getThreadUserContext();

        List<TrackPriority> tkp1TrackPriorities = _railBizFacade.createRailPriorities(uc, mc1, getHighPriorityFieldChangesForTrackPlan((trackPlanGkeys[0])));
        assertFalse("There should be no error in creating TrackPriority for track plan 1", mc1.hasError());
        assertEquals("There should be 4 TrackPriority records for track plan 1", 4, tkp1TrackPriorities.size());
        assertTrue("TrackPriority should be High Priority", tkp1TrackPriorities.get(0).getRtrackprtyIsHighPriority());
        assertNull("TargetCompletionTime should be null", tkp1TrackPriorities.get(0).getRtrackprtyTargetCompletionTime());
        assertEquals("Track record 1 should belong to track plan 1", trackPlanGkeys[0], tkp1TrackPriorities.get(0).getRtrackprtyTrackPlan().getAbnGkey());
        assertEquals("Track record 2 should belong to track plan 1", trackPlanGkeys[0], tkp1TrackPriorities.get(1).getRtrackprtyTrackPlan().getAbnGkey());
        assertEquals("Track record 3 should belong to track plan 1", trackPlanGkeys[0], tkp1TrackPriorities.get(2).getRtrackprtyTrackPlan().getAbnGkey());
        assertEquals("Track record 4 should belong to track plan 1", trackPlanGkeys[0], tkp1TrackPriorities.get(3).getRtrackprtyTrackPlan().getAbnGkey());

        BizResponse response = new BizResponse();
        _railBizFacade.createRailPriorities(uc, response, getTctPriorityFieldChangesForTrainVisits());

        assertTrue(RAIL_PRIORITY_ALREADY_EXISTS_FOR_TRACKPLAN, response.hasError());
        // Compares against RAIL_PRIORITY_ALREADY_EXISTS, so the facade must pick the general
        // message when the new request targets visits instead of a plan.
        assertEquals(RAIL_PRIORITY_ALREADY_EXISTS, response.getMessages().toString());

        endHibernate();
    }

    /**
     * Builds a track-based request: the plan gkey, all of its track gkeys, TRACK as the
     * prioritize-by mode, and the high-priority flag set. No target completion time is given,
     * which matches the null time the tests expect.
     */
    private FieldChanges getHighPriorityFieldChangesForTrackPlan(@NotNull Serializable inTrackPlanGkey) {
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(RailGuiMetafield.RTRACKPRTY_TRACK_PLAN, inTrackPlanGkey);
        // Opens and ends its own session to query the tracks, and asserts there are exactly four.
        fcs.setFieldChange(RailGuiMetafield.RTRACKPRTY_TRACK_ARRAY, getTrackGkeysFromPlan(inTrackPlanGkey));
        fcs.setFieldChange(RailGuiMetafield.RTRACKPRTY_PRIORITIZE_BY, RailPriorityEnum.TRACK);
        fcs.setFieldChange(RailGuiMetafield.RTRACKPRTY_IS_HIGH_PRIORITY, Boolean.TRUE);

        return fcs;
    }

    /**
     * Same as the high-priority plan request, but the flag is false and the target completion time
     * is the current time. The tests only check that the time is non-null.
     */
    private FieldChanges getTctPriorityFieldChangesForTrackPlan(@NotNull Serializable inTrackPlanGkey) {
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(RailGuiMetafield.RTRACKPRTY_TRACK_PLAN, inTrackPlanGkey);
        fcs.setFieldChange(RailGuiMetafield.RTRACKPRTY_TRACK_ARRAY, getTrackGkeysFromPlan(inTrackPlanGkey));
        fcs.setFieldChange(RailGuiMetafield.RTRACKPRTY_PRIORITIZE_BY, RailPriorityEnum.TRACK);
        fcs.setFieldChange(RailGuiMetafield.RTRACKPRTY_IS_HIGH_PRIORITY, Boolean.FALSE);
        fcs.setFieldChange(RailGuiMetafield.RTRACKPRTY_TARGET_COMPLETION_TIME, ArgoUtils.timeNow());

        return fcs;
    }

    /**
     * Builds a visit-based request with TRAIN_VISIT mode and the high-priority flag set. No plan
     * field is set, so the created records have a null track plan.
     */
    private FieldChanges getHighPriorityFieldChangesForTrainVisits() {

        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(RailGuiMetafield.RTRACKPRTY_TRAIN_VISIT_ARRAY, getTrainVisitGkeys());
        fcs.setFieldChange(RailGuiMetafield.RTRACKPRTY_PRIORITIZE_BY, RailPriorityEnum.TRAIN_VISIT);
        fcs.setFieldChange(RailGuiMetafield.RTRACKPRTY_IS_HIGH_PRIORITY, Boolean.TRUE);

        return fcs;
    }

    /**
     * Visit-based variant with the flag cleared and the target completion time set to now.
     */
    private FieldChanges getTctPriorityFieldChangesForTrainVisits() {

        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(RailGuiMetafield.RTRACKPRTY_TRAIN_VISIT_ARRAY, getTrainVisitGkeys());
        fcs.setFieldChange(RailGuiMetafield.RTRACKPRTY_PRIORITIZE_BY, RailPriorityEnum.TRAIN_VISIT);
        fcs.setFieldChange(RailGuiMetafield.RTRACKPRTY_IS_HIGH_PRIORITY, Boolean.FALSE);
        fcs.setFieldChange(RailGuiMetafield.RTRACKPRTY_TARGET_COMPLETION_TIME, ArgoUtils.timeNow());

        return fcs;
    }

    /**
     * Reads the gkeys of the active bins named TKP1 and TKP2 and fails unless exactly two match.
     * No ordering is added to the query, so which plan lands at index 0 follows result order; the
     * tests only need the two entries to differ.
     */
    private Serializable[] getTrackPlanGkeys() {
        startHibernateAtYard1111();
        QueryResult trackPlans = Roastery.getHibernateApi().findValuesByDomainQuery(getDqForTrackPlans());
        assertTrue(2 == trackPlans.getCurrentResultCount());
        // Only indexes 0 and 1 are read, which the count assertion above guarantees exist.
        Serializable[] tpGkeys = new Serializable[]{(Serializable) trackPlans.getValue(0, BinField.ABN_GKEY), (Serializable) trackPlans.getValue(1, BinField.ABN_GKEY)};
        endHibernate();
        return tpGkeys;
    }

    /**
     * Returns the gkeys of the four active bins whose parent is the given plan. A plan created
     * with any other number of active child bins fails the assertion before any gkey is read.
     */
    private Serializable[] getTrackGkeysFromPlan(@NotNull Serializable inTkpGkey) {
        startHibernateAtYard1111();
        QueryResult tracks = Roastery.getHibernateApi().findValuesByDomainQuery(getDqForTracks(inTkpGkey));
        assertTrue(4 == tracks.getCurrentResultCount());
        Serializable[] trackGkeys = new Serializable[]{(Serializable) tracks.getValue(0, BinField.ABN_GKEY),
                (Serializable) tracks.getValue(1, BinField.ABN_GKEY),
                (Serializable) tracks.getValue(2, BinField.ABN_GKEY),
                (Serializable) tracks.getValue(3, BinField.ABN_GKEY)
        };
        endHibernate();
        return trackGkeys;
    }

    /**
     * Finds or creates visits TV1 and TV2 as THROUGH trains and sets their carrier visits to the
     * INBOUND phase inside the same session. It returns the two details gkeys in that order.
     */
    private Serializable[] getTrainVisitGkeys() {
        startHibernateAtYard1111();
        TrainVisitDetails tvdtls1 = TrainVisitDetails.findOrCreateTestVisit(TRAIN_VISIT1_ID, TrainDirectionEnum.THROUGH);
        tvdtls1.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        TrainVisitDetails tvdtls2 = TrainVisitDetails.findOrCreateTestVisit(TRAIN_VISIT2_ID, TrainDirectionEnum.THROUGH);
        tvdtls2.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        Serializable[] tvdGkeys = new Serializable[]{tvdtls1.getCvdGkey(), tvdtls2.getCvdGkey()};
        endHibernate();
        return tvdGkeys;
    }

    /**
     * Selects bins by name rather than gkey, because the tests know only the names passed to
     * createTrackPlan. The active filter keeps obsolete bins out of the count of two.
     */
    private DomainQuery getDqForTrackPlans() {
        String[] trackPlanNames = new String[]{TRACK_PLAN1_NAME, TRACK_PLAN2_NAME};
        DomainQuery dq = QueryUtils.createDomainQuery("AbstractBin")
                .addDqField(BinField.ABN_GKEY).addDqField(BinField.ABN_NAME)
                .addDqPredicate(PredicateFactory.in(BinField.ABN_NAME, trackPlanNames));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return dq;
    }

    /**
     * Child tracks are matched by equality on the parent bin field against the plan gkey. Again
     * only active bins count toward the expected four.
     */
    private DomainQuery getDqForTracks(@NotNull Serializable inTrackPlanGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("AbstractBin")
                .addDqField(BinField.ABN_GKEY).addDqField(BinField.ABN_NAME).addDqField(BinField.ABN_PARENT_BIN)
                .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inTrackPlanGkey));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return dq;
    }

    private DomainQuery getDqForTrainVisits() {
        String[] trainVisitIds = new String[]{TRAIN_VISIT1_ID, TRAIN_VISIT2_ID};
        DomainQuery dq = QueryUtils.createDomainQuery("TrainVisitDetails")
                .addDqField(ArgoField.CV_CVD).addDqField(RailField.RVDTLS_ID).addDqField(BinField.ABN_PARENT_BIN)
                .addDqPredicate(PredicateFactory.in(RailField.RVDTLS_ID, trainVisitIds));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return dq;
    }

    /**
     * Creates both named plans through the yard test utilities in one session and commits the work
     * by ending it. Tests that call getTrackPlanGkeys must call this first.
     */
    private void createTrackPlans() {
        startHibernateAtYard1111();
        _yardTestUtils.createTrackPlan(TRACK_PLAN1_NAME);
        _yardTestUtils.createTrackPlan(TRACK_PLAN2_NAME);
        endHibernate();
    }

    /**
     * Both collaborators are looked up from their bean registries when each test instance is
     * constructed: the facade under "railBizFacade" and the yard utilities under
     * "argoYardTestUtils".
     */
    private final IRailBizFacade _railBizFacade = (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
    private final IArgoYardTestUtils _yardTestUtils = (IArgoYardTestUtils) Roastery.getBean("argoYardTestUtils");

    /**
     * These names link creation to lookup: createTrackPlans and getTrainVisitGkeys use them to
     * make the data, and the domain queries use them to find it again.
     */
    private static final String TRACK_PLAN1_NAME = "TKP1";
    private static final String TRACK_PLAN2_NAME = "TKP2";
    private static final String TRAIN_VISIT1_ID = "TV1";
    private static final String TRAIN_VISIT2_ID = "TV2";

    /**
     * These are the expected toString forms of a BizResponse message list. Any change to a
     * message's wording, key or level must be mirrored here.
     */
    private static final String RAIL_PRIORITY_ALREADY_EXISTS_FOR_TRACKPLAN =
            "['You must delete all the rows of the TRACKPLAN in the existing configuration before you can Add Priority Work in a new configuration.', key=RAIL_PRIORITY_ALREADY_EXISTS_FOR_TRACKPLAN, level=SEVERE]";
    private static final String RAIL_PRIORITY_ALREADY_EXISTS =
            "['You must delete all of the rows in the existing configuration before you can Add Priority Work in a new configuration.', key=RAIL_PRIORITY_ALREADY_EXISTS, level=SEVERE]";

}
