/*
 * Checks the rail schedule table: which train visits it lists, which actions it offers on
 * double-click and in its context menu, and what inspecting or recalling a visit does. Actions are
 * fired either on the table controller or through Host.fireUiAction, given an entity name and the
 * visit key. MessageDialog keeps the dialogs it has shown, so it is cleared before the recall
 * steps whose dialogs are counted.
 */
package com.talbero.rail.ulc;

import com.talbero.rail.BaseRailHostTest;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.form.AbstractArgoInspectorViewController;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.message.MessageDialog;
import com.talbero.host.Host;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.TrainVisitDetails;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rail visit screens: the schedule table and the actions it offers on train visits.
 */
public class RailVisitScreensTest extends BaseRailHostTest {

    @Test
    public void railScheduleListsTrainVisitsAndInspectsOnDoubleClick() {
        TrainVisitDetails tvd = UlcTestData.train(TrainDirectionEnum.INBOUND);
        ITableViewController table = (ITableViewController) Host.openNode("RailSchedule");

        // Rows are keyed by the visit's gkey.
        assertTrue(Arrays.asList(table.getRowKeys()).contains(tvd.getCvdGkey()));
        // Exact list comparisons, so the count and order of actions both matter. Adding a menu
        // action changes what these assertions expect.
        assertEquals(Arrays.asList(ArgoUserActions.RAIL_INSPECT_RAIL_VISIT), table.getActions(TableLocation.DOUBLE_CLICK));
        assertEquals(Arrays.asList(FrameworkUserActions.UPDATE, FrameworkUserActions.DELETE,
                ArgoUserActions.RAIL_INSPECT_RAIL_VISIT, ArgoUserActions.RAIL_ADVANCE_RAIL_VISIT,
                ArgoUserActions.RAIL_EDIT_ITINERARY, ArgoUserActions.RAIL_EDIT_RAIL_VISIT,
                ArgoUserActions.RAIL_APPLY_SERVICE_TO_RAIL_VISIT, ArgoUserActions.RAIL_ADD_FLAG_TO_RAIL_VISIT,
                ArgoUserActions.RAIL_TRAIN_RECALL, ArgoUserActions.RAIL_CREATE_SERVICE_ORDER,
                ArgoUserActions.RAIL_REROUTE_TRAIN, ArgoUserActions.RAIL_ADD_EMPTY_RAILCARS),
                table.getActions(TableLocation.CONTEXT_MENU));

        // The visit key is passed as the selected row, as a double-click on it would pass it.
        table.fireAction(ArgoUserActions.RAIL_INSPECT_RAIL_VISIT, TableLocation.DOUBLE_CLICK, new java.io.Serializable[]{tvd.getCvdGkey()});
        AbstractArgoInspectorViewController inspector = Host.window(AbstractArgoInspectorViewController.class);
        // The inspector's clipboard string is the carrier visit id.
        assertEquals(tvd.getCvdCv().getCvId(), inspector.getClipboardCopyString());
    }

    @Test
    public void recallBringsADepartedTrainBackAndReportsARefusal() {
        TrainVisitDetails departed = UlcTestData.departedTrain();
        TrainVisitDetails inbound = UlcTestData.train(TrainDirectionEnum.INBOUND);
        // Cleared so that the emptiness check after the first recall sees only dialogs from that
        // recall.
        MessageDialog.clearShownDialogs();

        // Recalling a departed train clears its actual departure time, moves it off the DEPARTED
        // phase and shows no dialog.
        Host.fireUiAction(ArgoUserActions.RAIL_TRAIN_RECALL, "TrainVisitDetails", departed.getCvdGkey());
        assertNull(departed.getCvdCv().getCvATD());
        assertFalse(CarrierVisitPhaseEnum.DEPARTED.equals(departed.getCvdCv().getCvVisitPhase()));
        assertTrue(MessageDialog.getShownDialogs().isEmpty());

        Host.fireUiAction(ArgoUserActions.RAIL_TRAIN_RECALL, "TrainVisitDetails", inbound.getCvdGkey());
        // A train that has not departed cannot be recalled, so a dialog titled with the
        // recall-failed key appears, and it is the first one shown since the clear.
        assertEquals(RailPropertyKeys.RECALL_TRAIN_FAILED, MessageDialog.getShownDialogs().get(0).getTitleKey());
    }
}
