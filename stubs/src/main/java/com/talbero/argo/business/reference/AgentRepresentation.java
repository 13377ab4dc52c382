// Stand-in for the platform's agent representation entity: an agent acting for a business unit for a time.
package com.talbero.argo.business.reference;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Date;

/**
 * An agent's representation of a unit; the unit's set of representations holds it.
 */
public class AgentRepresentation extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return agentrepGkey;
    }

    /**
     * @return the agent's representation of the unit; null where there is none
     */
    public static AgentRepresentation find(Agent inAgent, ScopedBizUnit inBizUnit) {
        return (AgentRepresentation) HibernateApi.getInstance().getUniqueEntityByDomainQuery(
                QueryUtils.createDomainQuery("AgentRepresentation")
                        .addDqPredicate(PredicateFactory.eq(AGENT, inAgent.getBzuGkey()))
                        .addDqPredicate(PredicateFactory.eq(UNIT, inBizUnit.getBzuGkey())));
    }

    /**
     * @return a new representation of the unit by the agent, in the unit's set of representations
     */
    public static AgentRepresentation create(Agent inAgent, ScopedBizUnit inBizUnit) {
        AgentRepresentation rep = new AgentRepresentation();
        rep.setAgentrepAgent(inAgent);
        rep.setAgentrepScopedBusinessUnit(inBizUnit);
        HibernateApi.getInstance().save(rep);
        if (inBizUnit.getBzuRepresentions() == null) {
            inBizUnit.setBzuRepresentions(new HashSet());
        }
        inBizUnit.getBzuRepresentions().add(rep);
        return rep;
    }

    public Agent getAgentrepAgent() {
        return agentrepAgent;
    }

    public void setAgentrepAgent(Agent inAgentrepAgent) {
        agentrepAgent = inAgentrepAgent;
    }

    public ScopedBizUnit getAgentrepScopedBusinessUnit() {
        return agentrepScopedBusinessUnit;
    }

    public void setAgentrepScopedBusinessUnit(ScopedBizUnit inAgentrepScopedBusinessUnit) {
        agentrepScopedBusinessUnit = inAgentrepScopedBusinessUnit;
    }

    public Date getAgentrepStartDate() {
        return agentrepStartDate;
    }

    public void setAgentrepStartDate(Date inAgentrepStartDate) {
        agentrepStartDate = inAgentrepStartDate;
    }

    public Date getAgentrepEndDate() {
        return agentrepEndDate;
    }

    public void setAgentrepEndDate(Date inAgentrepEndDate) {
        agentrepEndDate = inAgentrepEndDate;
    }

    private Long agentrepGkey;
    private Agent agentrepAgent;
    private ScopedBizUnit agentrepScopedBusinessUnit;
    private Date agentrepStartDate;
    private Date agentrepEndDate;
    private static final MetafieldId AGENT = MetafieldIdFactory.valueOf("agentrepAgent");
    private static final MetafieldId UNIT = MetafieldIdFactory.valueOf("agentrepScopedBusinessUnit");
}
