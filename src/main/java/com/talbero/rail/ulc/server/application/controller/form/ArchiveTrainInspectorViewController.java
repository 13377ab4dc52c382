/*
 * Shows a read-only inspector for one archived train visit, loading the fields named in
 * defineFields for the "ArchiveTrainVisitDetails" entity into the shared _values holder. The
 * title, clipboard text and three panes read that holder. The train direction and the recorded
 * arrival and departure times decide which time fields appear in the status pane and which railcar
 * sub-panels are added. getFieldValue reads a single field straight from the entity on each call,
 * bypassing the holder. This lets the sub-panels get the original gkey, which is not among the
 * cached fields.
 */
package com.talbero.rail.ulc.server.application.controller.form;

import com.talbero.argo.ArgoArchiveField;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.ulc.server.application.controller.form.AbstractArgoInspectorViewController;
import com.talbero.argo.ulc.server.application.view.form.ArgoInspectorView;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.view.IconFactory;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.ulc.server.application.view.component.ArchiveEventHistoryInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.ArchiveFlagHistoryInspectorPanel;
import com.talbero.rail.RailArchiveField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailVisitArchiveField;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.ulc.server.application.view.component.ArchiveTrainInboundRailcarsInspectorPanel;
import com.talbero.rail.ulc.server.application.view.component.ArchiveTrainOnBoardInspectorPanel;
import com.talbero.rail.ulc.server.application.view.component.ArchiveTrainOutboundRailcarsInspectorPanel;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.util.ULCIcon;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Inspector Panel for Archived Train Visit
 *
 */
@SuppressWarnings({"UnusedDeclaration", "UnusedAssignment"})
public class ArchiveTrainInspectorViewController extends AbstractArgoInspectorViewController {

	// Only the key is stored and no values are loaded; the view is built for the form id
	// "RALA004".
	public ArchiveTrainInspectorViewController(Serializable inTrainPrimaryKey){
		super();
		_arTrainVisitDetailsPrimaryKey = inTrainPrimaryKey ;
		_view = new ArgoInspectorView("RALA004");
	}


	@Nullable
	protected String getTitle() {
		// The train visit id fills the placeholder of the translated title.
		return ViewHelper.getTranslation(RailPropertyKeys.ARCHIVED_RAIL_INSPECTOR_SPECIFIC_TITLE, new Object[] {_values.getFieldValue(RailVisitArchiveField.AR_TVD_ID)});
	}

	@Override
	protected void configureInspectorView() {
		super.configureInspectorView();
		// The Object cast selects String.valueOf(Object), so a null id is copied as "null".
		setClipboardCopyString(String.valueOf((Object) _values.getFieldValue(RailVisitArchiveField.AR_TVD_ID)));
	}

	/**
	 * Define the fields we want for the pane
	 */
	protected void defineFields() {
		// A new list per call avoids duplicates. All four ETA/ETD/ATA/ATD fields are loaded
		// because fillStatusPane chooses between them only after the values are known.
		_fields = new MetafieldIdList();

		addField(RailArchiveField.AR_RVDTLS_ID);
		addField(RailVisitArchiveField.AR_TVD_ID);
		addField(RailArchiveField.AR_RVDTLS_R_R_ID);
		addField(RailArchiveField.AR_RVDTLSD_DIRECTION);
		addField(RailVisitArchiveField.AR_RVDTLS_SERVICE_ID);
		addField(RailVisitArchiveField.AR_RVDTLS_FACILITY_ID);
		addField(RailVisitArchiveField.AR_RVDTLS_PHASE);
		addField(RailVisitArchiveField.AR_RVDTLS_ETA);
		addField(RailVisitArchiveField.AR_RVDTLS_ETD);
		addField(RailVisitArchiveField.AR_RVDTLS_ATA);
		addField(RailVisitArchiveField.AR_RVDTLS_ATD);
		addField(RailArchiveField.AR_RVDTLS_TIME_BEGIN_RECEIVE);

	
	}

	private void addField(MetafieldId inField) {
		_fields.add(inField);
	}

	/**
	 * Fill in Values into the panels
	 */

	protected void fillPanes() {
		// Clearing first keeps a refill from adding rows to those already shown.
		_view.clearPanes();
		fillTrainPane();
		fillVisitPane();
		fillStatusPane();
	}


	private void fillTrainPane() {
		_view.setPaneTitle(0, RailPropertyKeys.ARCHIVED_RVDTLS_RAIL);
		ULCIcon icon = IconFactory.getIcon("/images/train.png");
		ULCLabel iconLabel = new ULCLabel(icon);

		// The header reads like "T1  railroad: R9", with two spaces before "railroad"; null values
		// appear as "null".
		StringBuilder railRoad = new StringBuilder();
		railRoad.append((Object) _values.getFieldValue(RailVisitArchiveField.AR_TVD_ID));
		railRoad.append("  railroad: ");
		railRoad.append((Object) _values.getFieldValue(RailArchiveField.AR_RVDTLS_R_R_ID));

		_view.addCenteredString(0, railRoad.toString());
		_view.addComponent(0, 2, ULCBoxPane.BOX_CENTER_TOP, iconLabel);
		_view.addFillerRow(0);
	}


	private void fillVisitPane() {

		_view.setPaneTitle(1, RailPropertyKeys.RVDTLS_VISIT);

		_view.addFieldToPane(1, RailArchiveField.AR_RVDTLS_ID, _values, true);
		_view.addFieldToPane(1, RailVisitArchiveField.AR_RVDTLS_SERVICE_ID, _values, true);
		_view.addFieldToPane(1, RailArchiveField.AR_RVDTLS_R_R_ID, _values, true);
		_view.addFieldToPane(1, RailArchiveField.AR_RVDTLSD_DIRECTION, _values, true);
		_view.addFillerRow(1);
	}


	private void fillStatusPane() {
		_view.setPaneTitle(2, RailPropertyKeys.RVDTLS_STATUS);

		addRight(RailVisitArchiveField.AR_RVDTLS_PHASE);
		addRight(RailVisitArchiveField.AR_RVDTLS_FACILITY_ID);

		// An inbound visit shows ETA and ETD even when an ATA exists. A visit of any other
		// direction with an ATA but no ATD shows ATA and ETD. Every remaining case falls to ATA
		// and ATD, such as a departed outbound visit or one with no times at all.
		if(isIncoming()) {
			addRight(RailVisitArchiveField.AR_RVDTLS_ETA);
			addRight(RailVisitArchiveField.AR_RVDTLS_ETD);
		}else if (isAtFacility()) {
      addRight(RailVisitArchiveField.AR_RVDTLS_ATA);
			addRight(RailVisitArchiveField.AR_RVDTLS_ETD);
		}else {
			addRight(RailVisitArchiveField.AR_RVDTLS_ATA);
			addRight(RailVisitArchiveField.AR_RVDTLS_ATD);
		}
		addRight(RailArchiveField.AR_RVDTLS_TIME_BEGIN_RECEIVE);

		

		_view.addFillerRow(2);
	}

	// The null check must come first, since calling equals on a null direction would throw. This
	// method and the two below return false for a null direction or one that matches none of them.
	private boolean isIncoming() {
		if(_values.getFieldValue(RailArchiveField.AR_RVDTLSD_DIRECTION) != null &&
			_values.getFieldValue(RailArchiveField.AR_RVDTLSD_DIRECTION).equals(TrainDirectionEnum.INBOUND)) {
			return true;
		}
		return false;
	}
	private boolean isOutgoing() {
		if(_values.getFieldValue(RailArchiveField.AR_RVDTLSD_DIRECTION) != null &&
			_values.getFieldValue(RailArchiveField.AR_RVDTLSD_DIRECTION).equals(TrainDirectionEnum.OUTBOUND)) {
			return true;
		}
		return false;
	}
	private boolean isThrough() {
		if(_values.getFieldValue(RailArchiveField.AR_RVDTLSD_DIRECTION) != null &&
			_values.getFieldValue(RailArchiveField.AR_RVDTLSD_DIRECTION).equals(TrainDirectionEnum.THROUGH)) {
			return true;
		}
		return false;
	}
	// Decided only from the two actual times, so it can be true for a visit of any direction.
	private boolean isAtFacility() {

	  // returns true if visit is at facility rail yard (i.e. arrived at facility but not departed).
		return _values.getFieldValue(RailVisitArchiveField.AR_RVDTLS_ATA) != null &&
                     _values.getFieldValue(RailVisitArchiveField.AR_RVDTLS_ATD) == null;
  }

	private void addRight(MetafieldId inField) {
		_view.addFieldToPane(2, inField, _values, true);
	}


	@Override
	protected void createSubPanels() {

		// The onboard panel uses this archive record's own key, unlike the railcar panels below.
		addSubPanel(new ArchiveTrainOnBoardInspectorPanel(_arTrainVisitDetailsPrimaryKey));

		// A through train gets both railcar panels. A visit whose direction is null or any other
		// value gets neither, only the onboard, flag and event panels. The archived railcars refer to
		// the live train visit, whose key the archive keeps as its original gkey.
		Serializable originalGkey = (Serializable) getFieldValue(ArgoArchiveField.AR_CVD_ORIGINAL_GKEY);
		if(isIncoming()) {
			addSubPanel(new ArchiveTrainInboundRailcarsInspectorPanel(originalGkey));
		}else if (isOutgoing())  {
			addSubPanel(new ArchiveTrainOutboundRailcarsInspectorPanel(originalGkey));
		}else if (isThrough()){
			addSubPanel(new ArchiveTrainInboundRailcarsInspectorPanel(originalGkey));
			addSubPanel(new ArchiveTrainOutboundRailcarsInspectorPanel(originalGkey));
		}

		// The flag and event history panels are keyed by the train visit id and the original gkey,
		// tagged with the RV logical entity name. Each getFieldValue call in these lines is a
		// separate entity fetch.
		addSubPanel(new ArchiveFlagHistoryInspectorPanel((String)getFieldValue(RailVisitArchiveField.AR_TVD_ID), (Serializable)getFieldValue(ArgoArchiveField.AR_CVD_ORIGINAL_GKEY), 
            "INVA011", LogicalEntityEnum.RV.getName()));
		addSubPanel(new ArchiveEventHistoryInspectorPanel((String)getFieldValue(RailVisitArchiveField.AR_TVD_ID), (Serializable)getFieldValue(ArgoArchiveField.AR_CVD_ORIGINAL_GKEY), 
            "INVA010", LogicalEntityEnum.RV.getName()));
	}

	/**
	 * Refresh the values cached by the panel.  These are used initially and whenever modified.
	 */
	protected void obtainFreshValues() {
		// Re-fetches only the fields listed in _fields for this key, replacing the cached holder
		// that the panes read.
		_values = ViewHelper.getEntityFieldValues("ArchiveTrainVisitDetails", _arTrainVisitDetailsPrimaryKey, _fields, false);
	}

	// Empty, so no action items are created here.
	protected void createActionsMenuItems() {
	}

  // The action is added only when security grants it for "ArchiveTrainVisitDetails"; it is then
  // bound to this visit's archive key.
  protected void addToActionsMenu(UserAction inUserAction) {
    if (ControllerHelper.isGrantedBySecurity(inUserAction, "ArchiveTrainVisitDetails")) {
      addToActionsMenu(null, inUserAction, "ArchiveTrainVisitDetails", _arTrainVisitDetailsPrimaryKey);
    }
  }
	
	@Nullable
	public Object getFieldValue(MetafieldId inMfid) {
		// Reads one field for this key at call time, independent of _values. Because of this it
		// can return fields that defineFields never listed.
		return ViewHelper.getEntityFieldValue("ArchiveTrainVisitDetails", _arTrainVisitDetailsPrimaryKey, inMfid);
	}

	private Serializable _arTrainVisitDetailsPrimaryKey;
  private MetafieldIdList _fields;
  private ValueHolder _values;
}
