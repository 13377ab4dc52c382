// Stand-in for the platform's equipment type entity.
package com.talbero.argo.business.reference;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;

/**
 * An equipment type with its nominal length.
 */
public class EquipType extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return getEqtypGkey();
    }

    /**
     * @return the basic length of the nominal length: up to 30 ft is BASIC20, longer BASIC40; null where unknown
     */
    public EquipBasicLengthEnum getEqtypBasicLength() {
        if (eqtypNominalLength == null) {
            return null;
        }
        String feet = eqtypNominalLength.getKey().replaceAll("[^0-9]", "");
        if (feet.isEmpty()) {
            return null;
        }
        return Integer.parseInt(feet) <= MAX_BASIC20_FEET ? EquipBasicLengthEnum.BASIC20 : EquipBasicLengthEnum.BASIC40;
    }

    public Long getEqtypGkey() {
        return eqtypGkey;
    }

    public void setEqtypGkey(Long inEqtypGkey) {
        eqtypGkey = inEqtypGkey;
    }

    public String getEqtypId() {
        return eqtypId;
    }

    public void setEqtypId(String inEqtypId) {
        eqtypId = inEqtypId;
    }

    public EquipNominalLengthEnum getEqtypNominalLength() {
        return eqtypNominalLength;
    }

    public void setEqtypNominalLength(EquipNominalLengthEnum inEqtypNominalLength) {
        eqtypNominalLength = inEqtypNominalLength;
    }

    /**
     * @return the reefer type containers of this type have by default, or null
     */
    public String getEqtypRfrType() {
        return eqtypRfrType;
    }

    public void setEqtypRfrType(String inEqtypRfrType) {
        eqtypRfrType = inEqtypRfrType;
    }

    private Long eqtypGkey;
    private String eqtypId;
    private EquipNominalLengthEnum eqtypNominalLength;
    private String eqtypRfrType;

    private static final int MAX_BASIC20_FEET = 30;
}
