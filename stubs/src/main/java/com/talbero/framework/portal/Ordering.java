// Stand-in for the platform's query ordering: ascending or descending by a field.
package com.talbero.framework.portal;

import com.talbero.framework.metafields.MetafieldId;

/**
 * The order of a query's results by one field.
 */
public class Ordering {

    private Ordering(MetafieldId inField, boolean inAscending) {
        _field = inField;
        _ascending = inAscending;
    }

    public static Ordering asc(MetafieldId inField) {
        return new Ordering(inField, true);
    }

    public static Ordering desc(MetafieldId inField) {
        return new Ordering(inField, false);
    }

    public MetafieldId getField() {
        return _field;
    }

    public boolean isAscending() {
        return _ascending;
    }

    private final MetafieldId _field;
    private final boolean _ascending;
}
