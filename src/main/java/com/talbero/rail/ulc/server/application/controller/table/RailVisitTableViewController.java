/*
 * Sets up which rail visit actions the rail visit table offers and where each one appears. After
 * the inherited setup runs, double click is taken from the update and view actions and given to
 * inspect. The other rail visit actions, including adding empty railcars, are registered for the
 * context menu and the drop-down button pane.
 */
package com.talbero.rail.ulc.server.application.controller.table;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.AbstractEntityCommand;
import com.talbero.framework.ulc.server.application.controller.table.TableActionDescription;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.ulc.server.application.controller.form.ShowAddEmptyRailcarsCommand;

import java.io.Serializable;

/**
 * The table view controller for RailVisit
 */

public class RailVisitTableViewController extends ArgoDefaultVariformTableViewController {
    public RailVisitTableViewController(String inTableVariformId, String inFormVariformId) {
        super(inTableVariformId, inFormVariformId);
    }

    protected void configureTableView(IMetafieldTableView inTableView) {
        // Called first so that the removals and additions below adjust the parent's action layout
        // instead of being undone by it.
        super.configureTableView(inTableView);

        // Override double click behavior
        TableLocation.TableLocationList tableLocations = new TableLocation.TableLocationList();
        tableLocations.add(TableLocation.CONTEXT_MENU);
        tableLocations.add(TableLocation.DOUBLE_CLICK);

        // Update and view are removed from the double-click location only, so any other placement
        // the parent gave them stays, and inspect takes over the double-click gesture.
        removeActionElement(FrameworkUserActions.UPDATE, TableLocation.DOUBLE_CLICK);
        removeActionElement(FrameworkUserActions.VIEW, TableLocation.DOUBLE_CLICK);

        addRegisteredActionElement(ArgoUserActions.RAIL_INSPECT_RAIL_VISIT, tableLocations);

        // A fresh list without double click, so no action registered from here on can be started
        // by double-clicking; these actions appear in the context menu and the drop-down button
        // pane.
        tableLocations = new TableLocation.TableLocationList();
        tableLocations.add(TableLocation.CONTEXT_MENU);
        tableLocations.add(TableLocation.DROP_DOWN_BUTTON_PANE);

        addRegisteredActionElement(ArgoUserActions.RAIL_ADVANCE_RAIL_VISIT, tableLocations);
        addRegisteredActionElement(ArgoUserActions.RAIL_EDIT_ITINERARY, tableLocations);

        addRegisteredActionElement(ArgoUserActions.RAIL_EDIT_RAIL_VISIT, tableLocations);
        addRegisteredActionElement(ArgoUserActions.RAIL_APPLY_SERVICE_TO_RAIL_VISIT, tableLocations);
        addRegisteredActionElement(ArgoUserActions.RAIL_ADD_FLAG_TO_RAIL_VISIT, tableLocations);
        addRegisteredActionElement(ArgoUserActions.RAIL_TRAIN_RECALL, tableLocations);
        addRegisteredActionElement(ArgoUserActions.RAIL_CREATE_SERVICE_ORDER, tableLocations);
        addRegisteredActionElement(ArgoUserActions.RAIL_REROUTE_TRAIN, tableLocations);

        TableActionDescription tableActionDescription = new TableActionDescription();
        tableActionDescription.setName(RailPropertyKeys.RAIL_ADD_EMPTY_RAILCARS.getKey());
        tableActionDescription.setText(RailPropertyKeys.RAIL_ADD_EMPTY_RAILCARS);

        new AbstractEntityCommand() {
            @Override
            public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
                ShowAddEmptyRailcarsCommand command = new ShowAddEmptyRailcarsCommand(inPrimaryKeys[0], "RAL031", "ralAdvancedAddEmptyRailcars");
                command.execute();
            }

            public int getPrimaryKeySupport() {
                return 2;
            }

        };
        // Add empty railcars gets the same context-menu and drop-down locations as the actions
        // registered above it.
        addRegisteredActionElement(ArgoUserActions.RAIL_ADD_EMPTY_RAILCARS, tableLocations);
    }
}
