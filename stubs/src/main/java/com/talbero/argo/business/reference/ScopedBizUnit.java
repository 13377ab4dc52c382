// Stand-in for the platform's scoped business unit entity: a company in a role (railroad, line operator, agent).
package com.talbero.argo.business.reference;

import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.persistence.ReferenceEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * A business unit: its id is unique within its scope; a new one is active.
 */
public class ScopedBizUnit extends ReferenceEntity implements IObsoleteable {

    public ScopedBizUnit() {
        setBzuLifeCycleState(LifeCycleStateEnum.ACTIVE);
    }

    @Override
    public Serializable getPrimaryKey() {
        return getBzuGkey();
    }

    /**
     * @return the unit of the id in the role; null where there is none
     */
    public static ScopedBizUnit findScopedBizUnit(String inId, BizRoleEnum inRole) {
        return (ScopedBizUnit) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery(
                "ScopedBizUnit").addDqPredicate(PredicateFactory.eq(BZU_ID, inId))
                .addDqPredicate(PredicateFactory.eq(BZU_ROLE, inRole)));
    }

    /**
     * @return the business unit of the key, or null
     */
    public static ScopedBizUnit hydrate(Serializable inPrimaryKey) {
        return inPrimaryKey == null ? null : (ScopedBizUnit) HibernateApi.getInstance().get(ScopedBizUnit.class, inPrimaryKey);
    }

    /**
     * @param inAgency what the code is: SCAC, BIC, else the unit's id
     * @return the unit of the role the code (of the agency) names, else the one of that id; null where there is none
     */
    public static ScopedBizUnit resolveScopedBizUnit(String inCode, String inAgency, BizRoleEnum inRole) {
        if (inCode == null) {
            return null;
        }
        MetafieldId field = "SCAC".equalsIgnoreCase(inAgency) ? BZU_SCAC : "BIC".equalsIgnoreCase(inAgency) ? BZU_BIC : BZU_ID;
        List found = HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("ScopedBizUnit")
                .addDqPredicate(PredicateFactory.eq(field, inCode.trim()))
                .addDqPredicate(PredicateFactory.eq(BZU_ROLE, inRole)));
        return !found.isEmpty() ? (ScopedBizUnit) found.get(0) : field == BZU_ID ? null : findScopedBizUnit(inCode.trim(), inRole);
    }

    @Override
    public MetafieldId getNaturalKeyField() {
        return BZU_ID;
    }

    @Override
    public MetafieldId getScopeFieldId() {
        return BZU_SCOPE;
    }

    @Override
    public ScopeEnum getMinimumScope() {
        return ScopeEnum.COMPLEX;
    }

    @Override
    public LifeCycleStateEnum getLifeCycleState() {
        return getBzuLifeCycleState();
    }

    @Override
    public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
        setBzuLifeCycleState(inLifeCycleState);
    }

    public Long getBzuGkey() {
        return bzuGkey;
    }

    public void setBzuGkey(Long inBzuGkey) {
        bzuGkey = inBzuGkey;
    }

    public String getBzuId() {
        return bzuId;
    }

    public void setBzuId(String inBzuId) {
        bzuId = inBzuId;
    }

    public String getBzuName() {
        return bzuName;
    }

    public void setBzuName(String inBzuName) {
        bzuName = inBzuName;
    }

    public BizRoleEnum getBzuRole() {
        return bzuRole;
    }

    public void setBzuRole(BizRoleEnum inBzuRole) {
        bzuRole = inBzuRole;
    }

    public String getBzuNotes() {
        return bzuNotes;
    }

    public void setBzuNotes(String inBzuNotes) {
        bzuNotes = inBzuNotes;
    }

    public String getBzuScac() {
        return bzuScac;
    }

    public void setBzuScac(String inBzuScac) {
        bzuScac = inBzuScac;
    }

    public String getBzuBic() {
        return bzuBic;
    }

    public void setBzuBic(String inBzuBic) {
        bzuBic = inBzuBic;
    }

    /**
     * @return the unit's contact details; null where none were given
     */
    public ContactInfo getBzuCtct() {
        return bzuCtct;
    }

    public void setBzuCtct(ContactInfo inBzuCtct) {
        bzuCtct = inBzuCtct;
    }

    public LifeCycleStateEnum getBzuLifeCycleState() {
        return bzuLifeCycleState;
    }

    public void setBzuLifeCycleState(LifeCycleStateEnum inBzuLifeCycleState) {
        bzuLifeCycleState = inBzuLifeCycleState;
    }

    public EntitySet getBzuScope() {
        return bzuScope;
    }

    public void setBzuScope(EntitySet inBzuScope) {
        bzuScope = inBzuScope;
    }

    /**
     * @return the agent representations of the unit (AgentRepresentation keeps it)
     */
    public Set getBzuRepresentions() {
        return bzuRepresentions;
    }

    public void setBzuRepresentions(Set inBzuRepresentions) {
        bzuRepresentions = inBzuRepresentions;
    }

    public CreditStatusEnum getBzuCreditStatus() {
        return bzuCreditStatus;
    }

    public void setBzuCreditStatus(CreditStatusEnum inBzuCreditStatus) {
        bzuCreditStatus = inBzuCreditStatus;
    }

    /**
     * @return true where the unit operates equipment
     */
    public Boolean getBzuIsEqOperator() {
        return bzuIsEqOperator;
    }

    public void setBzuIsEqOperator(Boolean inBzuIsEqOperator) {
        bzuIsEqOperator = inBzuIsEqOperator;
    }

    /**
     * @return true where the unit owns equipment
     */
    public Boolean getBzuIsEqOwner() {
        return bzuIsEqOwner;
    }

    public void setBzuIsEqOwner(Boolean inBzuIsEqOwner) {
        bzuIsEqOwner = inBzuIsEqOwner;
    }

    private Long bzuGkey;
    private String bzuId;
    private String bzuName;
    private BizRoleEnum bzuRole;
    private String bzuNotes;
    private String bzuScac;
    private String bzuBic;
    private ContactInfo bzuCtct;
    private LifeCycleStateEnum bzuLifeCycleState;
    private EntitySet bzuScope;
    private Set bzuRepresentions;
    private CreditStatusEnum bzuCreditStatus;
    private Boolean bzuIsEqOperator;
    private Boolean bzuIsEqOwner;

    private static final MetafieldId BZU_ID = MetafieldIdFactory.valueOf("bzuId");
    private static final MetafieldId BZU_SCAC = MetafieldIdFactory.valueOf("bzuScac");
    private static final MetafieldId BZU_BIC = MetafieldIdFactory.valueOf("bzuBic");
    private static final MetafieldId BZU_SCOPE = MetafieldIdFactory.valueOf("bzuScope");
    private static final MetafieldId BZU_ROLE = MetafieldIdFactory.valueOf("bzuRole");
}
