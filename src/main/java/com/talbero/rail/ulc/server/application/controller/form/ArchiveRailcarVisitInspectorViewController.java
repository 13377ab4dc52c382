/*
 * Shows a read-only inspector for one archived railcar visit, looked up by the primary key given
 * to the constructor. defineFields lists the metafields to load. obtainFreshValues fetches exactly
 * those fields of the "ArchiveRailcarVisit" entity into the shared _values holder. The title,
 * clipboard text, the three numbered panes and the onboard sub-panel all read from that holder, so
 * the fields must be defined and the values fetched before any of them run.
 */
package com.talbero.rail.ulc.server.application.controller.form;

import com.talbero.argo.ulc.server.application.controller.form.AbstractArgoInspectorViewController;
import com.talbero.argo.ulc.server.application.view.form.ArgoInspectorView;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.view.IconFactory;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.rail.RailArchiveField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.ulc.server.application.view.component.ArchiveRailcarVisitOnBoardInspectorPanel;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.util.ULCIcon;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Inspector Panel for Archived Railcar Visit
 *
 */
public class ArchiveRailcarVisitInspectorViewController extends AbstractArgoInspectorViewController {

	/**
	 * Only the key is stored here and no values are loaded yet; the view is built for the form id
	 * "RALA002".
	 */
	public ArchiveRailcarVisitInspectorViewController(Serializable inArRcarvPrimaryKey){
		super();
		_arRcarVisitDetailsPrimaryKey = inArRcarvPrimaryKey ;
		_view = new ArgoInspectorView("RALA002");
	}

	@Nullable
	protected String getTitle() {
		// The one-element array fills the translated title's placeholder with the railcar visit
		// id.
		return ViewHelper.getTranslation(RailPropertyKeys.ARCHIVED_RCARV_INSPECTOR_SPECIFIC_TITLE, new Object[] {_values.getFieldValue(RailArchiveField.AR_RCARV_ID)});
	}

	@Override
	protected void configureInspectorView() {
		super.configureInspectorView();
		// The cast to Object makes String.valueOf use its Object overload, so a missing id is
		// copied as the text "null" instead of throwing.
		setClipboardCopyString(String.valueOf((Object) _values.getFieldValue(RailArchiveField.AR_RCARV_ID)));
	}

	/**
	 * Define the fields we want for the pane
	 */
	protected void defineFields() {
		// A fresh list on each call keeps a repeated call from adding every field twice.
		_fields = new MetafieldIdList();

		addField(RailArchiveField.AR_RCARV_ID);
		addField(RailArchiveField.AR_RCARV_VISIT_NBR);
		addField(RailCompoundField.AR_RCARV_FACILITY_ID);
		addField(RailArchiveField.AR_RCARV_IN_SEQ);
		addField(RailArchiveField.AR_RCARV_OUT_SEQ);
		addField(RailArchiveField.AR_RCARV_INSPECTION_STATUS);
		addField(RailArchiveField.AR_RCARV_POSITION_COMP);
		// The original gkey is loaded only so that createSubPanels can key the onboard panel with
		// it.
		addField(RailArchiveField.AR_RCARV_ORIGINAL_GKEY);
	}

	private void addField(MetafieldId inField) {
		_fields.add(inField);
	}

	/**
	 * Fill in Values into the panels
	 */

	protected void fillPanes() {
		// Clearing first stops a refill from stacking new rows under those of an earlier fill.
		_view.clearPanes();
		fillArRcarIconPane();
		fillVisitPane();
		fillStatusPane();
	}

	private void fillArRcarIconPane() {
		_view.setPaneTitle(0, RailPropertyKeys.RVDTLS_ARCHIVED_RAIL_CAR);
		ULCIcon icon = IconFactory.getIcon("/images/train.png");
		ULCLabel iconLable = new ULCLabel(icon);

		// Builds the header text, for example id "X" and visit number 3 give "X visit 3"; a null
		// value is appended as "null".
		StringBuilder railcarId = new StringBuilder();
		railcarId.append((Object) _values.getFieldValue(RailArchiveField.AR_RCARV_ID));
		railcarId.append(" visit ");
		railcarId.append((Object) _values.getFieldValue(RailArchiveField.AR_RCARV_VISIT_NBR));

		_view.addCenteredString(0, railcarId.toString());
		_view.addComponent(0, 2, ULCBoxPane.BOX_CENTER_TOP, iconLable);
		_view.addFillerRow(0);
	}

	private void fillVisitPane() {

		_view.setPaneTitle(1, RailPropertyKeys.RVDTLS_VISIT);

		_view.addFieldToPane(1, RailArchiveField.AR_RCARV_VISIT_NBR, _values, true);
		_view.addFieldToPane(1, RailArchiveField.AR_RCARV_IN_SEQ, _values, true);
		_view.addFieldToPane(1, RailArchiveField.AR_RCARV_OUT_SEQ, _values, true);
		_view.addFillerRow(1);
	}


	private void fillStatusPane() {
		_view.setPaneTitle(2, RailPropertyKeys.RVDTLS_STATUS);

		// addRight always targets pane 2, the status pane.
		addRight(RailArchiveField.AR_RCARV_INSPECTION_STATUS);

		_view.addFillerRow(2);
	}

	private void addRight(MetafieldId inField) {
		_view.addFieldToPane(2, inField, _values, true);
	}

	@Override
	protected void createSubPanels() {
		// The onboard panel is keyed by the original gkey stored in the archive record, not by
		// this inspector's own archive key.
		addSubPanel(new ArchiveRailcarVisitOnBoardInspectorPanel((Serializable) _values.getFieldValue(RailArchiveField.AR_RCARV_ORIGINAL_GKEY)));
	}

    /**
     * Refresh the values cached by the panel.  These are used initially and whenever modified.
     */
	protected void obtainFreshValues() {
		// Replaces the holder with a new fetch of just the fields in _fields for this key, which
		// every pane and the title then read.
		_values = ViewHelper.getEntityFieldValues("ArchiveRailcarVisit", _arRcarVisitDetailsPrimaryKey, _fields, false);
	}

	/**
	 * Left empty, so this inspector contributes no action menu items of its own.
	 */
	protected void createActionsMenuItems() {
	}

	private Serializable _arRcarVisitDetailsPrimaryKey;
  private MetafieldIdList _fields;
  private ValueHolder _values;
}
