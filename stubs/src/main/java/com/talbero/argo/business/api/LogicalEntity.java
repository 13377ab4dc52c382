// Stand-in for the platform's logical entity contract: an entity that events and flags are recorded on.
package com.talbero.argo.business.api;

import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.framework.persistence.Entity;

/**
 * An entity known to the services layer by its logical type and its id.
 */
public interface LogicalEntity extends Entity {

    LogicalEntityEnum getLogicalEntityType();

    /**
     * @return the id a user knows the entity by
     */
    String getLogEntityId();

    String getLogEntityParentId();

    /**
     * @return the complex the entity belongs to
     */
    Complex getLogEntityComplex();
}
