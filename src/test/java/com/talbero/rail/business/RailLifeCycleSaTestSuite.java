/*
 * Drives a rail yard life cycle end to end through named business requests and checks that none of
 * them reports a SEVERE message. setUp opens a Hibernate session at yard 1111 and finds or creates
 * the fixtures in it: a railroad, two flat-car types with their railcars, an inbound and an
 * outbound train visit, a line operator, and four container units. Two units are preadvised on the
 * inbound train, and two sit in the yard bound for the outbound train. testRailLifeCycle assigns
 * the units to the visits, advances the outbound visit through its phases, loads both outbound
 * units onto the second railcar, and then recalls that train. tearDown deletes the units, railcars
 * and train visits through the CRUD delegate, using the keys saved in fields during setUp.
 */
package com.talbero.rail.business;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.MasterBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.Railcar;
import com.talbero.rail.business.entity.RailcarType;
import com.talbero.rail.business.entity.Railroad;
import com.talbero.rail.business.entity.TrainVisitDetails;
import com.talbero.rail.business.util.RailBizUtil;
import com.talbero.security.business.organization.Organization;

import java.io.Serializable;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * Description:
 *   Unit tests for Rail Life Cycle in SA context
 * <p/>
 * Tests included:
 *   - full life cycle up to Departure
 * <p/>
 */

public class RailLifeCycleSaTestSuite extends AbstractInventoryTestCase {

	/**
	 * Passes the JUnit test name to the inventory base case.
	 */
	public RailLifeCycleSaTestSuite(final String inS) {
		super(inS);
	}

	public RailLifeCycleSaTestSuite() {
		super("RailLifeCycleSaTestSuite");
	}

  /**
   * Builds the JUnit 3 suite reflectively from this class's public test* methods.
   */
  public static Test suite() {
    return new TestSuite(RailLifeCycleSaTestSuite.class);
  }
	
  private static final String _rvId1 = "TRAIN55";
  private static final String _rvId2 = "TRAIN66";
  private static final String _rcarId1 = "RCAR11";
  private static final String _rcarId2 = "RCAR22";
  private static final Long   _rcarSeq = 1L;
  private static final String _rrId    = "NYC";
  private static final String _rrName  = "New York Centrol";
  private static final String _2X20    = "2X20";
  private static final String _1X40    = "1X40";
  /**
   * The container names encode which train each one belongs to (Ib or Ob) and the unit category it
   * is given in setUp (Export or Import).
   */
  private static final String _ctrIbExport   = "APLU555555";
  private static final String _ctrIbImport   = "APLU666666";
  private static final String _ctrObExport   = "APLU777777";
  private static final String _ctrObImport   = "APLU888888";
  /**
   * These are the last six characters of the two outbound container IDs above; loadToOBTrainVisit
   * sends them as UNIT_DIGITS to pick the unit to load.
   */
  private static final String _ctrObEDigits  = "777777";
  private static final String _ctrObIDigits  = "888888";
  private static final String _ctrType = "2200";
  private static final String _mBizuId = "APL";
  /**
   * These static fields are reassigned on every setUp, and tearDown reads the units' primary keys
   * from them.
   */
  private static Organization _org;
  private static Unit _unitIbExport;
  private static Unit _unitIbImport;
  private static Unit _unitObExport;
  private static Unit _unitObImport;
  private Railroad    _rr;
  private RailcarType _rcarType1;
  private RailcarType _rcarType2;
  private Railcar     _rcar1;
  private Railcar     _rcar2;
  /**
   * The visit keys are captured in setUp so that tearDown can delete both visits and advanceTrain
   * can reload the outbound visit in a fresh session.
   */
  private Long        _tvObGkey;
  private Long        _tvIbGkey;
  private TrainVisitDetails _tvIb;
  private TrainVisitDetails _tvOb;

  private UserContext _testUser;
  /**
   * The delegate is resolved when the instance is built and is used here only for the tearDown
   * deletes.
   */
  private CrudBizDelegate _delegate = CrudDelegate.getBizDelegate();

  /**
   * A null key is logged at info level and skipped; otherwise a delete is requested as the test
   * user, and the response is not inspected.
   */
  private void deleteTestData (final String inEntityName, Serializable inEntityGkey) {
    if (inEntityGkey == null) {
      LOGGER.info("Key is null, delete ignored: " + inEntityName);
    } else {
      LOGGER.info("Delete " + inEntityName + " with key " + inEntityGkey);
      _delegate.requestDelete(_testUser, inEntityName, inEntityGkey);
    }
  }

	/**
	 * The base tearDown runs first. Deletes then go units first, then railcars, then the two train
	 * visits by their saved keys.
	 */
	protected void tearDown() throws Exception {
		super.tearDown();

    deleteTestData("Unit", _unitIbExport.getPrimaryKey());
    deleteTestData("Unit", _unitIbImport.getPrimaryKey());
    deleteTestData("Unit", _unitObExport.getPrimaryKey());
    deleteTestData("Unit", _unitObImport.getPrimaryKey());
    deleteTestData("Railcar", _rcar1.getPrimaryKey());
    deleteTestData("Railcar", _rcar2.getPrimaryKey());
    deleteTestData("TrainVisitDetails", _tvIbGkey);
    deleteTestData("TrainVisitDetails", _tvObGkey);
	}


	/**
	 * Every fixture uses a find-or-create call, so rows left by an earlier run are reused rather
	 * than duplicated. All of the work happens inside the session opened at the top and closed by
	 * endHibernate.
	 */
	protected void setUp() throws Exception {
		super.setUp();

    _testUser = getTestUserContextAtYrd1111();
    startHibernateAtYard1111();

    _rr = Railroad.findOrCreateRailroad(_rrId, _rrName);

    // Both car types are created with the same count argument (2L) and differ only in the first
    // two Boolean flags.
    _rcarType1 = RailcarType.createFlatCarType(_2X20, 2L, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
    _rcarType2 = RailcarType.createFlatCarType(_1X40, 2L, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE);

    _rcar1 = Railcar.findOrCreateRailcar(_rcarId1, _rcarType1, _rr);
    _rcar2 = Railcar.findOrCreateRailcar(_rcarId2, _rcarType2, _rr);

    // Both visits use the thread's facility and the same railroad, and they differ only in ID and
    // direction.
    _tvIb = TrainVisitDetails.findOrCreateTrainVisit(ContextHelper.getThreadFacility(), _rvId1, _rr, null, null, TrainDirectionEnum.INBOUND);
    _tvOb = TrainVisitDetails.findOrCreateTrainVisit(ContextHelper.getThreadFacility(), _rvId2, _rr, null, null, TrainDirectionEnum.OUTBOUND);

    _tvIbGkey = _tvIb.getCvdGkey();
    _tvObGkey = _tvOb.getCvdGkey();

    // The line-operator organization and its master business unit are both keyed by _mBizuId.
    _org = Organization.findOrCreateOrganization(_mBizuId, "American President Lines", "LIne Op...");
    MasterBizUnit.findOrCreateBizUnit(_mBizuId, BizRoleEnum.LINEOP, _org);

    Container ctrIbE = findOrCreateTestContainer(_ctrIbExport, _ctrType);
    Container ctrIbI = findOrCreateTestContainer(_ctrIbImport, _ctrType);
    Container ctrObE = findOrCreateTestContainer(_ctrObExport, _ctrType);
    Container ctrObI = findOrCreateTestContainer(_ctrObImport, _ctrType);

    // The finder is needed only as a fallback when creating a yard unit throws.
    UnitFinder uFinder = (UnitFinder) Roastery.getBean("unitFinder");

    // createPreadvisedTrainUnit always creates the unit as EXPORT, so the category is set again
    // here. The import unit also gets DRAYIN dray status before each unit is saved.
    _unitIbExport = createPreadvisedTrainUnit(_tvIb.getCvdCv(), ctrIbE);
    _unitIbExport.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.EXPORT);
    _hibernateApi.save(_unitIbExport);

    _unitIbImport = createPreadvisedTrainUnit(_tvIb.getCvdCv(), ctrIbI);
    _unitIbImport.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
    _unitIbImport.setFieldValue(InventoryField.UNIT_DRAY_STATUS, DrayStatusEnum.DRAYIN);
    _hibernateApi.save(_unitIbImport);

    // Any exception from createYardUnit falls back to the container's active unit in the thread
    // complex. The assertion fails setUp if neither path yields a unit.
    try {
      _unitObExport = createYardUnit(ctrObE, ContextHelper.getThreadYard(), "", _tvOb.getCvdCv(), _tvOb.getCvdCv());
    } catch(Exception bizViolation) {
      _unitObExport = uFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctrObE);
    }
    assertNotNull(_unitObExport);
    // The outbound export unit is marked FORWARD for dray and has needs-review cleared before
    // saving.
    _unitObExport.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.EXPORT);
    _unitObExport.setFieldValue(InventoryField.UNIT_DRAY_STATUS, DrayStatusEnum.FORWARD);
    _unitObExport.setFieldValue(InventoryField.UNIT_NEEDS_REVIEW, Boolean.FALSE);
    _hibernateApi.save(_unitObExport);

    try {
      // This works the same way as the export unit above, except the failure is logged with its
      // exception before the lookup.
      _unitObImport = createYardUnit(ctrObI, ContextHelper.getThreadYard(), "", _tvOb.getCvdCv(), _tvOb.getCvdCv());
    } catch(Exception bizViolation) {
      LOGGER.warn("Creating yard unit failed, looking up active unit for " + _ctrObImport, bizViolation);
      _unitObImport = uFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctrObI);
    }
    assertNotNull("No unit created or found for " + _ctrObImport, _unitObImport);
    _unitObImport.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
    _unitObImport.setFieldValue(InventoryField.UNIT_NEEDS_REVIEW, Boolean.FALSE);
    _hibernateApi.save(_unitObImport);

    // This closes the session opened at the start of setUp.
    endHibernate();

  }

  // creates a preadvised unit arriving on the given train visit
  private Unit createPreadvisedTrainUnit(final CarrierVisit inTrainVisit, final Equipment inPrimaryEq) throws BizViolation {
    // The outbound carrier is the generic carrier visit of the train's complex. The unit is
    // preadvised as FCL EXPORT for the test line operator with data source TESTING, and the unit
    // of the resulting facility visit is returned.
    Complex complex = inTrainVisit.getCvComplex();
    CarrierVisit obCv = CarrierVisit.getGenericCarrierVisit(complex);

    UnitManager um =  (UnitManager) Roastery.getBean("unitManager");
    UnitFacilityVisit ufv = um.findOrCreatePreadvisedUnit(inTrainVisit.getCvFacility(),
                                                          inPrimaryEq.getEqIdFull(),
                                                          inPrimaryEq.getEqEquipType(),
                                                          UnitCategoryEnum.EXPORT,
                                                          FreightKindEnum.FCL,
                                                          getTestLineOp1(),
                                                          inTrainVisit, obCv,
                                                          DataSourceEnum.TESTING, null);
    return ufv.getUfvUnit();
  }

  /**
   * The steps run in a fixed order: units are assigned before the outbound visit is ARRIVED, loads
   * happen after arrival, and COMPLETE precedes DEPARTED, which precedes the recall. Each helper
   * asserts on its own response, so the first failing step stops the test.
   */
  public void testRailLifeCycle() {
    assignImportToIBTrainVisit();
    assignExportToIBTrainVisit();
    assignImportToOBTrainVisit();
    assignExportToOBTrainVisit();
    advanceTrain(CarrierVisitPhaseEnum.ARRIVED);
    loadToOBTrainVisit(_tvOb, _ctrObEDigits, 1L, "11");
    loadToOBTrainVisit(_tvOb, _ctrObIDigits, 2L, "12");
    advanceTrain(CarrierVisitPhaseEnum.COMPLETE);
    advanceTrain(CarrierVisitPhaseEnum.DEPARTED);
    recallObTrain();
  }

  /**
   * Identifies the unit by its full equipment ID and equipment type key. It places the unit on
   * railcar 1 at sequence 1, slot "11", against the inbound visit, and sends the request through
   * "ralCreateInboundRailCtr" with no entity keys.
   */
  private void assignImportToIBTrainVisit() {
    FieldChanges fields = new FieldChanges();
    fields.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, _unitIbImport.getUnitPrimaryUe().getUeEquipment().getEqIdFull());
    fields.setFieldChange(RailCompoundField.UNIT_EQ_TYPE, _unitIbImport.getUnitPrimaryUe().getUeEquipment().getEqEquipType().getPrimaryKey());
    fields.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR, _rcarId1);
    fields.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR_SEQ, 1L);
    fields.setFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, "11");
    fields.setFieldChange(RailBizMetafield.UNIT_I_B_RAIL_VISIT, _tvIb.getCvdGkey());
    BizRequest req = new BizRequest(_testUser);
    CrudOperation crud = new CrudOperation(null, 1, "TrainVisitDetails", fields, null);
    req.addCrudOperation(crud);

    BizResponse response = CrudDelegate.executeBizRequest(req, "ralCreateInboundRailCtr");
    // The step passes only when the response holds zero SEVERE messages; the whole response is
    // appended to the failure text.
    assertEquals("assignImportToIBTrainVisit failed \n " + response, 0, response.getMessageCount(MessageLevel.SEVERE));
  }

  /**
   * This matches the import assignment but uses sequence 2 and slot "12", so both inbound units
   * share railcar 1.
   */
  private void assignExportToIBTrainVisit() {
    FieldChanges fields = new FieldChanges();
    fields.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, _unitIbExport.getUnitPrimaryUe().getUeEquipment().getEqIdFull());
    fields.setFieldChange(RailCompoundField.UNIT_EQ_TYPE, _unitIbExport.getUnitPrimaryUe().getUeEquipment().getEqEquipType().getPrimaryKey());
    fields.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR, _rcarId1);
    fields.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR_SEQ, 2L);
    fields.setFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, "12");
    fields.setFieldChange(RailBizMetafield.UNIT_I_B_RAIL_VISIT, _tvIb.getCvdGkey());
    BizRequest req = new BizRequest(_testUser);
    CrudOperation crud = new CrudOperation(null, 1, "TrainVisitDetails", fields, null);
    req.addCrudOperation(crud);

    BizResponse response = CrudDelegate.executeBizRequest(req, "ralCreateInboundRailCtr");
    assertEquals("assignExportToIBTrainVisit failed \n " + response, 0, response.getMessageCount(MessageLevel.SEVERE));
  }

  /**
   * Outbound assignments identify the unit through UNIT_UE_EQ_ID rather than UNIT_DIGITS. They
   * carry no railcar or slot, only the outbound visit key, and are sent to
   * "ralCreateOutboundRailCtr".
   */
  private void assignImportToOBTrainVisit() {
    FieldChanges fields = new FieldChanges();
    fields.setFieldChange(RailCompoundField.UNIT_UE_EQ_ID, _unitObImport.getUnitPrimaryUe().getUeEquipment().getEqIdFull());
    fields.setFieldChange(RailCompoundField.UNIT_EQ_TYPE, _unitObImport.getUnitPrimaryUe().getUeEquipment().getEqEquipType().getPrimaryKey());
    fields.setFieldChange(RailBizMetafield.UNIT_O_B_RAIL_VISIT, _tvOb.getCvdGkey());
    BizRequest req = new BizRequest(_testUser);
    CrudOperation crud = new CrudOperation(null, 1, "TrainVisitDetails", fields, null);
    req.addCrudOperation(crud);

    BizResponse response = CrudDelegate.executeBizRequest(req, "ralCreateOutboundRailCtr");
    assertEquals("assignImportToOBTrainVisit failed \n " + response, 0, response.getMessageCount(MessageLevel.SEVERE));
  }

  /**
   * Unlike the import assignment, this one sends no equipment type field.
   */
  private void assignExportToOBTrainVisit() {
    FieldChanges fields = new FieldChanges();
    fields.setFieldChange(RailCompoundField.UNIT_UE_EQ_ID, _unitObExport.getUnitPrimaryUe().getUeEquipment().getEqIdFull());
    fields.setFieldChange(RailBizMetafield.UNIT_O_B_RAIL_VISIT, _tvOb.getCvdGkey());
    BizRequest req = new BizRequest(_testUser);
    CrudOperation crud = new CrudOperation(null, 1, "TrainVisitDetails", fields, null);
    req.addCrudOperation(crud);

    BizResponse response = CrudDelegate.executeBizRequest(req, "ralCreateOutboundRailCtr");
    assertEquals("assignExportToOBTrainVisit failed \n " + response, 0, response.getMessageCount(MessageLevel.SEVERE));
  }


  /**
   * The railcar is always _rcarId2, while the visit, digits, sequence and stow position come from
   * the caller. The test calls this with (1, "11") and (2, "12"), which puts the two outbound
   * units in consecutive positions on the same car.
   */
  private void loadToOBTrainVisit(final TrainVisitDetails inTv,
                                  final String inDigits,
                                  final Long inSeq,
                                  final String inStowPos) {
    FieldChanges fields = new FieldChanges();
    fields.setFieldChange(RailBizMetafield.UNIT_LOAD_RAIL, inTv.getCvdGkey());
    fields.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, inDigits);
    fields.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR_SEQ, inSeq);
    fields.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR, _rcarId2);
    fields.setFieldChange(InventoryBizMetafield.UNIT_STOW_POS, inStowPos);
    BizRequest req = new BizRequest(_testUser);
    CrudOperation crud = new CrudOperation(null, 1, "TrainVisitDetails", fields, null);
    req.addCrudOperation(crud);
    BizResponse response = CrudDelegate.executeBizRequest(req, "ralLoadToRail");
    assertEquals("loadToOBTrainVisit failed \n " + response, 0, response.getMessageCount(MessageLevel.SEVERE));
  }

  /**
   * The outbound visit key travels as a request parameter named "TrainVisitDetails", and the CRUD
   * operation carries an empty FieldChanges.
   */
  private void recallObTrain() {
    BizRequest req = new BizRequest(_testUser);
    req.setParameter("TrainVisitDetails", new Serializable[]{_tvOb.getCvdGkey()});
    CrudOperation crud = new CrudOperation(null, 1, "TrainVisitDetails", new FieldChanges(), null);
    req.addCrudOperation(crud);
    BizResponse response = CrudDelegate.executeBizRequest(req, "ralRecallTrain");
    assertEquals("recallObTrain failed \n " + response, 0, response.getMessageCount(MessageLevel.SEVERE));

  }

  /**
   * Always acts on the outbound visit, whatever the phase. It first stamps the dates the target
   * phase needs in its own session, then reloads the visit in a second session, and finally asks
   * "ralAdvanceRailVisit" to set CVD_CV_PHASE.
   */
  private void advanceTrain(final CarrierVisitPhaseEnum inPhaseEnum) {

    // set the visit dates the target phase needs, then reload the visit
    startHibernateAtYard1111();

    TrainVisitDetails tempTv;
    tempTv = (TrainVisitDetails) _hibernateApi.load(TrainVisitDetails.class, _tvObGkey);

    // Each branch sets the current date from RailBizUtil on the fields for that phase. A phase not
    // listed here gets no date changes before the request.
    if (CarrierVisitPhaseEnum.CREATED.equals(inPhaseEnum)) {
      tempTv.setFieldValue(ArgoField.CVD_E_T_A, RailBizUtil.getDate());
    } else if (CarrierVisitPhaseEnum.INBOUND.equals(inPhaseEnum)) {
      tempTv.setFieldValue(ArgoField.CVD_E_T_D, RailBizUtil.getDate());
    } else if (CarrierVisitPhaseEnum.ARRIVED.equals(inPhaseEnum)) {
      tempTv.setFieldValue(RailCompoundField.RVDTLS_A_T_A, RailBizUtil.getDate());
      tempTv.setFieldValue(ArgoField.CVD_E_T_D, RailBizUtil.getDate());
    } else if (CarrierVisitPhaseEnum.WORKING.equals(inPhaseEnum)) {
      tempTv.setFieldValue(RailCompoundField.RVDTLS_TIME_START_WORK, RailBizUtil.getDate());
    } else if (CarrierVisitPhaseEnum.COMPLETE.equals(inPhaseEnum)) {
      tempTv.setFieldValue(RailCompoundField.RVDTLS_TIME_START_WORK, RailBizUtil.getDate());
      tempTv.setFieldValue(RailCompoundField.RVDTLS_TIME_END_WORK, RailBizUtil.getDate());
    } else if (CarrierVisitPhaseEnum.DEPARTED.equals(inPhaseEnum)) {
      // For DEPARTED, the carrier visit is skipped to COMPLETE before the actual departure time is
      // set.
      tempTv.getCvdCv().skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
      tempTv.setFieldValue(RailCompoundField.RVDTLS_A_T_D, RailBizUtil.getDate());
    }
    _hibernateApi.save(tempTv);
    endHibernate();
    // Reloading in a new session makes _tvOb reflect the values just saved, and its key is then
    // sent with the advance request.
    startHibernateAtYard1111();
    _tvOb = (TrainVisitDetails) _hibernateApi.load(TrainVisitDetails.class, _tvObGkey);
    endHibernate();

    FieldChanges fields = new FieldChanges();

    fields.setFieldChange(RailCompoundField.CVD_CV_PHASE, inPhaseEnum);
    BizRequest req = new BizRequest(_testUser);
    // Unlike the assign and load operations, this one passes the visit key as the operation's
    // entity key array.
    CrudOperation crud = new CrudOperation(null, 1, "TrainVisitDetails", fields, new Serializable[]{_tvOb.getCvdGkey()});
    req.addCrudOperation(crud);
    BizResponse response = CrudDelegate.executeBizRequest(req, "ralAdvanceRailVisit");
    assertEquals("advanceTrain failed \n " + response, 0, response.getMessageCount(MessageLevel.SEVERE));
  }

  /**
   * The logger is static and is used only inside instance methods, so declaring it last does not
   * leave it unset when those methods run.
   */
  private static final Logger LOGGER = Logger.getLogger(RailLifeCycleSaTestSuite.class);
}
