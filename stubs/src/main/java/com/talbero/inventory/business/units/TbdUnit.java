// Stand-in for the platform's to-be-determined unit entity: a planned unit whose container is not known yet.
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.inventory.business.atoms.CarrierIncompatibilityReasonEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A unit known only by its equipment type and port of discharge, planned by work instructions of its own.
 */
public class TbdUnit extends HibernatingEntity {

    public TbdUnit() {
        setTbduVisitState(UnitVisitStateEnum.ACTIVE);
    }

    /**
     * @return a new TBD empty of the type and line (not kept) to be delivered at the facility (not kept) on the visit, saved
     */
    public static TbdUnit createTbdEmptyForDelivery(com.talbero.argo.business.model.Facility inFacility, CarrierVisit inObCv,
                                                    EquipType inEqType, com.talbero.argo.business.reference.ScopedBizUnit inLine) {
        TbdUnit tbdu = new TbdUnit();
        tbdu.setTbduEquipType(inEqType);
        tbdu.setTbduObCv(inObCv);
        HibernateApi.getInstance().save(tbdu);
        return tbdu;
    }

    /**
     * @return a new TBD empty as {@link #createTbdEmptyForDelivery}; the category is not kept
     */
    public static TbdUnit createTbdEmpty(com.talbero.argo.business.model.Facility inFacility, CarrierVisit inObCv,
                                         EquipType inEqType, com.talbero.argo.business.reference.ScopedBizUnit inLine,
                                         com.talbero.argo.business.atoms.UnitCategoryEnum inCategory) {
        return createTbdEmptyForDelivery(inFacility, inObCv, inEqType, inLine);
    }

    /**
     * Deletes every TBD unit with the remark.
     */
    public static void purgeTbdUnitsByRemark(String inRemark) {
        for (Object found : HibernateApi.getInstance().findEntitiesByDomainQuery(
                com.talbero.framework.portal.QueryUtils.createDomainQuery("TbdUnit"))) {
            if (inRemark != null && inRemark.equals(((TbdUnit) found).getTbduRemark())) {
                HibernateApi.getInstance().delete(found);
            }
        }
    }

    public void updateRemark(String inRemark) {
        setTbduRemark(inRemark);
    }

    public String getTbduRemark() {
        return tbduRemark;
    }

    public void setTbduRemark(String inTbduRemark) {
        tbduRemark = inTbduRemark;
    }

    /**
     * Applies each TBD unit's changes (by key) and saves it; keys of units that no longer exist are skipped.
     */
    public static void updateCarrierIncompatibilityFlag(Map<Long, FieldChanges> inTbdUnitChanges) {
        for (Map.Entry<Long, FieldChanges> entry : inTbdUnitChanges.entrySet()) {
            TbdUnit tbdu = (TbdUnit) HibernateApi.getInstance().get(TbdUnit.class, entry.getKey());
            if (tbdu != null && entry.getValue() != null) {
                tbdu.applyFieldChanges(entry.getValue());
                HibernateApi.getInstance().update(tbdu);
            }
        }
    }

    @Override
    public Serializable getPrimaryKey() {
        return getTbduGkey();
    }

    /**
     * @return the position the last unfinished work instruction of this unit takes it to, or null
     */
    public LocPosition getFinalPlannedPosition() {
        LocPosition position = null;
        for (WorkInstruction wi : WorkInstruction.findWorkInstructionsForTbdUnit(this)) {
            if (!WiMoveStageEnum.COMPLETE.equals(wi.getWiMoveStage()) && wi.getWiPosition() != null) {
                position = wi.getWiPosition();
            }
        }
        return position;
    }

    /**
     * @return true where this unit has a planned work instruction of one of these move kinds
     */
    public boolean hasPlannedWi(WiMoveKindEnum[] inMoveKinds) {
        List<WiMoveKindEnum> kinds = Arrays.asList(inMoveKinds);
        for (WorkInstruction wi : WorkInstruction.findWorkInstructionsForTbdUnit(this)) {
            if (WiMoveStageEnum.PLANNED.equals(wi.getWiMoveStage()) && kinds.contains(wi.getWiMoveKind())) {
                return true;
            }
        }
        return false;
    }

    public Long getTbduGkey() {
        return tbduGkey;
    }

    public void setTbduGkey(Long inTbduGkey) {
        tbduGkey = inTbduGkey;
    }

    public EquipType getTbduEquipType() {
        return tbduEquipType;
    }

    public void setTbduEquipType(EquipType inTbduEquipType) {
        tbduEquipType = inTbduEquipType;
    }

    public RoutingPoint getTbduPOD1() {
        return tbduPOD1;
    }

    public void setTbduPOD1(RoutingPoint inTbduPOD1) {
        tbduPOD1 = inTbduPOD1;
    }

    public CarrierIncompatibilityReasonEnum getTbduCarrierIncompatibleReason() {
        return tbduCarrierIncompatibleReason;
    }

    public void setTbduCarrierIncompatibleReason(CarrierIncompatibilityReasonEnum inTbduCarrierIncompatibleReason) {
        tbduCarrierIncompatibleReason = inTbduCarrierIncompatibleReason;
    }

    public UnitVisitStateEnum getTbduVisitState() {
        return tbduVisitState;
    }

    public void setTbduVisitState(UnitVisitStateEnum inTbduVisitState) {
        tbduVisitState = inTbduVisitState;
    }

    public CarrierVisit getTbduObCv() {
        return tbduObCv;
    }

    public void setTbduObCv(CarrierVisit inTbduObCv) {
        tbduObCv = inTbduObCv;
    }

    private Long tbduGkey;
    private String tbduRemark;
    private EquipType tbduEquipType;
    private RoutingPoint tbduPOD1;
    private CarrierIncompatibilityReasonEnum tbduCarrierIncompatibleReason;
    private UnitVisitStateEnum tbduVisitState;
    private CarrierVisit tbduObCv;
}
