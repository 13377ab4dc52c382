package com.talbero.rail.business.entity;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.external.rail.BaseWorkInstructionApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Tests for createRailLoadPlanForTbd: each case sets up just enough data to trip one validation
 * error, and the last case creates a work instruction. Each startHibernateAtYard1111/endHibernate
 * block is its own unit of work, so entities made in one block are passed on by gkey.
 */
public class TbdRailLoadWIAPIsatestSuite extends BaseFullRailTestCase {

  public TbdRailLoadWIAPIsatestSuite(String inS) {
    super(inS);
  }

  private static final BaseWorkInstructionApi WI_API = new BaseWorkInstructionApi();
  /**
   * Calls the API and passes only if it throws a BizFailure carrying inExpectedPropKey. The fail()
   * call sits inside the try, but its assertion error is not a BizFailure, so it escapes the catch
   * and fails the test.
   */
  private void assertWiApiFails(String inRailcarId, Serializable tbdGkey, String inPosOnCar,
                                String inDoorDirection, String inWqName,
                                PropertyKey inExpectedPropKey) {
    try {
      WI_API.createRailLoadPlanForTbd(inRailcarId, inPosOnCar, inDoorDirection, tbdGkey, inWqName);
      fail("Should have failed with '" + inExpectedPropKey.toString() + "'");
    } catch (BizFailure bizFailure) {
      assertException(bizFailure, inExpectedPropKey);
    }
  }

  public void testWithNullTbdGkeyShouldFail() {
    // This check runs without a Hibernate session, because a null gkey is rejected before any
    // lookup.
    final Serializable NULL_TBD_GKEY = null;
    assertWiApiFails(null, NULL_TBD_GKEY, null, null, null,
        InventoryPropertyKeys.TBD_GKEY_CANNOT_BE_NULL);
  }

  public void testWithInvalidTbdGkeyShouldFail() {
    startHibernateAtYard1111(); {
      // Used as a gkey that should match no unit, so the lookup fails with
      // BENTO_TBD_UNIT_NOT_FOUND.
      final Serializable INVALID_TBD_GKEY = 0L;
      assertWiApiFails(null, INVALID_TBD_GKEY, null, null, null,
          InventoryPropertyKeys.BENTO_TBD_UNIT_NOT_FOUND);
    } endHibernate();
  }

  public void testUnitMustBeActive() {
    TbdUnit tbdu = null;
    TbdUnit tbdUnit = null;
    startHibernateAtYard1111(); {
      tbdu = createTestTbdUnit();
    } endHibernate();

    startHibernateAtYard1111(); {
      // The unit from the earlier block is re-read by gkey in this session before it is changed.
      tbdUnit = (TbdUnit)HibernateApi.getInstance().get(TbdUnit.class, tbdu.getTbduGkey());
      // Marked DEPARTED in the same session as the call, so the API sees the unit as not active.
      tbdUnit.setFieldValue(UnitField.TBDU_VISIT_STATE, UnitVisitStateEnum.DEPARTED);
      assertWiApiFails(null, tbdUnit.getTbduGkey(), null, null, null,
          InventoryPropertyKeys.TBD_UNIT_NOT_ACTIVE);
    } endHibernate();
  }

  /**
   *  Verify that Work Instruction Creation API will return error if the direction of Railcar is
   *  not valid.
   *  Error Codes:
   *      InventoryPropertyKeys.ERROR_UNIT_WEBSERVICE_INVALID_CARRIER_DIRECTION
   *
   **/

  public void testValidDoorDirection() {
    // Any value the API does not recognise as a carrier direction will do here.
    String inValidDoorDirection = "Unknowdirection";
    Long tbdObTrainVisitGkey = null;
    startHibernateAtYard1111(); {
      // Fetch the generic train visit GKey
      tbdObTrainVisitGkey = CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex()).getCvGkey();
    } endHibernate();

    Serializable tbdUnitGkey = null;
    startHibernateAtYard1111(); {
      TbdUnit tbdu = createTestTbdUnit();
      tbdUnitGkey = tbdu.getTbduGkey();
    } endHibernate();

    startHibernateAtYard1111(); {
      assertWiApiFails(null, tbdUnitGkey,
          null, inValidDoorDirection, null,
          InventoryPropertyKeys.ERROR_UNIT_WEBSERVICE_INVALID_CARRIER_DIRECTION);
    } endHibernate();
  }

	/**
	 * Verify that Work Instruction Creation API will return error if Railcar Id is empty
	 *  Error Codes:
	 *    RailPropertyKeys.MISSING_RAILCAR_DETAILS
	 */
  public void testWithEmptyRailCar() {
    Long tbdObTrainVisitGkey = null;

    // Delete existing entities if any
    startHibernateAtYard1111(); {
			// Purging by the fixed remark, railcar id and train id lets reruns start from the same
			// empty state.
			TbdUnit.purgeTbdUnitsByRemark(REMARK);
			purgeRailcarVisits(Rail_ID);
      purgeTrainVisit(TRAIN_ID);
      purgeRailcar(Rail_ID);
    } endHibernate();

    startHibernateAtYard1111(); {
      // - Create TrainVisit (without any RailCar)
      tbdObTrainVisitGkey =
          createOutboundTrainVisit(TRAIN_ID);
    } endHibernate();
    // The train visit is moved to INBOUND so that the phase check passes and the missing-railcar
    // check is the one reached.
    transitionTVPhase(tbdObTrainVisitGkey, CarrierVisitPhaseEnum.INBOUND);

    Serializable tbdUnitGkey = null;
    startHibernateAtYard1111(); {
      TbdUnit tbdu = createTestTbdUnit();
      tbdUnitGkey = tbdu.getTbduGkey();
    } endHibernate();

    startHibernateAtYard1111(); {
      TbdUnit tbdUnit = (TbdUnit)HibernateApi.getInstance().get(TbdUnit.class, tbdUnitGkey);

      // Verify that API will return error for RailCarId = EMPTY
      final String EMPTY_RAILCAR_ID = "";
      // An empty id and a null id must both give MISSING_RAILCAR_DETAILS.
      assertWiApiFails(EMPTY_RAILCAR_ID, tbdUnit.getTbduGkey(), null, null, null,
          RailPropertyKeys.MISSING_RAILCAR_DETAILS);

      // Verify that API will return error for RailCarId = NULL
      final String NULL_RAILCAR_ID = null;
      assertWiApiFails(NULL_RAILCAR_ID, tbdUnit.getTbduGkey(), null, null, null,
          RailPropertyKeys.MISSING_RAILCAR_DETAILS);
    } endHibernate();
  }

  /**
   * Verify that Work Instruction Creation API will return error if Railcar has no active RailcarVisit
   * Error Codes:
   *    RailPropertyKeys.NO_ACTIVE_RAILCAR_VISIT
   *
   */
  public void testWithEmptyRailCarVisit() {
    Long tbdObTrainVisitGkey = null;

    // Delete existing entities if any
    startHibernateAtYard1111(); {
			TbdUnit.purgeTbdUnitsByRemark(REMARK);
			purgeRailcarVisits(Rail_ID);
      purgeTrainVisit(TRAIN_ID);
      purgeRailcar(Rail_ID);
    } endHibernate();

    startHibernateAtYard1111(); {
      // - Create Railcar, TrainVisit(without adding RailcarVisit)
      createRailCar(Rail_ID);
      tbdObTrainVisitGkey = createOutboundTrainVisit(TRAIN_ID);
    } endHibernate();

    // Create TBD Unit
    Serializable tbdUnitGkey = null;
    startHibernateAtYard1111(); {
      TbdUnit tbdu = createTestTbdUnit();
      tbdUnitGkey = tbdu.getTbduGkey();
    } endHibernate();

    // The phase is moved to INBOUND so that the railcar-visit check, not the phase check, is what
    // fails.
    transitionTVPhase(tbdObTrainVisitGkey, CarrierVisitPhaseEnum.INBOUND);

    // - Verify that API will return error for a railcar without an active RailcarVisit
    startHibernateAtYard1111(); {
      assertWiApiFails(Rail_ID, tbdUnitGkey, null, null, null,
          RailPropertyKeys.NO_ACTIVE_RAILCAR_VISIT);
    } endHibernate();
  }

  /**
   * Verify that WI API will return error if TBD LOAD unit does not have OB TRAIN TV assigned
   *      Error Codes:
   *          InventoryPropertyKeys.TBD_OUTBOUND_TRAIN_VISIT_IS_REQUIRED
   */
  public void testWithInvalidTbdObCv() {
    List<TbdUnit> tbdUnits = new ArrayList<TbdUnit>();

    // Delete existing entities if any
    startHibernateAtYard1111(); {
			TbdUnit.purgeTbdUnitsByRemark(REMARK);
    } endHibernate();

    tbdUnits = null;
    Serializable tbdUnitGkey = null;
    // Create TBD Unit with a TRUCK carrier visit
    startHibernateAtYard1111(); {
      // The unit is bound to the generic TRUCK visit instead of a train visit, so it has no
      // outbound train visit.
      final TbdUnit tbdu = createTestTbdUnitWithTruck();
      tbdUnitGkey = tbdu.getTbduGkey();
    } endHibernate();

    startHibernateAtYard1111(); {
      // Assert that WI API will return error for this case: TBD LOAD unit does not have
      // OB TRAIN TV assigned: InventoryPropertyKeys.TBD_OUTBOUND_TRAIN_VISIT_IS_REQUIRED
      assertWiApiFails(Rail_ID, tbdUnitGkey, null, null, null,
          InventoryPropertyKeys.TBD_OUTBOUND_TRAIN_VISIT_IS_REQUIRED);
    } endHibernate();
  }

  /**
   * Verify that WI API will return error if the OB Train Visit is not in a valid phase
   * Error Codes:
   *      RailPropertyKeys.INVALID_TRAIN_VISIT_PHASE_WI_API
   */
  public void testTrainVisitPhase() {
    Long carGkey = null;

    // Delete existing entities if any
    startHibernateAtYard1111(); {
			TbdUnit.purgeTbdUnitsByRemark(REMARK);
    } endHibernate();

    Long tbdObTrainVisitGkey = null;

    startHibernateAtYard1111(); {
      // - Delete Any existing entities related to [Rail_ID, TRAIN_ID]
      purgeRailcarVisits(Rail_ID);
      purgeTrainVisit(TRAIN_ID);
      purgeRailcar(Rail_ID);
    } endHibernate();

    // Create RailCar and TV, and add the RailCar to the TV
    startHibernateAtYard1111(); {
      carGkey = findOrCreateRailcar(Rail_ID);
      tbdObTrainVisitGkey = createOutboundTrainVisit(TRAIN_ID);
      // No transitionTVPhase call follows here, unlike the success case. The train visit stays in
      // the phase it was created in, which the API rejects with INVALID_TRAIN_VISIT_PHASE_WI_API.
      addRailcarToTv(tbdObTrainVisitGkey, carGkey);
    } endHibernate();

    Serializable tbdUnitGkey = null;
    // Create TBD Unit
    startHibernateAtYard1111(); {
      final TbdUnit tbdu = createTestTbdUnit();
      tbdUnitGkey = tbdu.getTbduGkey();
    } endHibernate();

    // Assert RailPropertyKeys.INVALID_TRAIN_VISIT_PHASE_WI_API
    startHibernateAtYard1111(); {
      assertWiApiFails(Rail_ID, tbdUnitGkey, PLANNED_POSITION, null, null,
          RailPropertyKeys.INVALID_TRAIN_VISIT_PHASE_WI_API);
    } endHibernate();
  }

  /**
   * Verify that Work Instruction is being created
   *
   **/
  public void testCreateWorkInstructionForTbdRailLoad() {
    // Delete existing entities if any
    startHibernateAtYard1111(); {
			TbdUnit.purgeTbdUnitsByRemark(REMARK);
    } endHibernate();

    Long carGkey = null;
    Long tbdObTrainVisitGkey = null;
    startHibernateAtYard1111(); {
      // - Delete Any existing entities for [Rail_ID, TRAIN_ID]
			purgeRailcarVisits(Rail_ID);
      purgeTrainVisit(TRAIN_ID);
      purgeRailcar(Rail_ID);
    } endHibernate();

    startHibernateAtYard1111(); {
      // - Create RailCar, OB TRAIN TV and RAILCAR VISIT
      carGkey = findOrCreateRailcar(Rail_ID);
      tbdObTrainVisitGkey = createOutboundTrainVisit(TRAIN_ID);
      addRailcarToTv(tbdObTrainVisitGkey, carGkey);
    } endHibernate();

    // INBOUND is a phase the API accepts for load planning, as the success case shows.
    transitionTVPhase(tbdObTrainVisitGkey, CarrierVisitPhaseEnum.INBOUND);

    TbdUnit tbdUnit = null;
    startHibernateAtYard1111(); {
      // - Create TBD Unit
      tbdUnit = createTestTbdUnit();
    } endHibernate();

    WorkInstruction wi = null;
    try {
      startHibernateAtYard1111();
      // - Create Work Instruction
      wi = new WorkInstructionApi()
          .createRailLoadPlanForTbd(Rail_ID, PLANNED_POSITION, null, tbdUnit.getTbduGkey(), null);
      assertNotNull(wi);
    } finally {
      // Cleanup runs only when a work instruction was returned. It is re-read by gkey and deleted
      // first, then the remark-tagged units are purged.
      if (wi != null) {
        startHibernateAtYard1111();
        Object object =
            HibernateApi.getInstance().get(WorkInstruction.class, wi.getWiGkey());
        if (object != null) {
          HibernateApi.getInstance().delete(object, true);
        }
        TbdUnit.purgeTbdUnitsByRemark(REMARK);
      }
      endHibernate();
    }
  }

  private Long createRailCar(String rcarId) {
    Long carGkey = null;
    startHibernateAtYard1111(); {
      carGkey = findOrCreateRailcar(rcarId);
    } endHibernate();
    return carGkey;
  }

  /**
   * Binds the new unit to the train visit found by TRAIN_ID and tags it with REMARK so later
   * purges find it.
   */
  private TbdUnit createTestTbdUnit() {
    final EquipType eqType = EquipType.findOrCreateEquipType(TBD_EQUP_TYPE);
    final LineOperator line = LineOperator.findOrCreateLineOperator(TBD_LINE_ID);
    TbdUnit tbdu = null;
    assertNotNull("Non null line ID is expected, but found null", TBD_LINE_ID);
    final CarrierVisit tv =
        CarrierVisit.findTrainVisit(
            ContextHelper.getThreadComplex(), ContextHelper.getThreadFacility(), TRAIN_ID);
    tbdu = TbdUnit.createTbdEmptyForDelivery(
        ContextHelper.getThreadFacility(), tv, eqType, line);
    tbdu.updateRemark(REMARK);
    return tbdu;
  }

  private TbdUnit createTestTbdUnitWithTruck() {
    final EquipType eqType = EquipType.findOrCreateEquipType(TBD_EQUP_TYPE);
    final LineOperator line = LineOperator.findOrCreateLineOperator(TBD_LINE_ID);
    TbdUnit tbdu = null;

    final CarrierVisit tv =
        CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.TRUCK);
    tbdu = TbdUnit.createTbdEmptyForDelivery(
        ContextHelper.getThreadFacility(), tv, eqType, line);
    tbdu.updateRemark(REMARK);
    return tbdu;
  }

  private final String TBD_LINE_ID = "ANL";
  private final String TBD_EQUP_TYPE = "2200";

  private final String PLANNED_POSITION = "1B1";

  private final String TRAIN_ID = "OBTVTBD002";
  private final String Rail_ID = "RCARTBD002";
	/**
	 * Tag used by purgeTbdUnitsByRemark to find the units this suite created.
	 */
	private final String REMARK = "created in testTbdRailLoadValidationWIAPISaTestSuite";

  private RailcarVisitBaseTestCase _railcarVisitHelper = new RailcarVisitBaseTestCase(
      TbdRailLoadWIAPIsatestSuite.class.getSimpleName()) {};


}
