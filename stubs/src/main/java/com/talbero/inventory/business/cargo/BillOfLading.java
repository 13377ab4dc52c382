// Stand-in for the platform's bill of lading entity.
package com.talbero.inventory.business.cargo;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.api.IBillOfLading;

import java.io.Serializable;

/**
 * A bill of lading: its number, line operator and carrier visit.
 */
public class BillOfLading extends HibernatingEntity implements IBillOfLading {

    @Override
    public Serializable getPrimaryKey() {
        return getBlGkey();
    }

    public Long getBlGkey() {
        return blGkey;
    }

    @Override
    public String getBlNbr() {
        return blNbr;
    }

    public void setBlNbr(String inBlNbr) {
        blNbr = inBlNbr;
    }

    public ScopedBizUnit getBlLineOperator() {
        return blLineOperator;
    }

    public void setBlLineOperator(ScopedBizUnit inBlLineOperator) {
        blLineOperator = inBlLineOperator;
    }

    public CarrierVisit getBlCarrierVisit() {
        return blCarrierVisit;
    }

    public void setBlCarrierVisit(CarrierVisit inBlCarrierVisit) {
        blCarrierVisit = inBlCarrierVisit;
    }

    private Long blGkey;
    private String blNbr;
    private ScopedBizUnit blLineOperator;
    private CarrierVisit blCarrierVisit;
}
