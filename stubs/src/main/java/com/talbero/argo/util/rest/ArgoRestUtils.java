// Stand-in for the platform's REST helper: finds the yard a REST request names by its operator, complex, facility and yard ids.
package com.talbero.argo.util.rest;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.List;

import javax.ws.rs.core.MultivaluedMap;

/**
 * The scope of a REST request: the parameters operatorId, complexId, facilityId and yardId name a yard.
 */
public class ArgoRestUtils {

    private ArgoRestUtils() {
    }

    /**
     * @return the key of the yard the parameters name; null where they name none
     */
    public static Serializable getYardGkey(MultivaluedMap<String, String> inParameters) {
        return findYardGkey(inParameters.getFirst(OPERATOR_ID), inParameters.getFirst(COMPLEX_ID),
                inParameters.getFirst(FACILITY_ID), inParameters.getFirst(YARD_ID));
    }

    /**
     * @return the key of the yard of these ids; null where there is none
     */
    public static Serializable findYardGkey(String inOperatorId, String inComplexId, String inFacilityId, String inYardId) {
        if (inOperatorId == null || inComplexId == null || inFacilityId == null || inYardId == null) {
            return null;
        }
        DomainQuery dq = QueryUtils.createDomainQuery("Yard")
                .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("yrdId"), inYardId))
                .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("yrdFacility.fcyId"), inFacilityId))
                .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("yrdFacility.fcyComplex.cpxId"), inComplexId))
                .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("yrdFacility.fcyComplex.cpxOperator.oprId"),
                        inOperatorId));
        List found = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        return found.isEmpty() ? null : ((Yard) found.get(0)).getYrdGkey();
    }

    private static final String OPERATOR_ID = "operatorId";
    private static final String COMPLEX_ID = "complexId";
    private static final String FACILITY_ID = "facilityId";
    private static final String YARD_ID = "yardId";
}
