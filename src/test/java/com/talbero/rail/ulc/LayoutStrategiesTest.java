/*
 * Checks the field and panel layout of rail forms by reading their content names as one
 * space-separated string. Creation forms for railcars, railcar types and railroads are opened from
 * their table nodes with CREATE. The platform form is reached by opening a railcar type with
 * UPDATE and creating a row in its platform child table. The train visit form is opened with
 * RAIL_EDIT_RAIL_VISIT. Full forms are compared whole, and longer ones only by their start, their
 * end or a run in the middle.
 */
package com.talbero.rail.ulc;

import com.talbero.rail.BaseRailHostTest;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.form.widget.ChildTableFormWidget;
import com.talbero.host.Host;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.RailcarType;
import org.junit.Test;

import java.io.Serializable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The layouts of the railcar, railcar type, platform, railroad and train visit details forms: their panels (by title)
 * and fields, in the order shown.
 */
public class LayoutStrategiesTest extends BaseRailHostTest {

    @Test
    public void formsLayTheirFieldsOutInPanelsAndTabs() {
        // Template for the shared detail fields; %1$s takes the form's prefix, so "rcar" gives
        // "rcarRailcarDetails.rcdFlatCarType".
        String details = "RailcarDetails.rcdMaxTiersPerPlatform %1$sRailcarDetails.rcdFlatCarType "
                + "%1$sRailcarDetails.rcdMax20sPerPlatform %1$sRailcarDetails.rcdFloorHeightCm %1$sRailcarDetails.rcdLengthCm "
                + "%1$sRailcarDetails.rcdTareWeightKg %1$sRailcarDetails.rcdSafeWeightKg %1$sRailcarDetails.rcdIsHighSide";
        // The leading "rcar" joins the first template field to give
        // rcarRailcarDetails.rcdMaxTiersPerPlatform; PLATFORMS is a panel title before the child
        // table.
        assertEquals("rcarId rcarOwner rcarNotes rcarRailcarTemplateType rcar" + String.format(details, "rcar")
                + " PLATFORMS rcarPlatformChildTableKey", create("Railcars"));
        assertEquals("rcartypId rcartypName rcartyp" + String.format(details, "rcartyp")
                + " PLATFORMS rcartypPlatformChildTableKey", create("RailcarTypes"));
        // Only the start and end of the railroad form are checked, which fixes its first contact
        // fields and the trailing AGENT_TITLE panel.
        String railroad = create("RailRoad");
        assertTrue(railroad, railroad.startsWith("RAILROAD_TITLE bzuId bzuName bzuScac bzuBic bzuCtct.ctctEmail"));
        assertTrue(railroad, railroad.endsWith("bzuCtct.ctctSms bzuNotes AGENT_TITLE"));

        RailcarType type = UlcTestData.carType();
        ((ITableViewController) Host.openNode("RailcarTypes")).fireAction(FrameworkUserActions.UPDATE,
                TableLocation.DOUBLE_CLICK, new Serializable[]{type.getRcartypGkey()});
        ((ChildTableFormWidget) UlcTestData.openForm().getForm().getFormWidget(RailBizMetafield.RCARTYP_PLATFORM_CHILD_TABLE_KEY))
                .getTableViewController().fireAction(FrameworkUserActions.CREATE, TableLocation.DROP_DOWN_BUTTON_PANE, new Serializable[0]);
        // Removes the long prefix so the platform field names can be compared in short form.
        String platform = UlcTestData.names(UlcTestData.openForm().getContent()).replace("rcartyplfRailcarPlatformDetails.", "");
        assertTrue(platform, platform.startsWith("plfdSequence plfdLabel plfdTareWeightKg plfdFloorHeightCm"));
        assertTrue(platform, platform.contains("plfdPinGeometry PLATFORM_LOWER_TIER_DETAILS plfdIsLower20"));
        assertTrue(platform, platform.endsWith("PLATFORM_UPPER_TIER_DETAILS plfdIsUpper20 plfdIsUpper40 plfdIsUpper45 "
                + "plfdIsUpper48 plfdIsUpper53 plfdIsUpperReefer"));

        Host.fireUiAction(ArgoUserActions.RAIL_EDIT_RAIL_VISIT, "TrainVisitDetails",
                UlcTestData.train(TrainDirectionEnum.INBOUND).getCvdGkey());
        String visit = UlcTestData.names(UlcTestData.openForm().getContent());
        // Titles in capitals are panel names mixed in with the field names, so these checks also
        // fix which panel each field sits in.
        assertTrue(visit, visit.startsWith("RVDTLS_REQUIRED rvdtlsId rvdtlsRR rvdtlsdDirection cvdService RVDTLS_SCHEDULE cvdETA"));
        assertTrue(visit, visit.contains(" TIMING RVDTLS_SCHEDULE cvdCv.cvATA cvdCv.cvATD "));
        assertTrue(visit, visit.contains(" DETAILS RVDTLS_ESTIMATES rvdtlsEstMoveCount.mcLoad "));
        // RVDTLS_LIMITS appears twice in a row here, and the expected text keeps both.
        assertTrue(visit, visit.endsWith(" HOLDS_AND_PERMISSIONS EVENT_HISTORY RVDTLS_LIMITS RVDTLS_LIMITS rvdtlsMaxWeightKg rvdtlsMaxLengthCm"));
    }

    private static String create(String inNode) {
        ((ITableViewController) Host.openNode(inNode)).fireAction(FrameworkUserActions.CREATE,
                TableLocation.DROP_DOWN_BUTTON_PANE, new Serializable[0]);
        return UlcTestData.names(UlcTestData.openForm().getContent());
    }
}
