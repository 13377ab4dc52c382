// Stand-in for the platform's equipment state entity: who owns and who operates a piece of equipment.
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/**
 * The state of a piece of equipment: its owner, its operator and its previous operator.
 */
public class EquipmentState extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return getEqsGkey();
    }

    /**
     * @return the state of the equipment, or null where it has none
     */
    public static EquipmentState findEquipmentState(Equipment inEquipment) {
        return inEquipment == null ? null : (EquipmentState) HibernateApi.getInstance().getUniqueEntityByDomainQuery(
                QueryUtils.createDomainQuery("EquipmentState").addDqPredicate(PredicateFactory.eq(EQS_EQUIPMENT, inEquipment.getEqGkey())));
    }

    /**
     * @return the state of the equipment, created (and saved) where it has none; null for no equipment
     */
    public static EquipmentState findOrCreateEquipmentState(Equipment inEquipment) {
        if (inEquipment == null) {
            return null;
        }
        EquipmentState state = findEquipmentState(inEquipment);
        if (state == null) {
            state = new EquipmentState();
            state.setEqsEquipment(inEquipment);
            HibernateApi.getInstance().save(state);
        }
        return state;
    }

    /**
     * Makes the operator the container's operator; the one it had becomes its previous operator.
     *
     * @param inDataSource where the change comes from; not kept
     */
    public static void upgradeEqOperator(Container inContainer, ScopedBizUnit inOperator, DataSourceEnum inDataSource) {
        EquipmentState state = findOrCreateEquipmentState(inContainer);
        if (state != null && inOperator != null && !inOperator.equals(state.getEqsEqOperator())) {
            state.setEqsPrevOperator(state.getEqsEqOperator());
            state.setEqsEqOperator(inOperator);
        }
    }

    public Long getEqsGkey() {
        return eqsGkey;
    }

    public Equipment getEqsEquipment() {
        return eqsEquipment;
    }

    public void setEqsEquipment(Equipment inEqsEquipment) {
        eqsEquipment = inEqsEquipment;
    }

    public ScopedBizUnit getEqsEqOwner() {
        return eqsEqOwner;
    }

    public void setEqsEqOwner(ScopedBizUnit inEqsEqOwner) {
        eqsEqOwner = inEqsEqOwner;
    }

    public ScopedBizUnit getEqsEqOperator() {
        return eqsEqOperator;
    }

    public void setEqsEqOperator(ScopedBizUnit inEqsEqOperator) {
        eqsEqOperator = inEqsEqOperator;
    }

    public ScopedBizUnit getEqsPrevOperator() {
        return eqsPrevOperator;
    }

    public void setEqsPrevOperator(ScopedBizUnit inEqsPrevOperator) {
        eqsPrevOperator = inEqsPrevOperator;
    }

    private Long eqsGkey;
    private Equipment eqsEquipment;
    private ScopedBizUnit eqsEqOwner;
    private ScopedBizUnit eqsEqOperator;
    private ScopedBizUnit eqsPrevOperator;
    private static final MetafieldId EQS_EQUIPMENT = MetafieldIdFactory.valueOf("eqsEquipment");
}
