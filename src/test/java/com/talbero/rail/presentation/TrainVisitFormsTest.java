/*
 * Tests the train visit forms: advancing the phase, creating the next facility's visit, editing,
 * changing the service, and rerouting. Each test opens a form by id on a train visit, or with no
 * key for a new one, and sets fields through Host. Some checks run on form widgets before the
 * submit, because the form derives values as fields change. Job progress is checked by comparing
 * the JobProgressBar count before and after the submit.
 */
package com.talbero.rail.presentation;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.CarrierField;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.presentation.ui.JobProgressBar;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.Windows;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.util.ValueObject;
import com.talbero.host.Host;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.TrainVisitDetails;
import com.talbero.rail.web.RailGuiMetafield;

import java.util.Date;

import org.junit.Test;

import static com.talbero.rail.presentation.PresentationTestData.facility;
import static com.talbero.rail.presentation.PresentationTestData.point;
import static com.talbero.rail.presentation.PresentationTestData.service;
import static com.talbero.rail.presentation.PresentationTestData.train;
import static com.talbero.rail.presentation.PresentationTestData.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The train visit forms: advance, create at the next facility, edit, port rotation.
 */
public class TrainVisitFormsTest extends BaseRailHostTest {

    @Test
    public void advanceTrainVisitMovesTheTrainToArrivedAndShowsTheJobProgress() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        // The train starts in CREATED, so the move to ARRIVED is a visible change.
        tvd.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.CREATED);
        // The job count is taken before the form opens, so exactly one new job must come from the
        // submit.
        int jobsShown = JobProgressBar.getShownJobs().size();
        FormController form = Host.openForm("FORM_ADVANCE_TRAIN_VISIT", "TrainVisitDetails", tvd.getCvdGkey());

        Host.setField(form, "cvdCv.cvVisitPhase", CarrierVisitPhaseEnum.ARRIVED);
        // The ETA is two hours ago and the ATA one hour ago, so the arrival comes after the
        // estimate.
        Host.setField(form, "cvdETA", new Date(System.currentTimeMillis() - 7200L * 1000L));
        Host.setField(form, "cvdCv.cvATA", new Date(System.currentTimeMillis() - 3600L * 1000L));
        BizResponse response = Host.submit(form);

        assertFalse(String.valueOf(response), response.hasError());
        assertEquals(CarrierVisitPhaseEnum.ARRIVED, tvd.getCvdCv().getCvVisitPhase());
        assertEquals(jobsShown + 1, JobProgressBar.getShownJobs().size());
    }

    @Test
    public void advanceToDepartedCreatesTheNextFacilitysVisitFromTheTypedIdAndPicksIt() {
        Facility next = facility();
        TrainVisitDetails tvd = train(TrainDirectionEnum.OUTBOUND);
        // A next facility and a service are set on the outbound train, and the test expects the
        // new visit to take them over.
        tvd.getCvdCv().setCvNextFacility(next);
        tvd.setCvdService(service());
        String nextId = uid("NXT");
        FormController form = Host.openForm("FORM_ADVANCE_TRAIN_VISIT", "TrainVisitDetails", tvd.getCvdGkey());

        Host.setField(form, "cvdCv.cvVisitPhase", CarrierVisitPhaseEnum.DEPARTED);
        // Typing an id for the next facility visit opens a further form, RAL007, which is taken as
        // the last FormController window.
        Host.setField(form, "rvdtlsNextFcyRailVisit", nextId);
        FormController create = Windows.last(FormController.class);
        assertEquals("RAL007", create.getFormId());
        BizResponse created = Host.submit(create);

        assertFalse(String.valueOf(created), created.hasError());
        TrainVisitDetails nextVisit = TrainVisitDetails.loadByGkey(created.getCreatedPrimaryKey());
        assertEquals(nextId, nextVisit.getRvdtlsId());
        assertEquals(next, nextVisit.getCvdCv().getCvFacility());
        assertEquals(tvd.getRvdtlsRR(), nextVisit.getRvdtlsRR());
        assertEquals(tvd.getCvdService(), nextVisit.getCvdService());
        // The visit created at the next facility is expected to be inbound, with the same railroad
        // and service as the departing train.
        assertEquals(TrainDirectionEnum.INBOUND, nextVisit.getRvdtlsdDirection());
        // Back on the advance form, the next-visit field now holds the key of the visit just
        // created.
        assertEquals(created.getCreatedPrimaryKey(), form.getFormWidget(RailGuiMetafield.RVDTLS_NEXT_FCY_RAIL_VISIT).getValue());
    }

    @Test
    public void editTrainVisitSavesTheEstimatesAndNotesAndKeepsTheComputedTotalOutOfTheChanges() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        FormController form = Host.openForm("FORM_EDIT_TRAIN_VISIT", "TrainVisitDetails", tvd.getCvdGkey());

        Host.setField(form, "rvdtlsEstMoveCount.mcLoad", 10L);
        Host.setField(form, "rvdtlsEstMoveCount.mcDischarge", 5L);
        Host.setField(form, "rvdtlsNotes", "late");
        // The total is derived on the form as load plus discharge, 10 + 5 = 15, and is not counted
        // as a field change, so it is not saved on its own.
        assertEquals(15L, form.getFormWidget(RailGuiMetafield.RVDTLS_EST_MOVE_COUNT_TOTAL).getValue());
        assertFalse(form.getFieldChanges().hasFieldChange(RailGuiMetafield.RVDTLS_EST_MOVE_COUNT_TOTAL));
        BizResponse response = Host.submit(form);

        assertFalse(String.valueOf(response), response.hasError());
        assertEquals(Long.valueOf(10), tvd.getRvdtlsEstMoveCount().getMcLoad());
        assertEquals(Long.valueOf(5), tvd.getRvdtlsEstMoveCount().getMcDischarge());
        assertEquals("late", tvd.getRvdtlsNotes());
    }

    @Test
    public void editTrainVisitFormCreatesANewVisitFromTheNewButton() {
        String id = uid("NEW");
        // With no key, the form opens for a new visit.
        FormController form = Host.openForm("FORM_EDIT_TRAIN_VISIT", "TrainVisitDetails");

        Host.setField(form, "rvdtlsId", id);
        Host.setField(form, "rvdtlsdDirection", TrainDirectionEnum.INBOUND);
        Host.setField(form, "cvdCv.cvFacility", ContextHelper.getThreadFacility().getFcyGkey());
        // Setting the facility fills the routing point widget with that facility's routing point
        // before the submit.
        assertEquals(ContextHelper.getThreadFacility().getFcyRoutingPoint().getPointGkey(),
                form.getFormWidget(RailBizMetafield.RVDTLS_ROUTING_POINT).getValue());
        BizResponse response = Host.submit(form);

        assertFalse(String.valueOf(response), response.hasError());
        TrainVisitDetails created = TrainVisitDetails.loadByGkey(response.getCreatedPrimaryKey());
        assertEquals(id, created.getRvdtlsId());
        assertEquals(ContextHelper.getThreadFacility(), created.getCvdCv().getCvFacility());
    }

    @Test
    public void portRotationTakesTheNewServicesItineraryWhileTheVisitIsNotDeviant() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        tvd.setCvdService(service(point()));
        // The itinerary equals the service's own itinerary, so the visit is not deviant and may
        // follow a change of service.
        tvd.setCvdItinerary(tvd.getCvdService().getSrvcItinerary());
        CarrierService other = service(point(), point());
        FormController form = Host.openForm("RAL034", "TrainVisitDetails", tvd.getCvdGkey());

        Host.setField(form, "cvdService", other.getSrvcGkey());
        assertEquals(other.getSrvcItinerary().getItinGkey(),
                ((ValueObject) form.getFormWidget(CarrierField.CVD_ITIN_VAO).getValue()).getEntityPrimaryKey());
        BizResponse response = Host.submit(form);

        assertFalse(String.valueOf(response), response.hasError());
        assertEquals(other, tvd.getCvdService());
        assertEquals(other.getSrvcItinerary(), tvd.getCvdItinerary());
    }

    @Test
    public void rerouteMovesTheNextFacilitysTrainToTheNewFacilityAndShowsTheJobProgress() {
        Facility oldNext = facility();
        Facility newNext = facility();
        // The first train has departed for oldNext; the second is the relay visit at that
        // facility.
        TrainVisitDetails[] trains = PresentationTestData.departedWithRelay(oldNext, CarrierVisitPhaseEnum.INBOUND);
        int jobsShown = JobProgressBar.getShownJobs().size();
        FormController form = Host.openForm("RAL038", "TrainVisitDetails", trains[0].getCvdGkey());

        Host.setField(form, "cvdCv.cvNextFacility", newNext.getFcyGkey());
        BizResponse response = Host.submit(form);

        assertFalse(String.valueOf(response), response.hasError());
        assertEquals(newNext, trains[0].getCvdCv().getCvNextFacility());
        // The reroute moves both: the next facility of the first train and the facility of the
        // relay visit change to newNext.
        assertEquals(newNext, trains[1].getCvdCv().getCvFacility());
        assertEquals(jobsShown + 1, JobProgressBar.getShownJobs().size());
    }
}
