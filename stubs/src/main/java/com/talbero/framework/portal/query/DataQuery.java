// Stand-in for the platform's data query: a query a table runs.
package com.talbero.framework.portal.query;

/**
 * A query for the rows of a table.
 */
public interface DataQuery {

    String getEntityName();
}
