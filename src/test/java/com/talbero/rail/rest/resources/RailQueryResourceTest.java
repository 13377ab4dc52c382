/*
 * Calls the railQuery REST resource over HTTP with a Jersey client at Host.restUri(), asking for
 * XML and reading the replies as the JAXB beans Train, Railcars and ServiceMessage. Most requests
 * must carry the operator, complex, facility and yard ids, which scoped adds as query parameters
 * and spot adds as form fields, both taken from SCOPE. A request the resource rejects comes back
 * as a bean whose display message has the INVALID_REQUEST code. The spotting test turns ECS
 * railcar spotting on for its own run only and resets it in a finally block.
 */
package com.talbero.rail.rest.resources;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.representation.Form;
import com.talbero.argo.rest.beans.RailPlatformType;
import com.talbero.argo.rest.beans.RailcarJAXBType;
import com.talbero.argo.rest.beans.Railcars;
import com.talbero.argo.rest.beans.ReturnCodeType;
import com.talbero.argo.rest.beans.ServiceMessage;
import com.talbero.argo.rest.beans.Train;
import com.talbero.framework.configuration.Config;
import com.talbero.host.Host;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.business.atoms.SpottingStatusEnum;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrainVisitDetails;
import com.talbero.rail.portal.PortalTestData;
import org.junit.Test;

import javax.ws.rs.core.MediaType;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rail query resource, called over HTTP on the host's loopback port.
 */
public class RailQueryResourceTest extends BaseRailHostTest {

    @Test
    public void closestTransferPointListsTheNearestSlotsOfEachPlatform() throws Exception {
        String tz = PortalTestData.transferZone(500, 9000, 10000, 12000);
        // The railcar is spotted at slot "S2" of the new transfer zone on track T1.
        RailcarVisit rcv = PortalTestData.spottedRailcar(TrainDirectionEnum.INBOUND, "T1", tz + "S2");

        // The railcar visit is passed by its gkey and the transfer zone by its block name.
        Train train = scoped(query("closestTransferPoint")).queryParam("railCarVisit", String.valueOf(rcv.getRcarvGkey()))
                .queryParam("blockName", tz).accept(MediaType.APPLICATION_XML).get(Train.class);

        // No display message means the query succeeded.
        assertNull(train.getDisplayMsg());
        RailcarJAXBType railcar = train.getRailcar().get(0);
        assertEquals(2, railcar.getPlatform().size());
        Set<String> nearest = new HashSet<>();
        for (RailPlatformType platform : railcar.getPlatform()) {
            // Each platform gets three candidate slots, and the first one counts as its nearest.
            assertEquals(3, platform.getNearestTZSlot().size());
            nearest.add(platform.getNearestTZSlot().get(0));
        }
        // platform A is spotted at slot S2 (x 100 m), platform B 13 m further, nearest S3 (x 120 m)
        assertEquals(new HashSet<>(java.util.Arrays.asList(tz + "S2", tz + "S3")), nearest);
    }

    @Test
    public void closestTransferPointRefusesARequestWithoutVisitOrScope() {
        // Scoped, but "RC1" is not a gkey, so the request is rejected.
        Train noVisit = scoped(query("closestTransferPoint")).queryParam("railCarVisit", "RC1")
                .accept(MediaType.APPLICATION_XML).get(Train.class);
        // A numeric visit without the scope parameters is also rejected and returns no railcars.
        Train noScope = query("closestTransferPoint").queryParam("railCarVisit", "1")
                .accept(MediaType.APPLICATION_XML).get(Train.class);

        assertEquals(ReturnCodeType.INVALID_REQUEST, noVisit.getDisplayMsg().getMsgID());
        assertEquals(ReturnCodeType.INVALID_REQUEST, noScope.getDisplayMsg().getMsgID());
        assertTrue(noScope.getRailcar().isEmpty());
    }

    @Test
    public void railcarSlotsPlacesThePlatformsAndSlotsOfTheRailcar() throws Exception {
        String tz = PortalTestData.transferZone(500, 30000);
        RailcarVisit rcv = PortalTestData.spottedRailcar(TrainDirectionEnum.INBOUND, "T1", tz + "S1");

        // Unlike closestTransferPoint, this query takes the railcar visit's id and not its gkey.
        Railcars railcars = scoped(query("railcarSlots")).queryParam("railCarVisitId", rcv.getRcarvId())
                .accept(MediaType.APPLICATION_XML).get(Railcars.class);

        RailcarJAXBType railcar = railcars.getRailcar().get(0);
        assertEquals(rcv.getRcarvId(), railcar.getId());
        assertEquals("T1", railcar.getTrack());
        RailPlatformType platformA = railcar.getPlatform().get(0);
        assertEquals("A", platformA.getLabel());
        // The spot was at S1 of a zone built with 30000, and platform A's centroid x is 30000
        // within half a unit.
        assertEquals(30000.0, platformA.getCentroid().getCartesianX(), 0.5);
        // two 20ft slots, 610 cm long, either side of the platform's centre, and the 40ft slot on it
        assertEquals(3, platformA.getPlatformSlot().size());
        // The first slot's centre is 30000 − 610 / 2 = 29695, half a 20ft slot before the
        // platform's centre.
        assertEquals(29695.0, platformA.getPlatformSlot().get(0).getSpatialPosition().getCartesianX(), 0.5);
        // Without the scope parameters or a railcar visit id, railcarSlots is rejected in the same
        // way.
        assertEquals(ReturnCodeType.INVALID_REQUEST,
                query("railcarSlots").accept(MediaType.APPLICATION_XML).get(Railcars.class).getDisplayMsg().getMsgID());
    }

    @Test
    public void spotRailcarSpotsTheVisitAtTheSlotPosition() throws Exception {
        RailcarVisit rcv = PortalTestData.railcar(TrainVisitDetails.findOrCreateTestVisit(PortalTestData.uid("TV"),
                TrainDirectionEnum.INBOUND), "T1-1");
        // The setting must be on for ECS spotting, and the finally block clears it so other tests
        // do not run with it.
        Config.setValue("RAIL_ALLOW_ECS_RAILCAR_SPOTTING", Boolean.TRUE);
        try {
            // The position reference has the form R.<railcar id>.<platform>.<slot>; spot always
            // posts x 50000, y 0.
            ServiceMessage reply = spot("R." + rcv.getRcarvId() + ".A.1");

            assertEquals("MESSAGE", reply.getKey());
            assertEquals(SpottingStatusEnum.ECS, rcv.getRcarvSpottingStatus());
            // slot 1 of platform A (its first 20ft slot) at x 500 m: the car's centre is 305 + 653 cm further on
            assertEquals(50958.3, rcv.getRcarvPosition().getPosAnchor().getX(), 0.5);
            // A railcar id that no visit has and a reference that does not parse both come back as
            // ERROR_MESSAGE.
            ServiceMessage unknown = spot("R." + PortalTestData.uid("RC") + ".A.1");
            assertEquals("ERROR_MESSAGE", unknown.getKey());
            assertEquals("ERROR_MESSAGE", spot("not-a-position").getKey());
        } finally {
            Config.setValue("RAIL_ALLOW_ECS_RAILCAR_SPOTTING", null);
        }
    }

    /**
     * Posts a URL-encoded form, not query parameters, so the scope ids go in as form fields; the
     * x-user-id header gives the acting user.
     */
    private static ServiceMessage spot(String inPositionRefId) {
        Form form = new Form();
        form.add("positionRefID", inPositionRefId);
        form.add("posCartesianX", "50000");
        form.add("posCartesianY", "0");
        for (String[] scope : SCOPE) {
            form.add(scope[0], Host.setting(scope[1]));
        }
        return query("spotRailcar").accept(MediaType.APPLICATION_XML).header("x-user-id", "admin")
                .type(MediaType.APPLICATION_FORM_URLENCODED).post(ServiceMessage.class, form);
    }

    private static WebResource query(String inPath) {
        // Builds a new client on each call and points it at railQuery/<inPath> under the host's
        // REST root.
        return Client.create().resource(Host.restUri()).path("railQuery").path(inPath);
    }

    private static WebResource scoped(WebResource inResource) {
        WebResource resource = inResource;
        // Each pair gives a request parameter name and the host setting key its value comes from.
        for (String[] scope : SCOPE) {
            resource = resource.queryParam(scope[0], Host.setting(scope[1]));
        }
        return resource;
    }

    /**
     * Pairs of request parameter name and host setting key, used by both scoped and spot.
     */
    private static final String[][] SCOPE = {{"operatorId", "operator.id"}, {"complexId", "complex.id"},
            {"facilityId", "facility.id"}, {"yardId", "yard.id"}};
}
