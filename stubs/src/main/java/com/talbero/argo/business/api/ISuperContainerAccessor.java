// Stand-in for the platform's super container accessor: the values of a unit in the yard as EDI extracts read them.
package com.talbero.argo.business.api;

import com.talbero.argo.business.model.LocPosition;

import java.util.Calendar;
import java.util.Date;

/**
 * The values of a container unit (its equipment, position, weights, routing, goods, hazards, seals, reefer and
 * out-of-gauge values, way bill and flex fields) as an EDI extract reads them. A value the unit does not have is null.
 */
public interface ISuperContainerAccessor {

    String getContainerBookedWeight();

    String getContainerIntendedObId();

    String getContainerIntendedObMode();

    LocPosition getContainerLastKnownPosition();

    String getContainerSafeWeight();

    String getContainerWeightAssignedAtGate();

    String getContainerWeightAssignedAtYard();

    String getContainerargoArrivedSlot();

    String[] getContainerargoBundles();

    String getContainerargoCategoryEnumKey();

    String getContainerargoCommodity();

    String getContainerargoCommodityDescription();

    String getContainerargoCommodityShortName();

    String getContainerargoCondition();

    String getContainerargoConsignee();

    String getContainerargoDestination();

    String getContainerargoDischargePort1Id();

    String getContainerargoDischargePort1Name();

    String getContainerargoDischargePort1ScheduleDCode();

    String getContainerargoDischargePort1ScheduleKCode();

    String getContainerargoDischargePort1SplcCode();

    String getContainerargoDischargePort1UnLoc();

    String getContainerargoDischargePort2Id();

    String getContainerargoDischargePort2Name();

    String getContainerargoDischargePort2ScheduleDCode();

    String getContainerargoDischargePort2ScheduleKCode();

    String getContainerargoDischargePort2SplcCode();

    String getContainerargoDischargePort2UnLoc();

    String getContainerargoECNNbr();

    String getContainerargoEquipmentCSCExpiry();

    String getContainerargoEquipmentCheckDigit();

    String getContainerargoEquipmentClass();

    Long getContainerargoEquipmentHeight();

    String getContainerargoEquipmentId();

    String getContainerargoEquipmentRfrType();

    String getContainerargoEquipmentType();

    String getContainerargoGroup();

    /**
     * @return the unit's hazard items, a ValueHolder[] (null where the unit has none)
     */
    Object getContainerargoHazItemsVao();

    String getContainerargoLineOperator();

    String getContainerargoLoadPort();

    String getContainerargoLoadPortId();

    String getContainerargoLoadPortName();

    String getContainerargoLoadPortScheduleDCode();

    String getContainerargoLoadPortScheduleKCode();

    String getContainerargoLoadPortSplcCode();

    String getContainerargoLoadPortUnLoc();

    Float getContainerargoLowerReeferTemp();

    String getContainerargoMnRStatus();

    String getContainerargoOpdPort1UnLoc();

    String getContainerargoOpdPort2UnLoc();

    String getContainerargoOpdPort3UnLoc();

    String getContainerargoOptionalDischargePort1Id();

    String getContainerargoOptionalDischargePort1Name();

    String getContainerargoOptionalDischargePort1ScheduleDCode();

    String getContainerargoOptionalDischargePort1ScheduleKCode();

    String getContainerargoOptionalDischargePort1SplcCode();

    String getContainerargoOptionalDischargePort2Id();

    String getContainerargoOptionalDischargePort2Name();

    String getContainerargoOptionalDischargePort2ScheduleDCode();

    String getContainerargoOptionalDischargePort2ScheduleKCode();

    String getContainerargoOptionalDischargePort2SplcCode();

    String getContainerargoOptionalDischargePort3Id();

    String getContainerargoOptionalDischargePort3Name();

    String getContainerargoOptionalDischargePort3ScheduleDCode();

    String getContainerargoOptionalDischargePort3ScheduleKCode();

    String getContainerargoOptionalDischargePort3SplcCode();

    String getContainerargoOrigin();

    String getContainerargoOriginalLoadPortId();

    String getContainerargoOriginalLoadPortName();

    String getContainerargoOriginalLoadPortScheduleDCode();

    String getContainerargoOriginalLoadPortScheduleKCode();

    String getContainerargoOriginalLoadPortSplcCode();

    String getContainerargoOriginalLoadPortUnLoc();

    Long getContainerargoOverdimensionBack();

    Long getContainerargoOverdimensionFront();

    Long getContainerargoOverdimensionLeft();

    Long getContainerargoOverdimensionRight();

    Long getContainerargoOverdimensionTop();

    String getContainerargoOwner();

    String getContainerargoReeferTempAsString();

    String getContainerargoSealNbr1();

    String getContainerargoSealNbr2();

    String getContainerargoSealNbr3();

    String getContainerargoSealNbr4();

    String getContainerargoShipper();

    String getContainerargoStatusEnumKey();

    Long getContainerargoTareWeight();

    Date getContainerargoUfvFlexDate1();

    Date getContainerargoUfvFlexDate2();

    Date getContainerargoUfvFlexDate3();

    Date getContainerargoUfvFlexDate4();

    Date getContainerargoUfvFlexDate5();

    Date getContainerargoUfvFlexDate6();

    Date getContainerargoUfvFlexDate7();

    Date getContainerargoUfvFlexDate8();

    String getContainerargoUfvFlexString01();

    String getContainerargoUfvFlexString02();

    String getContainerargoUfvFlexString03();

    String getContainerargoUfvFlexString04();

    String getContainerargoUfvFlexString05();

    String getContainerargoUfvFlexString06();

    String getContainerargoUfvFlexString07();

    String getContainerargoUfvFlexString08();

    String getContainerargoUfvFlexString09();

    String getContainerargoUfvFlexString10();

    String getContainerargoUnitFlexString01();

    String getContainerargoUnitFlexString02();

    String getContainerargoUnitFlexString03();

    String getContainerargoUnitFlexString04();

    String getContainerargoUnitFlexString05();

    String getContainerargoUnitFlexString06();

    String getContainerargoUnitFlexString07();

    String getContainerargoUnitFlexString08();

    String getContainerargoUnitFlexString09();

    String getContainerargoUnitFlexString10();

    String getContainerargoUnitFlexString11();

    String getContainerargoUnitFlexString12();

    String getContainerargoUnitFlexString13();

    String getContainerargoUnitFlexString14();

    String getContainerargoUnitFlexString15();

    Float getContainerargoUpperReeferTemp();

    String getContainerargoVGMEntity();

    Calendar getContainerargoVGMVerifiedDate();

    Long getContainerargoVGMWeight();

    Date getContainerargoWayBillDate();

    String getContainerargoWayBillNbr();

    Long getContainerargoWeight();

    String getContainerpositionLocSlot();

    /**
     * @return the first letter of the type of the unit's position (Y yard, R railcar, T train, V vessel ...)
     */
    Character getContainerpositionLocType();
}
