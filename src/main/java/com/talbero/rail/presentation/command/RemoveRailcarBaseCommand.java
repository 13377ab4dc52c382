/*
 * Removes the selected railcar visits from their train visit. First, every selected visit is
 * checked for unit facility visits on board. The first visit that has any aborts the command with
 * an error dialog naming that visit. The train visit key is then found two levels up the "parent"
 * attribute chain of VariformUiCommands, as the first entry of that command's "source" list. If a
 * key is found, one request removes all selected visits and severe messages are shown. Whenever no
 * visit has units on board, the command sends a custom query result event and refreshes the table.
 */
package com.talbero.rail.presentation.command;

import com.talbero.argo.ArgoField;
import com.talbero.argo.presentation.ui.event.CustomQueryResultUIEvent;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.ui.table.TableControllerHelper;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.portal.IRailBizFacade;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoveRailcarBaseCommand extends AbstractBaseCommand {


    public Object execute(Map<String, Object> inAttributes) {
        // Check if there is unit onboard the selecting rcv
        Serializable[] inPrimaryKeys = getSourceAsArray();

        //check for unit onboard
        for (int i = 0; i < inPrimaryKeys.length; i++) {
            IRailBizFacade railBizFacade = (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");

            // A null list and an empty list both count as nothing on board.
            List<UnitFacilityVisit> ufvsOnBoardThisRcarVisit = railBizFacade.findUfvsOnRailCarVisit(FrameworkPresentationUtils.getUserContext(), inPrimaryKeys[i]);

            if (ufvsOnBoardThisRcarVisit != null && !ufvsOnBoardThisRcarVisit.isEmpty()) {
                RailcarVisit theRCV = railBizFacade.findRailCarVisitByGKey(FrameworkPresentationUtils.getUserContext(), inPrimaryKeys[i]);
                // The message is built with the railcar visit's id as its parameter, so the dialog
                // names the blocking visit.
                BizViolation message = BizViolation.create(RailPropertyKeys.RCVISIT_CANNOT_BE_DELETED_HAS_UNIT_ONBOARD, null, theRCV.getRcarvId());
                MessageDialog.showMessageDialog(message, null, RailPropertyKeys.RAIL__ERROR_REMOVING_RAILCAR);
                // Returning here means no visit is removed at all: one loaded visit blocks the
                // whole selection, even if others are empty.
                return null;
            }
        }

        //Find CV / TV gkey
        Serializable trainVisitGkey = null;
        // Chain walked: this command's "parent" must be a VariformUiCommand, whose own "parent"
        // must also be one. If either link is missing or has another type, trainVisitGkey stays
        // null.
        Object parent = getAttribute("parent");
        if (parent != null && parent instanceof VariformUiCommand) {
            VariformUiCommand railIbRailCarsCommand = (VariformUiCommand) parent;
            Object inspectorCmd = railIbRailCarsCommand.getAttribute("parent");
            if (inspectorCmd != null && inspectorCmd instanceof VariformUiCommand) {
                List<Serializable> gkeys = (List<Serializable>) ((VariformUiCommand) inspectorCmd).getAttribute("source");
                // Only the first gkey of the inspector's source list is used; a null or empty list
                // leaves the key null.
                trainVisitGkey = gkeys != null && !gkeys.isEmpty() ? gkeys.get(0) : null;
            }
        }

        //remove rail cars
        if (trainVisitGkey != null) {
            BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());

            Map<String, Serializable> parameters = new HashMap<String, Serializable>();

            parameters.put(ArgoField.CVD_GKEY.toString(), trainVisitGkey);
            // The whole key array is stored as a single parameter value, so the request removes
            // all selected visits in one call.
            parameters.put(RailField.RCARV_GKEY.toString(), inPrimaryKeys);
            request.addParameters(parameters);

            BizResponse response = CrudDelegate.executeBizRequest(request, "ralAdvancedRemoveRailcars");

            FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.SEVERE, null, RailPropertyKeys.RAIL__ERROR_REMOVING_RAILCAR);
            // On this path the event is sent here and again just below.
            CustomQueryResultUIEvent.sendEvent(this);
        }

        CustomQueryResultUIEvent.sendEvent(this);
        TableControllerHelper.refreshTableFromCommand(this);

        return null;
    }
}
