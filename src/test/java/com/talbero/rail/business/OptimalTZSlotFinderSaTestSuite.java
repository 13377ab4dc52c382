/*
 * Integration tests for the rail facade's optimal transfer-zone slot calculation, run against yard
 * 1111. Each test first calls setUpDischOrLoadCase, which builds a railroad, train visit, railcar
 * visit, unit facility visit and work instruction in one Hibernate session and returns their gkeys
 * in a three-element array. Every later step opens a fresh session and rehydrates entities from
 * those gkeys: prepForOneOptimalSlotCalc sets the move kind and clears the unit's slot,
 * calculateOptimalTZSlot runs the facade, and assertExpectedSlot reads the slot back. The tests
 * rely on that prep, calculate, assert order, because the slot is stored on the unit facility
 * visit between runs.
 */
package com.talbero.rail.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.rail.RailField;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.BaseFullRailTestCase;
import com.talbero.rail.business.entity.Railcar;
import com.talbero.rail.business.entity.RailcarType;
import com.talbero.rail.business.entity.RailcarTypePlatform;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.Railroad;
import com.talbero.rail.business.entity.TrainVisitDetails;
import com.talbero.rail.portal.IRailBizFacade;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import junit.framework.Assert;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;

public class OptimalTZSlotFinderSaTestSuite extends BaseFullRailTestCase {
  public OptimalTZSlotFinderSaTestSuite(String inS) {
    super(inS);
  }//end constructor

  /**
   * Runs three calculations over the same unit. With no transfer points on the railcar visit
   * (cleared in setup), RailLoad gives no slot. Once the points are "x,y,z", a YardMove still
   * gives no slot, and RailLoad gives "x", the first of those comma-separated points.
   */
  public void testTzSlotFinderforRailLoad() {
    TrainDirectionEnum trainDirection = TrainDirectionEnum.OUTBOUND;
    String trainVisitId = TRAIN_VISIT_ID_LOAD;
    String tzRailcarLoad = TRANSFER_ZONE_RAIL_CAR_LOAD;
    Serializable[] ufvRcarvAndWiGkeys =  setUpDischOrLoadCase(trainDirection, trainVisitId, tzRailcarLoad, CONTAINER_ID_LOAD);

    // Load to RAIL without transfer points on the railcar -- expect no slot assignment
    prepForOneOptimalSlotCalc(ufvRcarvAndWiGkeys[UFV_GKEY_INDEX], ufvRcarvAndWiGkeys[WI_GKEY_INDEX], WiMoveKindEnum.RailLoad);
    calculateOptimalTZSlot();
    assertExpectedSlot(ufvRcarvAndWiGkeys[WI_GKEY_INDEX], null);

    // Let's add a slot value
    startHibernateAtYard1111();
    // The transfer points are written in a session of their own, ended before the next prep step
    // rehydrates the work instruction and unit.
    RailcarVisit rcvRehydrated = RailcarVisit.hydrate(ufvRcarvAndWiGkeys[RCV_GKEY_INDEX]);
    rcvRehydrated.setFieldValue(RailField.RCARV_PLAT_TRANSFER_POINTS, "x,y,z");
    endHibernate();

    // Load to YARD -- expect no slot assignment
    prepForOneOptimalSlotCalc(ufvRcarvAndWiGkeys[UFV_GKEY_INDEX], ufvRcarvAndWiGkeys[WI_GKEY_INDEX], WiMoveKindEnum.YardMove);
    calculateOptimalTZSlot();
    assertExpectedSlot(ufvRcarvAndWiGkeys[WI_GKEY_INDEX], null);

    // Load to RAIL  -- expect slot assignment
    prepForOneOptimalSlotCalc(ufvRcarvAndWiGkeys[UFV_GKEY_INDEX], ufvRcarvAndWiGkeys[WI_GKEY_INDEX], WiMoveKindEnum.RailLoad);
    calculateOptimalTZSlot();
    assertExpectedSlot(ufvRcarvAndWiGkeys[WI_GKEY_INDEX], "x");
  }

  /**
   * Covers only the positive discharge case, so the transfer points are set straight after setup
   * and before any calculation.
   */
  public void testTzSlotFinderforRailDisch() {
    TrainDirectionEnum trainDirection = TrainDirectionEnum.INBOUND;
    String trainVisitId = TRAIN_VISIT_ID_DISCH;
    String tzRailcarLoad = TRANSFER_ZONE_RAIL_CAR_DISCH;
    Serializable[] ufvRcarvAndWiGkeys =  setUpDischOrLoadCase(trainDirection, trainVisitId, tzRailcarLoad, CONTAINER_ID_DISCH);

    // Let's add a slot value
    startHibernateAtYard1111();
    RailcarVisit rcvRehydrated = RailcarVisit.hydrate(ufvRcarvAndWiGkeys[RCV_GKEY_INDEX]);
    rcvRehydrated.setFieldValue(RailField.RCARV_PLAT_TRANSFER_POINTS,"x,y,z");
    endHibernate();

    // Disch from RAIL  -- expect slot assignment
    prepForOneOptimalSlotCalc(ufvRcarvAndWiGkeys[UFV_GKEY_INDEX], ufvRcarvAndWiGkeys[WI_GKEY_INDEX], WiMoveKindEnum.RailDisch);
    calculateOptimalTZSlot();
    assertExpectedSlot(ufvRcarvAndWiGkeys[WI_GKEY_INDEX], "x");
  }

  /**
   * Sets up a railcar visit, a unit and a work instruction for a discharge or load case.
   * @return the gkeys of the ufv, the work instruction and the railcar visit
   */
  private Serializable[] setUpDischOrLoadCase(TrainDirectionEnum inTrainDirection, String inTrainVisitId,
                                              String inTzRailcar, String inCntrId) {

    // Three elements, filled by the UFV_GKEY_INDEX, WI_GKEY_INDEX and RCV_GKEY_INDEX positions (0,
    // 1 and 2).
    Serializable[] ufvRcarvAndWiGkeys = new Serializable[3];

    startHibernateAtYard1111();

    //Clean up previous runs of the tests that are using the same container id
    purgeUnitsByEqId(inCntrId);
    
    Yard yard = getYrd1111();
    Facility facility = yard.getYrdFacility();
    Railroad rRoad = Railroad.findOrCreateRailroad(RAILROAD_ID, RAILROAD_NAME);    //For simplicity, let's use one railroad
    rRoad.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
    TrainVisitDetails trainVisitDetails = TrainVisitDetails.findOrCreateTrainVisit(ContextHelper.getThreadFacility(), inTrainVisitId, rRoad, null, null, inTrainDirection);
    RailcarType rcType = RailcarType.createFlatCarType("XX8220", 2L, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
    // Platform 1 is attached only when the car type has no platform set yet. A type that already
    // has platforms keeps them unchanged.
    if(rcType.getRcartypPlatforms() == null) {
      RailcarTypePlatform rcarTypePlatform = RailcarTypePlatform.findRailcarTypePlatform(1L, rcType);
      Set<RailcarTypePlatform> rcTypePlatSet = new HashSet<RailcarTypePlatform>();
      rcTypePlatSet.add(rcarTypePlatform);
      rcType.setFieldValue(RailField.RCARTYP_PLATFORMS, rcTypePlatSet);
      HibernateApi.getInstance().saveOrUpdate(rcType);
    }
    Railcar railcar = Railcar.findOrCreateRailcar(inTzRailcar, rcType, rRoad);
    RailcarVisit rcarVisit;
    // The train direction picks the assignment call. Both put the railcar at position 1.
    if (TrainDirectionEnum.OUTBOUND.equals(inTrainDirection)) {
      rcarVisit = trainVisitDetails.assignOutboundRailcar(railcar, null, 1L);
    }
    else {
      rcarVisit = trainVisitDetails.assignInboundRailcar(railcar, null, 1L);
    }
    ufvRcarvAndWiGkeys[RCV_GKEY_INDEX] = rcarVisit.getRcarvGkey();
    // Clearing the transfer points gives every run the same starting state, which the first case
    // of the load test depends on to expect no slot.
    rcarVisit.setFieldValue(RailField.RCARV_PLAT_TRANSFER_POINTS, null);

    // Create truck visit used when creating the yard unit
    CarrierVisit truckVisit = CarrierVisit.createActiveTruckVisit(facility, TRANSFER_ZONE_TRUCK);

    // Both positions are built, but only one becomes the work instruction's position, chosen by
    // direction further down.
    LocPosition trPos = LocPosition.createRailcarPosition(rcarVisit, "1B1", null);
    LocPosition yardPos = null;
    try {
      yardPos = LocPosition.createYardPosition(yard, "tsz12.11", null, EquipBasicLengthEnum.BASIC20, false);
    } catch (BizViolation inBizViolation) {
      // A BizViolation ends the test here, so yardPos is non-null on every path that continues.
      Assert.fail("Failed to create yard pos: " + inBizViolation.getMessage());
    }
    UnitFacilityVisit ufv = null;
    // Inbound units are created already on the railcar. Outbound units start as a yard unit at
    // tsz12.11 with the truck visit and the train's carrier visit.
    if (TrainDirectionEnum.INBOUND.equals(inTrainDirection)) {
      try {
        ufv = createUfvOnRailcar(inCntrId, "2200", trainVisitDetails, rcarVisit, "1", "OTZSF");
      } catch (BizViolation inBizViolation) {
        Assert.fail("Failed to create rail unit or ufv" + inBizViolation.getMessage());
      }
    }
    else {
      Equipment ctr = createContainer(inCntrId, "2200");
      Unit unit = getFndr().findActiveUnit(facility.getFcyComplex(), ctr);
      try {
        // A unit is created only when none is active. Otherwise ufv stays null and the test fails
        // below.
        if (unit == null) {
          unit = createYardUnit(ctr, yard, "tsz12.11", truckVisit, trainVisitDetails.getCvdCv());
          ufv = unit.getUnitActiveUfvNowActive();
        }
      } catch (BizViolation inBizViolation) {
        Assert.fail("Failed to create Yard unit or ufv" + inBizViolation.getMessage());
      }

      assertNotNull(ufv);
    }

    ufvRcarvAndWiGkeys[UFV_GKEY_INDEX] = ufv.getUfvGkey();
    UnitYardVisit uyv = ufv.getUyvForYard(yard);

    // The queue is placed at the TV1_ID railcar location and marked blue. Both directions reuse
    // the same queue name.
    WorkQueue wq = WorkQueue.findOrCreateWorkQueue(yard.getYrdGkey(), "OTZSFWQ");
    wq.setFieldValue(MovesField.WQ_POS_LOC_ID, TV1_ID);
    wq.setFieldValue(MovesField.WQ_POS_LOC_TYPE, LocTypeEnum.RAILCAR);
    wq.setFieldValue(MovesField.WQ_IS_BLUE, true);
    WorkInstruction wi = WorkInstruction.findOrCreateWorkInstruction(uyv, 1d, wq, 1);
    wi.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, LocTypeEnum.TRAIN);
    wi.setFieldValue(MovesField.WI_CARRIER_LOC_ID, inTrainVisitId);
    // RailLoad is only the initial move kind. prepForOneOptimalSlotCalc overwrites it before every
    // calculation, for example with RailDisch in the discharge test.
    wi.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.RailLoad);
    // The creation time is set 60 minutes before ArgoUtils.timeNow().
    int offsetMinBeforeOldWiQueryFilter = -60;
    wi.setFieldValue(MovesField.WI_TIME_CREATED, DateUtils.addMinutes(ArgoUtils.timeNow(), offsetMinBeforeOldWiQueryFilter));

    // Inbound moves target the yard position, and outbound moves target railcar slot 1B1.
    if (TrainDirectionEnum.INBOUND.equals(inTrainDirection)) {
      wi.setFieldValue(MovesField.WI_POSITION, yardPos);  // for discharging from train to yard
    }
    else {
      wi.setFieldValue(MovesField.WI_POSITION, trPos);  // for loading yard container to train
    }

    HibernateApi.getInstance().saveOrUpdate(wi);
    // The gkey is read only after saveOrUpdate, so the returned array holds the key of the saved
    // instruction.
    ufvRcarvAndWiGkeys[WI_GKEY_INDEX] = wi.getWiGkey();

    endHibernate();

    return ufvRcarvAndWiGkeys;
  }

  /**
   * Rehydrates by gkey in a new session, so it can run any number of times after setup.
   */
  private void prepForOneOptimalSlotCalc(Serializable inUfvGkey, Serializable inWiGkey, WiMoveKindEnum inWiMoveKind) {
    startHibernateAtYard1111();
    WorkInstruction wiRehydrated2 = WorkInstruction.hydrate(inWiGkey);
    wiRehydrated2.setFieldValue(MovesField.WI_MOVE_KIND, inWiMoveKind);
    UnitFacilityVisit ufvRehydrated2 = UnitFacilityVisit.hydrate(inUfvGkey);
    // Nulling the slot keeps a value from the previous calculation in the same test, such as "x",
    // from carrying into the next assertion.
    ufvRehydrated2.setFieldValue(UnitField.UFV_OPTIMAL_RAIL_T_Z_SLOT, null);
    endHibernate();
  }

  private void assertExpectedSlot(Serializable inWiGkey, String inExpectedSlot) {
    startHibernateAtYard1111();
    WorkInstruction wiRehydrated = WorkInstruction.hydrate(inWiGkey);
    // assertEquals treats two nulls as equal, so passing null checks that no slot was assigned.
    assertEquals(inExpectedSlot, wiRehydrated.getWiUfv().getUfvOptimalRailTZSlot());
    endHibernate();
  }

  private void calculateOptimalTZSlot() {
    IRailBizFacade railBizFacade = (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
    MessageCollector mc = MessageCollectorFactory.createMessageCollector();
    railBizFacade.calculateOptimalTZSlots(this.getTestUserContextAtYrd1111(), mc);
    // Any message in the collector fails the test, not only errors about this unit.
    assertFalse(mc.containsMessage());
  }

  private static final Logger LOGGER = Logger.getLogger(OptimalTZSlotFinderSaTestSuite.class);

  /**
   * Load and discharge use different container, train visit and railcar ids, so each test's purge
   * and findOrCreate calls work on separate data.
   */
  private final static String CONTAINER_ID_LOAD = "TZSF2013107";
  private final static String CONTAINER_ID_DISCH = "TZSD2013107";
  private final static String TV1_ID = "TZTR21";
  private final static String RAILROAD_ID = "TZS";
  private final static String RAILROAD_NAME = "Transfer Zone Slot";
  private final static String TRAIN_VISIT_ID_DISCH = "TZSFTD";
  private final static String TRAIN_VISIT_ID_LOAD = "TZSFTV";
  /**
   * Positions in the array returned by setUpDischOrLoadCase. The constructor sizes the array at
   * three to match.
   */
  private final static int UFV_GKEY_INDEX = 0;
  private final static int WI_GKEY_INDEX = 1;
  private final static int RCV_GKEY_INDEX = 2;
  private final static String TRANSFER_ZONE_RAIL_CAR_LOAD = "TZSFRC1";
  private final static String TRANSFER_ZONE_RAIL_CAR_DISCH = "TZSFRD1";
  private final static String TRANSFER_ZONE_TRUCK = "TRKTZ1";

}//end OptimalTZSlotFinderSaTestSuite
