/*
 * Tests the rules of the advance rail visit form on the server-side ULC form view. Each test fires
 * RAIL_ADVANCE_RAIL_VISIT for a train visit and takes the form that opens, then changes fields
 * with UlcTestData.set. Dialogs are answered ahead of time with OptionDialog.setAnswer and read
 * back from OptionDialog.getShownDialogs. The preset answer is static and outlives a test, so it
 * must be set before the change that raises the dialog, and leaveDialogsUnanswered clears it after
 * every test.
 */
package com.talbero.rail.ulc;

import com.talbero.rail.BaseRailHostTest;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.view.form.MetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.message.OptionDialog;
import com.talbero.host.Host;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.TrainVisitDetails;
import com.talbero.rail.web.RailGuiMetafield;
import org.junit.After;
import org.junit.Test;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the advance rail visit form: cancelling asks, departure lists the visits at the next facility, a
 * future departure time asks before saving.
 */
public class AdvanceRailVisitRulesTest extends BaseRailHostTest {

    @After
    public void leaveDialogsUnanswered() {
        // Clears the preset answer so a YES or NO from one test cannot answer another test's
        // dialogs.
        OptionDialog.setAnswer(null);
    }

    @Test
    public void cancellingAsksAndNoKeepsThePhase() {
        MetafieldFormView form = advance(UlcTestData.train(TrainDirectionEnum.INBOUND));
        // The answer is set before the phase change because the change raises the cancel prompt at
        // once.
        OptionDialog.setAnswer(ButtonType.NO);

        UlcTestData.set(form, RailCompoundField.CVD_CV_PHASE, CarrierVisitPhaseEnum.CANCELED);

        assertEquals(RailPropertyKeys.PROMPT__CANCEL_TRAIN_VISIT, lastDialog().getMessageKey());
        // Answering NO leaves the phase at INBOUND instead of CANCELED.
        assertEquals(CarrierVisitPhaseEnum.INBOUND, UlcTestData.value(form, RailCompoundField.CVD_CV_PHASE));
    }

    @Test
    public void departureListsTheVisitsOfTheServiceAndRailroadThatCanReceiveTheTrain() {
        Facility next = UlcTestData.facility();
        CarrierService service = UlcTestData.service();
        TrainVisitDetails train = UlcTestData.train(TrainDirectionEnum.OUTBOUND);
        train.setCvdService(service);
        train.getCvdCv().setCvNextFacility(next);
        // Only this inbound visit of the same service at the next facility can receive the
        // departing train; the outbound one and the through visit of another service must be left
        // out.
        TrainVisitDetails receiving = visitAt(next, service, train, TrainDirectionEnum.INBOUND);
        visitAt(next, service, train, TrainDirectionEnum.OUTBOUND);
        visitAt(next, UlcTestData.service(), train, TrainDirectionEnum.THROUGH);
        MetafieldFormView form = advance(train);
        AbstractLovFormWidget nextVisit = (AbstractLovFormWidget) form.getForm().getFormWidget(RailGuiMetafield.RVDTLS_NEXT_FCY_RAIL_VISIT);
        // The next visit field is disabled until the train departs.
        assertFalse(nextVisit.isEnabled());

        UlcTestData.set(form, RailCompoundField.CVD_CV_PHASE, CarrierVisitPhaseEnum.DEPARTED);

        assertTrue(nextVisit.isEnabled());
        // The list's keys are visit gkeys, and only the receiving visit is offered.
        assertEquals(Collections.singleton(receiving.getCvdGkey()), nextVisit.getChoices().keySet());
    }

    @Test
    public void anUnknownNextVisitIsCreatedAtTheNextFacilityAndChosen() {
        Facility next = UlcTestData.facility();
        TrainVisitDetails train = UlcTestData.train(TrainDirectionEnum.OUTBOUND);
        train.setCvdService(UlcTestData.service());
        train.getCvdCv().setCvNextFacility(next);
        MetafieldFormView form = advance(train);
        UlcTestData.set(form, RailCompoundField.CVD_CV_PHASE, CarrierVisitPhaseEnum.DEPARTED);
        String id = UlcTestData.uid("FLY");

        // Typing an id that is not in the list opens a form to create a visit with that id.
        UlcTestData.set(form, RailGuiMetafield.RVDTLS_NEXT_FCY_RAIL_VISIT, id);
        MetafieldFormView create = UlcTestData.openForm();
        // The new visit is preset as inbound, and the railroad cannot be edited.
        assertEquals(TrainDirectionEnum.INBOUND, UlcTestData.value(create, RailField.RVDTLSD_DIRECTION));
        assertFalse(create.getForm().getFormWidget(RailField.RVDTLS_R_R).isEnabled());
        create.submit();

        // After the create form is submitted, the next visit field holds the new visit's gkey,
        // which is used to load it.
        TrainVisitDetails created = TrainVisitDetails.loadByGkey((Serializable) UlcTestData.value(form, RailGuiMetafield.RVDTLS_NEXT_FCY_RAIL_VISIT));
        assertEquals(id, created.getRvdtlsId());
        assertEquals(next, created.getCvdCv().getCvFacility());
        assertEquals(train.getCvdService(), created.getCvdService());
    }

    @Test
    public void aFutureDepartureTimeKeepsSaveDisabledUnlessConfirmed() {
        MetafieldFormView form = advance(UlcTestData.train(TrainDirectionEnum.INBOUND));
        // One hour ahead: 3600 s × 1000 ms.
        Date future = new Date(System.currentTimeMillis() + 3600L * 1000L);

        OptionDialog.setAnswer(ButtonType.NO);
        UlcTestData.set(form, RailCompoundField.RVDTLS_A_T_D, future);
        assertEquals(RailPropertyKeys.TRAIN_VISIT_CV_ATD_FUTURE, lastDialog().getMessageKey());
        // Answering NO clears the departure time and keeps save disabled.
        assertEquals(null, UlcTestData.value(form, RailCompoundField.RVDTLS_A_T_D));
        assertFalse(form.getButton(FrameworkUserActions.EXECUTE).isEnabled());

        OptionDialog.setAnswer(ButtonType.YES);
        UlcTestData.set(form, RailCompoundField.RVDTLS_A_T_D, future);
        // Answering YES keeps the future time and enables save.
        assertTrue(form.getButton(FrameworkUserActions.EXECUTE).isEnabled());
    }

    private static MetafieldFormView advance(TrainVisitDetails inTvd) {
        // Fires the advance action on the visit's gkey and returns the form it opens.
        Host.fireUiAction(ArgoUserActions.RAIL_ADVANCE_RAIL_VISIT, "TrainVisitDetails", inTvd.getCvdGkey());
        return UlcTestData.openForm();
    }

    private static TrainVisitDetails visitAt(Facility inFacility, CarrierService inService, TrainVisitDetails inLike,
                                             TrainDirectionEnum inDirection) {
        // The visit takes the railroad of inLike, so it differs from the train only in facility,
        // service and direction.
        return TrainVisitDetails.findOrCreateTrainVisit(inFacility, UlcTestData.uid("NX"), inLike.getRvdtlsRR(), inService,
                null, inDirection);
    }

    private static OptionDialog lastDialog() {
        List<OptionDialog> shown = OptionDialog.getShownDialogs();
        // The last dialog shown; this throws if no dialog has been shown yet.
        return shown.get(shown.size() - 1);
    }
}
