// Stand-in for the platform's serviceable entity contract: an entity that events can be recorded on.
package com.talbero.argo.business.api;

import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.framework.util.BizViolation;

import java.util.List;

/**
 * An entity that the services manager records events and flags on.
 */
public interface Serviceable extends LogicalEntity {

    String getHumanReadableKey();

    void calculateFlags();

    /**
     * @return a violation where no flag may be applied to the entity, else null
     */
    BizViolation verifyApplyFlagToEntityAllowed();

    List getGuardians();

    String getLovKeyNameForPathToGuardian(String inPathToGuardian);

    String getLovKeyNameForLogicalEntityType(LogicalEntityEnum inLogicalEntityType);

    /**
     * @return true where no event is to be recorded on the entity
     */
    Boolean skipEventRecording();

    /**
     * Called once an event has been recorded on the entity.
     */
    void postEventCreation(IEvent inEventCreated);
}
