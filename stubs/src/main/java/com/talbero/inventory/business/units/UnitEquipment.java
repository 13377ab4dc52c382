// Stand-in for the platform's unit equipment entity: a piece of equipment in a unit, with its orders.
package com.talbero.inventory.business.units;

import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;

import java.io.Serializable;

/**
 * The link of a unit to one of its pieces of equipment, and the equipment orders it arrives and departs under.
 */
public class UnitEquipment extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return getUeGkey();
    }

    /**
     * @return the state of the equipment (made where it has none), or null without equipment
     */
    public EquipmentState getUeEquipmentState() {
        return EquipmentState.findOrCreateEquipmentState(getUeEquipment());
    }

    public UnitEquipDamages getUeDamages() {
        return ueDamages;
    }

    public void setUeDamages(UnitEquipDamages inUeDamages) {
        ueDamages = inUeDamages;
    }

    public EqDamageSeverityEnum getUeDamageSeverity() {
        return ueDamageSeverity;
    }

    public void setUeDamageSeverity(EqDamageSeverityEnum inUeDamageSeverity) {
        ueDamageSeverity = inUeDamageSeverity;
    }

    public Long getUeGkey() {
        return ueGkey;
    }

    public Unit getUeUnit() {
        return ueUnit;
    }

    public void setUeUnit(Unit inUeUnit) {
        ueUnit = inUeUnit;
    }

    public Equipment getUeEquipment() {
        return ueEquipment;
    }

    public void setUeEquipment(Equipment inUeEquipment) {
        ueEquipment = inUeEquipment;
    }

    public EqBaseOrderItem getUeArrivalOrderItem() {
        return ueArrivalOrderItem;
    }

    public void setUeArrivalOrderItem(EqBaseOrderItem inUeArrivalOrderItem) {
        ueArrivalOrderItem = inUeArrivalOrderItem;
    }

    public EqBaseOrderItem getUeDepartureOrderItem() {
        return ueDepartureOrderItem;
    }

    public void setUeDepartureOrderItem(EqBaseOrderItem inUeDepartureOrderItem) {
        ueDepartureOrderItem = inUeDepartureOrderItem;
    }

    private Long ueGkey;
    private Unit ueUnit;
    private Equipment ueEquipment;
    private EqBaseOrderItem ueArrivalOrderItem;
    private EqBaseOrderItem ueDepartureOrderItem;
    private UnitEquipDamages ueDamages;
    private EqDamageSeverityEnum ueDamageSeverity;
}
