// Stand-in for the platform's query result: a list of value objects or entities.
package com.talbero.framework.query.common.impl;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;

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
    public List getRetrievedResults() {
        return new ArrayList<>(_rows);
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
        ValueHolder row = _rows.get(inRow);
        if (_columns.isEmpty() && row instanceof ValueObject) {
            // without columns, the row's fields in the order set
            return row.getFieldValue(((ValueObject) row).getFieldIds().get(inColumn));
        }
        return getValue(inRow, _columns.get(inColumn));
    }

    @Override
    public ValueHolder getValueHolder(int inRow) {
        return _rows.get(inRow);
    }

    /**
     * @return an iterator over the rows: a result of a query's fields (made with columns) gives each row as an Object[]
     * of its column values in order; any other result gives the rows' value holders
     */
    @Override
    public Iterator getIterator() {
        if (_columns.isEmpty()) {
            return _rows.iterator();
        }
        List<Object[]> rows = new ArrayList<>();
        for (int i = 0; i < _rows.size(); i++) {
            Object[] row = new Object[_columns.size()];
            for (int c = 0; c < row.length; c++) {
                row[c] = getValue(i, _columns.get(c));
            }
            rows.add(row);
        }
        return rows.iterator();
    }

    @Override
    public String toString() {
        return _rows.toString();
    }

    private final List<ValueHolder> _rows;
    private final List<MetafieldId> _columns;
}
