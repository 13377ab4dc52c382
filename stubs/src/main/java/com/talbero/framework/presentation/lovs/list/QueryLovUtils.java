// Stand-in for the platform's list-of-values helpers.
package com.talbero.framework.presentation.lovs.list;

import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.Style;

/**
 * Makes lists of values.
 */
public class QueryLovUtils {

    private QueryLovUtils() {
    }

    /**
     * @return the list of the active entities the query finds (a large list is narrowed by the filter)
     */
    public static Lov getLargeObsoletableLov(DomainQuery inDomainQuery, Style inStyle, Object inFilter) {
        return new ObsoleteFilteredDomainQueryLov(inDomainQuery, inStyle, inFilter);
    }
}
