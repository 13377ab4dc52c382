/*
 * Adds a "set default" action to the railcar type table and guards create, update and delete. The
 * set-default command turns the selected row's key into a type ID through one business request,
 * reads the current default through a second, and then stores the new default through a third,
 * asking the user first when a default already exists. Create and update forms get their layout
 * from a small form view factory. Delete asks for confirmation and then refuses with an error if
 * any selected type is flagged as default; otherwise it runs the inherited delete command.
 */
package com.talbero.rail.ulc.server.application.controller.table;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.table.ReferenceVariformTableViewController;
import com.talbero.framework.FrameworkLabelPropertyKeys;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.ShowDeleteFormCommand;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.AbstractEntityCommand;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.table.TableActionDescription;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.message.MessageType;
import com.talbero.framework.ulc.server.application.view.message.OptionDialog;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.ulc.server.application.controller.form.RailcarTypeLayoutStrategy;

import java.io.Serializable;

public class RailcarTypeTableViewController extends ReferenceVariformTableViewController {

  public RailcarTypeTableViewController(String inTableVariformId, String inFormVariformId) {
    super(inTableVariformId, inFormVariformId);
  }

  @Override
  protected void configureTableView(final IMetafieldTableView inTableView) {
    super.configureTableView(inTableView);
    // The same description and command object are registered twice below, so the drop-down button
    // and the context menu do the same work.
    final TableActionDescription tableActionDescription = new TableActionDescription();
    tableActionDescription.setName(RailPropertyKeys.SET_RAILCAR_TYPE_DEFAULT.getKey());
    tableActionDescription.setText(RailPropertyKeys.SET_RAILCAR_TYPE_DEFAULT);
    AbstractEntityCommand setDefaultCommand = new AbstractEntityCommand() {
      @Override
      public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
        // Held in a final local so the confirmation callback can still use it after this method
        // has returned.
        final UserContext userContext = RailcarTypeTableViewController.this.getUserContext();
        // Only the first primary key is read, so the action applies to a single row even when
        // several are selected.
        final String newDefaultRailcarTypeId = getRailcarTypeIdFromRailcarGKey(RailcarTypeTableViewController.this.getUserContext(), inPrimaryKeys[0]);
        final String defaultRailcarTypeId = getDefaultRailcarId(RailcarTypeTableViewController.this.getUserContext());
        // A null ID means no type is default yet, so the new default is stored at once and no
        // question is asked.
        if (defaultRailcarTypeId == null) {
          setDefaultRailcarType(userContext, newDefaultRailcarTypeId);
          RailcarTypeTableViewController.this.refresh();
        } else {
          // The current default ID is passed first and the proposed ID second as the parameters of
          // the confirmation message.
          Object[] messageParams = new Object[]{defaultRailcarTypeId, newDefaultRailcarTypeId};
          OptionDialog.showMessage(
                  RailPropertyKeys.SET_DEFAULT_RAILCAR_MSG,
                  messageParams,
                  RailPropertyKeys.SET_DEFAULT_RAILCAR_TITLE,
                  MessageType.QUESTION_MESSAGE,
                  ButtonTypes.YES_NO,
                  new AbstractCarinaOptionCommand() {
                    protected void safeExecute(ButtonType inOption) {
                      BizResponse response = new BizResponse();
                      // Any option other than YES posts a cancellation status message and returns,
                      // leaving the stored default unchanged.
                      if (!ButtonType.YES.equals(inOption)) {
                        PropertyKey message = RailPropertyKeys.SET_DEFAULT_RAILCAR_CANCEL;
                        ControllerHelper.setStatusBarMessage(message);
                        return;
                      }
                      // The default is written only after a YES answer, and the table is then
                      // refreshed so the rows show the changed default flag.
                      setDefaultRailcarType(userContext, newDefaultRailcarTypeId);
                      RailcarTypeTableViewController.this.refresh();
                    }
                  });
        }
      }

      @Override
      public int getPrimaryKeySupport() {
        return 2;
      }
    };
    addActionElement(FrameworkUserActions.SELECT_ACTION, ArgoUserActions.RAIL_SET_DEFAULT_RAILCAR_TYPE, tableActionDescription, TableLocation.DROP_DOWN_BUTTON_PANE, setDefaultCommand);
    // The second registration differs from the first only in its table location.
    addActionElement(FrameworkUserActions.SELECT_ACTION, ArgoUserActions.RAIL_SET_DEFAULT_RAILCAR_TYPE, tableActionDescription, TableLocation.CONTEXT_MENU, setDefaultCommand);
  }

  /**
   * Gets the railcar type ID for the given railcar type gkey.
   */
  private String getRailcarTypeIdFromRailcarGKey(UserContext inUserContext, Serializable inRailcarGKey){
    // The row key is sent as the RCARTYP_GKEY parameter of a named business request, and the type
    // ID is read from the response's query result.
    BizRequest request = new BizRequest(inUserContext);
    request.setParameter(RailField.RCARTYP_GKEY.toString(), inRailcarGKey);
    BizResponse response = CrudDelegate.executeBizRequest(request, "ralAdvancedGetRailcarTypeIdFromRailcarGKey");
    QueryResult result = response.getQueryResult();
    // Only row 0 is read, so the request must return at least one row for this key.
    ValueHolder valueHolder = result.getValueHolder(0);
    String railcarTypeGKey = (String) valueHolder.getFieldValue(RailField.RCARTYP_ID);
    return railcarTypeGKey;
  }

  /**
   * Gets the current default railcar type ID.
   */
  private String getDefaultRailcarId(UserContext inUserContext){
    BizRequest request = new BizRequest(inUserContext);
    BizResponse response = CrudDelegate.executeBizRequest(request, "ralAdvancedGetDefaultRailcarTypeId");
    QueryResult result = response.getQueryResult();
    // Same single-row read as the lookup above; the caller treats a null ID from here as meaning
    // no default is set.
    ValueHolder valueHolder = result.getValueHolder(0);
    String defaultRailcarId = (String) valueHolder.getFieldValue(RailField.RCARTYP_ID);
    return defaultRailcarId;
  }

  /**
   * Sets the railcar type as default.
   */
  private void setDefaultRailcarType(UserContext inUserContext, String inDefaultRailcarTypeId){
    BizRequest request = new BizRequest(inUserContext);
    // The type is identified by its ID rather than by the row key, which is why the set-default
    // command converts the selected key before calling this.
    request.setParameter(RailField.RCARTYP_ID.toString(), inDefaultRailcarTypeId);
    CrudDelegate.executeBizRequest(request, "ralAdvancedSetDefaultRailcarTypeById");
  }

  /**
   * Create and update both swap in the custom factory, so their forms use
   * RailcarTypeLayoutStrategy instead of the default layout.
   */
  protected IEntityCommand createCreateCommand(String inFormId, IMetafieldTableView inTableView) {
    return new ShowCreateFormCommand(inFormId) {
      protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        return new RailcarTypeMetafieldFormViewFactory(inForm, inFormAction);
      }
    };
  }

  protected IEntityCommand createUpdateCommand(String inFormId, IMetafieldTableView inTableView) {
    return new ShowUpdateFormCommand(inFormId) {
      protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        return new RailcarTypeMetafieldFormViewFactory(inForm, inFormAction);
      }
    };
  }

  protected IEntityCommand createDeleteCommand(String inFormId, IMetafieldTableView inTableView) {
    return new ShowDeleteFormCommand(inFormId) {
      // Overrides how the delete form is shown, so that a confirmation and a default-flag check
      // run before any entity is deleted.
      protected void show(final Form inForm, final Serializable[] inPrimaryKeys) {
        OptionDialog.showQuestion(getPromptMessage(inPrimaryKeys), getTitleMessage(),
                ButtonTypes.YES_NO,
                new AbstractCarinaOptionCommand() {
                  protected void safeExecute(ButtonType inOption) {
                    // A non-YES answer shows the inherited cancel message in the status bar and
                    // deletes nothing.
                    if (!ButtonType.YES.equals(inOption)) {
                      PropertyKey message = getCancelMessage();
                      ControllerHelper.setStatusBarMessage(message);
                      return;
                    }

                    Boolean isDefault = Boolean.FALSE;
                    // Checks each selected type's default flag and stops at the first one set.
                    // With three types selected and the second flagged, the loop stops after two
                    // lookups and the whole delete is refused, so none of the three is removed.
                    for (Serializable primaryKey : inPrimaryKeys) {
                      // Comparing with Boolean.TRUE makes a null flag count as not default.
                      if (Boolean.TRUE.equals(ViewHelper.getEntityFieldValue("RailcarType", primaryKey, RailField.RCARTYP_IS_DEFAULT))) {
                        isDefault = Boolean.TRUE;
                        break;
                      }
                    }
                    if (Boolean.TRUE.equals(isDefault)) {
                      OptionDialog.showError(RailPropertyKeys.DELETE_DEFAULT_RAILCAR_TYPE, FrameworkLabelPropertyKeys.LABEL_MESSAGES_INTRO);
                    }
                    else {
                      // The entity name comes from the form's entity ID, and every selected key is
                      // passed to the inherited delete command in one call.
                      String entityName = inForm.getEntityId().getEntityName();
                      getDeleteCommand().execute(entityName, inPrimaryKeys);
                    }
                  }
                });
      }
    };
  }

  /**
   * Its only override is createLayout, so everything else comes from the default form view
   * factory.
   */
  private static class RailcarTypeMetafieldFormViewFactory extends DefaultMetafieldFormViewFactory {
    private RailcarTypeMetafieldFormViewFactory(Form inForm, FormAction inFormAction) {
      super(inForm, inFormAction);
    }

    protected ILayoutStrategy createLayout() {
      return new RailcarTypeLayoutStrategy();
    }
  }
}
