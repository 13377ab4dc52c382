/*
 * Registers the rail user actions with a UI command registry, pairing each ArgoUserActions key
 * with a factory whose create() builds a new AbstractUiEntityCommand from a label key, two nulls
 * and a boolean. When a command runs it receives an entity name and the selected primary keys, and
 * hands them on to a rail command, a variform form, an inspector view controller or RailDelegate.
 * Most entries pass the window from getParentWindow() to what they open before running it. Some
 * entries use only the first primary key, while others forward the whole array.
 */
package com.talbero.rail.ulc.server.application.controller;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.form.AbstractAddFlagViewController;
import com.talbero.argo.ulc.server.application.controller.form.SimpleAddFlagViewController;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.AbstractUiEntityCommand;
import com.talbero.framework.ulc.server.application.controller.AbstractUiEntityCommandFactory;
import com.talbero.framework.ulc.server.application.controller.IUiEntityCommand;
import com.talbero.framework.ulc.server.application.controller.IUiEntityCommandProvider;
import com.talbero.framework.ulc.server.application.controller.IUiEntityCommandRegistry;
import com.talbero.framework.ulc.server.application.controller.form.ShowBulkBusinessUpdateFormCommand;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.message.MessageDialog;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.presentation.RailDelegate;
import com.talbero.rail.ulc.server.application.controller.form.AdvanceRailVisitCommand;
import com.talbero.rail.ulc.server.application.controller.form.ArchiveRailcarVisitInspectorViewController;
import com.talbero.rail.ulc.server.application.controller.form.ArchiveTrainInspectorViewController;
import com.talbero.rail.ulc.server.application.controller.form.EditItineraryCommand;
import com.talbero.rail.ulc.server.application.controller.form.EditRvdtlsCommand;
import com.talbero.rail.ulc.server.application.controller.form.RerouteTrainVisitCommand;
import com.talbero.rail.ulc.server.application.controller.form.ShowAddEmptyRailcarsCommand;
import com.talbero.rail.ulc.server.application.controller.form.TrainInspectorViewController;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Stateless: everything it contributes is set up inside register.
 */
public class RailUiEntityCommandProvider implements IUiEntityCommandProvider {

  /**
   * Adds fifteen entries, one per rail action; each factory builds its command lazily, so nothing
   * is constructed until create() is called.
   */
  public void register(IUiEntityCommandRegistry inRegistry) {
    inRegistry.put(
        ArgoUserActions.RAIL_EDIT_ITINERARY,
        new AbstractUiEntityCommandFactory() {
          public IUiEntityCommand create() {
            // The inner local named command inside execute shadows this outer variable; there it
            // refers to the EditItineraryCommand, not to this wrapper.
            IUiEntityCommand command = new AbstractUiEntityCommand(RailPropertyKeys.EDIT_RAIL_ITINERARY, null, null, false) {
              @Override
              public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
                IEntityCommand command = new EditItineraryCommand();
                // The parent is set before execute so it is already in place when the wrapped
                // command runs.
                ViewHelper.setParentWindow(command, getParentWindow());
                // Only the keys are forwarded; the entity name is replaced by null, as in the
                // advance, reroute and edit-visit entries.
                command.execute(null, inPrimaryKeys);
              }
            };
            return command;
          }
        }
    );
    inRegistry.put(
        ArgoUserActions.RAIL_ADVANCE_RAIL_VISIT,
        new AbstractUiEntityCommandFactory() {
          public IUiEntityCommand create() {
            IUiEntityCommand command = new AbstractUiEntityCommand(RailPropertyKeys.ADVANCE_RAIL_VISIT, null, null,
                                                                   false) {
              @Override
              public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
                // Same pattern as the itinerary entry: new command, parent window, then execute
                // with a null entity name.
                IEntityCommand command = new AdvanceRailVisitCommand();
                ViewHelper.setParentWindow(command, getParentWindow());
                command.execute(null, inPrimaryKeys);
              }
            };
            return command;
          }
        }

    );
    inRegistry.put(
        ArgoUserActions.RAIL_APPLY_SERVICE_TO_RAIL_VISIT,
        new AbstractUiEntityCommandFactory() {
          public IUiEntityCommand create() {
            IUiEntityCommand command = new AbstractUiEntityCommand(ArgoPropertyKeys.RECORD_SERVICE_EVENT, null, null, true) {
              @Override
              public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
                // Every attribute is set before execute, which runs the SRV022 form; no parent
                // window is given here.
                VariformUiCommand variformUiCommand = new VariformUiCommand("SRV022");
                // Unlike the service-order entry further down, this form receives the entity name
                // under "baseEntityName".
                variformUiCommand.setAttribute("baseEntityName", inEntityName);
                variformUiCommand.setAttribute("ORDER_LOV_KEY", "ordersLov.cvsrvOrdrNbr");
                variformUiCommand.setAttribute("formAction", FormAction.CREATE);
                // The whole key array is passed as one attribute value, and the source list is a
                // fixed-size view backed by the same array.
                variformUiCommand.setAttribute("baseEntityGkey", inPrimaryKeys);
                variformUiCommand.setSource(Arrays.asList(inPrimaryKeys));
                variformUiCommand.execute();
              }
            };
            return command;
          }
        }

    );
    inRegistry.put(
        ArgoUserActions.RAIL_ADD_FLAG_TO_RAIL_VISIT,
        new AbstractUiEntityCommandFactory() {
          public IUiEntityCommand create() {
            IUiEntityCommand command = new AbstractUiEntityCommand(ArgoPropertyKeys.APPLY_HOLD_AND_PERMISSION, null, null, true) {
              @Override
              public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
                // Built from all selected keys plus the fixed "TrainVisitDetails" string and a
                // null third argument.
                final AbstractAddFlagViewController viewController = new SimpleAddFlagViewController(inPrimaryKeys, "TrainVisitDetails", null);
                ViewHelper.setParentWindow(viewController, getParentWindow());
                viewController.showDialog();
              }
            };
            return command;
          }
        }

    );

    inRegistry.put(
        ArgoUserActions.RAIL_TRAIN_RECALL,
        new AbstractUiEntityCommandFactory() {
          @Override
          public IUiEntityCommand create() {
            IUiEntityCommand command = new AbstractUiEntityCommand(RailPropertyKeys.TRAIN_RECALL, null, null, false) {
              @Override
              public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
                // The recall runs through RailDelegate; only SEVERE messages are checked, so a
                // response that has only warnings or info ends silently with no dialog.
                final BizResponse bizResponse = RailDelegate.recallTrain(inPrimaryKeys);
                if(bizResponse.getMessageCount(MessageLevel.SEVERE) > 0) {
                  // A fresh collector receives the SEVERE messages, which are then shown with
                  // RECALL_TRAIN_FAILED as both the second and third argument.
                  MessageCollector mc = MessageCollectorFactory.createMessageCollector();
                  MessageCollectorUtils.appendMessages(mc, bizResponse, MessageLevel.SEVERE);
                  MessageDialog.showMessageDialog(mc, RailPropertyKeys.RECALL_TRAIN_FAILED, RailPropertyKeys.RECALL_TRAIN_FAILED);
                }
              }
            };
            return command;
          }
        }
    );

    inRegistry.put(
        ArgoUserActions.RAIL_ASSIGN_TO_INBOUND_TRAIN,
        new AbstractUiEntityCommandFactory() {
          public IUiEntityCommand create() {
            IUiEntityCommand command = new AbstractUiEntityCommand(RailPropertyKeys.ASSIGN_TO_INBOUND_TRAIN, null, null, true) {
              @Override
              public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
                // Opens the bulk update form RAL019 with "ralBulkAssignToIbTrain"; unlike the
                // itinerary and advance entries, the caller's entity name is passed through.
                IEntityCommand command = new ShowBulkBusinessUpdateFormCommand("RAL019", "ralBulkAssignToIbTrain");
                ViewHelper.setParentWindow(command, getParentWindow());
                command.execute(inEntityName, inPrimaryKeys);
              }
            };
            return command;
          }
        }
    );
       inRegistry.put(
        ArgoUserActions.RAIL_INSPECT_RCAR_VISIT,
        new AbstractUiEntityCommandFactory() {
          public IUiEntityCommand create() {
            IUiEntityCommand command = new AbstractUiEntityCommand(RailPropertyKeys.INSPECT_RCARV, null, null, true) {
              @Override
              public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
                // Opens the railcar-visit inspector form as a non-modal dialog.
                VariformUiCommand variformUiCommand = new VariformUiCommand("INSPECTOR_RAILCAR_VISIT");
                variformUiCommand.setAttribute("destination", DestinationEnum.DIALOG);
                variformUiCommand.setAttribute("modalDialog", false);
                // The parent is set with setParent on the variform command itself rather than
                // through ViewHelper.setParentWindow.
                variformUiCommand.setParent(getParentWindow());
                // The entity name is fixed to "RailcarVisit"; inEntityName is ignored.
                variformUiCommand.execute("RailcarVisit", inPrimaryKeys);
              }
            };
            return command;
          }
        }
    );
    inRegistry.put(
        ArgoUserActions.RAIL_INSPECT_ARCHIVED_RCAR_VISIT,
        new AbstractUiEntityCommandFactory() {
          public IUiEntityCommand create() {
            IUiEntityCommand command = new AbstractUiEntityCommand(RailPropertyKeys.INSPECT_ARCHIVED_RCARV, null, null, false) {
              @Override
              public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
                // Only inPrimaryKeys[0] is inspected, so an empty array throws
                // ArrayIndexOutOfBoundsException and any further keys are ignored.
                ArchiveRailcarVisitInspectorViewController arvi =
                    new ArchiveRailcarVisitInspectorViewController(inPrimaryKeys[0]);
                ViewHelper.setParentWindow(arvi, getParentWindow());
                // The view is shown in a new dialog after the parent window is set.
                arvi.showViewInNewDialog();
              }
            };
            return command;
          }
        }
    );

    inRegistry.put(
        ArgoUserActions.RAIL_INSPECT_ARCHIVED_RAIL_VISIT,
        new AbstractUiEntityCommandFactory() {
          public IUiEntityCommand create() {
            IUiEntityCommand command = new AbstractUiEntityCommand(RailPropertyKeys.INSPECT_ARCHIVED_RAIL, null, null, false) {
              @Override
              public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
                // Like the archived railcar entry, only the first key is used; an empty array
                // throws ArrayIndexOutOfBoundsException.
                ArchiveTrainInspectorViewController atvi =
                    new ArchiveTrainInspectorViewController(inPrimaryKeys[0]);
                ViewHelper.setParentWindow(atvi, getParentWindow());
                atvi.showViewInNewDialog();
              }
            };
            return command;
          }
        }
    );


    inRegistry.put(
        ArgoUserActions.RAIL_CREATE_SERVICE_ORDER,
        new AbstractUiEntityCommandFactory() {
          public IUiEntityCommand create() {
            IUiEntityCommand command = new AbstractUiEntityCommand(RailPropertyKeys.RAIL_LABEL_CREATE_SERVICE_ODRER, null, null, true) {
              @Override
              public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
                // The form runs with all keys as its source and no parent window.
                VariformUiCommand variformUiCommand = new VariformUiCommand("TRAIN_VISIT_CREATE_SERVICE_ORDER");
                // The service order form reads the entity name under "entityname".
                variformUiCommand.setAttribute("entityname", inEntityName);
                variformUiCommand.setAttribute("formAction", FormAction.CREATE);
                variformUiCommand.setAttribute("baseEntityGkey", inPrimaryKeys);
                variformUiCommand.setSource(Arrays.asList(inPrimaryKeys));
                // modalDialog is set after the source, but still before execute, which is where it
                // has to be in place.
                variformUiCommand.setAttribute("modalDialog", false);
                variformUiCommand.execute();
              }
            };
            return command;
          }
        }

    );

       inRegistry.put (
        ArgoUserActions.RAIL_UPDATE_RCAR_DAMAGES,
        new AbstractUiEntityCommandFactory() {
          public IUiEntityCommand create() {
            IUiEntityCommand command = new AbstractUiEntityCommand(RailPropertyKeys.RAIL_LABEL_RAILCAR_DAMAGES, null, null, false) {
              @Override
              public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
                // RAL037 is opened for the railcar visit as a non-modal form.
                VariformUiCommand innerCmd = new VariformUiCommand("RAL037");
                ViewHelper.setParentWindow(innerCmd, getParentWindow());
                innerCmd.setAttribute("modalDialog", false);
                // As in the railcar inspector entry, the entity name is fixed to "RailcarVisit"
                // and the caller's name is not used.
                innerCmd.execute("RailcarVisit", inPrimaryKeys);
              }
            };
            return command;
          }
       });

   inRegistry.put(
        ArgoUserActions.RAIL_ADD_EMPTY_RAILCARS,
        new AbstractUiEntityCommandFactory() {
          public IUiEntityCommand create() {
            IUiEntityCommand command = new AbstractUiEntityCommand(RailPropertyKeys.RAIL_ADD_EMPTY_RAILCARS, null, null, false) {
              @Override
              public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
                // Receives only the first key, along with form id RAL031 and
                // "ralAdvancedAddEmptyRailcars"; an empty key array throws here.
                ShowAddEmptyRailcarsCommand emptyRailcarsCmd = new ShowAddEmptyRailcarsCommand(inPrimaryKeys[0], "RAL031", "ralAdvancedAddEmptyRailcars");
                // No parent window is set before this command runs.
                emptyRailcarsCmd.execute();
              }
            };
            return command;
          }
        }

    );

   inRegistry.put(
        ArgoUserActions.RAIL_REROUTE_TRAIN,
        new AbstractUiEntityCommandFactory() {
          @Override
          public IUiEntityCommand create(){
            IUiEntityCommand command = new AbstractUiEntityCommand(RailPropertyKeys.REROUTE_TRAIN, null, null, false) {

              @Override
              public void execute(String inEntityName, Serializable[] inPrimaryKeys){
                // Follows the same sequence as the itinerary entry: create the command, give it
                // the parent window, execute with a null entity name.
                IEntityCommand rerouteTrainVisitCmd = new RerouteTrainVisitCommand();
                ViewHelper.setParentWindow(rerouteTrainVisitCmd, getParentWindow());
                rerouteTrainVisitCmd.execute(null, inPrimaryKeys);
              }
            };
         return command;
        }
       }

   );

    inRegistry.put(
        ArgoUserActions.RAIL_INSPECT_RAIL_VISIT,
        new AbstractUiEntityCommandFactory() {
          public IUiEntityCommand create() {
            IUiEntityCommand command = new AbstractUiEntityCommand(RailPropertyKeys.INSPECT_RAIL, null, null, false) {
              @Override
              public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
                // As for the archived inspectors, only the first key is inspected.
                TrainInspectorViewController tvi = new TrainInspectorViewController(inPrimaryKeys[0]);
                // The parent is attached before showViewInNewDialog so it is already set when the
                // dialog is created.
                ViewHelper.setParentWindow(tvi, getParentWindow());
                tvi.showViewInNewDialog();
              }
            };
            return command;
          }
        }
    );

    inRegistry.put(
        ArgoUserActions.RAIL_EDIT_RAIL_VISIT,
        new AbstractUiEntityCommandFactory() {
          public IUiEntityCommand create() {
            IUiEntityCommand command = new AbstractUiEntityCommand(RailPropertyKeys.EDIT_RAIL_VISIT, null, null, false) {
              @Override
              public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
                // Same pattern as the itinerary and reroute entries; the inner command again
                // shadows the outer local of the same name.
                IEntityCommand command = new EditRvdtlsCommand();
                ViewHelper.setParentWindow(command, getParentWindow());
                command.execute(null, inPrimaryKeys);
              }
            };
            return command;
          }
        }
    );
  }
}
