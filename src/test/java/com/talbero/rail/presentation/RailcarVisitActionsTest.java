/*
 * Tests the railcar actions of the train inspector by driving its inbound railcars table, and in
 * places the outbound table or the railcar visit list, through Host. Each test builds a train and
 * cars with PresentationTestData, fires a command or opens and submits a form against the selected
 * railcar keys, then checks the entities and the dialogs. Canned dialog answers set with
 * Host.answerDialogs carry over between calls, so each test sets YES or NO before a confirming
 * command, and the method run after each test clears the answer. MessageDialog and OptionDialog
 * keep lists of shown dialogs, and the newest dialog is read as the last element of that list.
 */
package com.talbero.rail.presentation;

import com.talbero.framework.util.BizViolation;
import com.talbero.argo.business.api.ArgoYardUtils;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.ui.CarinaLovWidget;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.inspector.Inspector;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.ui.table.TableController;
import com.talbero.host.Host;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.atoms.ConnectorStatusEnum;
import com.talbero.rail.business.atoms.SpottingStatusEnum;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrainVisitDetails;
import com.talbero.services.business.event.Event;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.spatial.business.model.AbstractBin;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import static com.talbero.rail.presentation.PresentationTestData.carsOnT1;
import static com.talbero.rail.presentation.PresentationTestData.railcar;
import static com.talbero.rail.presentation.PresentationTestData.train;
import static com.talbero.rail.presentation.PresentationTestData.unitOnRailcar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The actions on the railcars of a train, fired from the railcars table of the train inspector.
 */
public class RailcarVisitActionsTest extends BaseRailHostTest {

    @After
    public void leaveDialogsUnanswered() {
        // Puts the canned dialog answer back to null after every test, so a YES or NO set in one
        // test does not answer prompts in the next.
        Host.answerDialogs(null);
    }

    @Test
    public void removeRailcarsTakesTheEmptyCarOffTheTrainButRefusesACarWithAUnit() throws BizViolation {
        // Both cars sit on the same inbound train; only the second one carries a unit.
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        RailcarVisit empty = railcar(tvd, 1);
        RailcarVisit loaded = railcar(tvd, 2);
        unitOnRailcar(loaded, "1");
        TableController cars = railcarsTable(tvd);

        Host.fireCommand("removeRailcarsCommand", cars, loaded.getRcarvGkey());
        // The last dialog is read right after the first command and before the second one fires,
        // so the message checked comes from refusing the loaded car.
        MessageDialog refused = MessageDialog.getShownDialogs().get(MessageDialog.getShownDialogs().size() - 1);
        Host.fireCommand("removeRailcarsCommand", cars, empty.getRcarvGkey());

        assertEquals(RailPropertyKeys.RCVISIT_CANNOT_BE_DELETED_HAS_UNIT_ONBOARD, refused.getMessages().get(0).getMessageKey());
        // After both commands, the table keys hold only the loaded car, so the table was reloaded
        // without the empty car while the refused car stayed.
        assertEquals(Arrays.asList(loaded.getRcarvGkey()), cars.getKeys());
        assertTrue(tvd.getRvdtlsInboundRailcarVisits().contains(loaded));
        assertFalse(tvd.getRvdtlsInboundRailcarVisits().contains(empty));
    }

    @Test
    public void updateSpottingStatusResetsTheSegmentOfTheSelectedCarOnceConfirmed() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        List<RailcarVisit> cars = carsOnT1(tvd, 2);
        for (RailcarVisit rcv : cars) {
            // Both cars start as CALCULATED, so a reset to NOTSPOTTED is visible on each of them.
            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.CALCULATED);
        }
        TableController table = railcarsTable(tvd);

        // Confirms the prompt in advance; without YES the command would not get past the
        // OptionDialog checked below.
        Host.answerDialogs(ButtonType.YES);
        Host.fireCommand("updateSpottingStatusCommand", table, cars.get(1).getRcarvGkey());

        // Only the second car was selected, yet the first car is expected to be reset as well: the
        // reset covers the segment of the selected car, not just that one row.
        assertEquals(SpottingStatusEnum.NOTSPOTTED, cars.get(0).getRcarvSpottingStatus());
        assertEquals(SpottingStatusEnum.NOTSPOTTED, cars.get(1).getRcarvSpottingStatus());
        OptionDialog prompt = OptionDialog.getShownDialogs().get(OptionDialog.getShownDialogs().size() - 1);
        assertEquals(RailPropertyKeys.UPDATE_SPOTTING_STATUS, prompt.getTitleKey());
        assertEquals(2, table.getRefreshCount());
    }

    @Test
    public void resetPositionTakesTheSelectedCarOffItsTrackOnceConfirmed() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        List<RailcarVisit> cars = carsOnT1(tvd, 2);
        TableController table = railcarsTable(tvd);

        Host.answerDialogs(ButtonType.YES);
        Host.fireCommand("resetRailcarPositionCommand", table, cars.get(1).getRcarvGkey());

        // Only the selected second car loses its track; the first car keeps slot T1-1 from
        // carsOnT1.
        assertNull(cars.get(1).getRcarvTrack());
        assertEquals("T1-1", cars.get(0).getRcarvPosition().getPosSlot());
    }

    @Test
    public void assignTrackPutsTheSelectedCarsOnTheTrackAtTheirSequenceAndRefreshesTheTable() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        List<RailcarVisit> cars = carsOnT1(tvd, 2);
        TableController table = railcarsTable(tvd);
        // The form opens with both car keys selected in the table, so a single submit must assign
        // both cars.
        FormController form = Host.openForm("FORM_ASSIGN_TRACK", table, cars.get(0).getRcarvGkey(), cars.get(1).getRcarvGkey());

        Host.setField(form, "assignRailTrack", "T2");
        BizResponse response = Host.submit(form);

        assertFalse(String.valueOf(response), response.hasError());
        // Slots follow the cars' sequence on the new track: the first car goes to T2-1 and the
        // second to T2-2.
        assertEquals("T2-1", cars.get(0).getRcarvPosition().getPosSlot());
        assertEquals("T2-2", cars.get(1).getRcarvPosition().getPosSlot());
        assertEquals(2, table.getRefreshCount());
    }

    @Test
    public void updatePositionMovesTheCarToTheTypedTrackSlotWithTheResequenceBoxUntouched() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        List<RailcarVisit> cars = carsOnT1(tvd, 2);
        FormController form = Host.openForm("RAL021", railcarsTable(tvd), cars.get(0).getRcarvGkey());
        // The position form is prefilled with the car's current slot, T1-1 as placed by carsOnT1.
        assertEquals("T1-1", form.getFormWidget(com.talbero.rail.business.api.RailCompoundField.RCARV_POS_SLOT).getValue());

        Host.setField(form, "rcarvPosition.posSlot", "T2-5");
        BizResponse response = Host.submit(form);

        assertFalse(String.valueOf(response), response.hasError());
        assertEquals("T2-5", cars.get(0).getRcarvPosition().getPosSlot());
        // The other car keeps T1-2, so moving one car to T2-5 did not resequence the remaining
        // cars on T1.
        assertEquals("T1-2", cars.get(1).getRcarvPosition().getPosSlot());
    }

    @Test
    public void locateByMeterMarkSpotsTheCarAtTheMarkOnTheTrackItShows() {
        ArgoYardUtils yardUtils = (ArgoYardUtils) Host.bean("argoYardUtils");
        // Finds the plan bin that is the parent of track T1 in the yard's bin model, and gives
        // that plan a meter mark offset of 10.0 before the train exists.
        AbstractBin plan = yardUtils.findRailTrack("T1", Host.yard().getYrdBinModel().getAbnGkey()).getAbnParentBin();
        yardUtils.setTrackPlanMeterMarkOffset(plan.getAbnGkey(), 10.0);
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        RailcarVisit rcv = carsOnT1(tvd, 1).get(0);
        FormController form = Host.openForm("FORM_LOCATE_RAILCAR_BY_METER_MARK", railcarsTable(tvd), rcv.getRcarvGkey());
        // The track widget of the form shows the car's slot, T1-1, and not the bare track name.
        assertEquals("T1-1", form.getFormWidget(com.talbero.rail.RailBizMetafield.RCARV_TRACK).getValue());

        Host.setField(form, "rcarvPlatformId", 1);
        Host.setField(form, "rcarvMeterMark", 200);
        BizResponse response = Host.submit(form);

        assertFalse(String.valueOf(response), response.hasError());
        assertEquals(SpottingStatusEnum.MARK, rcv.getRcarvSpottingStatus());
        // The stored mark equals the typed 200 despite the plan offset of 10.0, and the status
        // becomes MARK.
        assertEquals(Integer.valueOf(200), rcv.getRcarvMeterMark());
    }

    @Test
    public void locateByAnUnknownTransferPointShowsTheSpottingWarningsInADialog() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        RailcarVisit rcv = carsOnT1(tvd, 1).get(0);
        FormController form = Host.openForm("FORM_LOCATE_RAILCAR_BY_TRANSFER_POINT", railcarsTable(tvd), rcv.getRcarvGkey());

        Host.setField(form, "rcarvPlatformId", 1);
        // The test name treats NOSUCHTZ as an unknown transfer point for the locate form.
        Host.setField(form, "rcarvTransferPoint", "NOSUCHTZ");
        BizResponse response = Host.submit(form);

        // The submit itself reports no error; the failure appears only as status FLD and as a
        // warning in a dialog with the spotting-failed intro.
        assertFalse(String.valueOf(response), response.hasError());
        assertEquals(SpottingStatusEnum.FLD, rcv.getRcarvSpottingStatus());
        MessageDialog shown = MessageDialog.getShownDialogs().get(MessageDialog.getShownDialogs().size() - 1);
        assertEquals(RailPropertyKeys.RAIL_SPOTTING_FAILED, shown.getIntroKey());
        assertEquals(MessageLevel.WARNING, shown.getMessages().get(0).getSeverity());
    }

    @Test
    public void damagesAreOfferedForActiveVisitsOnlyAndNeedTheDamageFlagForNotes() {
        RailcarVisit active = railcar(train(TrainDirectionEnum.INBOUND), 1);
        // The second visit is on a separate train and is marked inactive, so the action check can
        // be compared across the two selections.
        RailcarVisit inactive = railcar(train(TrainDirectionEnum.INBOUND), 1);
        inactive.updateRcarvIsActive(Boolean.FALSE);
        TableController list = Host.showTable("TABLE_RAILCAR_VISITS", "RailcarVisit", active.getRcarvGkey());
        list.select(inactive.getRcarvGkey());
        // The manager decides per selection: damages are not allowed while the inactive visit is
        // selected, and are allowed once the active visit is selected.
        assertFalse(list.getManager().isActionAllowed(ArgoUserActions.RAIL_UPDATE_RCAR_DAMAGES));
        list.select(active.getRcarvGkey());
        assertTrue(list.getManager().isActionAllowed(ArgoUserActions.RAIL_UPDATE_RCAR_DAMAGES));
        FormController form = Host.openForm("RAL037", list, active.getRcarvGkey());

        Host.setField(form, "rcarvRailcarState.rcarsttDamageNotes", "dent");
        // The first submit has notes but no damage flag and is refused; the same form is then
        // submitted again with the flag ticked, and the notes typed earlier are still saved.
        BizResponse refused = Host.submit(form);
        Host.setField(form, "rcarvRailcarState.rcarsttIsDamaged", Boolean.TRUE);
        BizResponse saved = Host.submit(form);

        assertTrue(refused.containsMessage(RailPropertyKeys.RAIL_CANNOT_WRITE_DAMAGE_NOTES));
        assertFalse(String.valueOf(saved), saved.hasError());
        assertEquals(Boolean.TRUE, active.getRcarvRailcarState().getRcarsttIsDamaged());
        assertEquals("dent", active.getRcarvRailcarState().getRcarsttDamageNotes());
    }

    @Test
    public void tickingAndUntickingDamagedRecordsDamagedThenRepairedOnTheVisit() {
        RailcarVisit rcv = railcar(train(TrainDirectionEnum.INBOUND), 1);
        TableController list = Host.showTable("TABLE_RAILCAR_VISITS", "RailcarVisit", rcv.getRcarvGkey());
        // Opens a fresh form for each value and submits TRUE first, then FALSE.
        for (Boolean damaged : new Boolean[]{Boolean.TRUE, Boolean.FALSE}) {
            FormController form = Host.openForm("RAL037", list, rcv.getRcarvGkey());
            Host.setField(form, "rcarvRailcarState.rcarsttIsDamaged", damaged);
            Host.submit(form);
        }

        List recorded = PresentationTestData.events("RailcarVisit", rcv.getRcarvGkey());
        // Exactly two events are expected, in submit order: damaged for TRUE, then repaired for
        // FALSE.
        assertEquals(2, recorded.size());
        assertEquals("RAILCAR_DAMAGED", ((Event) recorded.get(0)).getEvntEventType().getEvnttypeId());
        assertEquals("RAILCAR_REPAIRED", ((Event) recorded.get(1)).getEvntEventType().getEvnttypeId());
    }

    @Test
    public void dischargeHubOffersTheOutboundTrainsItineraryAndSetsItOnEveryCar() {
        RoutingPoint hub = PresentationTestData.point();
        TrainVisitDetails tvd = train(TrainDirectionEnum.OUTBOUND);
        // The outbound train's itinerary comes from a service from a new point to the hub, with
        // the hub given second.
        tvd.setCvdItinerary(PresentationTestData.service(PresentationTestData.point(), hub).getSrvcItinerary());
        RailcarVisit first = railcar(tvd, 1);
        RailcarVisit second = railcar(tvd, 2);
        // The helper below returns the inbound table, so this outbound train's railcars are read
        // from the outbound pane instead.
        TableController table = (TableController) Host.inspect("TRAIN_INSPECTOR", "TrainVisitDetails", tvd.getCvdGkey())
                .getPane("TABLE_RVISIT_OB_RAILCARS");
        FormController form = Host.openForm("FORM_RAILCAR_DISCHARGE_HUB", table, first.getRcarvGkey(), second.getRcarvGkey());
        List<LovValue> hubs = ((CarinaLovWidget) form.getFormWidget(RailField.RCARV_DISCHARGE_POINT)).getEntries();
        // The list offers the two itinerary points, and the hub is expected as the second entry,
        // matching its place in the service.
        assertEquals(2, hubs.size());
        assertEquals(hub.getPointId(), hubs.get(1).getLabel(null));

        Host.setField(form, "rcarvDischargePoint", hub.getPointGkey());
        BizResponse response = Host.submit(form);

        assertFalse(String.valueOf(response), response.hasError());
        assertEquals(hub, first.getRcarvDischargePoint());
        assertEquals(hub, second.getRcarvDischargePoint());
    }

    @Test
    public void connectorStatusIsUpdatedByItsFormWhileTheResetCommandDoesNothing() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        RailcarVisit rcv = railcar(tvd, 1);
        TableController table = railcarsTable(tvd);
        FormController form = Host.openForm("FORM_UPDATE_CONNECTOR_STATUS", table, rcv.getRcarvGkey());

        // Any value works here, so the first entry of the enum list is used.
        Host.setField(form, "rcarvConnectorStatus", (ConnectorStatusEnum) ConnectorStatusEnum.getEnumList().get(0));
        BizResponse response = Host.submit(form);
        // The reset command is fired after the form has saved; it returns null and leaves the
        // saved status as it was.
        Object result = Host.fireCommand("resetConnectorStatusCommand", table, rcv.getRcarvGkey());

        assertFalse(String.valueOf(response), response.hasError());
        assertNull(result);
        assertEquals((ConnectorStatusEnum) ConnectorStatusEnum.getEnumList().get(0), rcv.getRcarvConnectorStatus());
    }

    /**
     * @return the inbound railcars table of the train's inspector
     */
    private static TableController railcarsTable(TrainVisitDetails inTvd) {
        // Opening the inspector by entity name and train key, then taking the inbound railcars
        // pane as a table, gives the table that the commands are fired against.
        Inspector inspector = Host.inspect("TRAIN_INSPECTOR", "TrainVisitDetails", inTvd.getCvdGkey());
        return (TableController) inspector.getPane("TABLE_RVISIT_IB_RAILCARS");
    }
}
