/*
 * Fires each train visit user action through Host.fireUiAction, with the entity name
 * "TrainVisitDetails" and the selected keys, as the schedule table and the train inspector fire
 * it. The test then fills and submits the form that opens, or reads the window or variform command
 * the action produced. Some actions open a form to submit, apply-service and create-service-order
 * issue variform commands read back through UlcTestData.variform, and add-flag opens a hold
 * dialog. Advance and reroute end by showing a job progress window. Assertions read the saved
 * visit, railcar visit or unit visits, and the form's own state after submit.
 */
package com.talbero.rail.ulc;

import com.talbero.framework.util.BizViolation;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.CarrierField;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.form.AbstractAddFlagViewController;
import com.talbero.argo.ulc.server.application.controller.form.JobProgressViewController;
import com.talbero.argo.ulc.server.application.view.component.RouteWidget;
import com.talbero.framework.presentation.Windows;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.form.MetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.host.Host;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.RailcarType;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrainVisitDetails;
import com.talbero.rail.web.RailGuiMetafield;
import org.junit.Test;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The user actions on train visits, fired as the schedule table and the train inspector fire them.
 */
public class TrainVisitActionsTest extends BaseRailHostTest {

    @Test
    public void editItineraryTakesTheNewServiceItineraryAndSavesIt() {
        TrainVisitDetails tvd = UlcTestData.train(TrainDirectionEnum.INBOUND);
        CarrierService service = UlcTestData.service();
        Host.fireUiAction(ArgoUserActions.RAIL_EDIT_ITINERARY, "TrainVisitDetails", tvd.getCvdGkey());
        MetafieldFormView form = UlcTestData.openForm();

        // Choosing a service fills the itinerary field with that service's itinerary key before
        // submit.
        UlcTestData.set(form, ArgoField.CVD_SERVICE, service.getSrvcGkey());
        assertEquals(service.getSrvcItinerary().getPrimaryKey(), UlcTestData.value(form, CarrierField.CVD_ITIN_VAO));
        form.submit();

        // assertSame shows the visit now refers to the very same service and itinerary instances.
        assertSame(service, tvd.getCvdService());
        assertSame(service.getSrvcItinerary(), tvd.getCvdItinerary());
        // Submitting closes the form.
        assertTrue(!Windows.getOpened().contains(form));
    }

    @Test
    public void editedRouteMarksTheItineraryDeviantAndKeepsItOnAServiceChange() {
        TrainVisitDetails tvd = UlcTestData.train(TrainDirectionEnum.INBOUND);
        CarrierService first = UlcTestData.service();
        Host.fireUiAction(ArgoUserActions.RAIL_EDIT_ITINERARY, "TrainVisitDetails", tvd.getCvdGkey());
        MetafieldFormView form = UlcTestData.openForm();

        ((RouteWidget) form.getForm().getFormWidget(CarrierField.CVD_ITIN_VAO)).editRoute(first.getSrvcItinerary().getPrimaryKey());
        UlcTestData.set(form, ArgoField.CVD_SERVICE, UlcTestData.service().getSrvcGkey());

        assertEquals(Boolean.TRUE, UlcTestData.value(form, RailBizMetafield.RVDTLS_HAS_DEVIANT_ITINERARY));
        assertEquals(first.getSrvcItinerary().getPrimaryKey(), UlcTestData.value(form, CarrierField.CVD_ITIN_VAO));
    }

    @Test
    public void advanceRailVisitOffersTheNextPhasesSavesThroughTheApiAndShowsTheJob() {
        TrainVisitDetails tvd = UlcTestData.train(TrainDirectionEnum.INBOUND);
        // Starting from CREATED makes the phase list key end with CREATED's key, as checked below.
        tvd.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.CREATED);
        Host.fireUiAction(ArgoUserActions.RAIL_ADVANCE_RAIL_VISIT, "TrainVisitDetails", tvd.getCvdGkey());
        MetafieldFormView form = UlcTestData.openForm();
        AbstractLovFormWidget phase = (AbstractLovFormWidget) form.getForm().getFormWidget(RailCompoundField.CVD_CV_PHASE);
        assertEquals("argoLov.trainVisitPhase." + CarrierVisitPhaseEnum.CREATED.getKey(), phase.getLovKey().getKey());

        // One instant is used for both ETA and ATA.
        Date now = new Date();
        phase.setValue(CarrierVisitPhaseEnum.ARRIVED);
        UlcTestData.set(form, ArgoField.CVD_E_T_A, now);
        UlcTestData.set(form, RailCompoundField.RVDTLS_A_T_A, now);
        form.submit();

        // the units came on board in a job, whose progress the dialog shows
        assertEquals(CarrierVisitPhaseEnum.ARRIVED, tvd.getCvdCv().getCvVisitPhase());
        assertNotNull(Host.window(JobProgressViewController.class).getJobName());
    }

    @Test
    public void applyServiceAndCreateServiceOrderOpenTheirFormsForTheSelectedVisits() {
        TrainVisitDetails tvd = UlcTestData.train(TrainDirectionEnum.INBOUND);

        Host.fireUiAction(ArgoUserActions.RAIL_APPLY_SERVICE_TO_RAIL_VISIT, "TrainVisitDetails", tvd.getCvdGkey());
        // Apply-service opens SRV022 in create mode, with the selected keys as a list under
        // "source".
        VariformUiCommand service = UlcTestData.variform("SRV022");
        assertEquals(FormAction.CREATE, service.getAttribute("formAction"));
        assertEquals(Arrays.asList(tvd.getCvdGkey()), service.getAttribute("source"));

        Host.fireUiAction(ArgoUserActions.RAIL_CREATE_SERVICE_ORDER, "TrainVisitDetails", tvd.getCvdGkey());
        VariformUiCommand order = UlcTestData.variform("TRAIN_VISIT_CREATE_SERVICE_ORDER");
        // the service order form reads the visit's entity and keys under "entityname" and "source"
        assertEquals("TrainVisitDetails", order.getAttribute("entityname"));
        assertEquals(Arrays.asList(tvd.getCvdGkey()), order.getAttribute("source"));
    }

    @Test
    public void addFlagOpensTheHoldDialogOnAllSelectedVisits() {
        // One inbound and one outbound visit are selected together, and the dialog must receive
        // both keys in this order.
        Serializable[] keys = {UlcTestData.train(TrainDirectionEnum.INBOUND).getCvdGkey(),
                UlcTestData.train(TrainDirectionEnum.OUTBOUND).getCvdGkey()};
        Host.fireUiAction(ArgoUserActions.RAIL_ADD_FLAG_TO_RAIL_VISIT, "TrainVisitDetails", keys);

        AbstractAddFlagViewController dialog = Host.window(AbstractAddFlagViewController.class);
        assertArrayEquals(keys, dialog.getPrimaryKeys());
        assertEquals("TrainVisitDetails", dialog.getEntityName());
    }

    @Test
    public void rerouteMovesTheNextTrainToTheNewFacilityAndShowsTheJob() {
        Facility prior = UlcTestData.facility();
        Facility target = UlcTestData.facility();
        // Two trains are built: the first departed from prior, and the second is the visit whose
        // facility follows a reroute.
        TrainVisitDetails[] trains = UlcTestData.departedWithRelay(prior, CarrierVisitPhaseEnum.INBOUND);
        Host.fireUiAction(ArgoUserActions.RAIL_REROUTE_TRAIN, "TrainVisitDetails", trains[0].getCvdGkey());
        MetafieldFormView form = UlcTestData.openForm();

        UlcTestData.set(form, RailCompoundField.RVDTLS_NEXT_FACILITY, target.getFcyGkey());
        form.submit();

        // The first train's next facility and the second train's facility both become the target.
        assertEquals(target, trains[0].getCvdCv().getCvNextFacility());
        assertEquals(target, trains[1].getCvdCv().getCvFacility());
        assertNotNull(Host.window(JobProgressViewController.class).getJobName());
    }

    @Test
    public void addEmptyRailcarsPutsTheRailcarOnTheTrainAndReadiesTheFormForTheNext() {
        TrainVisitDetails tvd = UlcTestData.train(TrainDirectionEnum.INBOUND);
        RailcarType type = UlcTestData.carType();
        // An id no railcar has yet, so the type field stays enabled for it.
        String railcarId = UlcTestData.uid("MT");
        Host.fireUiAction(ArgoUserActions.RAIL_ADD_EMPTY_RAILCARS, "TrainVisitDetails", tvd.getCvdGkey());
        MetafieldFormView form = UlcTestData.openForm();

        UlcTestData.set(form, RailBizMetafield.UNIT_RAIL_CAR, railcarId);
        assertTrue(form.getForm().getFormWidget(RailField.RCAR_RAILCAR_TEMPLATE_TYPE).isEnabled());
        UlcTestData.set(form, RailField.RCAR_RAILCAR_TEMPLATE_TYPE, type.getRcartypGkey());
        form.submit();

        // Found as the active railcar visit at the thread's facility, on the inbound side of the
        // train.
        RailcarVisit rcv = UlcTestData.railManager().findActiveRailcarVisit(ContextHelper.getThreadFacility(), railcarId);
        assertEquals(tvd, rcv.getRcarvTrainVisitInbound());
        // After submit the form shows the added-railcars message, clears the railcar field and
        // disables EXECUTE until a new railcar id is entered.
        assertTrue(UlcTestData.message(form).startsWith(RailPropertyKeys.RAIL_ADD_EMPTY_RAILCARS_MSG.getKey()));
        assertNull(UlcTestData.value(form, RailBizMetafield.UNIT_RAIL_CAR));
        assertFalse(form.getButton(FrameworkUserActions.EXECUTE).isEnabled());
    }

    @Test
    public void addEmptyRailcarsLocksTheTypeOfAKnownRailcar() {
        TrainVisitDetails tvd = UlcTestData.train(TrainDirectionEnum.INBOUND);
        // The railcar already rides another train, so its type is known.
        RailcarVisit known = UlcTestData.car(UlcTestData.train(TrainDirectionEnum.INBOUND), null, 1L);
        Host.fireUiAction(ArgoUserActions.RAIL_ADD_EMPTY_RAILCARS, "TrainVisitDetails", tvd.getCvdGkey());
        MetafieldFormView form = UlcTestData.openForm();

        UlcTestData.set(form, RailBizMetafield.UNIT_RAIL_CAR, known.getRcarvRailcar().getRcarId());

        // Typing a known railcar id fills its template type and disables the field, so the type
        // cannot be changed.
        assertEquals(known.getRcarvRailcar().getRcarRailcarTemplateType().getRcartypGkey(),
                UlcTestData.value(form, RailField.RCAR_RAILCAR_TEMPLATE_TYPE));
        assertFalse(form.getForm().getFormWidget(RailField.RCAR_RAILCAR_TEMPLATE_TYPE).isEnabled());
    }

    @Test
    public void editRailVisitTotalsTheEstimatedMovesAndSavesTheVisit() {
        TrainVisitDetails tvd = UlcTestData.train(TrainDirectionEnum.INBOUND);
        Host.fireUiAction(ArgoUserActions.RAIL_EDIT_RAIL_VISIT, "TrainVisitDetails", tvd.getCvdGkey());
        MetafieldFormView form = UlcTestData.openForm();

        UlcTestData.set(form, RailCompoundField.RVDTLS_ESTMC_LOAD, 10L);
        UlcTestData.set(form, RailCompoundField.RVDTLS_ESTMC_DISCHARGE, 5L);
        // The total is computed on the form before submit: 10 load plus 5 discharge gives 15.
        assertEquals(15L, UlcTestData.value(form, RailGuiMetafield.RVDTLS_EST_MOVE_COUNT_TOTAL));
        UlcTestData.set(form, RailField.RVDTLS_NOTES, "edited");
        form.submit();

        assertEquals("edited", tvd.getRvdtlsNotes());
        // The load estimate is read back through the same compound field that was set on the form.
        assertEquals(10L, tvd.getFieldValue(RailCompoundField.RVDTLS_ESTMC_LOAD));
    }

    @Test
    public void assignToInboundTrainMovesTheSelectedUnitsOfThePreadvisedTable() throws BizViolation {
        TrainVisitDetails advised = UlcTestData.train(TrainDirectionEnum.INBOUND);
        TrainVisitDetails actual = UlcTestData.train(TrainDirectionEnum.INBOUND);
        // Both units are preadvised on one train and are to be moved to the other.
        UnitFacilityVisit first = UlcTestData.unitArriving(advised);
        UnitFacilityVisit second = UlcTestData.unitArriving(advised);
        ITableViewController table = (ITableViewController) Host.openNode("InboundPreAdvisedTrainContainers");

        table.fireAction(ArgoUserActions.RAIL_ASSIGN_TO_INBOUND_TRAIN, TableLocation.CONTEXT_MENU,
                new Serializable[]{first.getUfvGkey(), second.getUfvGkey()});
        MetafieldFormView form = UlcTestData.openForm();
        UlcTestData.set(form, RailBizMetafield.UFV_INBOUND_TRAIN, actual.getCvdGkey());
        form.submit();

        assertEquals(actual.getCvdCv(), first.getUfvActualIbCv());
        assertEquals(actual.getCvdCv(), second.getUfvActualIbCv());
        // Moving both units yields exactly one INFO message, not one per unit.
        assertEquals(1, form.getLastResponse().getMessageCount(MessageLevel.INFO));
    }
}
