// Stand-in for the platform's equipment type entity.
package com.talbero.argo.business.reference;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;

/**
 * An equipment type with its nominal length.
 */
public class EquipType extends HibernatingEntity {

    /**
     * @return the equipment type of the ISO code, or null
     */
    public static EquipType findEquipType(String inIsoCode) {
        return inIsoCode == null ? null : (EquipType) HibernateApi.getInstance().getUniqueEntityByDomainQuery(
                QueryUtils.createDomainQuery("EquipType").addDqPredicate(PredicateFactory.eq(EQTYP_ID, inIsoCode)));
    }

    /**
     * @return the equipment type of the ISO code, created where there is none (its first character gives the length: 2
     * for 20 ft, 4 for 40 ft); null for no code
     */
    public static EquipType findOrCreateEquipType(String inIsoCode) {
        if (inIsoCode == null) {
            return null;
        }
        EquipType equipType = findEquipType(inIsoCode);
        if (equipType == null) {
            equipType = new EquipType();
            equipType.setEqtypId(inIsoCode);
            char size = inIsoCode.isEmpty() ? ' ' : inIsoCode.charAt(0);
            equipType.setEqtypNominalLength(size == '2' ? EquipNominalLengthEnum.NOM20
                    : size == '4' ? EquipNominalLengthEnum.NOM40 : null);
            HibernateApi.getInstance().save(equipType);
        }
        return equipType;
    }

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

    /**
     * @return the tare weight (kg) equipment of this type has by default, or null
     */
    public Double getEqtypTareWeightKg() {
        return eqtypTareWeightKg;
    }

    public void setEqtypTareWeightKg(Double inEqtypTareWeightKg) {
        eqtypTareWeightKg = inEqtypTareWeightKg;
    }

    private Long eqtypGkey;
    private String eqtypId;
    private EquipNominalLengthEnum eqtypNominalLength;
    private String eqtypRfrType;
    private Double eqtypTareWeightKg;

    private static final int MAX_BASIC20_FEET = 30;

    private static final MetafieldId EQTYP_ID = MetafieldIdFactory.valueOf("eqtypId");
}
