package com.talbero.rail.business.entity;

import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.util.BizFailure;
import com.talbero.host.Host;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.YardBin;
import org.junit.Test;

import java.io.Serializable;
import java.util.Date;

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
        assertSame(rr, Railroad.findOrCreateRailroadProxy(rrId, "second"));
        assertEquals("first", rr.getBzuName());
        assertSame(BizRoleEnum.RAILROAD, rr.getBzuRole());
        assertSame(Railroad.findOrCreateGenericRailroad(), Railroad.findRailroadById("GEN_RR"));

        String crudId = id("RR");
        BizResponse created = Host.create("Railroad", "bzuId", crudId, "rrNotes", "by form");
        Railroad crud = Railroad.hydrate(created.getCreatedPrimaryKey());
        assertSame(BizRoleEnum.RAILROAD, crud.getBzuRole());
        assertEquals("by form", crud.getBzuNotes());
        assertTrue(Host.create("Railroad", "bzuId", crudId).containsMessage(FrameworkPropertyKeys.CRUD__DUPLICATE_NATURAL_KEY));

        Railroad.createRailroad(rrId, "twin");
        try {
            Railroad.findRailroadProxyById(rrId);
            fail("two railroads of one id");
        } catch (BizFailure bf) {
            assertEquals(FrameworkPropertyKeys.FRAMEWORK__NON_UNIQUE_RESULT, bf.getMessageKey());
        }
    }

    @Test
    public void routeRestrictionIsUniqueForItsServiceAndHubs() {
        CarrierService service = save(new CarrierService());
        service.setSrvcId(id("S"));
        RoutingPoint hubA = point();
        RoutingPoint hubB = point();
        BizResponse created = Host.create("RouteRestriction", "routresOwnerService", service.getSrvcGkey(),
                "routresHubA", hubA.getPointGkey(), "routresHubB", hubB.getPointGkey(), "routresWeightLimit", 100.0);
        assertFalse(created.hasError());
        RouteRestriction restriction = (RouteRestriction) Host.load("RouteRestriction", created.getCreatedPrimaryKey());
        assertEquals(service.getSrvcId() + hubA.getPointId() + hubB.getPointId(), restriction.getRoutresCompoundKey());

        BizResponse twin = Host.create("RouteRestriction", "routresOwnerService", service.getSrvcGkey(),
                "routresHubA", hubA.getPointGkey(), "routresHubB", hubB.getPointGkey());
        assertTrue(twin.containsMessage(RailPropertyKeys.RAIL_NON_UNIQUE_ROUTE_RESTRICTION));
        assertFalse(Host.create("RouteRestriction", "routresOwnerService", service.getSrvcGkey(),
                "routresHubA", hubB.getPointGkey(), "routresHubB", hubA.getPointGkey()).hasError());
        assertFalse(Host.update("RouteRestriction", restriction.getRoutresGkey(), "routresWeightLimit", 90.0).hasError());
    }

    @Test
    public void trackPriorityNeedsAFutureTimeUnlessItIsHighPriority() {
        AbstractBin plan = save(new YardBin());
        Serializable track = Host.yard().getYrdBinModel().getAbnGkey();
        Date twoMinutesAgo = new Date(System.currentTimeMillis() - 120000);
        assertTrue(createPriority(plan, track, false, null).containsMessage(RailPropertyKeys.NULL_TARGET_COMPLETION_TIME));
        assertTrue(createPriority(plan, track, false, twoMinutesAgo).containsMessage(RailPropertyKeys.INVALID_TARGET_COMPLETION_TIME));
        assertFalse(createPriority(plan, track, false, new Date(System.currentTimeMillis() - 30000)).hasError());
        assertTrue(Host.update("TrackPriority", TrackPriority.findTrackPriorityForTrackPlan(plan.getAbnGkey()).getRtrackprtyGkey(),
                "rtrackprtyIsHighPriority", false, "rtrackprtyTargetCompletionTime", null)
                .containsMessage(RailPropertyKeys.NULL_TARGET_COMPLETION_TIME));

        AbstractBin highPlan = save(new YardBin());
        assertFalse(createPriority(highPlan, track, true, new Date(System.currentTimeMillis() + 60000)).hasError());
        TrackPriority high = TrackPriority.findTrackPriorityForTrackPlan(highPlan.getAbnGkey());
        assertTrue(high.getRtrackprtyIsHighPriority());
        assertNull(high.getRtrackprtyTargetCompletionTime());
    }

    private static BizResponse createPriority(AbstractBin inPlan, Serializable inTrack, boolean inHigh, Date inTime) {
        return Host.create("TrackPriority", "rtrackprtyTrackPlan", inPlan.getAbnGkey(), "rtrackprtyTrack", inTrack,
                "rtrackprtyYard", Host.yard().getYrdGkey(), "rtrackprtyIsHighPriority", inHigh,
                "rtrackprtyTargetCompletionTime", inTime);
    }

    private static RoutingPoint point() {
        RoutingPoint point = save(new RoutingPoint());
        point.setPointId(id("P"));
        return point;
    }

    private static <T> T save(T inEntity) {
        HibernateApi.getInstance().save(inEntity);
        return inEntity;
    }
}
