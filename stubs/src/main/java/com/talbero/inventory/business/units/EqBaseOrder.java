// Stand-in for the platform's equipment order entity: a booking or an equipment release order.
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * An equipment order: its kind, number, line, vessel visit and ports of load and discharge.
 */
public class EqBaseOrder extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return getEqboGkey();
    }

    public Long getEqboGkey() {
        return eqboGkey;
    }

    public EquipmentOrderSubTypeEnum getEqboSubType() {
        return eqboSubType;
    }

    public void setEqboSubType(EquipmentOrderSubTypeEnum inEqboSubType) {
        eqboSubType = inEqboSubType;
    }

    public String getEqboNbr() {
        return eqboNbr;
    }

    public void setEqboNbr(String inEqboNbr) {
        eqboNbr = inEqboNbr;
    }

    public ScopedBizUnit getEqoLine() {
        return eqoLine;
    }

    public void setEqoLine(ScopedBizUnit inEqoLine) {
        eqoLine = inEqoLine;
    }

    public CarrierVisit getEqoVesselVisit() {
        return eqoVesselVisit;
    }

    public void setEqoVesselVisit(CarrierVisit inEqoVesselVisit) {
        eqoVesselVisit = inEqoVesselVisit;
    }

    public RoutingPoint getEqoPol() {
        return eqoPol;
    }

    public void setEqoPol(RoutingPoint inEqoPol) {
        eqoPol = inEqoPol;
    }

    public RoutingPoint getEqoPod1() {
        return eqoPod1;
    }

    public void setEqoPod1(RoutingPoint inEqoPod1) {
        eqoPod1 = inEqoPod1;
    }

    private Long eqboGkey;
    private EquipmentOrderSubTypeEnum eqboSubType;
    private String eqboNbr;
    private ScopedBizUnit eqoLine;
    private CarrierVisit eqoVesselVisit;
    private RoutingPoint eqoPol;
    private RoutingPoint eqoPod1;
}
