// Stand-in for the platform's query result: a list of value objects.
package com.talbero.framework.query.common.impl;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Rows held in memory.
 */
public class QueryResultImpl implements QueryResult {

    public QueryResultImpl(List<ValueObject> inRows) {
        _rows = new ArrayList<>(inRows);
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

    private final List<ValueObject> _rows;
}
