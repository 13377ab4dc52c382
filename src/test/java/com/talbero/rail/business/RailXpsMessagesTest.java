/*
 * Drives the host's XPS hooks: requestRailAutoStow, which composes a bento message and records it
 * on the XpsTpcClient, and xpsRead / xpsWrite, which hand a rail entity to the mediator for its
 * type. Read tests compare accessor getters with entity fields. Write tests pass a map keyed by
 * accessor field names and check which entity fields change. Entities come from RailTestData with
 * ids unique in the JVM, so the tests do not depend on one another.
 */
package com.talbero.rail.business;

import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.xps.XpsTpcClient;
import com.talbero.argo.business.xps.mediators.IXpeCarAccessor;
import com.talbero.argo.business.xps.mediators.IXpeRouteRestrictionAccessor;
import com.talbero.argo.business.xps.mediators.IXpeTrainVisitAccessor;
import com.talbero.community.bento.BentoNode;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.TransactionParms;
import com.talbero.host.Host;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.atoms.FlatCarTypeEnum;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.RouteRestriction;
import com.talbero.rail.business.entity.TrainVisitDetails;
import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The planning system (XPS) interface: the mediators it creates for rail entities, and the rail auto-stow request.
 */
public class RailXpsMessagesTest extends BaseRailHostTest {

    /**
     * A valid auto-stow request is composed as a bento message and sent to the planning server, whose reply is read.
     */
    @Test
    public void autoStowRequestIsSentToPlanningServer() throws Exception {
        TrainVisitDetails tvd = RailTestData.train(TrainDirectionEnum.INBOUND);
        String carId = RailTestData.railcar(tvd, RailTestData.carType(2, 1800), 1, null).getRcarvRailcar().getRcarId();
        XpsTpcClient xps = (XpsTpcClient) Host.bean("xpsTpcClient");
        // The request count is taken first, so the new request is found at that index whatever
        // earlier tests sent to the shared client.
        int sent = xps.getRequests().size();

        // The start time is given as 14 digits with no separators, car mode is on, and one car id
        // but no track ids are passed.
        assertTrue(Host.requestRailAutoStow(tvd.getCvdCv(), "20300101120000", true, carId, null));

        BentoNode request = xps.getRequests().get(sent);
        assertEquals("Rail AutoStow Request", request.getName());
        assertEquals(tvd.getCvdCv().getCvId(), request.getString("trainVisitId"));
        assertEquals("20300101120000", request.getString("startWorkTime"));
        // isCarMode is stored as a Boolean value, not as a string, so it is read with getValue.
        assertEquals(Boolean.TRUE, request.getValue("isCarMode"));
        assertEquals(carId, request.getString("railCarIds"));
        // In car mode the request carries no track ids.
        assertNull(request.getValue("trackIds"));
        // The composed-request message lands in the message collector bound to the current
        // transaction.
        assertTrue(TransactionParms.getBoundParms().getMessageCollector().containsMessage(RailPropertyKeys.RAIL_AUTOSTOW_REQUEST_COMPOSED));
    }

    /**
     * An invalid auto-stow request is not sent.
     */
    @Test
    public void invalidAutoStowRequestIsNotSent() throws Exception {
        TrainVisitDetails tvd = RailTestData.train(TrainDirectionEnum.INBOUND);
        XpsTpcClient xps = (XpsTpcClient) Host.bean("xpsTpcClient");
        int sent = xps.getRequests().size();

        // A start time in dashed date form is refused: the call returns false, the request count
        // stays the same and the invalid-time message is recorded.
        assertFalse(Host.requestRailAutoStow(tvd.getCvdCv(), "2030-01-01", false, null, "T1"));

        assertEquals(sent, xps.getRequests().size());
        assertTrue(TransactionParms.getBoundParms().getMessageCollector()
                .containsMessage(RailPropertyKeys.RAIL_AUTOSTOW_START_WORK_TIME_IS_INVALID));
    }

    /**
     * The planning system reads a railcar visit: its car, type, train, sequence, track position and platforms.
     */
    @Test
    public void xpsReadsRailcarVisit() {
        TrainVisitDetails tvd = RailTestData.train(TrainDirectionEnum.INBOUND);
        // Sequence 4 and the spot "T1-05" give the accessor values to read back.
        RailcarVisit rcv = RailTestData.railcar(tvd, RailTestData.carType(2, 1800), 4, "T1-05");

        IXpeCarAccessor car = (IXpeCarAccessor) Host.xpsRead(rcv);

        assertEquals(rcv.getRcarvGkey(), car.getCarGkey());
        assertEquals(rcv.getRcarvRailcar().getRcarId(), car.getCarId());
        assertEquals(rcv.getRcarvRailcar().getRcarRailcarTemplateType().getRcartypId(), car.getCarType());
        // CarInTrain reports the train visit's details id.
        assertEquals(tvd.getRvdtlsId(), car.getCarInTrain());
        assertEquals(Long.valueOf(4), car.getCarOrderInBound());
        // The spot "T1-05" is read as track "T1" and slot "05", with the leading zero kept.
        assertEquals("T1", car.getCarTrack());
        assertEquals("05", car.getCarSlot());
        // Two platform entries, one for each platform of the car type.
        assertEquals(2, car.getCarPlatformInfo().size());
    }

    /**
     * An update from the planning system moves the railcar visit to its new inbound train and sequence and to the new
     * track position once finishUpdate runs; user fields are written at once.
     */
    @Test
    public void xpsWritesRailcarVisitOnFinishUpdate() {
        TrainVisitDetails tvd = RailTestData.train(TrainDirectionEnum.INBOUND);
        TrainVisitDetails other = RailTestData.train(TrainDirectionEnum.INBOUND);
        RailcarVisit rcv = RailTestData.railcar(tvd, RailTestData.carType(2, 1800), 1, "T1-05");
        Map<String, Object> update = new LinkedHashMap<>();
        // The new train is named by its carrier visit id, which the write resolves to that train's
        // visit details.
        update.put("CarInTrain", other.getCvdCv().getCvId());
        update.put("CarOrderInBound", 7L);
        // Track and slot are given apart, and each lands in its own field.
        update.put("CarTrack", "T2");
        update.put("CarSlot", "09");
        // CarUser1 is stored in the visit's first flex string.
        update.put("CarUser1", "USER ONE");

        Host.xpsWrite(rcv, update);

        assertSame(other, rcv.getRcarvTrainVisitInbound());
        assertEquals(Long.valueOf(7), rcv.getRcarvInSeq());
        assertEquals("T2", rcv.getRcarvTrack());
        assertEquals("09", rcv.getRcarvTrackSlot());
        assertEquals("USER ONE", rcv.getRcarvFlexString01());
    }

    /**
     * The planning system reads a train visit: its reference, direction, railroad and phase code.
     */
    @Test
    public void xpsReadsTrainVisit() {
        TrainVisitDetails tvd = RailTestData.train(TrainDirectionEnum.INBOUND);
        // The phase is set to WORKING before the read, and the accessor is expected to report it
        // as code 11.
        tvd.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);

        IXpeTrainVisitAccessor train = (IXpeTrainVisitAccessor) Host.xpsRead(tvd);

        assertEquals(tvd.getCvdGkey(), train.getTrainvisitGkey());
        assertEquals(tvd.getCvdCv().getCvId(), train.getTrainvisitTrainRef());
        // An inbound train reads as true.
        assertTrue(train.getTrainvisitInBound());
        assertEquals(tvd.getRvdtlsRR().getBzuId(), train.getTrainvisitTrainRailOp());
        assertEquals(Long.valueOf(11), train.getTrainvisitVisitPhase());
    }

    /**
     * Of a train visit update from the planning system only the track is written.
     */
    @Test
    public void xpsWritesTrainVisitTrack() {
        TrainVisitDetails tvd = RailTestData.train(TrainDirectionEnum.INBOUND);
        Map<String, Object> update = new LinkedHashMap<>();
        update.put("TrainvisitTrack", "T2");
        // A destination is passed too, but the write ignores it: it stays null.
        update.put("TrainvisitDestination", "ELSEWHERE");

        Host.xpsWrite(tvd, update);

        assertEquals("T2", tvd.getRvdtlsTrack());
        assertNull(tvd.getRvdtlsdDestination());
    }

    /**
     * The planning system reads a route restriction: its hubs, limits (whole units), flat car code and double stack.
     */
    @Test
    public void xpsReadsRouteRestriction() {
        // Fields are set by metafield id, as a generic edit would; the hubs are saved routing
        // points with unique ids.
        RouteRestriction restriction = new RouteRestriction();
        restriction.setFieldValue(MetafieldIdFactory.valueOf("routresHubA"), point(RailTestData.uid("HUBA")));
        restriction.setFieldValue(MetafieldIdFactory.valueOf("routresHubB"), point(RailTestData.uid("HUBB")));
        // A fractional weight of 30500.7 is read back as 30500: the fraction is dropped, not
        // rounded up.
        restriction.setFieldValue(MetafieldIdFactory.valueOf("routresWeightLimit"), 30500.7);
        restriction.setFieldValue(MetafieldIdFactory.valueOf("routresTofcCofcHub"), FlatCarTypeEnum.TOFC);
        // Saving gives the restriction its persisted state before the mediator reads it.
        HibernateApi.getInstance().save(restriction);

        IXpeRouteRestrictionAccessor accessor = (IXpeRouteRestrictionAccessor) Host.xpsRead(restriction);

        assertEquals(restriction.getRoutresHubA().getPointId(), accessor.getRouterestrictionHubA());
        assertEquals(restriction.getRoutresHubB().getPointId(), accessor.getRouterestrictionHubB());
        assertEquals(Long.valueOf(30500), accessor.getRouterestrictionWeightLimit());
        // TOFC reads as code 1.
        assertEquals(Long.valueOf(1), accessor.getRouterestrictionTofcCofcHub());
        // Double stack was never set, yet it reads as true.
        assertTrue(accessor.getRouterestrictionDoubleStackCarOk());
    }

    /**
     * Saves the point, so the restriction refers to a persisted routing point.
     */
    private static RoutingPoint point(String inPointId) {
        RoutingPoint point = new RoutingPoint();
        point.setPointId(inPointId);
        HibernateApi.getInstance().save(point);
        return point;
    }
}
