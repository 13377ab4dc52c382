/*
 * Checks rail reference-data rules through the host's generic create, load and update calls and
 * through the rail business facade, reading each outcome from the message keys in the returned
 * BizResponse. Railroads are found, created or refused as duplicates, route restrictions are keyed
 * by service and hub pair, and track priorities need a time that is not too far past unless they
 * are high priority. The facade tests build FieldChanges with byTrack, byTrainVisit and priority,
 * and show that priorities by track plan and by train visit exclude each other until
 * TrackPriority.purgeTrackPriority clears the table, so those tests purge first.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizFailure;
import com.talbero.host.Host;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.atoms.RailPriorityEnum;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.portal.IRailBizFacade;
import com.talbero.rail.web.RailGuiMetafield;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.YardBin;
import org.junit.Test;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import static com.talbero.rail.business.entity.RailFixtures.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Rail reference data: railroads, route restrictions and track priorities.
 */
public class ReferenceDataTest extends BaseRailHostTest {

    @Test
    public void railroadsAreFoundOrCreatedWithTheRailroadRole() {
        String rrId = id("RR");
        Railroad rr = Railroad.findOrCreateRailroad(rrId, "first");
        // A second find-or-create for the same id returns the very instance made just before and
        // keeps its first name, so the name "second" is ignored.
        assertSame(rr, Railroad.findOrCreateRailroadProxy(rrId, "second"));
        assertEquals("first", rr.getBzuName());
        // The railroad factory sets the business role itself; callers never pass it.
        assertSame(BizRoleEnum.RAILROAD, rr.getBzuRole());
        // The generic railroad is stored under the id GEN_RR, so a lookup by that id returns the
        // same instance.
        assertSame(Railroad.findOrCreateGenericRailroad(), Railroad.findRailroadById("GEN_RR"));

        String crudId = id("RR");
        // Host.create takes the entity name, then alternating field names and values, and reports
        // failures in the returned response instead of throwing.
        BizResponse created = Host.create("Railroad", "bzuId", crudId, "rrNotes", "by form");
        // The generic form path also sets the railroad role, and the rrNotes field lands in
        // bzuNotes.
        Railroad crud = Railroad.hydrate(created.getCreatedPrimaryKey());
        assertSame(BizRoleEnum.RAILROAD, crud.getBzuRole());
        assertEquals("by form", crud.getBzuNotes());
        // Repeating the create with the same bzuId is refused with the duplicate-natural-key
        // message.
        assertTrue(Host.create("Railroad", "bzuId", crudId).containsMessage(FrameworkPropertyKeys.CRUD__DUPLICATE_NATURAL_KEY));

        // Unlike the find-or-create calls, createRailroad stores a second railroad under an id
        // already in use, so the next lookup by id meets two rows.
        Railroad.createRailroad(rrId, "twin");
        try {
            Railroad.findRailroadProxyById(rrId);
            fail("two railroads of one id");
        } catch (BizFailure bf) {
            // The single-result lookup raises a BizFailure keyed as a non-unique result rather
            // than picking one of the two.
            assertEquals(FrameworkPropertyKeys.FRAMEWORK__NON_UNIQUE_RESULT, bf.getMessageKey());
        }
    }

    @Test
    public void routeRestrictionIsUniqueForItsServiceAndHubs() {
        // save returns its argument, so the saved service is used directly.
        CarrierService service = save(new CarrierService());
        service.setSrvcId(id("S"));
        RoutingPoint hubA = point();
        RoutingPoint hubB = point();
        // The restriction is keyed by the owning service and both hubs; the weight limit is
        // optional, since the later creates leave it out.
        BizResponse created = Host.create("RouteRestriction", "routresOwnerService", service.getSrvcGkey(),
                "routresHubA", hubA.getPointGkey(), "routresHubB", hubB.getPointGkey(), "routresWeightLimit", 100.0);
        assertFalse(created.hasError());
        RouteRestriction restriction = (RouteRestriction) Host.load("RouteRestriction", created.getCreatedPrimaryKey());
        // The compound key is the service id followed by hub A's and hub B's ids, so ids S1, P1
        // and P2 would give S1P1P2.
        assertEquals(service.getSrvcId() + hubA.getPointId() + hubB.getPointId(), restriction.getRoutresCompoundKey());

        BizResponse twin = Host.create("RouteRestriction", "routresOwnerService", service.getSrvcGkey(),
                "routresHubA", hubA.getPointGkey(), "routresHubB", hubB.getPointGkey());
        // The same service with the same hubs in the same order is refused as a non-unique route
        // restriction.
        assertTrue(twin.containsMessage(RailPropertyKeys.RAIL_NON_UNIQUE_ROUTE_RESTRICTION));
        // Swapping hub A and hub B gives a different compound key, so this create passes.
        assertFalse(Host.create("RouteRestriction", "routresOwnerService", service.getSrvcGkey(),
                "routresHubA", hubB.getPointGkey(), "routresHubB", hubA.getPointGkey()).hasError());
        // Changing only the weight limit keeps the compound key, and the uniqueness check does not
        // fail against the record itself.
        assertFalse(Host.update("RouteRestriction", restriction.getRoutresGkey(), "routresWeightLimit", 90.0).hasError());
    }

    @Test
    public void trackPriorityNeedsAFutureTimeUnlessItIsHighPriority() {
        AbstractBin plan = save(new YardBin());
        // The track is the current yard's bin model, given as a gkey, while the plan is a fresh
        // yard bin.
        Serializable track = Host.yard().getYrdBinModel().getAbnGkey();
        // 120000 ms is two minutes, a past time the validation must refuse.
        Date twoMinutesAgo = new Date(System.currentTimeMillis() - 120000);
        // A normal priority with no target completion time is refused.
        assertTrue(createPriority(plan, track, false, null).containsMessage(RailPropertyKeys.NULL_TARGET_COMPLETION_TIME));
        assertTrue(createPriority(plan, track, false, twoMinutesAgo).containsMessage(RailPropertyKeys.INVALID_TARGET_COMPLETION_TIME));
        // Thirty seconds in the past is accepted while two minutes is refused, so the check
        // tolerates some recent past time, with the limit lying between those two values.
        assertFalse(createPriority(plan, track, false, new Date(System.currentTimeMillis() - 30000)).hasError());
        // Clearing the time on an existing normal priority hits the same null-time rule, so the
        // rule runs on update as well as on create.
        assertTrue(Host.update("TrackPriority", TrackPriority.findTrackPriorityForTrackPlan(plan.getAbnGkey()).getRtrackprtyGkey(),
                "rtrackprtyIsHighPriority", false, "rtrackprtyTargetCompletionTime", null)
                .containsMessage(RailPropertyKeys.NULL_TARGET_COMPLETION_TIME));

        // A second plan is needed because each priority is looked up by its track plan.
        AbstractBin highPlan = save(new YardBin());
        assertFalse(createPriority(highPlan, track, true, new Date(System.currentTimeMillis() + 60000)).hasError());
        TrackPriority high = TrackPriority.findTrackPriorityForTrackPlan(highPlan.getAbnGkey());
        assertTrue(high.getRtrackprtyIsHighPriority());
        // The stored high priority has no completion time, so a time given together with the high
        // flag is dropped.
        assertNull(high.getRtrackprtyTargetCompletionTime());
    }

    @Test
    public void railPrioritiesAreMadeOnePerTrackOrTrainVisit() {
        // Priorities left by other tests could make the facade refuse this mode, so the table is
        // cleared first.
        TrackPriority.purgeTrackPriority();
        AbstractBin plan = save(new YardBin());
        AbstractBin track1 = save(new YardBin());
        AbstractBin track2 = save(new YardBin());
        BizResponse byTrack = new BizResponse();
        // The facade returns the created priorities and writes any failure into the response
        // passed in.
        List<TrackPriority> trackPriorities = railBizFacade().createRailPriorities(Host.user(), byTrack,
                byTrack(plan, true, null, track1, track2));
        assertFalse(byTrack.hasError());
        // One priority is made per track in the array, in array order, and each shares the plan
        // and the high-priority flag.
        assertEquals(2, trackPriorities.size());
        assertSame(track2, trackPriorities.get(1).getRtrackprtyTrack());
        assertSame(plan, trackPriorities.get(1).getRtrackprtyTrackPlan());
        assertTrue(trackPriorities.get(1).getRtrackprtyIsHighPriority());
        assertEquals(2, TrackPriority.findTrackPrioritiesForTrackPlan(plan.getAbnGkey()).size());

        // Purged again because the track-plan priorities above would block creating by train
        // visit.
        TrackPriority.purgeTrackPriority();
        TrainVisitDetails tv1 = RailFixtures.train(TrainDirectionEnum.THROUGH);
        TrainVisitDetails tv2 = RailFixtures.train(TrainDirectionEnum.THROUGH);
        // 3600000 ms is one hour ahead, a valid target for a normal priority.
        Date due = new Date(System.currentTimeMillis() + 3600000);
        BizResponse byVisit = new BizResponse();
        List<TrackPriority> visitPriorities = railBizFacade().createRailPriorities(Host.user(), byVisit,
                byTrainVisit(false, due, tv1, tv2));
        assertFalse(byVisit.hasError());
        assertEquals(2, visitPriorities.size());
        assertSame(tv1, visitPriorities.get(0).getRtrackprtyTrainVisit());
        assertSame(tv2, visitPriorities.get(1).getRtrackprtyTrainVisit());
        // Train-visit priorities carry no track plan, and the due time and normal flag are copied
        // to each of them.
        assertNull(visitPriorities.get(0).getRtrackprtyTrackPlan());
        assertEquals(due, visitPriorities.get(0).getRtrackprtyTargetCompletionTime());
        assertFalse(visitPriorities.get(0).getRtrackprtyIsHighPriority());
    }

    @Test
    public void railPrioritiesKeepOneConfiguration() {
        TrackPriority.purgeTrackPriority();
        AbstractBin plan = save(new YardBin());
        AbstractBin track = save(new YardBin());
        TrainVisitDetails tv = RailFixtures.train(TrainDirectionEnum.THROUGH);
        Date due = new Date(System.currentTimeMillis() + 3600000);
        // A normal priority by track with no time is refused.
        assertTrue(createRailPriorities(byTrack(plan, false, null, track)).containsMessage(RailPropertyKeys.NULL_TARGET_COMPLETION_TIME));
        assertFalse(createRailPriorities(byTrack(plan, true, null, track)).hasError());
        // Repeating the same high-priority request succeeds without adding a row, so the count for
        // the plan stays at one.
        assertFalse(createRailPriorities(byTrack(plan, true, null, track)).hasError());
        assertEquals(1, TrackPriority.findTrackPrioritiesForTrackPlan(plan.getAbnGkey()).size());
        // The same plan with different settings is refused because a priority already exists for
        // that track plan.
        assertTrue(createRailPriorities(byTrack(plan, false, due, track))
                .containsMessage(RailPropertyKeys.RAIL_PRIORITY_ALREADY_EXISTS_FOR_TRACKPLAN));
        // A new plan on the same track is accepted, so the conflict follows the plan, not the
        // track.
        assertFalse(createRailPriorities(byTrack(save(new YardBin()), false, due, track)).hasError());
        // While priorities by track exist, a request by train visit is refused with the general
        // already-exists message.
        assertTrue(createRailPriorities(byTrainVisit(true, null, tv)).containsMessage(RailPropertyKeys.RAIL_PRIORITY_ALREADY_EXISTS));

        TrackPriority.purgeTrackPriority();
        assertFalse(createRailPriorities(byTrainVisit(true, null, tv)).hasError());
        // A second request for the same visit with other settings is refused.
        assertTrue(createRailPriorities(byTrainVisit(false, due, tv)).containsMessage(RailPropertyKeys.RAIL_PRIORITY_ALREADY_EXISTS));
        // Now the by-track mode is refused, mirroring the check above.
        assertTrue(createRailPriorities(byTrack(plan, true, null, track)).containsMessage(RailPropertyKeys.RAIL_PRIORITY_ALREADY_EXISTS));
        assertTrue(TrackPriority.findTrackPrioritiesForTrackPlans().isEmpty());
        assertEquals(1, TrackPriority.findTrackPrioritiesForTrainVisits().size());
    }

    /**
     * Wraps the facade call for tests that only inspect messages; the returned list is discarded.
     */
    private static BizResponse createRailPriorities(FieldChanges inChanges) {
        BizResponse response = new BizResponse();
        railBizFacade().createRailPriorities(Host.user(), response, inChanges);
        return response;
    }

    /**
     * Builds a by-track request whose tracks become a gkey array in argument order, which sets the
     * order of the created priorities.
     */
    private static FieldChanges byTrack(AbstractBin inPlan, boolean inHigh, Date inTime, AbstractBin... inTracks) {
        Serializable[] trackGkeys = new Serializable[inTracks.length];
        for (int i = 0; i < inTracks.length; i++) {
            trackGkeys[i] = inTracks[i].getAbnGkey();
        }
        FieldChanges changes = priority(RailPriorityEnum.TRACK, inHigh, inTime);
        changes.setFieldChange(RailGuiMetafield.RTRACKPRTY_TRACK_PLAN, inPlan.getAbnGkey());
        changes.setFieldChange(RailGuiMetafield.RTRACKPRTY_TRACK_ARRAY, trackGkeys);
        return changes;
    }

    /**
     * Builds a by-train-visit request with the visit gkeys in argument order and no track plan
     * field.
     */
    private static FieldChanges byTrainVisit(boolean inHigh, Date inTime, TrainVisitDetails... inVisits) {
        Serializable[] tvGkeys = new Serializable[inVisits.length];
        for (int i = 0; i < inVisits.length; i++) {
            tvGkeys[i] = inVisits[i].getCvdGkey();
        }
        FieldChanges changes = priority(RailPriorityEnum.TRAIN_VISIT, inHigh, inTime);
        changes.setFieldChange(RailGuiMetafield.RTRACKPRTY_TRAIN_VISIT_ARRAY, tvGkeys);
        return changes;
    }

    /**
     * Sets the three fields common to both modes; inTime may be null, which the rules refuse only
     * for a normal priority.
     */
    private static FieldChanges priority(RailPriorityEnum inBy, boolean inHigh, Date inTime) {
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(RailGuiMetafield.RTRACKPRTY_PRIORITIZE_BY, inBy);
        changes.setFieldChange(RailGuiMetafield.RTRACKPRTY_IS_HIGH_PRIORITY, inHigh);
        changes.setFieldChange(RailGuiMetafield.RTRACKPRTY_TARGET_COMPLETION_TIME, inTime);
        return changes;
    }

    /**
     * Looks up the facade as a host bean on every call.
     */
    private static IRailBizFacade railBizFacade() {
        return (IRailBizFacade) Host.bean(IRailBizFacade.BEAN_ID);
    }

    /**
     * Creates one priority for a single track through the generic create path, always in the
     * current yard.
     */
    private static BizResponse createPriority(AbstractBin inPlan, Serializable inTrack, boolean inHigh, Date inTime) {
        return Host.create("TrackPriority", "rtrackprtyTrackPlan", inPlan.getAbnGkey(), "rtrackprtyTrack", inTrack,
                "rtrackprtyYard", Host.yard().getYrdGkey(), "rtrackprtyIsHighPriority", inHigh,
                "rtrackprtyTargetCompletionTime", inTime);
    }

    /**
     * Saves a routing point and then sets its id on the saved instance.
     */
    private static RoutingPoint point() {
        RoutingPoint point = save(new RoutingPoint());
        point.setPointId(id("P"));
        return point;
    }

    /**
     * Saves any entity through the shared HibernateApi and returns it, so building and saving fit
     * in one expression.
     */
    private static <T> T save(T inEntity) {
        HibernateApi.getInstance().save(inEntity);
        return inEntity;
    }
}
