// Stand-in for the platform's equipment order entity: a booking or an equipment release order.
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * An equipment order and its kind.
 */
public class EqBaseOrder extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return getEqboGkey();
    }

    public Long getEqboGkey() {
        return eqboGkey;
    }

    public void setEqboGkey(Long inEqboGkey) {
        eqboGkey = inEqboGkey;
    }

    public EquipmentOrderSubTypeEnum getEqboSubType() {
        return eqboSubType;
    }

    public void setEqboSubType(EquipmentOrderSubTypeEnum inEqboSubType) {
        eqboSubType = inEqboSubType;
    }

    private Long eqboGkey;
    private EquipmentOrderSubTypeEnum eqboSubType;
}
