// Stand-in for the platform's unit yard visit entity: a unit facility visit's stay in one yard.
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.io.Serializable;
import java.util.List;

/**
 * The yard part of a unit's facility visit; work instructions of a unit hang off it.
 */
public class UnitYardVisit extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return getUyvGkey();
    }

    /**
     * @return the unit's move chain in this yard: its work instructions by move number (then age), finished ones too
     */
    public List<WorkInstruction> getSortedMoveChain() {
        DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
                .addDqPredicate(PredicateFactory.eq(WI_UYV, getUyvGkey()))
                .addDqOrdering(Ordering.asc(WI_MOVE_NUMBER))
                .addDqOrdering(Ordering.asc(WI_GKEY));
        return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }

    /**
     * @return the first work instruction of the move chain that is not complete, or null
     */
    public WorkInstruction getNextWorkInstruction() {
        for (WorkInstruction wi : getSortedMoveChain()) {
            if (!WiMoveStageEnum.COMPLETE.equals(wi.getWiMoveStage())) {
                return wi;
            }
        }
        return null;
    }

    /**
     * @return the last work instruction of the move chain that is not complete, or null
     */
    public WorkInstruction getLastWorkInstruction() {
        WorkInstruction last = null;
        for (WorkInstruction wi : getSortedMoveChain()) {
            if (!WiMoveStageEnum.COMPLETE.equals(wi.getWiMoveStage())) {
                last = wi;
            }
        }
        return last;
    }

    public Long getUyvGkey() {
        return uyvGkey;
    }

    public void setUyvGkey(Long inUyvGkey) {
        uyvGkey = inUyvGkey;
    }

    public UnitFacilityVisit getUyvUfv() {
        return uyvUfv;
    }

    public void setUyvUfv(UnitFacilityVisit inUyvUfv) {
        uyvUfv = inUyvUfv;
    }

    public Yard getUyvYard() {
        return uyvYard;
    }

    public void setUyvYard(Yard inUyvYard) {
        uyvYard = inUyvYard;
    }

    private Long uyvGkey;
    private UnitFacilityVisit uyvUfv;
    private Yard uyvYard;
    private static final MetafieldId WI_UYV = MetafieldIdFactory.valueOf("wiUyv");
    private static final MetafieldId WI_MOVE_NUMBER = MetafieldIdFactory.valueOf("wiMoveNumber");
    private static final MetafieldId WI_GKEY = MetafieldIdFactory.valueOf("wiGkey");
}
