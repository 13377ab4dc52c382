// Stand-in for the platform's audited entity type.
package com.talbero.framework.persistence;

/**
 * An entity that decides which of its changes are audited.
 */
public interface Auditable {

    /**
     * @return the event to record, or null to record none
     */
    AuditEvent vetAuditEvent(AuditEvent inAuditEvent);
}
