// Stand-in for the platform's business request: the user, named parameters and CRUD operations of one API call.
package com.talbero.framework.portal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A request to the business tier.
 */
public class BizRequest {

    public BizRequest(UserContext inUserContext) {
        _userContext = inUserContext;
    }

    public UserContext getUserContext() {
        return _userContext;
    }

    public void setParameter(String inName, Object inValue) {
        _parameters.put(inName, inValue);
    }

    public void addParameters(Map<String, ? extends Serializable> inParameters) {
        _parameters.putAll(inParameters);
    }

    public Serializable getParameterValue(String inName) {
        return (Serializable) _parameters.get(inName);
    }

    /**
     * @return the query the request runs: a FinderQuery or a DomainQuery; null where none
     */
    public Object getDataQuery() {
        return _dataQuery;
    }

    public void setDataQuery(Object inDataQuery) {
        _dataQuery = inDataQuery;
    }

    public void addCrudOperation(CrudOperation inOperation) {
        _operations.add(inOperation);
    }

    public Iterator getCrudOperationIterator() {
        return _operations.iterator();
    }

    /**
     * Names the handler to run: a bean and its method.
     */
    public void setUpdateTarget(String inBeanName, String inMethodName) {
        _updateTarget = inBeanName + "." + inMethodName;
    }

    /**
     * @return "bean.method" of the handler to run; null where none is set
     */
    public String getUpdateTarget() {
        return _updateTarget;
    }

    private final UserContext _userContext;
    private String _updateTarget;
    private final Map<String, Object> _parameters = new HashMap<>();
    private final List<CrudOperation> _operations = new ArrayList<>();
    private Object _dataQuery;
}
