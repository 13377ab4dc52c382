// Stand-in for the platform's outer-query field id: a field of the entity of the enclosing query, for a correlated subquery.
package com.talbero.framework.portal.query;

import com.talbero.framework.metafields.MetafieldId;

/**
 * Names a field of the outer query's entity inside a subquery (see PredicateFactoryBase.subQueryExists).
 */
public final class OuterQueryMetafieldId {

    private OuterQueryMetafieldId(MetafieldId inField) {
        _field = inField;
    }

    public static OuterQueryMetafieldId valueOf(MetafieldId inField) {
        return new OuterQueryMetafieldId(inField);
    }

    public MetafieldId getField() {
        return _field;
    }

    @Override
    public String toString() {
        return "outer." + _field;
    }

    private final MetafieldId _field;
}
