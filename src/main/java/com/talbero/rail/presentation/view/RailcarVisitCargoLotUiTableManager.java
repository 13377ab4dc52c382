/*
 * Limits the cargo lot table to lots positioned on one railcar. createQuery adds two predicates to
 * the base query: the lot position's location gkey equals the gkey taken from the parent command,
 * and its location type is RAILCAR.
 */
package com.talbero.rail.presentation.view;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;

import java.io.Serializable;
import java.util.List;

public class RailcarVisitCargoLotUiTableManager extends DefaultSharedUiTableManager {

    public static final MetafieldId LOT_POSITION_LOC_TYPE = MetafieldIdFactory.valueOf("lotPosition.posLocType");
    public static final MetafieldId LOT_POSITION_LOC_GKEY = MetafieldIdFactory.valueOf("lotPosition.posLocGkey");

	@Override
	public DataQuery createQuery() {
		DomainQuery query = (DomainQuery) super.createQuery();
		query.addDqPredicate(PredicateFactory.eq(LOT_POSITION_LOC_GKEY, getEntityGkey()));
		query.addDqPredicate(PredicateFactory.eq(LOT_POSITION_LOC_TYPE, LocTypeEnum.RAILCAR));
		return query;
	}

	/**
	 * Returns the first element of the parent command's "source" list, and any other selected keys
	 * are ignored. It returns null when the "parent" attribute is not a VariformUiCommand or the
	 * list is empty, and the query then compares the gkey to null.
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
