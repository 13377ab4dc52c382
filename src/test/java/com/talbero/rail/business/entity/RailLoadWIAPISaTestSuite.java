/*
 * Exercises BaseWorkInstructionApi.createRailLoadPlan with inputs that each trip one validation,
 * and checks that the thrown BizFailure carries the expected property key; the last test instead
 * expects a work instruction back. Each test first purges any leftover unit, railcar, railcar
 * visits and train visit for its ids. It then builds fresh fixtures: a unit facility visit in a
 * chosen transit state, a railcar, a train visit holding the railcar, and a phase change. Finally
 * it calls the API. These steps run in separate sessions opened by startHibernateAtYard1111 and
 * closed by endHibernate. assertWiApiFails holds the shared call, fail and catch pattern.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.external.rail.BaseWorkInstructionApi;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import org.apache.log4j.Logger;

public class RailLoadWIAPISaTestSuite extends BaseFullRailTestCase {

  public RailLoadWIAPISaTestSuite(String inS) {
    super(inS);
  }

 private static final Logger
     LOGGER = Logger.getLogger(RailLoadWIAPISaTestSuite.class);

  /**
   * Static, so one instance serves every test method through assertWiApiFails.
   */
  private static final BaseWorkInstructionApi WI_API =
                                                  new BaseWorkInstructionApi();

  /**
   * Both an empty string and a null container id must give EQUIPMENT_NOT_FOUND, with every other
   * argument null; no session is opened around these calls.
   */
  public void testWithEmptyCtrShouldFail() {
    String EMPTY_CTR_ID = "";
    assertWiApiFails(null, null, null, EMPTY_CTR_ID, null,
                     ArgoPropertyKeys.EQUIPMENT_NOT_FOUND);

    String NULL_CTR_ID = null;
    assertWiApiFails(null, null, null, NULL_CTR_ID, null,
                     ArgoPropertyKeys.EQUIPMENT_NOT_FOUND);
  }

  public void testWithUnknownCtrId() {
    // Unlike the empty and null cases, a non-empty id that matches no equipment is checked inside
    // a yard session, and the expected key is the same EQUIPMENT_NOT_FOUND.
    startHibernateAtYard1111();
    String UNKNOWN_CTR_ID = "somejunkvalue";

    assertWiApiFails(null, null, null, UNKNOWN_CTR_ID, null,
                     ArgoPropertyKeys.EQUIPMENT_NOT_FOUND);

    endHibernate();
  }

  /**
   * Passes only if createRailLoadPlan throws a BizFailure whose key assertException accepts as
   * key. A normal return fails the test, with the key in the message. Any other exception type
   * propagates unchanged. key is dereferenced only on the normal-return path, so a null key there
   * ends in a NullPointerException instead of the failure message.
   */
  private void assertWiApiFails(String inRailcarId, String inPosOnCar,
                                      String inDoorDirection,
                                      String inCtrId,
                                      String inWqName,
                                      PropertyKey key) {
    try {
      WI_API.createRailLoadPlan(inRailcarId, inPosOnCar, inDoorDirection,
                                                            inCtrId, inWqName);
      fail("Should have failed with '" + key.toString() + "'");
    } catch (BizFailure bizFailure) {
      assertException(bizFailure, key);
    }
  }

  /**
   * The unit's visit is put in S70_DEPARTED, so equipment with this id exists but
   * NO_ACTIVE_EQUIPMENT is expected.
   */
  public void testUnitMustBeActive() {
    final String ctrId = "UMBU1234010";

    startHibernateAtYard1111();

    // Runs in its own session before makeUfv, so leftovers from an earlier run are cleared before
    // the new unit is built.
    purgeUnitsByEqId(ctrId);

    endHibernate();

    // makeUfv throws the checked BizViolation, and failOnException turns it into a test failure;
    // endHibernate sits inside the try, so it is skipped on that path.
    try {
      startHibernateAtYard1111();
      makeUfv(ctrId, UfvTransitStateEnum.S70_DEPARTED);
      endHibernate();
    } catch (BizViolation inBizViolation) {
      failOnException("", inBizViolation);
    }

    startHibernateAtYard1111();

    assertWiApiFails(null, null, null, ctrId, null,
                     ArgoPropertyKeys.NO_ACTIVE_EQUIPMENT);

    endHibernate();
  }

  /**
   * The unit is left in S20_INBOUND and only the door direction is set, to a value the test
   * expects to be rejected with INVALID_DOOR_DIRECTION.
   */
  public void testValidDoorDirection() {
    final String ctrId = "UMBU1234011";

    final String inValidDoorDirection = "Unknowdirection";

    startHibernateAtYard1111();

    purgeUnitsByEqId(ctrId);

    endHibernate();

    try {
      startHibernateAtYard1111();
      makeUfv(ctrId, UfvTransitStateEnum.S20_INBOUND);
      endHibernate();
    } catch (BizViolation inBizViolation) {
      failOnException("", inBizViolation);
    }

    startHibernateAtYard1111();

    assertWiApiFails(null, null, inValidDoorDirection, ctrId, null,
                     ArgoPropertyKeys.INVALID_DOOR_DIRECTION);

    endHibernate();

  }


  public void testWithEmptyRailCar() {
    final String ctrId = "TERC10234";

    startHibernateAtYard1111();

    purgeUnitsByEqId(ctrId);

    endHibernate();

    // The finally block closes the session whether or not makeUfv throws, unlike the earlier tests
    // where endHibernate is inside the try.
    try {
      startHibernateAtYard1111();
      makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
    } catch (BizViolation inBizViolation) {
      failOnException("", inBizViolation);
    } finally {
      endHibernate();
    }

    startHibernateAtYard1111();

    String EMPTY_RAILCAR_ID = "";
    // With a yard unit present, both an empty and a null railcar id must give
    // MISSING_RAILCAR_DETAILS.
    assertWiApiFails(EMPTY_RAILCAR_ID, null, null, ctrId, null,
                     RailPropertyKeys.MISSING_RAILCAR_DETAILS);

    String NULL_RAILCAR_ID = null;
    assertWiApiFails(NULL_RAILCAR_ID, null, null, ctrId, null,
                     RailPropertyKeys.MISSING_RAILCAR_DETAILS);

    endHibernate();
  }

  /**
   * The railcar exists but is never added to a train visit, and its visits were purged, so
   * NO_ACTIVE_RAILCAR_VISIT is expected.
   */
  public void testWithEmptyRailCarVisit() {
    final String ctrId = "TERCV10234";
    final String rcarId = "RCID1024";

    final String plannedPosition = "1B1";


    startHibernateAtYard1111();

    purgeUnitsByEqId(ctrId);


    purgeRailcarVisits(rcarId);

    purgeRailcar(rcarId);

    endHibernate();

    // makeUfvforContainer and createRailCar each open and close their own session, so they are
    // called with no session open.
    makeUfvforContainer(ctrId, UfvTransitStateEnum.S40_YARD);

    createRailCar(rcarId);

    startHibernateAtYard1111();

    String EMPTY_RAILCAR_ID = "";

    assertWiApiFails(rcarId, null, null, ctrId, null,
                     RailPropertyKeys.NO_ACTIVE_RAILCAR_VISIT);


    endHibernate();
  }

  /**
   * Reuses the container and railcar ids of testWithEmptyRailCarVisit, and its purges also clear
   * what that test left. Here the unit is S20_INBOUND while the railcar sits on an outbound train
   * visit with a planned position, and UNIT_NOT_IN_YARD is expected.
   */
  public void testWithUnitNotInYard() {
    final String ctrId = "TERCV10234";
    final String rcarId = "RCID1024";
    final String obTvId = "TVCR1004";

    final String plannedPosition = "1B1";


    startHibernateAtYard1111();

    purgeUnitsByEqId(ctrId);


    purgeRailcarVisits(rcarId);

    purgeTrainVisit(obTvId);

    purgeRailcar(rcarId);

    endHibernate();

    makeUfvforContainer(ctrId, UfvTransitStateEnum.S20_INBOUND);

    startHibernateAtYard1111();

    // Both gkeys come from the same session so addRailcarToTv can link them before it closes.
    final Long carGkey = findOrCreateRailcar(rcarId);

    final Long obTvGkey = createOutboundTrainVisit(obTvId);

    addRailcarToTv(obTvGkey, carGkey);

    endHibernate();

    startHibernateAtYard1111();
    assertWiApiFails(rcarId, plannedPosition, null, ctrId, null,
                     InventoryPropertyKeys.UNIT_NOT_IN_YARD);


    endHibernate();
  }
  /**
   * Wraps makeUfv in its own session; finally closes it even when BizViolation is caught.
   */
  private void makeUfvforContainer(String ctrId, UfvTransitStateEnum status) {
    try {
      startHibernateAtYard1111();
      makeUfv(ctrId, status);
    } catch (BizViolation inBizViolation) {
      failOnException("", inBizViolation);
    } finally {
      endHibernate();
    }
  }
  /**
   * Opens a session only to find or create the railcar; the returned gkey is discarded.
   */
  private void createRailCar(String rcarId) {
    startHibernateAtYard1111();
    findOrCreateRailcar(rcarId);
    endHibernate();
  }
  /**
   * The train visit here is created with createInboundTrainVisit and moved to ARRIVED. The railcar
   * is on it, and the unit's outbound carrier is set to its carrier visit.
   * LOAD_TO_RAIL_NOT_ALLOWED_OB_OR_THROUGH_TRAIN_NOPLAN is then expected.
   */
  public void testRcarVisitIsOutbound() {

    final String obTvId     = "OBTV134";
    final String rcarId     = "RC14";
    final String ctrId      = "RAIT0123456";
    final String plannedPosition = "1B1";

    startHibernateAtYard1111();

    //purge container if already exists.

    Equipment eq = Equipment.findEquipment(ctrId);
    // purgeUnits needs the Equipment object, which is absent when no earlier run created this
    // container.
    if(eq != null)
      purgeUnits(eq, ContextHelper.getThreadComplex());
    purgeRailcarVisits(rcarId);
    purgeTrainVisit(obTvId);
    purgeRailcar(rcarId);

    endHibernate();
    startHibernateAtYard1111();
    final Long carGkey = findOrCreateRailcar(rcarId);
    final Long obTvGkey = createInboundTrainVisit(obTvId);
    addRailcarToTv(obTvGkey, carGkey);
    transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.ARRIVED);
    endHibernate();
    startHibernateAtYard1111();
    UnitFacilityVisit ufv = null;
    try {
      // A BizViolation ends the test through fail, so ufv is non-null after the catch.
      ufv = createYardUnit(ctrId, "2200", EquipBasicLengthEnum.BASIC20, false);
    } catch (BizViolation inBizViolation1) {
      fail("Exception while creating a yard unit");
    }
    Long ufvGkey = ufv.getUfvGkey();
    TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(obTvGkey);
    assertNotNull(tvdtls);
    // Sets the unit's outbound carrier in the same session that loaded ufv and tvdtls.
    ufv.updateObCv(tvdtls.getCvdCv());

    endHibernate();
    startHibernateAtYard1111();
    assertWiApiFails(rcarId, plannedPosition, null, ctrId, null,
                     RailPropertyKeys.LOAD_TO_RAIL_NOT_ALLOWED_OB_OR_THROUGH_TRAIN_NOPLAN);
    endHibernate();
  }

  /**
   * Same setup as testRcarVisitIsOutbound, but with an outbound train visit and no updateObCv
   * call. The unit is therefore never assigned to this train, and INVALID_OUTBOUND_TRAIN_VISIT is
   * expected.
   */
  public void testUnitNotAssignedToCarrier() {

    final String obTvId     = "OBTV1345";
    final String rcarId     = "RC144";
    final String ctrId      = "RAIT0123457";
    final String plannedPosition = "1B1";
    startHibernateAtYard1111();

    //purge container if already exists.
    Equipment eq = Equipment.findEquipment(ctrId);
    if(eq != null)
      purgeUnits(eq, ContextHelper.getThreadComplex());
    purgeRailcarVisits(rcarId);
    purgeTrainVisit(obTvId);
    purgeRailcar(rcarId);

    endHibernate();
    startHibernateAtYard1111();
    final Long carGkey = findOrCreateRailcar(rcarId);
    final Long obTvGkey = createOutboundTrainVisit(obTvId);

    addRailcarToTv(obTvGkey, carGkey);
    transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.ARRIVED);
    endHibernate();
    startHibernateAtYard1111();
    UnitFacilityVisit ufv = null;
    try {
      ufv = createYardUnit(ctrId, "2200", EquipBasicLengthEnum.BASIC20, false);
    } catch (BizViolation inBizViolation1) {
      fail("Exception while creating a yard unit");
    }
    Long ufvGkey = ufv.getUfvGkey();
    // Only checks that the train visit can be hydrated; its details are not used further.
    TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(obTvGkey);
    assertNotNull(tvdtls);
    endHibernate();
    startHibernateAtYard1111();
    assertWiApiFails(rcarId, plannedPosition, null, ctrId, null,
                     ArgoPropertyKeys.INVALID_OUTBOUND_TRAIN_VISIT);
    endHibernate();
  }

  /**
   * Shares rcarId and ctrId with testUnitNotAssignedToCarrier, but uses its own train visit id and
   * a null planned position. updateObCv is again never called, and the expected key is the same.
   */
  public void testUnitCarrierAndRcarVisitCarrierareSame() {

    final String obTvId     = "OBTV1346";
    final String rcarId     = "RC144";
    final String ctrId      = "RAIT0123457";
    final String plannedPosition = null;

    startHibernateAtYard1111();

    //purge container if already exists.

    Equipment eq = Equipment.findEquipment(ctrId);
    if(eq != null)
      purgeUnits(eq, ContextHelper.getThreadComplex());


    purgeRailcarVisits(rcarId);
    purgeTrainVisit(obTvId);
    purgeRailcar(rcarId);

    endHibernate();

    startHibernateAtYard1111();

    final Long carGkey = findOrCreateRailcar(rcarId);
    final Long obTvGkey = createOutboundTrainVisit(obTvId);

    addRailcarToTv(obTvGkey, carGkey);
    transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.ARRIVED);
    endHibernate();

    startHibernateAtYard1111();

    UnitFacilityVisit ufv = null;


    try {
      ufv = createYardUnit(ctrId, "2200", EquipBasicLengthEnum.BASIC20, false);
    } catch (BizViolation inBizViolation1) {
      fail("Exception while creating a yard unit");
    }
    Long ufvGkey = ufv.getUfvGkey();

    endHibernate();
    startHibernateAtYard1111();

    assertWiApiFails(rcarId, plannedPosition, null, ctrId, null,
                     ArgoPropertyKeys.INVALID_OUTBOUND_TRAIN_VISIT);
    endHibernate();
  }

  /**
   * The unit is assigned to the outbound train visit, but transitionTVPhase is never called, so
   * the visit keeps the phase it was created with. INVALID_TRAIN_VISIT_PHASE_WI_API is expected.
   */
  public void testTrainVisitPhase() {
    final String ctrId      = "pLPW132232324";
    final String obTvId     = "OBTV18";
    final String rcarId     = "RC14";
    final String plannedPosition = "1B1";

    startHibernateAtYard1111();

    //purge container if already exists.

    Equipment eq = Equipment.findEquipment(ctrId);
    if(eq != null)
      purgeUnits(eq, ContextHelper.getThreadComplex());


    purgeRailcarVisits(rcarId);
    purgeTrainVisit(obTvId);
    purgeRailcar(rcarId);

    endHibernate();

    startHibernateAtYard1111();

    final Long carGkey = findOrCreateRailcar(rcarId);
    final Long obTvGkey = createOutboundTrainVisit(obTvId);
    addRailcarToTv(obTvGkey, carGkey);
    endHibernate();

    startHibernateAtYard1111();

    UnitFacilityVisit ufv = null;
    try {
      ufv = createYardUnit(ctrId, "2200", EquipBasicLengthEnum.BASIC20, false);
    } catch (BizViolation inBizViolation1) {
      fail("Exception while creating a yard unit");
    }
    Long ufvGkey = ufv.getUfvGkey();

    TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(obTvGkey);
    assertNotNull(tvdtls);
    ufv.updateObCv(tvdtls.getCvdCv());
    endHibernate();

    startHibernateAtYard1111();
    assertWiApiFails(rcarId, plannedPosition, null, ctrId, null,
                     RailPropertyKeys.INVALID_TRAIN_VISIT_PHASE_WI_API);
    endHibernate();

  }
  /**
   * Success path: an outbound train visit moved to ARRIVED, the railcar on it, the yard unit
   * assigned to it through updateObCv, and a null position on the car; createRailLoadPlan must
   * return a non-null WorkInstruction.
   */
  public void testCreateWorkInstructionWithRailLoadAPI()
  {
    String ctrId = "HAPP1322323124";
    String obTvId     = "OBTV198";
    String rcarId     = "RC154";
    String positionOncar = null;

    startHibernateAtYard1111();

    //purge container if already exists.

    Equipment eq = Equipment.findEquipment(ctrId);
    if(eq != null)
      purgeUnits(eq, ContextHelper.getThreadComplex());


    purgeRailcarVisits(rcarId);
    purgeTrainVisit(obTvId);
    purgeRailcar(rcarId);

    endHibernate();

    startHibernateAtYard1111();

    final Long carGkey = findOrCreateRailcar(rcarId);
    final Long obTvGkey = createOutboundTrainVisit(obTvId);
    addRailcarToTv(obTvGkey, carGkey);
    endHibernate();
    transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.ARRIVED);
    startHibernateAtYard1111();
    UnitFacilityVisit ufv = null;
    try {
      ufv = createYardUnit(ctrId, "2200", EquipBasicLengthEnum.BASIC20, false);
    } catch (BizViolation inBizViolation1) {
      fail("Exception while creating a yard unit");
    }
    Long ufvGkey = ufv.getUfvGkey();
    TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(obTvGkey);
    assertNotNull(tvdtls);
    ufv.updateObCv(tvdtls.getCvdCv());
    endHibernate();
    startHibernateAtYard1111();
    // No exception is caught here, so any BizFailure makes the test error out instead of failing
    // an assertion.
    WorkInstruction railLoadPlan = new WorkInstructionApi().createRailLoadPlan(rcarId, positionOncar, null, ctrId, null);
    assertNotNull(railLoadPlan);
    endHibernate();
  }
}
