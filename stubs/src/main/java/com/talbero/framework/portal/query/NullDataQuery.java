// Stand-in for the platform's empty data query: a table shown with it has no rows.
package com.talbero.framework.portal.query;

/**
 * A query that finds nothing.
 */
public final class NullDataQuery implements DataQuery {

    private NullDataQuery() {
    }

    public static DataQuery create() {
        return new NullDataQuery();
    }

    @Override
    public String getEntityName() {
        return null;
    }
}
