// Stand-in for the platform's reference query helpers: queries of reference data.
package com.talbero.reference.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;

/**
 * Queries of reference data.
 */
public class ReferenceQueryUtils {

    private ReferenceQueryUtils() {
    }

    /**
     * @return the query of the states of the country (by country code), with these fields
     */
    public static DomainQuery statesForCountry(String inCountryCode, MetafieldId[] inFields) {
        DomainQuery query = QueryUtils.createDomainQuery("RefState")
                .addDqPredicate(PredicateFactory.eq(MetafieldId.valueOf("stateCntry.cntryCode"), inCountryCode));
        for (MetafieldId field : inFields) {
            query.addDqField(field);
        }
        return query;
    }
}
