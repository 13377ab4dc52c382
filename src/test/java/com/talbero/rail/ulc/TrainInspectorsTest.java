/*
 * Opens live and archived train visit inspectors through Host.openInspector and checks their
 * title, header panes, tab order, tab rows and Actions menu. Tabs are reached by index, so the
 * order checked by tabNames matters: the inbound railcars tab is index 2 in the live inspector and
 * index 1 in the archived one. The archive helper turns a live entity into its archived copy with
 * the purge bean's clone and saves it, so the archive inspectors have data to show. Removal checks
 * clear MessageDialog after the inspector opens, so that only the dialogs raised by the action are
 * read.
 */
package com.talbero.rail.ulc;

import com.talbero.framework.util.BizViolation;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.argo.business.ArgoDatabasePurgeBean;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.form.AbstractArgoInspectorViewController;
import com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.form.MetafieldFormView;
import com.talbero.framework.ulc.server.application.view.message.MessageDialog;
import com.talbero.host.Host;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.RailArchiveField;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.ArchiveRailcarVisit;
import com.talbero.rail.business.entity.ArchiveTrainVisitDetails;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrainVisitDetails;
import org.junit.Test;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The train visit inspector with its railcar tabs, and the inspectors of archived train and railcar visits.
 */
public class TrainInspectorsTest extends BaseRailHostTest {

    @Test
    public void trainInspectorShowsTheVisitItsInboundTabsAndItsActions() {
        TrainVisitDetails tvd = UlcTestData.train(TrainDirectionEnum.INBOUND);
        // One railcar visit at sequence 1 on the inbound train.
        RailcarVisit rcv = UlcTestData.car(tvd, null, 1L);

        AbstractArgoInspectorViewController inspector =
                Host.openInspector(ArgoUserActions.RAIL_INSPECT_RAIL_VISIT, "TrainVisitDetails", tvd.getCvdGkey());

        String id = tvd.getCvdCv().getCvId();
        // The title is the specific-title key followed by the visit id in square brackets.
        assertEquals(RailPropertyKeys.RAIL_INSPECTOR_SPECIFIC_TITLE.getKey() + "[" + id + "]", inspector.getDialogTitle());
        // Pane 0 holds a single string: the id, two spaces, "railroad: " and the railroad's bzuId.
        assertEquals(Arrays.asList(id + "  railroad: " + tvd.getRvdtlsRR().getBzuId()), inspector.getView().getPaneStrings(0));
        // Six tabs, in this order. Index 2 is the railcars tab read just below.
        assertEquals(Arrays.asList("INSPECTOR_ON_BOARD", "EDI inbound", "TRAIN_INBOUND_RAILCARS", "HOLDS_AND_PERMISSIONS",
                "EVENT_HISTORY", "CARGO_ON_BOARD"), tabNames(inspector));
        assertArrayEquals(new Serializable[]{rcv.getRcarvGkey()},
                inspector.getSubPanels().get(2).getTableViewController().getRowKeys());
        // Next to the schedule's context menu, this list lacks UPDATE, DELETE, inspect, recall and
        // add-empty-railcars, and it puts add-flag before apply-service.
        assertEquals(Arrays.asList(ArgoUserActions.RAIL_ADVANCE_RAIL_VISIT, ArgoUserActions.RAIL_EDIT_ITINERARY,
                ArgoUserActions.RAIL_EDIT_RAIL_VISIT, ArgoUserActions.RAIL_ADD_FLAG_TO_RAIL_VISIT,
                ArgoUserActions.RAIL_APPLY_SERVICE_TO_RAIL_VISIT, ArgoUserActions.RAIL_CREATE_SERVICE_ORDER,
                ArgoUserActions.RAIL_REROUTE_TRAIN), inspector.getActionsMenuItems());
    }

    @Test
    public void actionsMenuLeavesOutWhatSecurityDeniesAndRunsTheOthersOnTheVisit() {
        TrainVisitDetails tvd = UlcTestData.train(TrainDirectionEnum.INBOUND);
        // Reroute is denied only while the inspector opens. The finally block restores it even if
        // opening fails, so other tests keep the grant.
        ControllerHelper.setGrantedBySecurity(ArgoUserActions.RAIL_REROUTE_TRAIN, "TrainVisitDetails", false);
        AbstractArgoInspectorViewController inspector;
        try {
            inspector = Host.openInspector(ArgoUserActions.RAIL_INSPECT_RAIL_VISIT, "TrainVisitDetails", tvd.getCvdGkey());
        } finally {
            ControllerHelper.setGrantedBySecurity(ArgoUserActions.RAIL_REROUTE_TRAIN, "TrainVisitDetails", true);
        }
        // Checked after the grant is restored, so the menu must keep what security allowed at the
        // moment it was opened.
        assertFalse(inspector.getActionsMenuItems().contains(ArgoUserActions.RAIL_REROUTE_TRAIN));

        // An allowed action runs on the inspected visit: the edit form it opens shows that visit's
        // id.
        inspector.fireActionsMenuItem(ArgoUserActions.RAIL_EDIT_RAIL_VISIT);
        MetafieldFormView form = UlcTestData.openForm();
        assertEquals(tvd.getRvdtlsId(), UlcTestData.value(form, RailField.RVDTLS_ID));
    }

    @Test
    public void railcarsTabRemovesTheSelectedRailcarVisitFromTheTrain() {
        TrainVisitDetails tvd = UlcTestData.train(TrainDirectionEnum.INBOUND);
        RailcarVisit rcv = UlcTestData.car(tvd, null, 1L);
        ITableViewController railcars = Host.openInspector(ArgoUserActions.RAIL_INSPECT_RAIL_VISIT, "TrainVisitDetails",
                tvd.getCvdGkey()).getSubPanels().get(2).getTableViewController();

        railcars.fireAction(ArgoUserActions.RAIL_REMOVE_RAILCAR_FROM_TRAIN, TableLocation.CONTEXT_MENU,
                new Serializable[]{rcv.getRcarvGkey()});

        // The tab's table drops the row at once, and the train's inbound railcar visits no longer
        // hold it.
        assertEquals(0, railcars.getRowKeys().length);
        assertFalse(tvd.getRvdtlsInboundRailcarVisits().contains(rcv));
    }

    @Test
    public void railcarsTabInspectsTheRailcarVisitOnDoubleClick() {
        TrainVisitDetails tvd = UlcTestData.train(TrainDirectionEnum.INBOUND);
        RailcarVisit rcv = UlcTestData.car(tvd, null, 1L);
        ITableViewController railcars = Host.openInspector(ArgoUserActions.RAIL_INSPECT_RAIL_VISIT, "TrainVisitDetails",
                tvd.getCvdGkey()).getSubPanels().get(2).getTableViewController();

        railcars.fireAction(ArgoUserActions.RAIL_INSPECT_RCAR_VISIT, TableLocation.DOUBLE_CLICK,
                new Serializable[]{rcv.getRcarvGkey()});

        // Double-clicking a railcar row issues the railcar visit inspector variform, naming the
        // entity and passing the selected keys as a list under "source".
        VariformUiCommand inspect = UlcTestData.variform("INSPECTOR_RAILCAR_VISIT");
        assertEquals("RailcarVisit", inspect.getAttribute("entityname"));
        assertEquals(Arrays.asList(rcv.getRcarvGkey()), inspect.getAttribute("source"));
    }

    @Test
    public void railcarWithUnitsOnBoardIsNotRemoved() throws BizViolation {
        TrainVisitDetails tvd = UlcTestData.train(TrainDirectionEnum.INBOUND);
        RailcarVisit rcv = UlcTestData.car(tvd, null, 1L);
        UnitFacilityVisit ufv = UlcTestData.unitArriving(tvd);
        // A unit arriving on this train is placed on the railcar at position "A", and that is what
        // the removal below is expected to refuse.
        ufv.setUfvLastKnownPosition(LocPosition.createRailcarPosition(rcv, "A", null));
        ITableViewController railcars = Host.openInspector(ArgoUserActions.RAIL_INSPECT_RAIL_VISIT, "TrainVisitDetails",
                tvd.getCvdGkey()).getSubPanels().get(2).getTableViewController();
        // Cleared after opening, so get(0) below is the removal's dialog.
        MessageDialog.clearShownDialogs();

        railcars.fireAction(ArgoUserActions.RAIL_REMOVE_RAILCAR_FROM_TRAIN, TableLocation.CONTEXT_MENU,
                new Serializable[]{rcv.getRcarvGkey()});

        assertEquals(RailPropertyKeys.RAIL__ERROR_REMOVING_RAILCAR, MessageDialog.getShownDialogs().get(0).getIntroKey());
        // The refused railcar visit stays in the table.
        assertArrayEquals(new Serializable[]{rcv.getRcarvGkey()}, railcars.getRowKeys());
    }

    @Test
    public void archivedTrainInspectorShowsTheArchivedVisitAndItsArchivedRailcars() {
        TrainVisitDetails tvd = UlcTestData.train(TrainDirectionEnum.INBOUND);
        RailcarVisit rcv = UlcTestData.car(tvd, null, 1L);
        ArchiveTrainVisitDetails archived = archive(tvd);
        // The railcar visit is archived too, so the archived train's railcars tab has a row to
        // list.
        ArchiveRailcarVisit archivedCar = archive(rcv);

        AbstractArgoInspectorViewController inspector = Host.openInspector(
                ArgoUserActions.RAIL_INSPECT_ARCHIVED_RAIL_VISIT, "ArchiveTrainVisitDetails", archived.getPrimaryKey());

        assertEquals(tvd.getCvdCv().getCvId(), inspector.getClipboardCopyString());
        // The archived inspector has four tabs, with its railcars at index 1 rather than 2.
        assertEquals(Arrays.asList("INSPECTOR_ON_BOARD", "TRAIN_INBOUND_RAILCARS", "INVA011", "INVA010"), tabNames(inspector));
        // the archived railcars refer to the live train visit's key, which the archive keeps as its original key
        assertArrayEquals(new Serializable[]{archivedCar.getPrimaryKey()},
                inspector.getSubPanels().get(1).getTableViewController().getRowKeys());
    }

    @Test
    public void archivedRailcarVisitInspectorShowsItsHeaderAndVisit() {
        TrainVisitDetails tvd = UlcTestData.train(TrainDirectionEnum.INBOUND);
        // Sequence 3 is what the archived header is expected to show in pane 1.
        RailcarVisit rcv = UlcTestData.car(tvd, null, 3L);
        ArchiveRailcarVisit archived = archive(rcv);

        AbstractArgoInspectorViewController inspector = Host.openInspector(
                ArgoUserActions.RAIL_INSPECT_ARCHIVED_RCAR_VISIT, "ArchiveRailcarVisit", archived.getPrimaryKey());

        // Pane 0 reads the railcar visit id, " visit ", then the visit number.
        assertEquals(Arrays.asList(rcv.getRcarvId() + " visit " + rcv.getRcarvVisitNbr()), inspector.getView().getPaneStrings(0));
        assertEquals(3L, inspector.getView().getPaneFields(1).get(RailArchiveField.AR_RCARV_IN_SEQ));
        assertEquals(Arrays.asList("INSPECTOR_ON_BOARD"), tabNames(inspector));
    }

    /**
     * The unchecked cast lets each caller choose the archive type. A wrong type fails with
     * ClassCastException at the caller's assignment, not here.
     */
    private static <T> T archive(Object inEntity) {
        Object archived = ArgoDatabasePurgeBean.cloneArchiveObject(inEntity);
        HibernateApi.getInstance().save(archived);
        return (T) archived;
    }

    /**
     * Inspector names in sub-panel order, so position i matches getSubPanels().get(i).
     */
    private static List<String> tabNames(AbstractArgoInspectorViewController inInspector) {
        List<String> names = new ArrayList<>();
        for (AbstractTableViewInspectorPanel panel : inInspector.getSubPanels()) {
            names.add(panel.getInspectorName());
        }
        return names;
    }
}
