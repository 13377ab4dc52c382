// Stand-in for the platform's obsoletable entity type: one that is made obsolete rather than deleted.
package com.talbero.framework.persistence;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;

/**
 * An entity with a life-cycle state.
 */
public interface IObsoleteable {

    LifeCycleStateEnum getLifeCycleState();

    void setLifeCycleState(LifeCycleStateEnum inLifeCycleState);
}
