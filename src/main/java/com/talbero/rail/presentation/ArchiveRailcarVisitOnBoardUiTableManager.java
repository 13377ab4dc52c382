/*
 * Narrows the shared archive table to archived unit visits that sit on a railcar and whose
 * last-known position location gkey matches the inspected archived railcar visit. The source
 * primary key is first used to read that visit's original gkey, and only then is the base query
 * extended.
 */
package com.talbero.rail.presentation;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.business.api.ArchiveUnitField;
import com.talbero.rail.RailArchiveField;

import java.io.Serializable;

public class ArchiveRailcarVisitOnBoardUiTableManager extends DefaultSharedUiTableManager{

	@Override
	public DataQuery createQuery() {
		Serializable arRcarGkey = getSourcePrimaryKey();
		// The filter value is the original gkey stored on the archive row, not the archive row key
		// from getSourcePrimaryKey.
		Serializable arRailcarVisitOriginalGkey = (Serializable)FrameworkPresentationUtils.getEntityFieldValue("ArchiveRailcarVisit",arRcarGkey,RailArchiveField.AR_RCARV_ORIGINAL_GKEY);
		DomainQuery dq=(DomainQuery)super.createQuery();
		// Both predicates are added to the same query, so a row must match both the RAILCAR
		// position type and the location gkey.
		dq.addDqPredicate(PredicateFactory.eq(ArchiveUnitField.AR_UFV_CURRENT_POSITION_TYPE, LocTypeEnum.RAILCAR))
		.addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.getCompoundMetafieldId(InventoryArchiveField.AR_UFV_LAST_KNOWN_POSITION_COMP, InventoryArchiveField.AR_POS_LOC_GKEY),arRailcarVisitOriginalGkey));
        return dq;
	}
}
