// Stand-in for the platform's equipment order item entity: one line of an equipment order.
package com.talbero.inventory.business.units;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * An item of an equipment order.
 */
public class EqBaseOrderItem extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return getEqboiGkey();
    }

    public Long getEqboiGkey() {
        return eqboiGkey;
    }

    public void setEqboiGkey(Long inEqboiGkey) {
        eqboiGkey = inEqboiGkey;
    }

    public EqBaseOrder getEqboiOrder() {
        return eqboiOrder;
    }

    public void setEqboiOrder(EqBaseOrder inEqboiOrder) {
        eqboiOrder = inEqboiOrder;
    }

    private Long eqboiGkey;
    private EqBaseOrder eqboiOrder;
}
