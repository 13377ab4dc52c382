// Stand-in for the platform's scoped business unit entity: a company in a role (railroad, line operator, agent).
package com.talbero.argo.business.reference;

import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.persistence.ReferenceEntity;

import java.io.Serializable;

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

    private Long bzuGkey;
    private String bzuId;
    private String bzuName;
    private BizRoleEnum bzuRole;
    private String bzuNotes;
    private String bzuScac;
    private String bzuBic;
    private LifeCycleStateEnum bzuLifeCycleState;
    private EntitySet bzuScope;

    private static final MetafieldId BZU_ID = MetafieldIdFactory.valueOf("bzuId");
    private static final MetafieldId BZU_SCOPE = MetafieldIdFactory.valueOf("bzuScope");
}
