// Stand-in for the platform's bill-of-lading goods link entity: a unit listed on a bill of lading.
package com.talbero.inventory.business.cargo;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.api.IBlGoodsBl;
import com.talbero.inventory.business.units.Unit;

import java.io.Serializable;

/**
 * The tie of a unit to a bill of lading.
 */
public class BlGoodsBl extends HibernatingEntity implements IBlGoodsBl {

    @Override
    public Serializable getPrimaryKey() {
        return getBlgdsblGkey();
    }

    public Long getBlgdsblGkey() {
        return blgdsblGkey;
    }

    @Override
    public BillOfLading getBlgdsblBl() {
        return blgdsblBl;
    }

    public void setBlgdsblBl(BillOfLading inBlgdsblBl) {
        blgdsblBl = inBlgdsblBl;
    }

    public Unit getBlgdsblUnit() {
        return blgdsblUnit;
    }

    public void setBlgdsblUnit(Unit inBlgdsblUnit) {
        blgdsblUnit = inBlgdsblUnit;
    }

    private Long blgdsblGkey;
    private BillOfLading blgdsblBl;
    private Unit blgdsblUnit;
}
