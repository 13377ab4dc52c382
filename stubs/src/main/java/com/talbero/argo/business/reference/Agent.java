// Stand-in for the platform's agent entity: a business unit in the agent role, which represents other units.
package com.talbero.argo.business.reference;

import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.framework.persistence.HibernateApi;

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

    /**
     * @return the agent of the id, made and saved where there is none
     */
    public static Agent findOrCreateAgent(String inId) {
        Agent agent = resolveAgentFromScopedBizUnit(findScopedBizUnit(inId, BizRoleEnum.AGENT));
        if (agent == null) {
            agent = new Agent();
            agent.setBzuId(inId);
            HibernateApi.getInstance().save(agent);
        }
        return agent;
    }
}
