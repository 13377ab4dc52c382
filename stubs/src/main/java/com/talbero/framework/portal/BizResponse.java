// Stand-in for the platform's business response: the messages, created key and results of one API call.
package com.talbero.framework.portal;

import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The outcome of a request: its messages (a response is the request's message collector), the key it created, its
 * CRUD results and its query result.
 */
public class BizResponse extends MessageCollector {

    public BizResponse() {
    }

    /**
     * A response whose messages are those of the given collector.
     */
    public BizResponse(MessageCollector inMessages) {
        super(inMessages);
    }

    public MessageCollector getMessageCollector() {
        return this;
    }

    public boolean hasRequestFailed() {
        return hasError();
    }

    public int getMessageCount() {
        return getMessages().size();
    }

    public int getMessageCount(com.talbero.framework.util.message.MessageLevel inLevel) {
        return getMessages(inLevel).size();
    }

    /**
     * @return the value object of this entity name in the result rows; null where none
     */
    public ValueObject getValueObject(String inEntityName) {
        if (_queryResult != null) {
            for (java.util.Iterator it = _queryResult.getIterator(); it.hasNext(); ) {
                Object row = it.next();
                if (row instanceof ValueObject && inEntityName.equals(((ValueObject) row).getEntityName())) {
                    return (ValueObject) row;
                }
            }
        }
        return null;
    }

    public Serializable getCreatedPrimaryKey() {
        return _createdPrimaryKey;
    }

    public void setCreatedPrimaryKey(Serializable inPrimaryKey) {
        _createdPrimaryKey = inPrimaryKey;
    }

    public void addCrudResult(CrudResult inCrudResult) {
        _crudResults.add(inCrudResult);
    }

    public List<CrudResult> getCrudResults() {
        return _crudResults;
    }

    /**
     * Sets the one row of the response's query result.
     */
    public void setResult(ValueObject inResult) {
        setQueryResult(new QueryResultImpl(Collections.singletonList(inResult)));
    }

    public void setQueryResult(QueryResult inQueryResult) {
        _queryResult = inQueryResult;
    }

    /**
     * @return the query result; null where none was set
     */
    public QueryResult getQueryResult() {
        return _queryResult;
    }

    @Override
    public String toString() {
        return "BizResponse" + super.toString();
    }

    /**
     * @return the value the request returned; null where none
     */
    public Object getReturnValue() {
        return _returnValue;
    }

    public void setReturnValue(Object inReturnValue) {
        _returnValue = inReturnValue;
    }

    private Serializable _createdPrimaryKey;
    private Object _returnValue;
    private final List<CrudResult> _crudResults = new ArrayList<>();
    private QueryResult _queryResult;
}
