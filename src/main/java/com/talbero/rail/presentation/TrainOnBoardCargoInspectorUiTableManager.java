/*
 * Narrows the base query to rows whose lotPosition sits on a TRAIN location whose gkey equals the
 * carrier visit gkey read from the source VisitDetails row.
 */
package com.talbero.rail.presentation;

import com.talbero.argo.business.api.ArgoCompoundField;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;

import java.io.Serializable;

public class TrainOnBoardCargoInspectorUiTableManager extends DefaultSharedUiTableManager {

    @Override
    public DataQuery createQuery() {
            DomainQuery dq = (DomainQuery)super.createQuery();
            // lastBerthGkey holds the value of CVD_CVGKEY read from the source VisitDetails row,
            // and it becomes the location gkey that rows must match.
            Serializable lastBerthGkey = (Serializable)FrameworkPresentationUtils.getEntityFieldValue("VisitDetails", getSourcePrimaryKey(), ArgoCompoundField.CVD_CVGKEY);
            // The field paths are given as strings, so the compiler does not check them. Both
            // predicates must match, so a row with the right location gkey but another location
            // type is excluded.
            dq.addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("lotPosition.posLocGkey"), lastBerthGkey));
            dq.addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("lotPosition.posLocType"), LocTypeEnum.TRAIN));

            return dq;
    }
}
