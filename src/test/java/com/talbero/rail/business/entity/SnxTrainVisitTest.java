/*
 * Drives train visits and their railcar visits through SNX import and export, building documents
 * with trainVisit and reading results back through visit and railcarVisit. Each test makes its own
 * carrier service with service(), imports a train-visit document, and then checks stored fields,
 * phase rules, error keys or exported attributes, in one case re-importing an export. Ids come
 * from the uid counter shared with the reference-data SNX tests, so visits and railcars never
 * repeat within a run.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoYardUtils;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.host.Host;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.business.atoms.ConnectorStatusEnum;
import com.talbero.rail.business.atoms.InspectionStatusEnum;
import com.talbero.rail.business.atoms.SpottingStatusEnum;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import org.jdom.Element;
import org.junit.Test;

import static com.talbero.rail.business.entity.SnxRailReferenceDataTest.assertOk;
import static com.talbero.rail.business.entity.SnxRailReferenceDataTest.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * SNX import and export of train visits and railcar visits, through the host's SNX import and export.
 */
public class SnxTrainVisitTest extends BaseRailHostTest {

    @Test
    public void importTrainVisitMakesTheVisitWithItsRailcarsMoveCountsAndFields() throws BizViolation {
        // Separate uid calls give the inbound and outbound cars different ids despite the shared
        // prefix.
        String tv = uid("TV"), in = uid("RC"), out = uid("RC");
        // THRU is the import key for the THROUGH direction, and move counts go in an
        // est-move-count child.
        assertOk(Host.importSnx(trainVisit(tv, service(), "direction='THRU' is-dray-off='Y' notes='n'",
                "<inbound-railcar visit-id='" + in + "' in-seq='3' inspection-status='BAD' is-damaged='Y'"
                        + " spotting-status='MARK' is-disconnected-at-low='Y'/>"
                        + "<outbound-railcar visit-id='" + out + "' out-seq='1'/>"
                        + "<est-move-count load='12' discharge='7' bbk-load='1' bbk-discharge='2'/>")));

        TrainVisitDetails tvd = visit(tv);
        assertEquals(TrainDirectionEnum.THROUGH, tvd.getRvdtlsdDirection());
        // A newly imported visit starts in the INBOUND phase.
        assertEquals(CarrierVisitPhaseEnum.INBOUND, tvd.getCvdCv().getCvVisitPhase());
        assertEquals(Boolean.TRUE, tvd.getRvdtlsIsDrayOff());
        assertEquals(Long.valueOf(12), tvd.getRvdtlsEstMoveCount().getMcLoad());
        assertEquals(Long.valueOf(2), tvd.getRvdtlsEstMoveCount().getMcBbkDischarge());
        // railcarVisit finds the car by id in the inbound set and fails the test if it is absent.
        RailcarVisit inbound = railcarVisit(tvd.getRvdtlsInboundRailcarVisits(), in);
        assertEquals(Long.valueOf(3), inbound.getRcarvInSeq());
        assertEquals(InspectionStatusEnum.BAD, inbound.getRcarvInspectionStatus());
        assertEquals(SpottingStatusEnum.MARK, inbound.getRcarvSpottingStatus());
        // is-damaged is kept on the railcar state, not on the visit itself.
        assertEquals(Boolean.TRUE, inbound.getRcarvRailcarState().getRcarsttIsDamaged());
        assertEquals(Long.valueOf(1), railcarVisit(tvd.getRvdtlsOutboundRailcarVisits(), out).getRcarvOutSeq());
    }

    @Test
    public void importTrainVisitUpdateWithPhaseValidationAdvancesThePhaseThroughTheRailManager() throws BizViolation {
        String tv = uid("TV");
        String service = service();
        // The first import creates the visit with no extra attributes.
        assertOk(Host.importSnx(trainVisit(tv, service, "", "")));

        // With validate-phase set, the move from INBOUND to ARRIVED is accepted and the ATA is
        // stored.
        assertOk(Host.importSnx(trainVisit(tv, service, "validate-phase='Y' visit-phase='ARRIVED'"
                + " ETA='2024-05-01T08:00:00' ATA='2024-05-01T09:30:00'", "")));

        CarrierVisit cv = visit(tv).getCvdCv();
        assertEquals(CarrierVisitPhaseEnum.ARRIVED, cv.getCvVisitPhase());
        // Formatting back with the import's pattern checks the stored arrival time to the second.
        assertEquals("2024-05-01T09:30:00", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(cv.getCvATA()));
    }

    @Test
    public void importTrainVisitRejectsAPhaseGoingBackWhenValidated() throws BizViolation {
        String tv = uid("TV");
        String service = service();
        assertOk(Host.importSnx(trainVisit(tv, service, "", "")));

        // CREATED is earlier than INBOUND, so the validated import refuses it.
        MessageCollector messages = Host.importSnx(trainVisit(tv, service, "validate-phase='Y' visit-phase='CREATED'", ""));

        assertTrue(messages.hasError());
        // The refused import leaves the phase unchanged.
        assertEquals(CarrierVisitPhaseEnum.INBOUND, visit(tv).getCvdCv().getCvVisitPhase());
    }

    @Test
    public void importTrainVisitOfAnUnknownTemplateTypeFails() {
        MessageCollector messages = Host.importSnx(trainVisit(uid("TV"), service(), "",
                "<inbound-railcar visit-id='" + uid("RC") + "' template-type-id='NO_SUCH_TYPE'/>"));

        // Unlike a missing owner railroad, an unknown template type on a train visit gives the
        // generic SNX key.
        assertEquals("SNX__GENERIC", messages.getMessages().get(0).getMessageKey().getKey());
    }

    @Test
    public void exportTrainVisitWritesItsFieldsAndRailcarsAndReimportsItsMoveCounts() throws BizViolation {
        String tv = uid("TV"), in = uid("RC");
        String service = service();
        assertOk(Host.importSnx(trainVisit(tv, service, "in-call-number='C1'", "<inbound-railcar visit-id='" + in
                + "' in-seq='4' is-damaged='Y'/><est-move-count load='5' bbk-discharge='6'/>")));
        TrainVisitDetails tvd = visit(tv);
        // Connector status is set directly on the stored visit so the export has a non-default
        // value to write.
        railcarVisit(tvd.getRvdtlsInboundRailcarVisits(), in).setRcarvConnectorStatus(ConnectorStatusEnum.BOTH);

        // The export is taken before the next line changes the load count.
        Element export = Host.exportSnx("TrainVisitDetails", tvd.getCvdGkey()).getChild("train-visit");
        // Zeroing the load lets the re-import show that the exported value of 5 is written back.
        tvd.getRvdtlsEstMoveCount().setMcLoad(0L);
        assertOk(Host.importSnx(XmlUtil.toString(export, false)));

        assertEquals(tv, export.getAttributeValue("id"));
        assertEquals("INBOUND", export.getAttributeValue("visit-phase"));
        assertEquals(service, export.getAttributeValue("service-id"));
        // No direction was imported, and the visit is written as IN, the key that matches the
        // INBOUND description below.
        assertEquals("IN", export.getAttributeValue("direction"));
        // The description attribute carries the atom's message key, not translated text.
        assertEquals("atom.TrainDirectionEnum.INBOUND.description", export.getAttributeValue("direction-description"));
        Element railcar = export.getChild("inbound-railcar");
        assertEquals(in, railcar.getAttributeValue("visit-id"));
        assertEquals("4", railcar.getAttributeValue("in-seq"));
        assertEquals("Y", railcar.getAttributeValue("is-damaged"));
        assertEquals("BOTH", railcar.getAttributeValue("connector-status"));
        assertNotNull(export.getChild("flags"));
        // After the re-import the load is 5 again and the bbk discharge count stays 6.
        assertEquals(Long.valueOf(5), tvd.getRvdtlsEstMoveCount().getMcLoad());
        assertEquals(Long.valueOf(6), tvd.getRvdtlsEstMoveCount().getMcBbkDischarge());
    }

    @Test
    public void sparseTrainVisitExportWritesTheVisitWithItsServiceNameAndInboundSequences() throws BizViolation {
        String tv = uid("TV"), in = uid("RC");
        String service = service();
        assertOk(Host.importSnx(trainVisit(tv, service, "", "<inbound-railcar visit-id='" + in
                + "' in-seq='2'/><est-move-count load='3'/>")));
        TrainVisitDetails tvd = visit(tv);
        // An out sequence is set so the sparse export can be seen to leave it out.
        railcarVisit(tvd.getRvdtlsInboundRailcarVisits(), in).setRcarvOutSeq(9L);

        // exportSnxReport returns the train-visit element itself rather than a wrapper.
        Element element = Host.exportSnxReport("TrainVisitDetails", tvd.getCvdGkey());

        assertEquals("train-visit", element.getName());
        assertEquals(tv, element.getAttributeValue("id"));
        assertEquals("INBOUND", element.getAttributeValue("visit-phase"));
        assertEquals(service, element.getAttributeValue("service-id"));
        // service() names each service "Service" followed by its id, which this value relies on.
        assertEquals("Service " + service, element.getAttributeValue("service-name"));
        assertEquals("3", element.getChild("est-move-count").getAttributeValue("load"));
        Element inbound = element.getChild("inbound-railcar");
        // Railcars in the sparse form carry id, where the full export uses visit-id.
        assertEquals(in, inbound.getAttributeValue("id"));
        assertEquals("2", inbound.getAttributeValue("in-seq"));
        // out-seq is left out of the sparse inbound element even though it was set to 9.
        assertNull(inbound.getAttributeValue("out-seq"));
    }

    @Test
    public void exportRailcarVisitsWritesTheirFieldsAndYardCoordinates() throws BizViolation {
        String tv = uid("TV"), in = uid("RC");
        assertOk(Host.importSnx(trainVisit(tv, service(), "", "<inbound-railcar visit-id='" + in
                + "' in-seq='1' inspection-status='OK'/>")));
        RailcarVisit rcv = railcarVisit(visit(tv).getRvdtlsInboundRailcarVisits(), in);
        LocPosition position = LocPosition.createYardRailTrackPosition(rcv, "T1-10", false);
        // The anchor's x of 50000 is half of the 100000 passed as a map reference point just
        // below, and the expected longitude 0.005 is half of 0.01.
        position.setPosAnchor(point(50000, 0));
        rcv.updateRcarvPosition(position);
        ((ArgoYardUtils) Host.bean("argoYardUtils")).setMapReferencePoints(Host.yard().getYrdBinModel().getAbnGkey(),
                point(0, 0), point(0, 0), point(100000, 0), point(0.01, 0));

        Element element = Host.exportSnx("RailcarVisit", rcv.getRcarvGkey()).getChild("railcar-visit");

        assertEquals(in, element.getAttributeValue("visit-id"));
        assertEquals("1", element.getAttributeValue("inbound-sequence"));
        assertEquals("OK", element.getAttributeValue("inspection-status"));
        // The inbound train visit is written as its gkey, not its id.
        assertEquals(String.valueOf(visit(tv).getCvdGkey()), element.getAttributeValue("inbound-train-visit"));
        // Compared with a tolerance because the coordinate is computed as a double.
        assertEquals(0.005, Double.parseDouble(element.getAttributeValue("longitude")), 1e-9);
        assertEquals(0.0, Double.parseDouble(element.getAttributeValue("latitude")), 1e-9);
    }

    /**
     * @return the id of a new carrier service of its own itinerary, named "Service id"
     */
    static String service() {
        // The itinerary is saved first so the service can refer to it.
        CarrierItinerary itinerary = new CarrierItinerary();
        itinerary.setItinId(uid("IT"));
        HibernateApi.getInstance().save(itinerary);
        CarrierService service = new CarrierService();
        service.setSrvcId(uid("SV"));
        service.setSrvcName("Service " + service.getSrvcId());
        service.setSrvcItinerary(itinerary);
        HibernateApi.getInstance().save(service);
        return service.getSrvcId();
    }

    /**
     * Makes a JTS point with a fresh GeometryFactory.
     */
    private static Point point(double inX, double inY) {
        return new GeometryFactory().createPoint(new Coordinate(inX, inY));
    }

    /**
     * Wraps one train-visit element in snx; inAttributes and inChildren are pasted in raw, so an
     * empty inAttributes only leaves a space in the tag.
     */
    static String trainVisit(String inId, String inServiceId, String inAttributes, String inChildren) {
        return "<snx><train-visit id='" + inId + "' service-id='" + inServiceId + "' " + inAttributes + ">" + inChildren
                + "</train-visit></snx>";
    }

    /**
     * Finds the train carrier visit by id in the thread's facility and resolves its details,
     * passing any BizViolation to the caller.
     */
    static TrainVisitDetails visit(String inId) throws BizViolation {
        return TrainVisitDetails.resolveTvdFromCv(CarrierVisit.findCarrierVisit(ContextHelper.getThreadFacility(),
                LocTypeEnum.TRAIN, inId));
    }

    /**
     * Scans the raw set for a visit with the given id; when none matches, an AssertionError
     * listing the set fails the test.
     */
    static RailcarVisit railcarVisit(java.util.Set inVisits, String inId) {
        for (Object o : inVisits) {
            if (inId.equals(((RailcarVisit) o).getRcarvId())) {
                return (RailcarVisit) o;
            }
        }
        throw new AssertionError("no railcar visit " + inId + " in " + inVisits);
    }
}
