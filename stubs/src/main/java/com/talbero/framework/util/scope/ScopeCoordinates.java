// Stand-in for the platform's scope coordinates: the operator, complex, facility and yard a user context works in.
package com.talbero.framework.util.scope;

import java.io.Serializable;

/**
 * The primary keys of the operator, complex, facility and yard of a scope; the keys below the scope's level are null.
 */
public class ScopeCoordinates implements Serializable {

    public ScopeCoordinates(Serializable inOperatorKey, Serializable inComplexKey, Serializable inFacilityKey,
                            Serializable inYardKey) {
        _operatorKey = inOperatorKey;
        _complexKey = inComplexKey;
        _facilityKey = inFacilityKey;
        _yardKey = inYardKey;
    }

    public Serializable getOperatorKey() {
        return _operatorKey;
    }

    public Serializable getComplexKey() {
        return _complexKey;
    }

    public Serializable getFacilityKey() {
        return _facilityKey;
    }

    public Serializable getYardKey() {
        return _yardKey;
    }

    @Override
    public String toString() {
        return "[" + _operatorKey + "/" + _complexKey + "/" + _facilityKey + "/" + _yardKey + "]";
    }

    private final Serializable _operatorKey;
    private final Serializable _complexKey;
    private final Serializable _facilityKey;
    private final Serializable _yardKey;

    /** The scope above every operator: no keys. */
    public static final ScopeCoordinates GLOBAL_SCOPE = new ScopeCoordinates(null, null, null, null);
}
