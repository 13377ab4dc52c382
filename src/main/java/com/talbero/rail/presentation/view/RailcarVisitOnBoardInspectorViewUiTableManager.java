/*
 * Shows the units whose last known position is on one railcar. createQuery adds two predicates on
 * compound fields of the unit's last known position: location type RAILCAR and location gkey equal
 * to the railcar gkey taken from the parent command.
 */
package com.talbero.rail.presentation.view;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.inventory.InventoryField;

import java.io.Serializable;
import java.util.List;

public class RailcarVisitOnBoardInspectorViewUiTableManager extends DefaultSharedUiTableManager {
	@Override
	public DataQuery createQuery() {
		DomainQuery domainQuery = (DomainQuery)super.createQuery();
		domainQuery.addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_LAST_KNOWN_POSITION, InventoryField.POS_LOC_TYPE), 
				LocTypeEnum.RAILCAR))
				.addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_LAST_KNOWN_POSITION, InventoryField.POS_LOC_GKEY), 
				getEntityGkey()));
		return domainQuery;
	}

	/**
	 * Uses the first element of the parent command's "source" list as the railcar gkey. It gives
	 * null if the parent attribute is not a VariformUiCommand or the list is empty.
	 */
	private Serializable getEntityGkey() {
		Serializable entityGkey = null;
		Object parent = getAttribute("parent");
		if (parent!=null && parent instanceof VariformUiCommand) {
			VariformUiCommand command = (VariformUiCommand) parent;
			List<Serializable> gkeys = (List<Serializable>) command.getAttribute("source");
			if(!gkeys.isEmpty()) {
				entityGkey = gkeys.get(0);
			}
		}
		return entityGkey;
	}
}
