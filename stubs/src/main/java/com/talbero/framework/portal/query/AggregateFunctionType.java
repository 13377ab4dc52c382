// Stand-in for the platform's aggregate function type: a function that a domain query applies to a field's values.
package com.talbero.framework.portal.query;

import java.util.List;

/**
 * An aggregate of a field over the entities a query finds.
 */
public enum AggregateFunctionType {

    /** The greatest value; nulls are skipped; null where no value. */
    MAX,
    /** The sum of the numbers (a Long where all are whole, else a Double); nulls are skipped; null where no value. */
    SUM;

    /**
     * @return the aggregate of these values
     */
    @SuppressWarnings("unchecked")
    public Object aggregate(List<Object> inValues) {
        if (this == SUM) {
            return sum(inValues);
        }
        Comparable max = null;
        for (Object value : inValues) {
            if (value != null && (max == null || ((Comparable) value).compareTo(max) > 0)) {
                max = (Comparable) value;
            }
        }
        return max;
    }

    private static Number sum(List<Object> inValues) {
        boolean found = false;
        boolean whole = true;
        long longSum = 0;
        double doubleSum = 0;
        for (Object value : inValues) {
            if (value != null) {
                Number number = (Number) value;
                found = true;
                whole &= number instanceof Long || number instanceof Integer || number instanceof Short;
                longSum += number.longValue();
                doubleSum += number.doubleValue();
            }
        }
        if (!found) {
            return null;
        }
        return whole ? (Number) longSum : (Number) doubleSum;
    }
}
