/*
 * Inspector for one railcar visit, identified by the primary key given to the constructor.
 * defineFields fills _fields, and obtainFreshValues loads those fields for the RailcarVisit entity
 * into _values. getTitle, configureInspectorView, fillPanes and createSubPanels all dereference
 * _values, so they need values to have been loaded first or they throw NullPointerException.
 * fillPanes writes three panes, indexed 0, 1 and 2. Sub-panels and the actions menu reuse the same
 * primary key, and the cargo-lot panel and each action appear only when the current user passes a
 * security check.
 */
package com.talbero.rail.ulc.server.application.controller.form;

import com.talbero.argo.business.api.ArgoCompoundField;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.argo.ulc.server.application.controller.form.AbstractArgoInspectorViewController;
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
import com.talbero.rail.ulc.server.application.view.component.RailcarVisitCargoLotInspectorPanel;
import com.talbero.rail.ulc.server.application.view.component.RailcarVisitOnBoardInspectorPane;
import com.talbero.services.ulc.server.application.view.component.EventHistoryInspectorPanel;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.util.ULCIcon;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class RailcarVisitInspectorViewController extends AbstractArgoInspectorViewController {

    /**
     * The visit's key, shared by the value fetch, all sub-panels and the actions menu.
     */
    private Serializable _rcarVisitDetailsPrimaryKey;

    /**
     * Filled by defineFields; obtainFreshValues requests only these ids.
     */
    private MetafieldIdList _fields;
    /**
     * Replaced on every obtainFreshValues call and read by the title, clipboard string, panes and
     * sub-panel code.
     */
    private ValueHolder _values;


    /**
     * "RAL018" names the view here and is also the security key in isGrantedBySecurity, so the two
     * must match.
     */
    public RailcarVisitInspectorViewController(Serializable inRcarvPrimaryKey) {
        _rcarVisitDetailsPrimaryKey = inRcarvPrimaryKey;
        _view = new ArgoInspectorView("RAL018");
    }

    @Nullable
    protected String getTitle() {
        // The visit's RCARV_ID is passed as the single argument of the translated title pattern.
        return ViewHelper.getTranslation(RailPropertyKeys.RCARV_INSPECTOR_SPECIFIC_TITLE,
                new Object[]{_values.getFieldValue(RailField.RCARV_ID)});
    }

    @Override
    protected void configureInspectorView() {
        super.configureInspectorView();
        // String.valueOf turns a missing id into the text "null" rather than throwing.
        setClipboardCopyString(String.valueOf(_values.getFieldValue(RailField.RCARV_ID)));
    }

    /**
     * A fresh list is created on each call, so earlier ids are dropped. RCARV_ID and
     * RCARV_VISIT_NBR are needed by the title and the icon pane, and the other ids feed panes 1
     * and 2.
     */
    protected void defineFields() {
        _fields = new MetafieldIdList();
        addField(RailField.RCARV_ID);
        addField(RailField.RCARV_VISIT_NBR);
        addField(RailCompoundField.RCARV_FACILITY_ID);
        addField(RailCompoundField.RCARV_TV_IB_ID);
        addField(RailCompoundField.RCARV_TV_OB_ID);
        addField(RailField.RCARV_IN_SEQ);
        addField(RailField.RCARV_OUT_SEQ);
        addField(RailField.RCARV_INSPECTION_STATUS);
        addField(RailField.RCARV_POSITION);
        addField(RailCompoundField.RCARV_POS_SLOT);
        addField(RailField.RCARV_VISIBLE_IN_SPARCS);
        addField(RailCompoundField.RCARV_RAILCAR_IS_DAMAGED);
    }

    private void addField(MetafieldId inField) {
        _fields.add(inField);
    }

    protected void fillPanes() {
        // Panes are cleared first so a refill starts from empty panes instead of adding rows after
        // the old ones.
        _view.clearPanes();
        fillRcarIconPane();
        fillVisitPane();
        fillStatusPane();
    }

    /**
     * Pane 0 shows a centred caption built as id, " visit ", number; an id of X with visit number
     * 3 gives "X visit 3". StringBuilder.append writes "null" for a missing value. The train icon
     * comes next, then a filler row.
     */
    private void fillRcarIconPane() {
        _view.setPaneTitle(0, RailPropertyKeys.RVDTLS_RAIL_CAR);
        ULCIcon icon = IconFactory.getIcon("/images/train.png");
        ULCLabel iconLable = new ULCLabel(icon);
        StringBuilder railcarId = new StringBuilder();
        railcarId.append(_values.getFieldValue(RailField.RCARV_ID));
        railcarId.append(" visit ");
        railcarId.append(_values.getFieldValue(RailField.RCARV_VISIT_NBR));
        _view.addCenteredString(0, railcarId.toString());
        _view.addComponent(0, 2, ULCBoxPane.BOX_CENTER_TOP, iconLable);
        _view.addFillerRow(0);
    }

    /**
     * Pane 1 lists the visit fields in display order, with inbound train visit and sequence before
     * the outbound pair and the position slot last. The filler row goes after all fields.
     */
    private void fillVisitPane() {
        _view.setPaneTitle(1, RailPropertyKeys.RVDTLS_VISIT);
        _view.addFieldToPane(1, RailField.RCARV_VISIT_NBR, _values, true);
        _view.addFieldToPane(1, RailCompoundField.RCARV_TV_IB_ID, _values, true);
        _view.addFieldToPane(1, RailField.RCARV_IN_SEQ, _values, true);
        _view.addFieldToPane(1, RailCompoundField.RCARV_TV_OB_ID, _values, true);
        _view.addFieldToPane(1, RailField.RCARV_OUT_SEQ, _values, true);
        _view.addFieldToPane(1, RailCompoundField.RCARV_POS_SLOT, _values, true);
        _view.addFillerRow(1);
    }

    private void fillStatusPane() {
        _view.setPaneTitle(2, RailPropertyKeys.RVDTLS_STATUS);
        addRight(RailField.RCARV_INSPECTION_STATUS);
        addRight(RailField.RCARV_VISIBLE_IN_SPARCS);
        addRight(RailCompoundField.RCARV_RAILCAR_IS_DAMAGED);
        _view.addFillerRow(2);
    }

    /**
     * Every field added through this helper goes to pane 2, the status pane.
     */
    private void addRight(MetafieldId inField) {
        _view.addFieldToPane(2, inField, _values, true);
    }

    protected void createSubPanels() {
        //the on-board panel: always exists
        addSubPanel(new RailcarVisitOnBoardInspectorPane(_rcarVisitDetailsPrimaryKey));

        // The privilege is checked against the user context of the current ULC request, so the
        // result can differ per user.
        UserContext uc = UlcRequestContextFactory.currentUlcRequestContext().getUserContext();
        if (ArgoPrivs.INSPECT_RVD_CARGO_LOTS.isAllowed(uc)) {
            Serializable cvGkey = (Serializable) _values.getFieldValue(ArgoCompoundField.CVD_CVGKEY);
            // The cargo-lot panel is built from the visit key and entity name "RailcarVisit".
            addSubPanel(new RailcarVisitCargoLotInspectorPanel(_rcarVisitDetailsPrimaryKey, "RailcarVisit"));
        }

        //event history panel: always exists
        addSubPanel(new EventHistoryInspectorPanel(_rcarVisitDetailsPrimaryKey, "RailcarVisit"));
    }

    protected void obtainFreshValues() {
        // "RailcarVisit" is the entity name, and only the ids in _fields are requested, so
        // defineFields must have run first.
        _values = ViewHelper.getEntityFieldValues("RailcarVisit", _rcarVisitDetailsPrimaryKey, _fields, false);
    }

    protected void createActionsMenuItems() {
        addToActionsMenu(ArgoUserActions.RAIL_UPDATE_RCAR_DAMAGES);
    }

    /**
     * Delegates to ControllerHelper with the same "RAL018" key used for the view.
     */
    protected boolean isGrantedBySecurity(UserAction inAction) {
        return ControllerHelper.isGrantedBySecurity(inAction, "RAL018");
    }

    /**
     * Filters each action through isGrantedBySecurity before using the four-argument overload. A
     * denied action is dropped silently and nothing else is done.
     */
    protected void addToActionsMenu(UserAction inUserAction) {
        boolean isGranted = this.isGrantedBySecurity(inUserAction);
        if (isGranted) {
            // If action is permitted to the current user, add it to the Actions menu.
            addToActionsMenu(null, inUserAction, "RailcarVisit", _rcarVisitDetailsPrimaryKey);
        }
    }
}
