/*
 * Child table of railcar visits on a train visit, with actions to inspect a railcar visit and to
 * remove selected railcars from the train. configureTableView registers the inspect action and
 * builds the remove command. That command checks each selected railcar visit for units on board,
 * then sends one removal request keyed by the train visit gkey given to the constructor. The
 * parent form is set and read through IParentMetafieldFormAware.
 */
package com.talbero.rail.ulc.server.application.view.component;

import com.talbero.argo.ArgoField;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformChildTableViewController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.ulc.server.application.controller.AbstractEntityCommand;
import com.talbero.framework.ulc.server.application.controller.table.TableActionDescription;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IParentMetafieldFormAware;
import com.talbero.framework.ulc.server.application.view.message.MessageDialog;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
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

public class TrainRailcarsChildTableViewController extends ArgoDefaultVariformChildTableViewController implements IParentMetafieldFormAware {

    private IMetafieldForm _parentForm;
    /**
     * Train visit key sent with every removal request as the visit-details gkey parameter.
     */
    private Serializable _trainVisitGkey;

    public TrainRailcarsChildTableViewController(String inTableVariformId,
                                                String inFormVariformId,
                                                MetafieldId inMasterRefFieldId,
                                                Serializable inTrainVisitGkey) {
        super(inTableVariformId, inFormVariformId, inMasterRefFieldId);
        _trainVisitGkey = inTrainVisitGkey;
    }

    public void setParentForm(IMetafieldForm inForm) {
        _parentForm = inForm;
    }

    public IMetafieldForm getParentForm() {
        return _parentForm;
    }

    protected void configureTableView(IMetafieldTableView inTableView) {
        super.configureTableView(inTableView);

        // Location list holding only the context menu, used for the remove action.
        TableLocation.TableLocationList contextLoc = new TableLocation.TableLocationList();
        contextLoc.add(TableLocation.CONTEXT_MENU);

        // The inspect action is offered in the drop-down pane, in the context menu and on
        // double-click.
        TableLocation.TableLocationList contextDropDownAndDblClickLoc = new TableLocation.TableLocationList();
        contextDropDownAndDblClickLoc.add(TableLocation.DROP_DOWN_BUTTON_PANE);
        contextDropDownAndDblClickLoc.add(TableLocation.CONTEXT_MENU);
        contextDropDownAndDblClickLoc.add(TableLocation.DOUBLE_CLICK);

        addRegisteredActionElement(ArgoUserActions.RAIL_INSPECT_RCAR_VISIT, contextDropDownAndDblClickLoc);

        // Remove Railcar from Train command
        TableActionDescription removeRailcarLabel = new TableActionDescription();
        removeRailcarLabel.setText(RailPropertyKeys.REMOVE_RAILCAR_FROM_TRAIN);
        addActionElement(ArgoUserActions.RAIL_REMOVE_RAILCAR_FROM_TRAIN, removeRailcarLabel, contextLoc, new AbstractEntityCommand() {
            public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
                // Every selected railcar visit is checked before any removal is requested. The
                // first one with units on board stops the command with an error dialog naming its
                // railcar visit id, so none of the selection is removed.
                for (int i = 0; i < inPrimaryKeys.length; i++) {
                    IRailBizFacade railBizFacade = (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
                    List<UnitFacilityVisit> ufvsOnBoardThisRcarVisit
                            = railBizFacade.findUfvsOnRailCarVisit(UlcRequestContextFactory.currentUlcRequestContext().getUserContext(), inPrimaryKeys[i]);
                    // A null or empty list means nothing is on board this railcar visit, and the
                    // loop moves on to the next key.
                    if (ufvsOnBoardThisRcarVisit != null && !ufvsOnBoardThisRcarVisit.isEmpty()) {
                        RailcarVisit theRCV = railBizFacade.findRailCarVisitByGKey(UlcRequestContextFactory.currentUlcRequestContext().getUserContext(), inPrimaryKeys[i]);
                        BizViolation message = BizViolation.create(RailPropertyKeys.RCVISIT_CANNOT_BE_DELETED_HAS_UNIT_ONBOARD, null, theRCV.getRcarvId());
                        MessageDialog.showMessageDialog(message, null, RailPropertyKeys.RAIL__ERROR_REMOVING_RAILCAR);
                        return;
                    }
                }

                BizRequest request = new BizRequest(UlcRequestContextFactory.currentUlcRequestContext().getUserContext());
                Map<String, Serializable> parameters = new HashMap<String, Serializable>();
                parameters.put(ArgoField.CVD_GKEY.toString(), _trainVisitGkey);
                // The whole key array goes in as one parameter, so all selected railcars are
                // removed by a single request to the ralAdvancedRemoveRailcars service.
                parameters.put(RailField.RCARV_GKEY.toString(), inPrimaryKeys);
                request.addParameters(parameters);
                BizResponse response = CrudDelegate.executeBizRequest(request, "ralAdvancedRemoveRailcars");
                // The table is refreshed before the response is checked, so it shows the server's
                // state even when the request reported errors.
                TrainRailcarsChildTableViewController.this.refresh();

                // Only severe-level messages open the error dialog; messages at lower levels are
                // not shown here.
                if(response.getMessageCount(MessageLevel.SEVERE) > 0) {
                    MessageDialog.showMessageDialog(response, null, RailPropertyKeys.RAIL__ERROR_REMOVING_RAILCAR);
                }
            }

            public int getPrimaryKeySupport() {
                return 6;
            }
        });
        // The remove action is also registered for the context-menu location.
        addRegisteredActionElement(ArgoUserActions.RAIL_REMOVE_RAILCAR_FROM_TRAIN, contextLoc);
    }
}
