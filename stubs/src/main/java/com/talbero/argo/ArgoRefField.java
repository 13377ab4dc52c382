// Stand-in for the platform's reference field ids: property names of the reference entities.
package com.talbero.argo;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids of the reference entities.
 */
public class ArgoRefField {

    public static final MetafieldId AGENTREP_END_DATE = MetafieldIdFactory.valueOf("agentrepEndDate");
    public static final MetafieldId AGENTREP_SCOPED_BUSINESS_UNIT = MetafieldIdFactory.valueOf("agentrepScopedBusinessUnit");
    public static final MetafieldId AGENTREP_START_DATE = MetafieldIdFactory.valueOf("agentrepStartDate");
    public static final MetafieldId BIZU_ROLE = MetafieldIdFactory.valueOf("bizuRole");
    public static final MetafieldId BZU_BIC = MetafieldIdFactory.valueOf("bzuBic");
    public static final MetafieldId BZU_BIZGRP_BIZ_UNIT = MetafieldIdFactory.valueOf("bzuBizgrpBizUnit");
    public static final MetafieldId BZU_BIZU = MetafieldIdFactory.valueOf("bzuBizu");
    public static final MetafieldId BZU_CREDIT_STATUS = MetafieldIdFactory.valueOf("bzuCreditStatus");
    public static final MetafieldId BZU_GRP_SET = MetafieldIdFactory.valueOf("bzuGrpSet");
    public static final MetafieldId BZU_ID = MetafieldIdFactory.valueOf("bzuId");
    public static final MetafieldId BZU_IS_EQ_OPERATOR = MetafieldIdFactory.valueOf("bzuIsEqOperator");
    public static final MetafieldId BZU_IS_EQ_OWNER = MetafieldIdFactory.valueOf("bzuIsEqOwner");
    public static final MetafieldId BZU_NAME = MetafieldIdFactory.valueOf("bzuName");
    public static final MetafieldId BZU_NOTES = MetafieldIdFactory.valueOf("bzuNotes");
    public static final MetafieldId BZU_PER_UNIT_GUARANTEE_LIMIT = MetafieldIdFactory.valueOf("bzuPerUnitGuaranteeLimit");
    public static final MetafieldId BZU_ROLE = MetafieldIdFactory.valueOf("bzuRole");
    public static final MetafieldId BZU_SCAC = MetafieldIdFactory.valueOf("bzuScac");
    public static final MetafieldId CTCT_COUNTRY = MetafieldIdFactory.valueOf("ctctCountry");
    public static final MetafieldId CTCT_STATE = MetafieldIdFactory.valueOf("ctctState");
    public static final MetafieldId EQCMP_GKEY = MetafieldIdFactory.valueOf("eqcmpGkey");
    public static final MetafieldId EQDMGTYP_GKEY = MetafieldIdFactory.valueOf("eqdmgtypGkey");
    public static final MetafieldId EQTYP_TARE_WEIGHT_KG = MetafieldIdFactory.valueOf("eqtypTareWeightKg");
    public static final MetafieldId EQ_EQUIP_TYPE = MetafieldIdFactory.valueOf("eqEquipType");
    public static final MetafieldId EQ_ID_FULL = MetafieldIdFactory.valueOf("eqIdFull");
    public static final MetafieldId EQ_ID_NBR_ONLY = MetafieldIdFactory.valueOf("eqIdNbrOnly");
    public static final MetafieldId EQ_LIFE_CYCLE_STATE = MetafieldIdFactory.valueOf("eqLifeCycleState");
    public static final MetafieldId EQ_RFR_TYPE = MetafieldIdFactory.valueOf("eqRfrType");
    public static final MetafieldId EQ_TANK_RAILS = MetafieldIdFactory.valueOf("eqTankRails");
    public static final MetafieldId EQ_TARE_WEIGHT_KG = MetafieldIdFactory.valueOf("eqTareWeightKg");
    public static final MetafieldId LINEOP_USE_PIN_NBR = MetafieldIdFactory.valueOf("lineopUsePinNbr");
    public static final MetafieldId POINT_GKEY = MetafieldIdFactory.valueOf("pointGkey");
    public static final MetafieldId POINT_ID = MetafieldIdFactory.valueOf("pointId");
}
