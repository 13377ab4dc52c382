// Stand-in for the platform's yard entity: the yard of a facility.
package com.talbero.argo.business.model;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.spatial.business.model.AbstractBin;

import java.io.Serializable;

/**
 * A yard of a facility, with the bin model that describes its layout (blocks, track plans, rail tracks). As a location
 * it is no carrier: it has no carrier visits and no carrier details. A new yard is active.
 */
public class Yard extends HibernatingEntity implements ILocation, IObsoleteable {

    public Yard() {
        setYrdLifeCycleState(LifeCycleStateEnum.ACTIVE);
    }

    @Override
    public Serializable getPrimaryKey() {
        return getYrdGkey();
    }

    /**
     * @return true unless the yard was made obsolete
     */
    public boolean isActive() {
        return !LifeCycleStateEnum.OBSOLETE.equals(yrdLifeCycleState);
    }

    @Override
    public LocTypeEnum getLocType() {
        return LocTypeEnum.YARD;
    }

    @Override
    public Serializable getLocGkey() {
        return getYrdGkey();
    }

    @Override
    public String getLocId() {
        return getYrdId();
    }

    @Override
    public Facility getLocFacility() {
        return getYrdFacility();
    }

    @Override
    public void verifyMoveFromAllowed(Entity inMovingEntity, String inSlot) {
    }

    @Override
    public void verifyMoveToAllowed(Entity inMovingEntity, String inSlot) {
    }

    @Override
    public CarrierVisit getInboundCv() {
        return null;
    }

    @Override
    public CarrierVisit getOutboundCv() {
        return null;
    }

    @Override
    public ScopedBizUnit getCarrierOperator() {
        return null;
    }

    @Override
    public String getCarrierVehicleId() {
        return null;
    }

    @Override
    public String getCarrierIbVoyNbrOrTrainId() {
        return null;
    }

    @Override
    public String getCarrierIbVisitCallNbr() {
        return null;
    }

    @Override
    public String getCarrierObVoyNbrOrTrainId() {
        return null;
    }

    @Override
    public String getCarrierObVisitCallNbr() {
        return null;
    }

    @Override
    public LifeCycleStateEnum getLifeCycleState() {
        return getYrdLifeCycleState();
    }

    @Override
    public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
        setYrdLifeCycleState(inLifeCycleState);
    }

    public Long getYrdGkey() {
        return yrdGkey;
    }

    public String getYrdId() {
        return yrdId;
    }

    public void setYrdId(String inYrdId) {
        yrdId = inYrdId;
    }

    public Facility getYrdFacility() {
        return yrdFacility;
    }

    public void setYrdFacility(Facility inYrdFacility) {
        yrdFacility = inYrdFacility;
    }

    public AbstractBin getYrdBinModel() {
        return yrdBinModel;
    }

    public void setYrdBinModel(AbstractBin inYrdBinModel) {
        yrdBinModel = inYrdBinModel;
    }

    public LifeCycleStateEnum getYrdLifeCycleState() {
        return yrdLifeCycleState;
    }

    public void setYrdLifeCycleState(LifeCycleStateEnum inYrdLifeCycleState) {
        yrdLifeCycleState = inYrdLifeCycleState;
    }

    private Long yrdGkey;
    private String yrdId;
    private Facility yrdFacility;
    private AbstractBin yrdBinModel;
    private LifeCycleStateEnum yrdLifeCycleState;
}
