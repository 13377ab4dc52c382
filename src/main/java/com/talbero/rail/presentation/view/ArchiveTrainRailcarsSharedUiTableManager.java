/*
 * Narrows a shared table's railcar query to the rows of one archived train visit. The field to
 * filter on is given at construction, either as an id or as its string name. createQuery reads the
 * archived visit's original gkey from the source primary key's "ArchiveTrainVisitDetails" entity
 * and adds an equality predicate on that field to the base query.
 */
package com.talbero.rail.presentation.view;

import com.talbero.argo.ArgoArchiveField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;

import java.io.Serializable;

/**
 * This class has custom behavior for Archive database railcar query
 */
public class ArchiveTrainRailcarsSharedUiTableManager extends DefaultSharedUiTableManager {
	
	private MetafieldId _archiveTrainvisitGkeyField;
	
	public ArchiveTrainRailcarsSharedUiTableManager(MetafieldId inMasterRefFieldId) {
		super();
		
		_archiveTrainvisitGkeyField = inMasterRefFieldId;
	}

	public ArchiveTrainRailcarsSharedUiTableManager(String inMasterRefFieldId) {
		this(MetafieldIdFactory.valueOf(inMasterRefFieldId));
	}
	
	@Override
	public DataQuery createQuery() {
		
		// The filter value is the visit's stored original gkey rather than the source primary key
		// itself, so rows are matched on that stored key.
		Serializable arTrainVisitOriginalGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue(
			"ArchiveTrainVisitDetails", getSourcePrimaryKey(), ArgoArchiveField.AR_CVD_ORIGINAL_GKEY);
		
		// The cast requires the inherited query to be a DomainQuery, since only that type accepts
		// the added predicate.
		DomainQuery dq = (DomainQuery)super.createQuery();	
		dq.addDqPredicate(PredicateFactory.eq(_archiveTrainvisitGkeyField, arTrainVisitOriginalGkey));
		
		return dq;
	}
	
}
