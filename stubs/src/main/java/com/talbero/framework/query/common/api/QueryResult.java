// Stand-in for the platform's query result: the rows of a query with the values of its fields.
package com.talbero.framework.query.common.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.ValueHolder;

import java.util.Iterator;

/**
 * Rows of field values.
 */
public interface QueryResult {

    int getTotalResultCount();

    /**
     * @return the rows as retrieved: value objects or entities
     */
    java.util.List getRetrievedResults();

    int getCurrentResultCount();

    Object getValue(int inRow, MetafieldId inField);

    /**
     * @return the value in the column of this index: the query's fields in order, then its aggregates
     */
    Object getValue(int inRow, int inColumn);

    ValueHolder getValueHolder(int inRow);

    /**
     * @return an iterator over the rows: Object[] column values in the query's field order for a result of a query's
     * fields, the rows' value holders otherwise
     */
    Iterator getIterator();
}
