/*
 * Calls the rail REST resources through Host.restApi and parses each reply with Gson into an
 * object that holds a payload array and a messages array. The track tests check each listed
 * track's length, meter marks and gkey against the yard's bin model. One of them saves a new track
 * with no centerline to show how such a track is reported. The railcar visit test spots a railcar,
 * puts one unit on it and plans another onto it, then reads the platforms and their containers
 * back. The last test checks that a request with a missing parameter or an unsupported method
 * returns an empty payload and an error message.
 */
package com.talbero.rail.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talbero.argo.business.api.ArgoYardUtils;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.host.Host;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrainVisitDetails;
import com.talbero.rail.portal.PortalTestData;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.YardBin;
import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The rail REST API (/rail/...), run through the platform's REST API dispatcher.
 */
public class RailRestApiRequestTest extends BaseRailHostTest {

    @Test
    public void tracksListsTheYardsRailTracksWithLengthAndMeterMarks() {
        // The tracks resource takes no parameters and lists every rail track of the yard.
        JsonObject reply = get("tracks", Collections.<String, String>emptyMap());

        Map<String, JsonObject> tracks = new HashMap<>();
        for (JsonElement track : reply.getAsJsonArray("payload")) {
            // String.valueOf on a JsonElement gives its JSON text, so a string track id becomes a
            // key with its quotes, as in the "\"T2\"" lookup below.
            tracks.put(String.valueOf(track.getAsJsonObject().get("trackId")), track.getAsJsonObject());
        }
        // T1 and T2 are 100000 cm long in the host's track plan; a track id of 2 characters is sent whole
        JsonObject t2 = tracks.get("\"T2\"");
        assertNotNull(tracks.keySet().toString(), t2);
        // "tracKLength" is the key exactly as the reply spells it; 1000 is the 100000 cm track
        // given in metres.
        assertEquals(1000L, t2.get("tracKLength").getAsLong());
        // 1001 marks is one more than the 1000-metre length.
        assertEquals(1001, t2.getAsJsonArray("meterMarks").size());
        ArgoYardUtils yard = (ArgoYardUtils) Host.bean("argoYardUtils");
        // The reply's trackGkey must be the gkey of the T2 bin that ArgoYardUtils finds in the
        // yard's bin model.
        assertEquals(yard.findRailTrack("T2", Host.yard().getYrdBinModel().getAbnGkey()).getAbnGkey().longValue(),
                t2.get("trackGkey").getAsLong());
    }

    @Test
    public void aTrackWithoutCenterlineHasNoLengthOfTheTrackBeforeIt() {
        AbstractBin t2 = ((ArgoYardUtils) Host.bean("argoYardUtils")).findRailTrack("T2", Host.yard().getYrdBinModel().getAbnGkey());
        YardBin track = new YardBin();
        // A uid suffix gives the new track a name no other track has; it copies T2's parent bin
        // and bin type but gets no centerline.
        track.setAbnName("T2" + PortalTestData.uid("NC"));
        track.setAbnParentBin(t2.getAbnParentBin());
        track.setAbnBinType(t2.getAbnBinType());
        // Saved so the tracks resource sees it on the next request.
        HibernateApi.getInstance().save(track);

        JsonObject listed = null;
        for (JsonElement found : get("tracks", Collections.<String, String>emptyMap()).getAsJsonArray("payload")) {
            // The new track is found by its gkey, because its name gives no fixed value to compare
            // against.
            if (track.getAbnGkey().longValue() == found.getAsJsonObject().get("trackGkey").getAsLong()) {
                listed = found.getAsJsonObject();
            }
        }
        // A track without a centerline reports length 0 and a single meter mark.
        assertEquals(0L, listed.get("tracKLength").getAsLong());
        assertEquals(1, listed.getAsJsonArray("meterMarks").size());
    }

    @Test
    public void railcarVisitsListsTheSpottedVisitsOnTheTrackWithTheirPlatformsAndUnits() throws Exception {
        String tz = PortalTestData.transferZone(2500, 60000);
        // An inbound railcar spotted on track T2 at slot "S1" of the new transfer zone.
        RailcarVisit rcv = PortalTestData.spottedRailcar(TrainDirectionEnum.INBOUND, "T2", tz + "S1");
        // Also gives the railcar visit an outbound train, whose gkey and name the listing must
        // report.
        rcv.updateOutboundTrain(TrainVisitDetails.findOrCreateTestVisit(PortalTestData.uid("TV"), TrainDirectionEnum.OUTBOUND), null, 1L);
        UnitFacilityVisit onPlatform1 = PortalTestData.unit(PortalTestData.uid("ONCU"));
        // The first unit is placed directly on the railcar at position "1B1".
        onPlatform1.setUfvLastKnownPosition(LocPosition.createRailcarPosition(rcv, "1B1", null));
        UnitFacilityVisit plannedToPlatform2 = PortalTestData.unit(PortalTestData.uid("PLCU"));
        // The second unit is only planned onto position "2B1", by a RailLoad work instruction from
        // its yard visit; it is not moved.
        WorkInstruction load = WorkInstruction.createWorkInstructionToPosition(
                plannedToPlatform2.getUyvForYard(Host.yard()), 1.0, null, LocPosition.createRailcarPosition(rcv, "2B1", null));
        load.setWiMoveKind(WiMoveKindEnum.RailLoad);
        HibernateApi.getInstance().save(load);

        JsonObject visit = null;
        // Railcar visits are listed per track, and the visit is picked out by its rcarvId.
        for (JsonElement found : get("tracks/railcarvisits", Collections.singletonMap("trackid", "T2")).getAsJsonArray("payload")) {
            if (rcv.getRcarvId().equals(found.getAsJsonObject().get("rcarvId").getAsString())) {
                visit = found.getAsJsonObject();
            }
        }
        assertNotNull(visit);
        assertEquals(rcv.getRcarvTrainVisitOutbound().getCvdGkey().longValue(), visit.get("rcarvOutboundTrainGkey").getAsLong());
        // The trainVisit array's first entry names the train by the railcar's outbound voyage
        // number or train id.
        assertEquals(rcv.getCarrierObVoyNbrOrTrainId(), visit.getAsJsonArray("trainVisit").get(0).getAsJsonObject().get("tvdName").getAsString());
        JsonArray platforms = visit.getAsJsonArray("platforms");
        assertEquals(2, platforms.size());
        for (JsonElement platform : platforms) {
            JsonObject plf = platform.getAsJsonObject();
            assertTrue(plf.has("plfGkey"));
            // Platform sequence 1 holds the unit that is really on it, and the other platform
            // holds the planned unit.
            boolean first = plf.get("plfSeq").getAsLong() == 1L;
            JsonObject container = plf.getAsJsonArray("containers").get(0).getAsJsonObject();
            assertEquals((first ? onPlatform1 : plannedToPlatform2).getUfvUnit().getUnitId(), container.get("id").getAsString());
            // Only the planned unit carries ufvPlannedPosSlot; the unit already on the railcar has
            // none.
            assertEquals(first, !container.has("ufvPlannedPosSlot"));
        }
    }

    @Test
    public void railcarVisitsWithoutTrackAndUnknownResourcesGiveAnErrorAndNoVisits() {
        // Without the trackid parameter the railcar visits resource returns no visits and a
        // message that names the missing parameter.
        JsonObject noTrack = get("tracks/railcarvisits", Collections.<String, String>emptyMap());
        // A PUT on tracks is not served; the reply has an empty payload and a SEVERE message.
        JsonObject unknown = JsonParser.parseString(Host.restApi("rail", "PUT", "tracks", null)).getAsJsonObject();

        assertEquals(0, noTrack.getAsJsonArray("payload").size());
        assertTrue(noTrack.getAsJsonArray("messages").get(0).getAsJsonObject().get("message").getAsString().contains("trackid"));
        assertEquals(0, unknown.getAsJsonArray("payload").size());
        assertEquals("SEVERE", unknown.getAsJsonArray("messages").get(0).getAsJsonObject().get("level").getAsString());
    }

    /**
     * Sends a GET to the rail API with the given resource and parameters and returns the reply
     * parsed as a JSON object.
     */
    private static JsonObject get(String inResource, Map<String, String> inParameters) {
        return JsonParser.parseString(Host.restApi("rail", "GET", inResource, inParameters)).getAsJsonObject();
    }
}
