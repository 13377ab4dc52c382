// Stand-in for the platform's super container accessor: reads the values of a unit yard visit's unit for EDI extracts.
package com.talbero.inventory.business.units;

import com.talbero.argo.business.api.ISuperContainerAccessor;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.business.imdg.Hazards;

import java.util.Calendar;
import java.util.Date;

/**
 * The values of the unit of a unit yard visit as an EDI extract reads them: from the unit, its facility visit, its
 * container and equipment state, routing and goods. Values the stand-in entities do not keep (ECN and CSC numbers,
 * condition, M&R status, height, reefer limits, booked, gate and yard weights, VGM date) are null.
 */
public class SuperContainerAccessor implements ISuperContainerAccessor {

    public SuperContainerAccessor(UnitYardVisit inUyv) {
        _ufv = inUyv.getUyvUfv();
        _unit = _ufv.getUfvUnit();
    }

    @Override
    public String getContainerBookedWeight() {
        return null;
    }

    @Override
    public String getContainerIntendedObId() {
        CarrierVisit cv = obCv();
        return cv == null ? null : cv.getCvId();
    }

    @Override
    public String getContainerIntendedObMode() {
        CarrierVisit cv = obCv();
        return cv == null || cv.getCvCarrierMode() == null ? null : cv.getCvCarrierMode().getKey();
    }

    @Override
    public LocPosition getContainerLastKnownPosition() {
        return _ufv.getUfvLastKnownPosition();
    }

    @Override
    public String getContainerSafeWeight() {
        Double kg = container() == null ? null : container().getEqSafeWeightKg();
        return kg == null ? null : String.valueOf(kg.longValue());
    }

    @Override
    public String getContainerWeightAssignedAtGate() {
        return null;
    }

    @Override
    public String getContainerWeightAssignedAtYard() {
        return null;
    }

    @Override
    public String getContainerargoArrivedSlot() {
        return _ufv.getUfvArrivePosition() == null ? null : _ufv.getUfvArrivePosition().getPosSlot();
    }

    @Override
    public String[] getContainerargoBundles() {
        return _unit.getUnitBundleIds().isEmpty() ? null : _unit.getUnitBundleIds().toArray(new String[0]);
    }

    @Override
    public String getContainerargoCategoryEnumKey() {
        return _unit.getUnitCategory() == null ? null : _unit.getUnitCategory().getKey();
    }

    @Override
    public String getContainerargoCommodity() {
        Commodity commodity = goods() == null ? null : goods().getGdsCommodity();
        return commodity == null ? null : commodity.getCmdyId();
    }

    @Override
    public String getContainerargoCommodityDescription() {
        Commodity commodity = goods() == null ? null : goods().getGdsCommodity();
        return commodity == null ? null : commodity.getCmdyDescription();
    }

    @Override
    public String getContainerargoCommodityShortName() {
        Commodity commodity = goods() == null ? null : goods().getGdsCommodity();
        return commodity == null ? null : commodity.getCmdyShortName();
    }

    @Override
    public String getContainerargoCondition() {
        return null;
    }

    @Override
    public String getContainerargoConsignee() {
        return goods() == null ? null : goods().getGdsConsigneeAsString();
    }

    @Override
    public String getContainerargoDestination() {
        return goods() == null ? null : goods().getGdsDestination();
    }

    @Override
    public String getContainerargoDischargePort1Id() {
        return pointId(routing() == null ? null : routing().getRtgPOD1());
    }

    @Override
    public String getContainerargoDischargePort1Name() {
        return pointName(routing() == null ? null : routing().getRtgPOD1());
    }

    @Override
    public String getContainerargoDischargePort1ScheduleDCode() {
        RoutingPoint point = routing() == null ? null : routing().getRtgPOD1();
        return point == null ? null : point.getPointScheduleDCode();
    }

    @Override
    public String getContainerargoDischargePort1ScheduleKCode() {
        RoutingPoint point = routing() == null ? null : routing().getRtgPOD1();
        return point == null ? null : point.getPointScheduleKCode();
    }

    @Override
    public String getContainerargoDischargePort1SplcCode() {
        RoutingPoint point = routing() == null ? null : routing().getRtgPOD1();
        return point == null ? null : point.getPointSplcCode();
    }

    @Override
    public String getContainerargoDischargePort1UnLoc() {
        RoutingPoint point = routing() == null ? null : routing().getRtgPOD1();
        return point == null ? null : point.getPointUnlocId();
    }

    @Override
    public String getContainerargoDischargePort2Id() {
        return pointId(routing() == null ? null : routing().getRtgPOD2());
    }

    @Override
    public String getContainerargoDischargePort2Name() {
        return pointName(routing() == null ? null : routing().getRtgPOD2());
    }

    @Override
    public String getContainerargoDischargePort2ScheduleDCode() {
        RoutingPoint point = routing() == null ? null : routing().getRtgPOD2();
        return point == null ? null : point.getPointScheduleDCode();
    }

    @Override
    public String getContainerargoDischargePort2ScheduleKCode() {
        RoutingPoint point = routing() == null ? null : routing().getRtgPOD2();
        return point == null ? null : point.getPointScheduleKCode();
    }

    @Override
    public String getContainerargoDischargePort2SplcCode() {
        RoutingPoint point = routing() == null ? null : routing().getRtgPOD2();
        return point == null ? null : point.getPointSplcCode();
    }

    @Override
    public String getContainerargoDischargePort2UnLoc() {
        RoutingPoint point = routing() == null ? null : routing().getRtgPOD2();
        return point == null ? null : point.getPointUnlocId();
    }

    @Override
    public String getContainerargoECNNbr() {
        return null;
    }

    @Override
    public String getContainerargoEquipmentCSCExpiry() {
        return null;
    }

    @Override
    public String getContainerargoEquipmentCheckDigit() {
        String id = getContainerargoEquipmentId();
        return id != null && id.length() == CONTAINER_ID_LENGTH ? id.substring(CONTAINER_ID_LENGTH - 1) : null;
    }

    @Override
    public String getContainerargoEquipmentClass() {
        return _unit.getPrimaryEq() instanceof Container ? EquipClassEnum.CONTAINER.getKey() : null;
    }

    @Override
    public Long getContainerargoEquipmentHeight() {
        return null;
    }

    @Override
    public String getContainerargoEquipmentId() {
        return _unit.getPrimaryEq() == null ? _unit.getUnitId() : _unit.getPrimaryEq().getEqIdFull();
    }

    @Override
    public String getContainerargoEquipmentRfrType() {
        return container() == null ? null : container().getEqRfrType();
    }

    @Override
    public String getContainerargoEquipmentType() {
        EquipType type = _unit.getPrimaryEq() == null ? null : _unit.getPrimaryEq().getEqEquipType();
        return type == null ? null : type.getEqtypId();
    }

    @Override
    public String getContainerargoGroup() {
        Group group = routing() == null ? null : routing().getRtgGroup();
        return group == null ? null : group.getGrpId();
    }

    @Override
    public Object getContainerargoHazItemsVao() {
        Hazards hazards = goods() == null ? null : goods().getGdsHazards();
        return hazards == null || hazards.getHzrdItems().isEmpty() ? null : hazards.getHzrdItems().toArray(new ValueHolder[0]);
    }

    @Override
    public String getContainerargoLineOperator() {
        return _unit.getUnitLineOperator() == null ? null : _unit.getUnitLineOperator().getBzuId();
    }

    @Override
    public String getContainerargoLoadPort() {
        return getContainerargoLoadPortId();
    }

    @Override
    public String getContainerargoLoadPortId() {
        return pointId(routing() == null ? null : routing().getRtgPOL());
    }

    @Override
    public String getContainerargoLoadPortName() {
        return pointName(routing() == null ? null : routing().getRtgPOL());
    }

    @Override
    public String getContainerargoLoadPortScheduleDCode() {
        RoutingPoint point = routing() == null ? null : routing().getRtgPOL();
        return point == null ? null : point.getPointScheduleDCode();
    }

    @Override
    public String getContainerargoLoadPortScheduleKCode() {
        RoutingPoint point = routing() == null ? null : routing().getRtgPOL();
        return point == null ? null : point.getPointScheduleKCode();
    }

    @Override
    public String getContainerargoLoadPortSplcCode() {
        RoutingPoint point = routing() == null ? null : routing().getRtgPOL();
        return point == null ? null : point.getPointSplcCode();
    }

    @Override
    public String getContainerargoLoadPortUnLoc() {
        RoutingPoint point = routing() == null ? null : routing().getRtgPOL();
        return point == null ? null : point.getPointUnlocId();
    }

    @Override
    public Float getContainerargoLowerReeferTemp() {
        return null;
    }

    @Override
    public String getContainerargoMnRStatus() {
        return null;
    }

    @Override
    public String getContainerargoOpdPort1UnLoc() {
        RoutingPoint point = routing() == null ? null : routing().getRtgOPT1();
        return point == null ? null : point.getPointUnlocId();
    }

    @Override
    public String getContainerargoOpdPort2UnLoc() {
        RoutingPoint point = routing() == null ? null : routing().getRtgOPT2();
        return point == null ? null : point.getPointUnlocId();
    }

    @Override
    public String getContainerargoOpdPort3UnLoc() {
        RoutingPoint point = routing() == null ? null : routing().getRtgOPT3();
        return point == null ? null : point.getPointUnlocId();
    }

    @Override
    public String getContainerargoOptionalDischargePort1Id() {
        return pointId(routing() == null ? null : routing().getRtgOPT1());
    }

    @Override
    public String getContainerargoOptionalDischargePort1Name() {
        return pointName(routing() == null ? null : routing().getRtgOPT1());
    }

    @Override
    public String getContainerargoOptionalDischargePort1ScheduleDCode() {
        RoutingPoint point = routing() == null ? null : routing().getRtgOPT1();
        return point == null ? null : point.getPointScheduleDCode();
    }

    @Override
    public String getContainerargoOptionalDischargePort1ScheduleKCode() {
        RoutingPoint point = routing() == null ? null : routing().getRtgOPT1();
        return point == null ? null : point.getPointScheduleKCode();
    }

    @Override
    public String getContainerargoOptionalDischargePort1SplcCode() {
        RoutingPoint point = routing() == null ? null : routing().getRtgOPT1();
        return point == null ? null : point.getPointSplcCode();
    }

    @Override
    public String getContainerargoOptionalDischargePort2Id() {
        return pointId(routing() == null ? null : routing().getRtgOPT2());
    }

    @Override
    public String getContainerargoOptionalDischargePort2Name() {
        return pointName(routing() == null ? null : routing().getRtgOPT2());
    }

    @Override
    public String getContainerargoOptionalDischargePort2ScheduleDCode() {
        RoutingPoint point = routing() == null ? null : routing().getRtgOPT2();
        return point == null ? null : point.getPointScheduleDCode();
    }

    @Override
    public String getContainerargoOptionalDischargePort2ScheduleKCode() {
        RoutingPoint point = routing() == null ? null : routing().getRtgOPT2();
        return point == null ? null : point.getPointScheduleKCode();
    }

    @Override
    public String getContainerargoOptionalDischargePort2SplcCode() {
        RoutingPoint point = routing() == null ? null : routing().getRtgOPT2();
        return point == null ? null : point.getPointSplcCode();
    }

    @Override
    public String getContainerargoOptionalDischargePort3Id() {
        return pointId(routing() == null ? null : routing().getRtgOPT3());
    }

    @Override
    public String getContainerargoOptionalDischargePort3Name() {
        return pointName(routing() == null ? null : routing().getRtgOPT3());
    }

    @Override
    public String getContainerargoOptionalDischargePort3ScheduleDCode() {
        RoutingPoint point = routing() == null ? null : routing().getRtgOPT3();
        return point == null ? null : point.getPointScheduleDCode();
    }

    @Override
    public String getContainerargoOptionalDischargePort3ScheduleKCode() {
        RoutingPoint point = routing() == null ? null : routing().getRtgOPT3();
        return point == null ? null : point.getPointScheduleKCode();
    }

    @Override
    public String getContainerargoOptionalDischargePort3SplcCode() {
        RoutingPoint point = routing() == null ? null : routing().getRtgOPT3();
        return point == null ? null : point.getPointSplcCode();
    }

    @Override
    public String getContainerargoOrigin() {
        return goods() == null ? null : goods().getGdsOrigin();
    }

    @Override
    public String getContainerargoOriginalLoadPortId() {
        return pointId(routing() == null ? null : routing().getRtgOPL());
    }

    @Override
    public String getContainerargoOriginalLoadPortName() {
        return pointName(routing() == null ? null : routing().getRtgOPL());
    }

    @Override
    public String getContainerargoOriginalLoadPortScheduleDCode() {
        RoutingPoint point = routing() == null ? null : routing().getRtgOPL();
        return point == null ? null : point.getPointScheduleDCode();
    }

    @Override
    public String getContainerargoOriginalLoadPortScheduleKCode() {
        RoutingPoint point = routing() == null ? null : routing().getRtgOPL();
        return point == null ? null : point.getPointScheduleKCode();
    }

    @Override
    public String getContainerargoOriginalLoadPortSplcCode() {
        RoutingPoint point = routing() == null ? null : routing().getRtgOPL();
        return point == null ? null : point.getPointSplcCode();
    }

    @Override
    public String getContainerargoOriginalLoadPortUnLoc() {
        RoutingPoint point = routing() == null ? null : routing().getRtgOPL();
        return point == null ? null : point.getPointUnlocId();
    }

    @Override
    public Long getContainerargoOverdimensionBack() {
        return _unit.getUnitOogBackCm();
    }

    @Override
    public Long getContainerargoOverdimensionFront() {
        return _unit.getUnitOogFrontCm();
    }

    @Override
    public Long getContainerargoOverdimensionLeft() {
        return _unit.getUnitOogLeftCm();
    }

    @Override
    public Long getContainerargoOverdimensionRight() {
        return _unit.getUnitOogRightCm();
    }

    @Override
    public Long getContainerargoOverdimensionTop() {
        return _unit.getUnitOogTopCm();
    }

    @Override
    public String getContainerargoOwner() {
        EquipmentState state = EquipmentState.findOrCreateEquipmentState(_unit.getPrimaryEq());
        return state == null || state.getEqsEqOwner() == null ? null : state.getEqsEqOwner().getBzuId();
    }

    @Override
    public String getContainerargoReeferTempAsString() {
        ReeferRqmnts reefer = goods() == null ? null : goods().getGdsReeferRqmnts();
        return reefer == null || reefer.getRfreqTempRequiredC() == null ? null : String.valueOf(reefer.getRfreqTempRequiredC());
    }

    @Override
    public String getContainerargoSealNbr1() {
        return _unit.getUnitSealNbr1();
    }

    @Override
    public String getContainerargoSealNbr2() {
        return _unit.getUnitSealNbr2();
    }

    @Override
    public String getContainerargoSealNbr3() {
        return _unit.getUnitSealNbr3();
    }

    @Override
    public String getContainerargoSealNbr4() {
        return _unit.getUnitSealNbr4();
    }

    @Override
    public String getContainerargoShipper() {
        return goods() == null ? null : goods().getGdsShipperAsString();
    }

    @Override
    public String getContainerargoStatusEnumKey() {
        return _unit.getUnitFreightKind() == null ? null : _unit.getUnitFreightKind().getKey();
    }

    @Override
    public Long getContainerargoTareWeight() {
        Double kg = container() == null ? null : container().getEqTareWeightKg();
        return kg == null ? null : kg.longValue();
    }

    @Override
    public Date getContainerargoUfvFlexDate1() {
        return (Date) _ufv.getUfvFlexFields().get("ufvFlexDate1");
    }

    @Override
    public Date getContainerargoUfvFlexDate2() {
        return (Date) _ufv.getUfvFlexFields().get("ufvFlexDate2");
    }

    @Override
    public Date getContainerargoUfvFlexDate3() {
        return (Date) _ufv.getUfvFlexFields().get("ufvFlexDate3");
    }

    @Override
    public Date getContainerargoUfvFlexDate4() {
        return (Date) _ufv.getUfvFlexFields().get("ufvFlexDate4");
    }

    @Override
    public Date getContainerargoUfvFlexDate5() {
        return (Date) _ufv.getUfvFlexFields().get("ufvFlexDate5");
    }

    @Override
    public Date getContainerargoUfvFlexDate6() {
        return (Date) _ufv.getUfvFlexFields().get("ufvFlexDate6");
    }

    @Override
    public Date getContainerargoUfvFlexDate7() {
        return (Date) _ufv.getUfvFlexFields().get("ufvFlexDate7");
    }

    @Override
    public Date getContainerargoUfvFlexDate8() {
        return (Date) _ufv.getUfvFlexFields().get("ufvFlexDate8");
    }

    @Override
    public String getContainerargoUfvFlexString01() {
        return (String) _ufv.getUfvFlexFields().get("ufvFlexString01");
    }

    @Override
    public String getContainerargoUfvFlexString02() {
        return (String) _ufv.getUfvFlexFields().get("ufvFlexString02");
    }

    @Override
    public String getContainerargoUfvFlexString03() {
        return (String) _ufv.getUfvFlexFields().get("ufvFlexString03");
    }

    @Override
    public String getContainerargoUfvFlexString04() {
        return (String) _ufv.getUfvFlexFields().get("ufvFlexString04");
    }

    @Override
    public String getContainerargoUfvFlexString05() {
        return (String) _ufv.getUfvFlexFields().get("ufvFlexString05");
    }

    @Override
    public String getContainerargoUfvFlexString06() {
        return (String) _ufv.getUfvFlexFields().get("ufvFlexString06");
    }

    @Override
    public String getContainerargoUfvFlexString07() {
        return (String) _ufv.getUfvFlexFields().get("ufvFlexString07");
    }

    @Override
    public String getContainerargoUfvFlexString08() {
        return (String) _ufv.getUfvFlexFields().get("ufvFlexString08");
    }

    @Override
    public String getContainerargoUfvFlexString09() {
        return (String) _ufv.getUfvFlexFields().get("ufvFlexString09");
    }

    @Override
    public String getContainerargoUfvFlexString10() {
        return (String) _ufv.getUfvFlexFields().get("ufvFlexString10");
    }

    @Override
    public String getContainerargoUnitFlexString01() {
        return (String) _unit.getUnitFlexFields().get("unitFlexString01");
    }

    @Override
    public String getContainerargoUnitFlexString02() {
        return (String) _unit.getUnitFlexFields().get("unitFlexString02");
    }

    @Override
    public String getContainerargoUnitFlexString03() {
        return (String) _unit.getUnitFlexFields().get("unitFlexString03");
    }

    @Override
    public String getContainerargoUnitFlexString04() {
        return (String) _unit.getUnitFlexFields().get("unitFlexString04");
    }

    @Override
    public String getContainerargoUnitFlexString05() {
        return (String) _unit.getUnitFlexFields().get("unitFlexString05");
    }

    @Override
    public String getContainerargoUnitFlexString06() {
        return (String) _unit.getUnitFlexFields().get("unitFlexString06");
    }

    @Override
    public String getContainerargoUnitFlexString07() {
        return (String) _unit.getUnitFlexFields().get("unitFlexString07");
    }

    @Override
    public String getContainerargoUnitFlexString08() {
        return (String) _unit.getUnitFlexFields().get("unitFlexString08");
    }

    @Override
    public String getContainerargoUnitFlexString09() {
        return (String) _unit.getUnitFlexFields().get("unitFlexString09");
    }

    @Override
    public String getContainerargoUnitFlexString10() {
        return (String) _unit.getUnitFlexFields().get("unitFlexString10");
    }

    @Override
    public String getContainerargoUnitFlexString11() {
        return (String) _unit.getUnitFlexFields().get("unitFlexString11");
    }

    @Override
    public String getContainerargoUnitFlexString12() {
        return (String) _unit.getUnitFlexFields().get("unitFlexString12");
    }

    @Override
    public String getContainerargoUnitFlexString13() {
        return (String) _unit.getUnitFlexFields().get("unitFlexString13");
    }

    @Override
    public String getContainerargoUnitFlexString14() {
        return (String) _unit.getUnitFlexFields().get("unitFlexString14");
    }

    @Override
    public String getContainerargoUnitFlexString15() {
        return (String) _unit.getUnitFlexFields().get("unitFlexString15");
    }

    @Override
    public Float getContainerargoUpperReeferTemp() {
        return null;
    }

    @Override
    public String getContainerargoVGMEntity() {
        return _unit.getUnitVgmEntity();
    }

    @Override
    public Calendar getContainerargoVGMVerifiedDate() {
        return null;
    }

    @Override
    public Long getContainerargoVGMWeight() {
        return _unit.getUnitGoodsAndCtrWtKgVerfiedGross() == null ? null : _unit.getUnitGoodsAndCtrWtKgVerfiedGross().longValue();
    }

    @Override
    public Date getContainerargoWayBillDate() {
        return _unit.getUnitWayBillDate();
    }

    @Override
    public String getContainerargoWayBillNbr() {
        return _unit.getUnitWayBillNbr();
    }

    @Override
    public Long getContainerargoWeight() {
        return _unit.getUnitGoodsAndCtrWtKg() == null ? null : _unit.getUnitGoodsAndCtrWtKg().longValue();
    }

    @Override
    public String getContainerpositionLocSlot() {
        return _ufv.getUfvLastKnownPosition() == null ? null : _ufv.getUfvLastKnownPosition().getPosSlot();
    }

    @Override
    public Character getContainerpositionLocType() {
        LocPosition position = _ufv.getUfvLastKnownPosition();
        return position == null || position.getPosLocType() == null ? null : position.getPosLocType().getKey().charAt(0);
    }

    private Routing routing() {
        return _unit.getUnitRouting();
    }

    private GoodsBase goods() {
        return _unit.getUnitGoods();
    }

    private Container container() {
        return _unit.getPrimaryEq() instanceof Container ? (Container) _unit.getPrimaryEq() : null;
    }

    /**
     * @return the visit the unit is to leave on: the intended one, else the actual one
     */
    private CarrierVisit obCv() {
        return _ufv.getUfvIntendedObCv() != null ? _ufv.getUfvIntendedObCv() : _ufv.getUfvActualObCv();
    }

    private static String pointId(RoutingPoint inPoint) {
        return inPoint == null ? null : inPoint.getPointId();
    }

    private static String pointName(RoutingPoint inPoint) {
        return inPoint == null || inPoint.getPointUnLoc() == null ? null : inPoint.getPointUnLoc().getUnlocPlaceName();
    }

    private final UnitFacilityVisit _ufv;
    private final Unit _unit;
    private static final int CONTAINER_ID_LENGTH = 11;
}
