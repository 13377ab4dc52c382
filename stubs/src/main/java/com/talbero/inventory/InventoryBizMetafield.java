// Stand-in for the platform's derived inventory field ids.
package com.talbero.inventory;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Derived and form-only field ids of the inventory area.
 */
public class InventoryBizMetafield {

    public static final MetafieldId ACCESSORY_DAMAGES_VAO = MetafieldIdFactory.valueOf("accessoryDamagesVao");
    public static final MetafieldId BKG_AND_ERO = MetafieldIdFactory.valueOf("bkgAndEro");
    public static final MetafieldId BUNDLE_DAMAGE_VAO1 = MetafieldIdFactory.valueOf("bundleDamageVao1");
    public static final MetafieldId BUNDLE_DAMAGE_VAO2 = MetafieldIdFactory.valueOf("bundleDamageVao2");
    public static final MetafieldId BUNDLE_DAMAGE_VAO3 = MetafieldIdFactory.valueOf("bundleDamageVao3");
    public static final MetafieldId BUNDLE_DAMAGE_VAO4 = MetafieldIdFactory.valueOf("bundleDamageVao4");
    public static final MetafieldId BUNDLE_DAMAGE_VAO5 = MetafieldIdFactory.valueOf("bundleDamageVao5");
    public static final MetafieldId BUNDLE_DAMAGE_VAO6 = MetafieldIdFactory.valueOf("bundleDamageVao6");
    public static final MetafieldId BUNDLE_DAMAGE_VAO7 = MetafieldIdFactory.valueOf("bundleDamageVao7");
    public static final MetafieldId CHS_DIGITS = MetafieldIdFactory.valueOf("chsDigits");
    public static final MetafieldId DUMMY_ID_FOR_BUNDLE_DAMAGES = MetafieldIdFactory.valueOf("dummyIdForBundleDamages");
    public static final MetafieldId EQOI_GROSS_WIGHT = MetafieldIdFactory.valueOf("eqoiGrossWight");
    public static final MetafieldId EQO_DESTINATION = MetafieldIdFactory.valueOf("eqoDestination");
    public static final MetafieldId EQO_EQ_STATUS = MetafieldIdFactory.valueOf("eqoEqStatus");
    public static final MetafieldId EQO_ITEM = MetafieldIdFactory.valueOf("eqoItem");
    public static final MetafieldId EQO_LINE_GKEY = MetafieldIdFactory.valueOf("eqoLineGkey");
    public static final MetafieldId EQO_POD1_GKEY = MetafieldIdFactory.valueOf("eqoPod1Gkey");
    public static final MetafieldId EQO_POD2_GKEY = MetafieldIdFactory.valueOf("eqoPod2Gkey");
    public static final MetafieldId EQO_POL_GKEY = MetafieldIdFactory.valueOf("eqoPolGkey");
    public static final MetafieldId EQO_SPECIAL_STOW_GKEY = MetafieldIdFactory.valueOf("eqoSpecialStowGkey");
    public static final MetafieldId EQO_SPECIAL_STOW_GKEY2 = MetafieldIdFactory.valueOf("eqoSpecialStowGkey2");
    public static final MetafieldId EQO_SPECIAL_STOW_GKEY3 = MetafieldIdFactory.valueOf("eqoSpecialStowGkey3");
    public static final MetafieldId EQO_VES_VIS_GKEY = MetafieldIdFactory.valueOf("eqoVesVisGkey");
    public static final MetafieldId GDS_CONSIGNEE_AS_STRING = MetafieldIdFactory.valueOf("gdsConsigneeAsString");
    public static final MetafieldId GDS_SHIPPER_AS_STRING = MetafieldIdFactory.valueOf("gdsShipperAsString");
    public static final MetafieldId MOBILE_FORM_DATA = MetafieldIdFactory.valueOf("mobileFormData");
    public static final MetafieldId MOBILE_OPERATION_NAME = MetafieldIdFactory.valueOf("mobileOperationName");
    public static final MetafieldId QUERY_RESULT_COUNT = MetafieldIdFactory.valueOf("queryResultCount");
    public static final MetafieldId RDT_APPLICATION_NAME = MetafieldIdFactory.valueOf("rdtApplicationName");
    public static final MetafieldId RDT_FORM_CHANGES = MetafieldIdFactory.valueOf("rdtFormChanges");
    public static final MetafieldId RDT_LANE = MetafieldIdFactory.valueOf("rdtLane");
    public static final MetafieldId UFV_CV_PLUS_OPR_O_B_INTENDED = MetafieldIdFactory.valueOf("ufvCvPlusOprOBIntended");
    public static final MetafieldId UFV_DWELL_DAYS = MetafieldIdFactory.valueOf("ufvDwellDays");
    public static final MetafieldId UFV_POSITION_PLANNED_FINAL = MetafieldIdFactory.valueOf("ufvPositionPlannedFinal");
    public static final MetafieldId UFV_POSITION_PLANNED_FINAL_POS_SLOT = MetafieldIdFactory.valueOf("ufvPositionPlannedFinalPosSlot");
    public static final MetafieldId UNIT_ACRY_EQTYPE_ID = MetafieldIdFactory.valueOf("unitAcryEqtypeId");
    public static final MetafieldId UNIT_ACRY_ID = MetafieldIdFactory.valueOf("unitAcryId");
    public static final MetafieldId UNIT_ARRIVE_POSITION_SLOT = MetafieldIdFactory.valueOf("unitArrivePositionSlot");
    public static final MetafieldId UNIT_DAMAGE_VAO = MetafieldIdFactory.valueOf("unitDamageVao");
    public static final MetafieldId UNIT_DECL_INBOUND_CARRIER = MetafieldIdFactory.valueOf("unitDeclInboundCarrier");
    public static final MetafieldId UNIT_DIGITS = MetafieldIdFactory.valueOf("unitDigits");
    public static final MetafieldId UNIT_GOODS_AND_CTR_WT_KG_LONG = MetafieldIdFactory.valueOf("unitGoodsAndCtrWtKgLong");
    public static final MetafieldId UNIT_HAZARD_ITEM_PLACARD_TABLE_KEY = MetafieldIdFactory.valueOf("unitHazardItemPlacardTableKey");
    public static final MetafieldId UNIT_INBOUND_VESSEL = MetafieldIdFactory.valueOf("unitInboundVessel");
    public static final MetafieldId UNIT_INTENDED_OB_CARRIER_MODE = MetafieldIdFactory.valueOf("unitIntendedObCarrierMode");
    public static final MetafieldId UNIT_INTENDED_OB_CV = MetafieldIdFactory.valueOf("unitIntendedObCv");
    public static final MetafieldId UNIT_ORIENTATION = MetafieldIdFactory.valueOf("unitOrientation");
    public static final MetafieldId UNIT_SLAVE_ID1 = MetafieldIdFactory.valueOf("unitSlaveId1");
    public static final MetafieldId UNIT_SLAVE_ID2 = MetafieldIdFactory.valueOf("unitSlaveId2");
    public static final MetafieldId UNIT_SLAVE_ID3 = MetafieldIdFactory.valueOf("unitSlaveId3");
    public static final MetafieldId UNIT_SLAVE_ID4 = MetafieldIdFactory.valueOf("unitSlaveId4");
    public static final MetafieldId UNIT_SLAVE_ID5 = MetafieldIdFactory.valueOf("unitSlaveId5");
    public static final MetafieldId UNIT_SLAVE_ID6 = MetafieldIdFactory.valueOf("unitSlaveId6");
    public static final MetafieldId UNIT_SLAVE_ID7 = MetafieldIdFactory.valueOf("unitSlaveId7");
    public static final MetafieldId UNIT_SLOT = MetafieldIdFactory.valueOf("unitSlot");
    public static final MetafieldId UNIT_SLOT_ON_CARRIAGE = MetafieldIdFactory.valueOf("unitSlotOnCarriage");
    public static final MetafieldId UNIT_STOW_POS = MetafieldIdFactory.valueOf("unitStowPos");
    public static final MetafieldId UNIT_WORST_HAZARD_CLASS = MetafieldIdFactory.valueOf("unitWorstHazardClass");
    public static final MetafieldId UNIT_YARD_SLOT = MetafieldIdFactory.valueOf("unitYardSlot");
    public static final MetafieldId VESSEL_CRANE = MetafieldIdFactory.valueOf("vesselCrane");
}
