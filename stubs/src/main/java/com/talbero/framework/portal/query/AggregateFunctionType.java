// Stand-in for the platform's aggregate function type: a function that a domain query applies to a field's values.
package com.talbero.framework.portal.query;

import java.util.List;

/**
 * An aggregate of a field over the entities a query finds.
 */
public enum AggregateFunctionType {

    /** The greatest value; nulls are skipped; null where no value. */
    MAX;

    /**
     * @return the aggregate of these values
     */
    @SuppressWarnings("unchecked")
    public Object aggregate(List<Object> inValues) {
        Comparable max = null;
        for (Object value : inValues) {
            if (value != null && (max == null || ((Comparable) value).compareTo(max) > 0)) {
                max = (Comparable) value;
            }
        }
        return max;
    }
}
