// Stand-in for the platform's query result: a list of value objects or entities.
package com.talbero.framework.query.common.impl;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Rows held in memory.
 */
public class QueryResultImpl implements QueryResult {

    /**
     * @param inRows value objects or entities
     */
    public QueryResultImpl(List<? extends ValueHolder> inRows) {
        this(inRows, Collections.<MetafieldId>emptyList());
    }

    /**
     * @param inColumns the fields of the columns, in order
     */
    public QueryResultImpl(List<? extends ValueHolder> inRows, List<MetafieldId> inColumns) {
        _rows = new ArrayList<>(inRows);
        _columns = new ArrayList<>(inColumns);
    }

    @Override
    public int getTotalResultCount() {
        return _rows.size();
    }

    @Override
    public int getCurrentResultCount() {
        return _rows.size();
    }

    @Override
    public Object getValue(int inRow, MetafieldId inField) {
        return _rows.get(inRow).getFieldValue(inField);
    }

    @Override
    public Object getValue(int inRow, int inColumn) {
        return getValue(inRow, _columns.get(inColumn));
    }

    @Override
    public ValueHolder getValueHolder(int inRow) {
        return _rows.get(inRow);
    }

    @Override
    public Iterator getIterator() {
        return _rows.iterator();
    }

    @Override
    public String toString() {
        return _rows.toString();
    }

    private final List<ValueHolder> _rows;
    private final List<MetafieldId> _columns;
}
