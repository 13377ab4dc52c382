// Stand-in for the platform's CRUD result: the outcome of one CRUD operation, with the key of the entity it created.
package com.talbero.framework.portal;

import java.io.Serializable;

/**
 * The result of the CRUD operation of a key.
 */
public class CrudResult implements Serializable {

    public CrudResult() {
        this(null);
    }

    public CrudResult(Object inOperationKey) {
        _operationKey = inOperationKey;
    }

    /**
     * @return the key of the CRUD operation this is the result of; null where none
     */
    public Object getKey() {
        return _operationKey;
    }

    public void registerNewInstanceKey(Serializable inNewInstanceKey) {
        _newInstanceKey = inNewInstanceKey;
    }

    /**
     * @return the primary key of the entity the operation created; null where none
     */
    public Serializable getNewInstanceKey() {
        return _newInstanceKey;
    }

    @Override
    public String toString() {
        return "CrudResult[" + _operationKey + " -> " + _newInstanceKey + "]";
    }

    private final Object _operationKey;
    private Serializable _newInstanceKey;
}
