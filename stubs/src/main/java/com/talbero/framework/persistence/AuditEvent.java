// Stand-in for the platform's audit event: the field changes of one entity that the audit log would record.
package com.talbero.framework.persistence;

import com.talbero.framework.portal.FieldChanges;

/**
 * A change to audit.
 */
public class AuditEvent {

    public AuditEvent(FieldChanges inFieldChanges) {
        _fieldChanges = inFieldChanges;
    }

    public FieldChanges getFieldChanges() {
        return _fieldChanges;
    }

    private final FieldChanges _fieldChanges;
}
