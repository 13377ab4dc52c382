// Stand-in for the platform's equipment entity: a container or chassis.
package com.talbero.argo.business.reference;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/**
 * A piece of equipment of an equipment type, with its reefer type, tare and safe weights (kg) and material.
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

    /**
     * Changes the equipment's type to the one of the ISO code (created where there is none); the data source is where
     * the change comes from, it is not kept.
     */
    public void upgradeEqType(String inIsoCode, com.talbero.argo.business.atoms.DataSourceEnum inDataSource) {
        setEqEquipType(EquipType.findOrCreateEquipType(inIsoCode));
    }

    public Long getEqGkey() {
        return eqGkey;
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

    public String getEqRfrType() {
        return eqRfrType;
    }

    public void setEqRfrType(String inEqRfrType) {
        eqRfrType = inEqRfrType;
    }

    public Double getEqTareWeightKg() {
        return eqTareWeightKg;
    }

    public void setEqTareWeightKg(Double inEqTareWeightKg) {
        eqTareWeightKg = inEqTareWeightKg;
    }

    public Double getEqSafeWeightKg() {
        return eqSafeWeightKg;
    }

    public void setEqSafeWeightKg(Double inEqSafeWeightKg) {
        eqSafeWeightKg = inEqSafeWeightKg;
    }

    public String getEqMaterial() {
        return eqMaterial;
    }

    public void setEqMaterial(String inEqMaterial) {
        eqMaterial = inEqMaterial;
    }

    /**
     * @return the ISO type code of the equipment (e.g. "22G1"): the id of its equipment type
     */
    public String getEqIsoCode() {
        return eqEquipType == null ? null : eqEquipType.getEqtypId();
    }

    /**
     * @return active, or obsolete once retired
     */
    public LifeCycleStateEnum getEqLifeCycleState() {
        return eqLifeCycleState;
    }

    public void setEqLifeCycleState(LifeCycleStateEnum inEqLifeCycleState) {
        eqLifeCycleState = inEqLifeCycleState;
    }

    private Long eqGkey;
    private String eqIdFull;
    private EquipType eqEquipType;
    private String eqRfrType;
    private Double eqTareWeightKg;
    private Double eqSafeWeightKg;
    private String eqMaterial;
    private LifeCycleStateEnum eqLifeCycleState = LifeCycleStateEnum.ACTIVE;

    private static final MetafieldId EQ_ID_FULL = MetafieldIdFactory.valueOf("eqIdFull");
}
