// Stand-in for the platform's hazard item: one dangerous good of a unit's goods.
package com.talbero.inventory.business.imdg;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.HazardPackingGroupEnum;
import com.talbero.inventory.business.atoms.ImdgClassEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A dangerous good: IMDG class, UN number, packing group, names, quantity, weight (kg), flash point (C), the
 * reference numbers of the IMDG code and its placards.
 */
public class HazardItem extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return getHzrdiGkey();
    }

    /**
     * @return a row (HZRDIP_PLACARD) for each placard of the item
     */
    public List<ValueObject> getUnitHazardItemPlacardTableKey() {
        List<ValueObject> rows = new ArrayList<>();
        for (String placard : hzrdiPlacards) {
            ValueObject row = new ValueObject("HazardItemPlacard");
            row.setFieldValue(UnitField.HZRDIP_PLACARD, placard);
            rows.add(row);
        }
        return rows;
    }

    public List<String> getHzrdiPlacards() {
        return hzrdiPlacards;
    }

    public Long getHzrdiGkey() {
        return hzrdiGkey;
    }

    public ImdgClassEnum getHzrdiImdgClass() {
        return hzrdiImdgClass;
    }

    public void setHzrdiImdgClass(ImdgClassEnum inHzrdiImdgClass) {
        hzrdiImdgClass = inHzrdiImdgClass;
    }

    public String getHzrdiUNnum() {
        return hzrdiUNnum;
    }

    public void setHzrdiUNnum(String inHzrdiUNnum) {
        hzrdiUNnum = inHzrdiUNnum;
    }

    public Boolean getHzrdiLtdQty() {
        return hzrdiLtdQty;
    }

    public void setHzrdiLtdQty(Boolean inHzrdiLtdQty) {
        hzrdiLtdQty = inHzrdiLtdQty;
    }

    public HazardPackingGroupEnum getHzrdiPackingGroup() {
        return hzrdiPackingGroup;
    }

    public void setHzrdiPackingGroup(HazardPackingGroupEnum inHzrdiPackingGroup) {
        hzrdiPackingGroup = inHzrdiPackingGroup;
    }

    public Boolean getHzrdiMarinePollutants() {
        return hzrdiMarinePollutants;
    }

    public void setHzrdiMarinePollutants(Boolean inHzrdiMarinePollutants) {
        hzrdiMarinePollutants = inHzrdiMarinePollutants;
    }

    public String getHzrdiProperName() {
        return hzrdiProperName;
    }

    public void setHzrdiProperName(String inHzrdiProperName) {
        hzrdiProperName = inHzrdiProperName;
    }

    public String getHzrdiTechName() {
        return hzrdiTechName;
    }

    public void setHzrdiTechName(String inHzrdiTechName) {
        hzrdiTechName = inHzrdiTechName;
    }

    public Long getHzrdiQuantity() {
        return hzrdiQuantity;
    }

    public void setHzrdiQuantity(Long inHzrdiQuantity) {
        hzrdiQuantity = inHzrdiQuantity;
    }

    public String getHzrdiPackageType() {
        return hzrdiPackageType;
    }

    public void setHzrdiPackageType(String inHzrdiPackageType) {
        hzrdiPackageType = inHzrdiPackageType;
    }

    public Double getHzrdiWeight() {
        return hzrdiWeight;
    }

    public void setHzrdiWeight(Double inHzrdiWeight) {
        hzrdiWeight = inHzrdiWeight;
    }

    public Double getHzrdiFlashPoint() {
        return hzrdiFlashPoint;
    }

    public void setHzrdiFlashPoint(Double inHzrdiFlashPoint) {
        hzrdiFlashPoint = inHzrdiFlashPoint;
    }

    public String getHzrdiExplosiveClass() {
        return hzrdiExplosiveClass;
    }

    public void setHzrdiExplosiveClass(String inHzrdiExplosiveClass) {
        hzrdiExplosiveClass = inHzrdiExplosiveClass;
    }

    public String getHzrdiMFAG() {
        return hzrdiMFAG;
    }

    public void setHzrdiMFAG(String inHzrdiMFAG) {
        hzrdiMFAG = inHzrdiMFAG;
    }

    public String getHzrdiEMSNumber() {
        return hzrdiEMSNumber;
    }

    public void setHzrdiEMSNumber(String inHzrdiEMSNumber) {
        hzrdiEMSNumber = inHzrdiEMSNumber;
    }

    public String getHzrdiPageNumber() {
        return hzrdiPageNumber;
    }

    public void setHzrdiPageNumber(String inHzrdiPageNumber) {
        hzrdiPageNumber = inHzrdiPageNumber;
    }

    private Long hzrdiGkey;
    private ImdgClassEnum hzrdiImdgClass;
    private String hzrdiUNnum;
    private Boolean hzrdiLtdQty;
    private HazardPackingGroupEnum hzrdiPackingGroup;
    private Boolean hzrdiMarinePollutants;
    private String hzrdiProperName;
    private String hzrdiTechName;
    private Long hzrdiQuantity;
    private String hzrdiPackageType;
    private Double hzrdiWeight;
    private Double hzrdiFlashPoint;
    private String hzrdiExplosiveClass;
    private String hzrdiMFAG;
    private String hzrdiEMSNumber;
    private String hzrdiPageNumber;
    private final List<String> hzrdiPlacards = new ArrayList<>();
}
