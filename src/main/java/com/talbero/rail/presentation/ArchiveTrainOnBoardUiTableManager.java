/*
 * Lists archived units on board an archived train visit shown in an inspector. The chain runs from
 * the table's "parent" attribute to that command's "controller" attribute, and then to the carrier
 * visit gkey the inspector holds for "ArchiveTrainVisitDetails". That gkey feeds a two-branch
 * predicate that is added to the base query. If either link in the chain is missing, a
 * NullDataQuery is returned instead of an unfiltered base query.
 */
package com.talbero.rail.presentation;

import com.talbero.argo.ArgoArchiveField;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.NullDataQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.inspector.ICarinaInspectorController;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.util.TransitStateQueryUtil;

import java.io.Serializable;

/**
 * Display list of containers on board the train for the inspector-controller
 */
public class ArchiveTrainOnBoardUiTableManager extends DefaultSharedUiTableManager {

	@Override
	public DataQuery createQuery() {
		// Get parent of ActionManager
		VariformUiCommand parent = (VariformUiCommand) getAttribute("parent");
		// Bailing out here keeps the table from showing every archived unit when it is opened
		// outside an inspector command.
		if (parent == null) {
			return NullDataQuery.create();
		}
		// Get controller
		ICarinaInspectorController inspector = (ICarinaInspectorController) parent.getAttribute("controller");
		if (inspector == null) {
			return NullDataQuery.create();
		}
		// The same carrier visit gkey is compared against both the actual inbound and the actual
		// outbound carrier visit fields below.
		Serializable arCvGkey =(Serializable) inspector.getFieldValueBelongingToEntity("ArchiveTrainVisitDetails",ArgoArchiveField.AR_CVD_CV_GKEY);
		// A unit matches if it is in an advise or inbound state and arrived on this visit, or if
		// it is in a loaded or departed state and left on it. A unit whose inbound visit is this
		// train but which is now loaded elsewhere matches neither branch unless its outbound visit
		// is also this train.
		Junction onTrainDisjunction = PredicateFactory.
		disjunction().
        add(PredicateFactory.conjunction().add(TransitStateQueryUtil.ADVISE_OR_INBOUND_AR_UFV_PREDICATE).add(PredicateFactory.eq(InventoryArchiveField.AR_UFV_ACTUAL_IB_CV_GKEY, (arCvGkey)))).
        add(PredicateFactory.conjunction().add(TransitStateQueryUtil.LOADED_OR_DEPARTED_AR_UFV_PREDICATE).add(PredicateFactory.eq(InventoryArchiveField.AR_UFV_ACTUAL_OB_CV_GKEY, (arCvGkey))));

		// The disjunction is added to whatever the base query already contains, so existing
		// filters still apply.
		DomainQuery dq = (DomainQuery) super.createQuery();
		dq.addDqPredicate(onTrainDisjunction);
		return dq;
	}
}
