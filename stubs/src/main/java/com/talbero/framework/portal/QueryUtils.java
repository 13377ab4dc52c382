// Stand-in for the platform's query helper.
package com.talbero.framework.portal;

import com.talbero.framework.portal.query.DomainQuery;

/**
 * Makes domain queries.
 */
public class QueryUtils {

    private QueryUtils() {
    }

    public static DomainQuery createDomainQuery(String inEntityName) {
        return new DomainQuery(inEntityName);
    }
}
