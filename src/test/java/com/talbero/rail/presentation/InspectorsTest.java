/*
 * Drives the train visit, railcar visit and archived visit inspectors through the host, and checks
 * which panes each one opens and which rows those panes list. Each test saves its own trains,
 * railcars, units, cargo lots or archived records, opens an inspector or table by id and entity
 * key, and compares pane ids or row keys. The static helpers save cargo lots and archived records
 * directly through Hibernate. The archived records take negative keys from a shared counter. The
 * cargo lot privilege is reset after every test, because one test revokes it part way through.
 */
package com.talbero.rail.presentation;

import com.talbero.framework.util.BizViolation;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.presentation.ui.CarinaWidget;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.inspector.Inspector;
import com.talbero.framework.presentation.ui.table.TableController;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.host.Host;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.cargo.CargoLot;
import com.talbero.inventory.business.units.ArchiveUnitFacilityVisit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.api.RailVisitArchiveField;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.ArchiveRailcarVisit;
import com.talbero.rail.business.entity.ArchiveTrainVisitDetails;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrainVisitDetails;
import com.talbero.services.business.rules.EventType;
import com.talbero.argo.ArgoField;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Test;

import static com.talbero.rail.presentation.PresentationTestData.eventType;
import static com.talbero.rail.presentation.PresentationTestData.railcar;
import static com.talbero.rail.presentation.PresentationTestData.train;
import static com.talbero.rail.presentation.PresentationTestData.uid;
import static com.talbero.rail.presentation.PresentationTestData.unitOnRailcar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The train visit, railcar visit and archived inspectors and their panes.
 */
public class InspectorsTest extends BaseRailHostTest {

    /**
     * One test turns this privilege off, so it is switched back on after each test to keep later
     * inspectors showing the cargo lots pane.
     */
    @After
    public void allowCargoLots() {
        Host.allow("INSPECT_TVD_CARGO_LOTS", true);
    }

    @Test
    public void trainInspectorShowsThePanesOfTheTrainsDirectionAndTheCargoLotsOnlyWithThePrivilege() {
        TrainVisitDetails inbound = train(TrainDirectionEnum.INBOUND);
        TrainVisitDetails through = train(TrainDirectionEnum.THROUGH);

        Inspector ib = Host.inspect("TRAIN_INSPECTOR", "TrainVisitDetails", inbound.getCvdGkey());
        // The inbound inspector is opened while the privilege is still granted and the through
        // inspector after it is revoked. The first list below includes TRAIN_ONBOARD_CARGO and the
        // second does not.
        Host.allow("INSPECT_TVD_CARGO_LOTS", false);
        Inspector thru = Host.inspect("TRAIN_INSPECTOR", "TrainVisitDetails", through.getCvdGkey());

        // The inbound train shows only the inbound railcars table. The through train also shows
        // the outbound railcars, ARG087 and the two load list tables. Both comparisons depend on
        // the order in which the inspector's pane map iterates.
        assertEquals(Arrays.asList("TRAIN_DETAIL", "TRAIN_VISIT_DETAIL", "TRAIN_VISIT_STATUS", "TABLE_RVISIT_IB_RAILCARS",
                "TABLE_RVISIT_INBOUND_EDI", "TRAIN_ONBOARD_CARGO", "TABLE_TRAIN_VISIT_EVENTS", "TABLE_TRAIN_VISIT_FLAGS"),
                keys(ib));
        assertEquals(Arrays.asList("TRAIN_DETAIL", "TRAIN_VISIT_DETAIL", "TRAIN_VISIT_STATUS", "TABLE_RVISIT_IB_RAILCARS",
                "TABLE_RVISIT_OB_RAILCARS", "TABLE_RVISIT_INBOUND_EDI", "ARG087", "TABLE_RVISIT_LOADLIST",
                "TABLE_RVISIT_TBDLOADLIST", "TABLE_TRAIN_VISIT_EVENTS", "TABLE_TRAIN_VISIT_FLAGS"), keys(thru));
    }

    @Test
    public void headerIconAndStatusPanesShowTheVisitAndTheTimesOfItsState() {
        TrainVisitDetails inbound = train(TrainDirectionEnum.INBOUND);
        TrainVisitDetails atFacility = train(TrainDirectionEnum.OUTBOUND);
        // Setting an actual arrival time on the outbound train is what makes the status pane below
        // show ETD and ATA instead of ETA and ETD.
        atFacility.getCvdCv().setCvATA(new Date());

        Inspector ib = Host.inspect("TRAIN_INSPECTOR", "TrainVisitDetails", inbound.getCvdGkey());
        Inspector here = Host.inspect("TRAIN_INSPECTOR", "TrainVisitDetails", atFacility.getCvdGkey());

        FormController icon = (FormController) ib.getPane("TRAIN_DETAIL");
        // The icon pane's train id field is expected to show the visit id, two blanks, "railroad:
        // " and the railroad's id joined as one string.
        assertEquals(inbound.getCvdCv().getCvId() + "  railroad: " + inbound.getRvdtlsRR().getBzuId(),
                icon.getFormWidget(RailCompoundField.CVD_CV_ID).getValue());
        FormController header = (FormController) ib.getPane("TRAIN_VISIT_DETAIL");
        assertEquals(inbound.getRvdtlsId(), header.getFormWidget(com.talbero.rail.RailField.RVDTLS_ID).getValue());
        assertEquals("ETA ETD", shown((FormController) ib.getPane("TRAIN_VISIT_STATUS")));
        assertEquals("ETD ATA", shown((FormController) here.getPane("TRAIN_VISIT_STATUS")));
    }

    @Test
    public void railcarsTableListsTheTrainsCarsByTrackAndSpotNotBySequence() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        RailcarVisit first = railcar(tvd, 1);
        RailcarVisit second = railcar(tvd, 2);
        RailcarVisit third = railcar(tvd, 3);
        // The spots are set so that numeric, text and sequence order all differ. Sequence order is
        // 1, 2, 3 and text order puts T1-10 before T1-2, but the expected order is T1-2, T1-9,
        // T1-10, that is second, third, first.
        first.updateRcarvPosition(LocPosition.createYardRailTrackPosition(first, "T1-10", false));
        second.updateRcarvPosition(LocPosition.createYardRailTrackPosition(second, "T1-2", false));
        third.updateRcarvPosition(LocPosition.createYardRailTrackPosition(third, "T1-9", false));

        TableController table = Host.showTable("TABLE_RVISIT_IB_RAILCARS", "TrainVisitDetails", tvd.getCvdGkey());

        assertEquals(Arrays.<Serializable>asList(second.getRcarvGkey(), third.getRcarvGkey(), first.getRcarvGkey()),
                table.getKeys());
    }

    @Test
    public void eventsTableListsTheEventsOfTheInspectedTrainOnlyAndFlagsNone() {
        TrainVisitDetails withEvent = train(TrainDirectionEnum.INBOUND);
        TrainVisitDetails without = train(TrainDirectionEnum.INBOUND);
        EventType type = eventType();
        // The event is recorded through the event history form on one train only, so the other
        // train's events pane must come back empty.
        FormController record = Host.openForm("FORM_TVISIT_EVENT_HISTORY", "TrainVisitDetails", withEvent.getCvdGkey());
        Host.setField(record, "evntEventType", type.getEvnttypeGkey());
        Host.submit(record);

        TableController events = pane(withEvent, "TABLE_TRAIN_VISIT_EVENTS");
        TableController none = pane(without, "TABLE_TRAIN_VISIT_EVENTS");

        assertEquals(1, events.getRows().size());
        // The event type id is read from the row through a dotted path field, one level deep into
        // the event's type.
        assertEquals(type.getEvnttypeId(), events.getRows().get(0).getFieldValue(
                com.talbero.framework.metafields.MetafieldIdFactory.valueOf("evntEventType.evnttypeId")));
        assertTrue(none.getRows().isEmpty());
        assertTrue(pane(withEvent, "TABLE_TRAIN_VISIT_FLAGS").getRows().isEmpty());
    }

    @Test
    public void onBoardCargoListsTheLotsOnTheTrain() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        CargoLot onTrain = lot(LocTypeEnum.TRAIN, tvd.getCvdCv().getCvGkey());
        // A second lot is placed on another train, so the pane must filter on the inspected
        // train's carrier visit key rather than list every lot on a train.
        lot(LocTypeEnum.TRAIN, train(TrainDirectionEnum.INBOUND).getCvdCv().getCvGkey());

        TableController cargo = pane(tvd, "TRAIN_ONBOARD_CARGO");

        assertEquals(Collections.<Serializable>singletonList(onTrain.getLotGkey()), cargo.getKeys());
    }

    @Test
    public void tbdUnitCreatedFromTheTrainInspectorTakesTheTrainAsItsOutboundCarrier() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.OUTBOUND);
        TableController tbds = pane(tvd, "TABLE_RVISIT_TBDLOADLIST");

        // Opening the TBD form from the inspector's TBD load list table is expected to start a
        // create and prefill the outbound carrier with the train's carrier visit.
        FormController form = Host.openForm("FORM_TBD_LIST", tbds);

        assertEquals(FormAction.CREATE, form.getFormAction());
        assertEquals(tvd.getCvdCv().getCvGkey(), form.getFormWidget(InventoryField.TBDU_OB_CV).getValue());
    }

    @Test
    public void railcarVisitInspectorListsTheCargoLotsAndUnitsOnTheRailcar() throws BizViolation {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        RailcarVisit rcv = railcar(tvd, 1);
        UnitFacilityVisit ufv = unitOnRailcar(rcv, "1");
        // A unit in the same slot on another railcar of the same train must not appear, so the
        // units pane filters by railcar, not by train or slot.
        unitOnRailcar(railcar(tvd, 2), "1");
        CargoLot lot = lot(LocTypeEnum.RAILCAR, rcv.getRcarvGkey());

        Inspector inspector = Host.inspect("INSPECTOR_RAILCAR_VISIT", "RailcarVisit", rcv.getRcarvGkey());

        assertEquals(Collections.<Serializable>singletonList(lot.getLotGkey()),
                ((TableController) inspector.getPane("TABLE_RAILCAR_VISIT_CARGOLOT")).getKeys());
        assertEquals(Collections.<Serializable>singletonList(ufv.getUfvGkey()),
                ((TableController) inspector.getPane("TABLE_RAIL_ON_BOARD_UNITS")).getKeys());
    }

    @Test
    public void archivedTrainInspectorShowsTheRailcarsAndUnitsOfItsDirectionAndItsTimes() {
        ArchiveTrainVisitDetails train = archivedTrain(TrainDirectionEnum.INBOUND);
        // One archived car points at the train's original key as its inbound train and the next
        // one as its outbound train. For this inbound train only the first is expected in the
        // RALA005 table.
        ArchiveRailcarVisit inbound = archivedCar(train.getArCvdOriginalGkey(), null);
        archivedCar(null, train.getArCvdOriginalGkey());
        // The unit whose actual inbound carrier is the train's carrier visit key is listed, while
        // the one with inbound carrier -1 is left out, although both are on a train location.
        ArchiveUnitFacilityVisit arrived = archivedUnit(UfvTransitStateEnum.S20_INBOUND, train.getArCvdCvGkey(), null,
                LocTypeEnum.TRAIN, 1L);
        archivedUnit(UfvTransitStateEnum.S20_INBOUND, -1L, null, LocTypeEnum.TRAIN, 1L);

        Inspector inspector = Host.inspect("RALA004", "ArchiveTrainVisitDetails", train.getArCvdGkey());

        assertEquals(Arrays.asList("FORM_ARCHIVE_TRAIN_VISIT_STATUS", "RALA005", "TABLE_ARCHIVE_TRAIN_ONBOARD_UNITS"),
                keys(inspector));
        assertEquals(Collections.<Serializable>singletonList(inbound.getArRcarvGkey()),
                ((TableController) inspector.getPane("RALA005")).getKeys());
        assertEquals(Collections.<Serializable>singletonList(arrived.getArUfvGkey()),
                ((TableController) inspector.getPane("TABLE_ARCHIVE_TRAIN_ONBOARD_UNITS")).getKeys());
        FormController status = (FormController) inspector.getPane("FORM_ARCHIVE_TRAIN_VISIT_STATUS");
        assertEquals(train.getArRvdtlsEta(), status.getFormWidget(RailVisitArchiveField.AR_RVDTLS_ETA).getValue());
        // Although an ATA was stored on the archived train, the status form is expected to have no
        // ATA widget at all; the ETA widget shows the stored value.
        assertNull(status.getFormWidget(RailVisitArchiveField.AR_RVDTLS_ATA));
    }

    @Test
    public void archivedRailcarVisitInspectorListsTheArchivedUnitsLastOnThatRailcar() {
        ArchiveRailcarVisit car = archivedCar(null, null);
        // Both archived units carry the car's original key as location key. Only the one whose
        // location type is RAILCAR is expected, so the pane matches on type as well as key.
        ArchiveUnitFacilityVisit onCar = archivedUnit(UfvTransitStateEnum.S70_DEPARTED, null, null, LocTypeEnum.RAILCAR,
                car.getArRcarvOriginalGkey());
        archivedUnit(UfvTransitStateEnum.S70_DEPARTED, null, null, LocTypeEnum.TRAIN, car.getArRcarvOriginalGkey());

        Inspector inspector = Host.inspect("RALA002", "ArchiveRailcarVisit", car.getArRcarvGkey());

        assertEquals(Collections.<Serializable>singletonList(onCar.getArUfvGkey()),
                ((TableController) inspector.getPane("TABLE_ARCHIVE_RAILCAR_VISIT_ONBOARD_UNITS")).getKeys());
    }

    /**
     * Saves a cargo lot at a location given only by type and key. The inspectors' cargo panes
     * match on that pair.
     */
    private static CargoLot lot(LocTypeEnum inLocType, Long inLocGkey) {
        CargoLot lot = new CargoLot();
        lot.setLotId(uid("LOT"));
        LocPosition position = new LocPosition();
        position.setPosLocType(inLocType);
        position.setPosLocGkey(inLocGkey);
        lot.setLotPosition(position);
        HibernateApi.getInstance().save(lot);
        return lot;
    }

    /**
     * Gives the archived train two negative keys from the counter, one as the original visit key
     * and one as the carrier visit key. ETA is two hours (7200 s) and ATA one hour (3600 s) before
     * now.
     */
    private static ArchiveTrainVisitDetails archivedTrain(TrainDirectionEnum inDirection) {
        ArchiveTrainVisitDetails train = new ArchiveTrainVisitDetails();
        train.setArRvdtlsdDirection(inDirection);
        train.setArCvdOriginalGkey(-COUNT.incrementAndGet());
        train.setArCvdCvGkey(-COUNT.incrementAndGet());
        train.setArRvdtlsEta(new Date(System.currentTimeMillis() - 7200L * 1000L));
        train.setArRvdtlsAta(new Date(System.currentTimeMillis() - 3600L * 1000L));
        HibernateApi.getInstance().save(train);
        return train;
    }

    /**
     * Either train key may be null, so a car can be tied to an inbound train, an outbound train,
     * both or neither.
     */
    private static ArchiveRailcarVisit archivedCar(Long inInboundGkey, Long inOutboundGkey) {
        ArchiveRailcarVisit car = new ArchiveRailcarVisit();
        car.setArRcarvId(uid("ARC"));
        car.setArRcarvOriginalGkey(-COUNT.incrementAndGet());
        car.setArRcarvTrainVisitInboundGkey(inInboundGkey);
        car.setArRcarvTrainVisitOutboundGkey(inOutboundGkey);
        HibernateApi.getInstance().save(car);
        return car;
    }

    /**
     * The last known position is set as an archived position of location type and key, which the
     * onboard unit panes match against.
     */
    private static ArchiveUnitFacilityVisit archivedUnit(UfvTransitStateEnum inState, Long inIbCvGkey, Long inObCvGkey,
                                                         LocTypeEnum inLocType, Long inLocGkey) {
        ArchiveUnitFacilityVisit ufv = new ArchiveUnitFacilityVisit();
        ufv.setArUfvUnitId(uid("AU"));
        ufv.setArUfvTransitState(inState);
        ufv.setArUfvActualIbCvGkey(inIbCvGkey);
        ufv.setArUfvActualObCvGkey(inObCvGkey);
        ufv.setArUfvLastKnownPositionComp(new ArchiveUnitFacilityVisit.ArchivePosition(inLocType, inLocGkey));
        HibernateApi.getInstance().save(ufv);
        return ufv;
    }

    /**
     * @return the ids of the inspector's panes, in order
     */
    private static List<String> keys(Inspector inInspector) {
        // The pane ids are copied in the iteration order of the inspector's pane map, which the
        // tests compare as an exact ordered list.
        return new java.util.ArrayList<>(inInspector.getPanes().keySet());
    }

    private static TableController pane(TrainVisitDetails inTvd, String inPaneId) {
        // Each call opens a new train inspector for the visit and returns one pane from it, cast
        // to a table. Asking for a pane that is not a table would fail the cast.
        return (TableController) Host.inspect("TRAIN_INSPECTOR", "TrainVisitDetails", inTvd.getCvdGkey()).getPane(inPaneId);
    }

    /**
     * @return the times the status form shows: ETA, ETD, ATA, ATD, those visible, blank-separated
     */
    private static String shown(FormController inStatus) {
        StringBuilder shown = new StringBuilder();
        // The names and fields arrays run in parallel by index, so the name at i labels the widget
        // of the field at i.
        String[] names = {"ETA", "ETD", "ATA", "ATD"};
        com.talbero.framework.metafields.MetafieldId[] fields = {ArgoField.CVD_E_T_A, ArgoField.CVD_E_T_D,
                RailCompoundField.RVDTLS_A_T_A, RailCompoundField.RVDTLS_A_T_D};
        for (int i = 0; i < names.length; i++) {
            if (((CarinaWidget) inStatus.getFormWidget(fields[i])).isVisible()) {
                // A blank is added only before the second and later names. If ETA and ETD are
                // visible and ATA and ATD are not, the result is "ETA ETD"; if none is visible, it
                // is the empty string.
                shown.append(shown.length() == 0 ? "" : " ").append(names[i]);
            }
        }
        return shown.toString();
    }

    /** Keys of the archived originals, not used by any live entity. */
    private static final AtomicLong COUNT = new AtomicLong(1000000);
}
