// Stand-in for the platform's CRUD operation: an action on an entity name with field changes and entity keys.
package com.talbero.framework.portal;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One create (1), update (2) or delete (4) of entities of one name.
 */
public class CrudOperation {

    public static final int CREATE = 1;
    public static final int UPDATE = 2;
    public static final int DELETE = 4;

    public CrudOperation() {
    }

    public CrudOperation(Object inParent, int inAction, String inEntityName, FieldChanges inFieldChanges,
                         Object[] inPrimaryKeys) {
        _action = inAction;
        _entityName = inEntityName;
        _fieldChanges = inFieldChanges;
        _primaryKeys = inPrimaryKeys;
    }

    /**
     * @return the key of this operation within its request, which its CrudResult carries
     */
    public Object getKey() {
        return _key;
    }

    public int getAction() {
        return _action;
    }

    public String getEntityName() {
        return _entityName;
    }

    public FieldChanges getFieldChanges() {
        return _fieldChanges;
    }

    public void setFieldChanges(FieldChanges inFieldChanges) {
        _fieldChanges = inFieldChanges;
    }

    public Object[] getPrimaryKeys() {
        return _primaryKeys;
    }

    public void setPrimaryKeys(Object[] inPrimaryKeys) {
        _primaryKeys = inPrimaryKeys;
    }

    private final Long _key = NEXT_KEY.incrementAndGet();
    private int _action;
    private String _entityName;
    private FieldChanges _fieldChanges;
    private Object[] _primaryKeys;
    private static final AtomicLong NEXT_KEY = new AtomicLong();
}
