// Stand-in for the platform's equipment entity: a container or chassis.
package com.talbero.argo.business.reference;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/**
 * A piece of equipment of an equipment type.
 */
public class Equipment extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return getEqGkey();
    }

    /**
     * @return the equipment (of any kind) with the full id; null where there is none
     */
    public static Equipment findEquipment(String inEqIdFull) {
        DomainQuery dq = QueryUtils.createDomainQuery("Equipment")
                .addDqPredicate(PredicateFactory.eq(EQ_ID_FULL, inEqIdFull));
        return (Equipment) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    }

    public Long getEqGkey() {
        return eqGkey;
    }

    public void setEqGkey(Long inEqGkey) {
        eqGkey = inEqGkey;
    }

    public String getEqIdFull() {
        return eqIdFull;
    }

    public void setEqIdFull(String inEqIdFull) {
        eqIdFull = inEqIdFull;
    }

    public EquipType getEqEquipType() {
        return eqEquipType;
    }

    public void setEqEquipType(EquipType inEqEquipType) {
        eqEquipType = inEqEquipType;
    }

    private Long eqGkey;
    private String eqIdFull;
    private EquipType eqEquipType;

    private static final MetafieldId EQ_ID_FULL = MetafieldIdFactory.valueOf("eqIdFull");
}
