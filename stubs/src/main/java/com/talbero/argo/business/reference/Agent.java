// Stand-in for the platform's agent entity: a business unit in the agent role, which represents other units.
package com.talbero.argo.business.reference;

import com.talbero.argo.business.atoms.BizRoleEnum;

/**
 * An agent.
 */
public class Agent extends ScopedBizUnit {

    public Agent() {
        setBzuRole(BizRoleEnum.AGENT);
    }

    /**
     * @return the unit as an agent; null where it is none
     */
    public static Agent resolveAgentFromScopedBizUnit(ScopedBizUnit inBizUnit) {
        return inBizUnit instanceof Agent ? (Agent) inBizUnit : null;
    }
}
