/*
 * Shows a read-only inspector for one train visit details record, looked up by its primary key.
 * defineFields builds the list of fields and obtainFreshValues loads their values into _values.
 * The pane fillers, sub-panels, title and clipboard text all read from _values, so they depend on
 * those values having been fetched. Three panes are filled, indexed 0 to 2: train, visit and
 * status. The status pane and the sub-panels vary with the train's direction and its actual
 * arrival and departure times. Action menu items are added only when security grants them for the
 * TrainVisitDetails entity.
 */
package com.talbero.rail.ulc.server.application.controller.form;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.api.ArgoCompoundField;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.argo.ulc.server.application.controller.form.AbstractArgoInspectorViewController;
import com.talbero.argo.ulc.server.application.view.component.EdiInboundBatchInspectorPanel;
import com.talbero.argo.ulc.server.application.view.component.EdiOutboundBatchInspectorPanel;
import com.talbero.argo.ulc.server.application.view.component.FlagHistoryInspectorPanel;
import com.talbero.argo.ulc.server.application.view.form.ArgoInspectorView;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.view.IconFactory;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.ulc.server.application.view.component.RailLoadListInspectorPanel;
import com.talbero.rail.ulc.server.application.view.component.TrainInboundRailcarsInspectorPanel;
import com.talbero.rail.ulc.server.application.view.component.TrainOnBoardInspectorPanel;
import com.talbero.rail.ulc.server.application.view.component.TrainOutboundRailcarsInspectorPanel;
import com.talbero.rail.ulc.server.application.view.component.TrainVisitCargoLotInspectorPanel;
import com.talbero.services.ulc.server.application.view.component.EventHistoryInspectorPanel;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.util.ULCIcon;

import java.io.Serializable;

public class TrainInspectorViewController extends AbstractArgoInspectorViewController {

  public TrainInspectorViewController(Serializable inTrainPrimaryKey) {
    // This key is used for every fetch, sub-panel and menu action, so it must identify a
    // TrainVisitDetails record.
    _trainVisitDetailsPrimaryKey = inTrainPrimaryKey;
    _view = new ArgoInspectorView("RAL016");
  }

  /**  {@inheritDoc} */
  @Override
  protected String getTitle() {
    // The CV id is passed as the argument to the translated title; this assumes _values has
    // already been fetched.
    return ViewHelper.getTranslation(RailPropertyKeys.RAIL_INSPECTOR_SPECIFIC_TITLE, new Object[]{_values.getFieldValue(RailCompoundField.CVD_CV_ID)});
  }

  @Override
  protected void configureInspectorView() {
    super.configureInspectorView();
    // String.valueOf turns a missing id into the text "null" instead of throwing.
    setClipboardCopyString(String.valueOf(_values.getFieldValue(RailCompoundField.CVD_CV_ID)));
  }

  /**  {@inheritDoc} */
  @Override
  protected void defineFields() {
    // A new list is made on each call, so calling it again replaces the fields and does not add
    // duplicates.
    _fields = new MetafieldIdList();

    addField(RailField.RVDTLS_ID);

    addField(RailCompoundField.CVD_CV_ID);

    addField(RailCompoundField.RVDTLS_RR_ID);
    addField(RailCompoundField.RVDTLS_R_R);

    addField(RailField.RVDTLSD_DIRECTION);

    addField(RailCompoundField.RVDTLS_SERVICE_ID);

    addField(RailCompoundField.RVDTLS_FACILITY_ID);

    addField(RailCompoundField.CVD_CV_PHASE);

    addField(RailCompoundField.RVDTLS_ESTMC_LOAD);
    addField(RailCompoundField.RVDTLS_ESTMC_DISCHARGE);
    addField(RailCompoundField.RVDTLS_ESTMC_BBKLOAD);
    addField(RailCompoundField.RVDTLS_ESTMC_BBKDISCH);

    addField(ArgoField.CVD_E_T_A);
    addField(ArgoField.CVD_E_T_D);
    addField(RailCompoundField.RVDTLS_A_T_A);
    addField(RailCompoundField.RVDTLS_A_T_D);

    addField(RailField.RVDTLS_TIME_BEGIN_RECEIVE);

    // we need the CV GKEY for the Cargo Lots panel
    addField(ArgoCompoundField.CVD_CVGKEY);

  }

  private void addField(MetafieldId inField) {
    _fields.add(inField);
  }


  /**  {@inheritDoc} */
  @Override
  protected void fillPanes() {
    // The panes are cleared before they are refilled, so repeated refreshes do not stack rows.
    _view.clearPanes();
    fillTrainPane();
    fillVisitPane();
    fillStatusPane();
  }

  private void fillTrainPane(){
    _view.setPaneTitle(0, RailPropertyKeys.RVDTLS_RAIL);
    ULCIcon icon  = IconFactory.getIcon("/images/train.png");
    ULCLabel iconLabel = new ULCLabel(icon);
    StringBuilder railRoad = new StringBuilder();
    // StringBuilder.append prints missing values as "null". For CV id "T100" and railroad id
    // "RR1", the centered text reads "T100  railroad: RR1".
    railRoad.append(_values.getFieldValue(RailCompoundField.CVD_CV_ID));
    railRoad.append("  railroad: ");
    railRoad.append(_values.getFieldValue(RailCompoundField.RVDTLS_RR_ID));

    _view.addCenteredString(0,railRoad.toString());
    _view.addComponent(0,2, ULCBoxPane.BOX_CENTER_TOP,iconLabel);

    _view.addFillerRow(0);
  }

  private void fillVisitPane(){
    _view.setPaneTitle(1, RailPropertyKeys.RVDTLS_VISIT);
    _view.addFieldToPane(1,RailField.RVDTLS_ID, _values, true);
    _view.addFieldToPane(1,RailCompoundField.RVDTLS_SERVICE_ID, _values, true);
    _view.addFieldToPane(1,RailCompoundField.RVDTLS_RR_ID, _values, true);
    _view.addFieldToPane(1,RailField.RVDTLSD_DIRECTION, _values, true);
    _view.addFillerRow(1);
  }

  private void fillStatusPane(){
    _view.setPaneTitle(2, RailPropertyKeys.RVDTLS_STATUS);
    addRight(RailCompoundField.CVD_CV_PHASE);
    addRight(RailCompoundField.RVDTLS_FACILITY_ID);

    // The inbound check comes first. An inbound train that has already arrived therefore still
    // shows its estimated times. An outbound or through train with no actual arrival falls to the
    // last branch and shows the actual-time fields.
    if (isIncoming()) {
      addRight(ArgoField.CVD_E_T_A);
      addRight(ArgoField.CVD_E_T_D);
    }
    else if (isAtFacility()){
      addRight(RailCompoundField.RVDTLS_A_T_A);
      addRight(ArgoField.CVD_E_T_D);
    }
    else {
      addRight(RailCompoundField.RVDTLS_A_T_A);
      addRight(RailCompoundField.RVDTLS_A_T_D);
    }

    // The begin-receive time is shown whichever branch is taken.
    addRight(RailField.RVDTLS_TIME_BEGIN_RECEIVE);

    _view.addFillerRow(2);
  }

  private boolean isIncoming() {
    // A null direction gives false, as does any direction other than INBOUND.
    if (_values.getFieldValue(RailField.RVDTLSD_DIRECTION) !=null &&
      _values.getFieldValue(RailField.RVDTLSD_DIRECTION).equals(TrainDirectionEnum.INBOUND))
      return true;
    return false;
  }

  private boolean isOutgoing() {
    if (_values.getFieldValue(RailField.RVDTLSD_DIRECTION) !=null &&
            _values.getFieldValue(RailField.RVDTLSD_DIRECTION).equals(TrainDirectionEnum.OUTBOUND))
      return true;
    return false;
  }

  private boolean isThrough() {
    if (_values.getFieldValue(RailField.RVDTLSD_DIRECTION) !=null &&
            _values.getFieldValue(RailField.RVDTLSD_DIRECTION).equals(TrainDirectionEnum.THROUGH))
      return true;
    return false;
  }

  private boolean isAtFacility() {
    // At the facility means an actual arrival is recorded but no actual departure. For example,
    // arrival set and departure null gives true, and both set gives false.
    return (_values.getFieldValue(RailCompoundField.RVDTLS_A_T_A) !=null &&
            _values.getFieldValue(RailCompoundField.RVDTLS_A_T_D) ==null);
  }

  private void addRight(MetafieldId inField) {
    _view.addFieldToPane(2,inField, _values, true);
  }







  @Override
  protected void createSubPanels() {

    // Subpanels for both inbound and outbound
    addSubPanel(new TrainOnBoardInspectorPanel(_trainVisitDetailsPrimaryKey));


    // Direction chooses the sub-panel set: inbound adds inbound EDI and inbound railcars; outbound
    // adds load list, outbound EDI and outbound railcars; through adds all five. A null or other
    // direction adds none of these.
    if (isIncoming()) {
            addSubPanel(new EdiInboundBatchInspectorPanel(_trainVisitDetailsPrimaryKey, "TrainVisitDetails", "ediRailInboundBatchChildTableViewController"));
            addSubPanel(new TrainInboundRailcarsInspectorPanel(_trainVisitDetailsPrimaryKey));
    }
    else if (isOutgoing()){
            addSubPanel(new RailLoadListInspectorPanel(_trainVisitDetailsPrimaryKey));
            addSubPanel(new EdiOutboundBatchInspectorPanel(_trainVisitDetailsPrimaryKey, "TrainVisitDetails", "ediRailOutboundBatchChildTableViewController"));
            addSubPanel(new TrainOutboundRailcarsInspectorPanel(_trainVisitDetailsPrimaryKey, true));
    } else if (isThrough()) {
            addSubPanel(new RailLoadListInspectorPanel(_trainVisitDetailsPrimaryKey));
            addSubPanel(new EdiInboundBatchInspectorPanel(_trainVisitDetailsPrimaryKey, "TrainVisitDetails", "ediRailInboundBatchChildTableViewController"));
            addSubPanel(new EdiOutboundBatchInspectorPanel(_trainVisitDetailsPrimaryKey, "TrainVisitDetails", "ediRailOutboundBatchChildTableViewController"));
            addSubPanel(new TrainInboundRailcarsInspectorPanel(_trainVisitDetailsPrimaryKey));
            addSubPanel(new TrainOutboundRailcarsInspectorPanel(_trainVisitDetailsPrimaryKey, true));
    }

    // The flag and event history panels are added for every direction, after the
    // direction-specific panels.
    addSubPanel(new FlagHistoryInspectorPanel(_trainVisitDetailsPrimaryKey, "TrainVisitDetails"));
    addSubPanel(new EventHistoryInspectorPanel(_trainVisitDetailsPrimaryKey, "TrainVisitDetails"));

    // if we have RVD cargo lots privs, add the Cargo Lots sub-panel
    UserContext uc = UlcRequestContextFactory.currentUlcRequestContext().getUserContext();
    if (ArgoPrivs.INSPECT_RVD_CARGO_LOTS.isAllowed(uc)) {
      // This gkey is the CVD_CVGKEY field that defineFields adds for this purpose; without it in
      // _fields the panel would get no key.
      Serializable cvGkey = (Serializable) _values.getFieldValue(ArgoCompoundField.CVD_CVGKEY);
      addSubPanel(new TrainVisitCargoLotInspectorPanel(cvGkey, "TrainVisitDetails"));
    }


  }

  /**  {@inheritDoc} */
  @Override
  protected void obtainFreshValues() {
    // Replaces _values wholesale with the values of the fields in _fields for this record, so
    // defineFields must have run first.
    _values = ViewHelper.getEntityFieldValues("TrainVisitDetails", _trainVisitDetailsPrimaryKey, _fields, false);
  }

  /**  {@inheritDoc} */
  @Override
  protected void createActionsMenuItems() {
    final UserAction[] ra_actions = {
        ArgoUserActions.RAIL_ADVANCE_RAIL_VISIT,
        ArgoUserActions.RAIL_EDIT_ITINERARY,
        ArgoUserActions.RAIL_EDIT_RAIL_VISIT,
        ArgoUserActions.RAIL_ADD_FLAG_TO_RAIL_VISIT,
        ArgoUserActions.RAIL_APPLY_SERVICE_TO_RAIL_VISIT,
        ArgoUserActions.RAIL_CREATE_SERVICE_ORDER,
        ArgoUserActions.RAIL_REROUTE_TRAIN,
        
    };
    // Each action goes through the security filter below in array order, so actions the user is
    // not granted never appear.
    for(UserAction userAction : ra_actions ){addToActionsMenu(userAction);}

  }

  protected void addToActionsMenu(UserAction inUserAction) {
    // The security check is made against the TrainVisitDetails entity. Only granted actions reach
    // the menu call, which gets this record's key.
    if (ControllerHelper.isGrantedBySecurity(inUserAction, "TrainVisitDetails")){
      // create the menu item from the user action
      addToActionsMenu(null, inUserAction, "TrainVisitDetails", _trainVisitDetailsPrimaryKey);
    }
  }

  /**
   * The primary key for the Rvd record this panel focuses on
   */
  private Serializable _trainVisitDetailsPrimaryKey;

  /**
   * Fields fetched for the inspector
   */
  private MetafieldIdList _fields;

  /**
   * Values of the fetched fields
   */
  private ValueHolder _values;

}
