/*
 * Integration tests for how a unit facility visit's carrier incompatibility reason and rail cone
 * status are recomputed as containers are placed on, planned for or removed from the two tiers of
 * a railcar platform. Each test first purges its fixed container, railcar and train visit ids,
 * then builds a train visit and a two-tier railcar that requires cones, and creates units in the
 * yard or directly on railcar slots. It then drives changes through cone-status updates, real
 * loads, planned load or discharge work instructions and work-instruction deletion. Results are
 * read back in a separate Hibernate session and compared by enum key. Most helpers run one unit of
 * work through sessionForYard1111().invoke, pass results out of the anonymous callback in a
 * one-element array, and fail the test through assertTrueResponseSuccess on the returned message
 * collector. As the test comments use them, slots with B hold first-tier units and slots with T
 * hold second-tier units.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.RailConeStatusEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.CarrierIncompatibilityReasonEnum;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailField;
import com.talbero.rail.business.atoms.RailcarPinModelEnum;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;

import org.apache.commons.lang.StringUtils;

/**
 * Junit test case for updateUfvIncompatibilityReasonSa.
 */

@SuppressWarnings("unchecked")
public class UpdateUfvIncompatibilityReasonSaTestSuite extends BaseFullRailTestCase {

	/**
	 * JUnit 3 style constructor that passes the test name on to the base case.
	 */
	public UpdateUfvIncompatibilityReasonSaTestSuite(String inS) {
		super(inS);
	}

	////////////////////////////////////////////////////////////////////////
	//  Test valid Cone Status when processing inbound rail ctr           //
	////////////////////////////////////////////////////////////////////////

	public void testConeStatusWithSimpleInboundrailCtr01() {
		// Fixed ids let the purge below remove anything left by an earlier run; test 02 of this
		// pair uses the same four ids, so either test can run after the other.
		String tvId = "IT2V63240";
		String rcarId = "RCA1R63440";
		String ctrId1 = "CTRU632430";
		String ctrId2 = "CTRU632440";

		List<String> ctrIds = new ArrayList<String>();
		ctrIds.add(ctrId1);
		ctrIds.add(ctrId2);

		List<String> rcarIds = new ArrayList<String>();
		rcarIds.add(rcarId);

		// Units are purged first, then railcar visits, train visits and railcars; the outbound
		// argument is an id this test never creates, so only the inbound visit matters here.
		purgeRailcarVisitTestData(ctrIds, rcarIds, "dummyTv", tvId);

		// The inherited helper is called with an explicit INBOUND direction, and this test
		// requests no phase transitions of its own.
		Long tvGkey = createTrainVisit(tvId, TrainDirectionEnum.INBOUND);

		// Two tiers per platform, cones required and no pins; createRailCarWithMaxTier shows how
		// the four platforms are configured.
		findOrCreateRailCarWithMaxTier(rcarId, 2L, true, false);

		startHibernateAtYard1111();

		// A 4200 type, which this file's own javadoc treats as a 40-foot container; test 02
		// repeats the scenario with 2200.
		Container ctr = createContainer(ctrId1, "4200");

		// The visit is hydrated inside the open session so its carrier visit can be handed to the
		// preadvise helper.
		TrainVisitDetails tv = TrainVisitDetails.hydrate(tvGkey);

		try {
			// Preadvises the container as an export unit arriving on this train, before any
			// railcar slot is assigned to it.
			createPreadvisedTrainUnit(tv.getCvdCv(), ctr);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// While a unit is still only preadvised to arrive, the visit must not report that the rail
		// is completely unloaded.
		assertFalse(tv.isRailCompletelyUnloaded());

		// Each container is preadvised in its own session, so the second one is created only after
		// the first session has ended.
		endHibernate();

		startHibernateAtYard1111();

		ctr = createContainer(ctrId2, "4200");

		tv = TrainVisitDetails.hydrate(tvGkey);

		try {
			createPreadvisedTrainUnit(tv.getCvdCv(), ctr);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertFalse(tv.isRailCompletelyUnloaded());

		endHibernate();

		// First container goes to the bottom slot 1B1 with nothing above it, which is expected to
		// give NO_CONES and no incompatibility.
		createInboundRailCtr(ctrId1, rcarId, "1B1", tvGkey);

		assertConeStatusAndInCompatibleReason(ctrId1, RailConeStatusEnum.NO_CONES, CarrierIncompatibilityReasonEnum.NONE);

		// Adding the second container on 1T1 directly above is expected to change the first
		// container's status as well, not only to set the new one.
		createInboundRailCtr(ctrId2, rcarId, "1T1", tvGkey);

		// Stacking turns the bottom unit's NO_CONES into LOCKED_CONES, while the top unit itself
		// is recorded with NO_CONES; neither unit gets a reason.
		assertConeStatusAndInCompatibleReason(ctrId1, RailConeStatusEnum.LOCKED_CONES, CarrierIncompatibilityReasonEnum.NONE);
		assertConeStatusAndInCompatibleReason(ctrId2, RailConeStatusEnum.NO_CONES, CarrierIncompatibilityReasonEnum.NONE);

	}

	// same test as last one but we reverse the order of creation
	public void testConeStatusWithSimpleInboundrailCtr02() {
		// Same ids as test 01, so the purge below also clears whatever test 01 created.
		String tvId = "IT2V63240";
		String rcarId = "RCA1R63440";
		String ctrId1 = "CTRU632430";
		String ctrId2 = "CTRU632440";

		List<String> ctrIds = new ArrayList<String>();
		ctrIds.add(ctrId1);
		ctrIds.add(ctrId2);

		List<String> rcarIds = new ArrayList<String>();
		rcarIds.add(rcarId);

		purgeRailcarVisitTestData(ctrIds, rcarIds, "dummyTv", tvId);

		Long tvGkey = createTrainVisit(tvId, TrainDirectionEnum.INBOUND);

		findOrCreateRailCarWithMaxTier(rcarId, 2L, true, false);

		startHibernateAtYard1111();

		// 2200 this time, the type this file's helpers use for 20-foot containers.
		Container ctr = createContainer(ctrId1, "2200");

		TrainVisitDetails tv = TrainVisitDetails.hydrate(tvGkey);

		try {
			createPreadvisedTrainUnit(tv.getCvdCv(), ctr);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertFalse(tv.isRailCompletelyUnloaded());

		endHibernate();

		startHibernateAtYard1111();

		ctr = createContainer(ctrId2, "2200");

		tv = TrainVisitDetails.hydrate(tvGkey);

		try {
			createPreadvisedTrainUnit(tv.getCvdCv(), ctr);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertFalse(tv.isRailCompletelyUnloaded());

		endHibernate();

		// Reverse order: the top slot 1T1 is filled first, while 1B1 beneath it is still empty.
		createInboundRailCtr(ctrId2, rcarId, "1T1", tvGkey);

		// A top unit placed with no unit below it still reads NO_CONES and no reason.
		assertConeStatusAndInCompatibleReason(ctrId2, RailConeStatusEnum.NO_CONES, CarrierIncompatibilityReasonEnum.NONE);

		// Filling 1B1 afterwards must reach the same end state as test 01, so the tests expect the
		// lower unit to be locked whichever slot is filled first.
		createInboundRailCtr(ctrId1, rcarId, "1B1", tvGkey);

		assertConeStatusAndInCompatibleReason(ctrId1, RailConeStatusEnum.LOCKED_CONES, CarrierIncompatibilityReasonEnum.NONE);
		assertConeStatusAndInCompatibleReason(ctrId2, RailConeStatusEnum.NO_CONES, CarrierIncompatibilityReasonEnum.NONE);

	}

	////////////////////////////////////////////////////////////////////////
	//  Test valid Cone Status when processing advance inbound rail ctr   //
	////////////////////////////////////////////////////////////////////////

	public void testConeStatusWithAdvanceInboundrailCtr01() {

		// Ids differ from the simple inbound tests and are shared with the reverse-order test of
		// this pair.
		String inTV = "IT2V63210";
		String rcarId = "RCA1R63410";
		String ctrId1 = "CTRU632410";
		String ctrId2 = "CTRU632420";

		List<String> ctrIds = new ArrayList<String>();
		ctrIds.add(ctrId1);
		ctrIds.add(ctrId2);

		List<String> rcarIds = new ArrayList<String>();
		rcarIds.add(rcarId);

		Serializable ufvGkeys[] = new Serializable[3];
		Serializable railGkeys[] = new Serializable[2];

		purgeRailcarVisitTestData(ctrIds, rcarIds, "dummyTv", inTV);

		// A through visit is used here instead of an inbound one, and the railcar is then attached
		// to it.
		Long inTvGkey = createThroughTrainVisit(inTV);

		railGkeys[0] = findOrCreateRailCarWithMaxTier(rcarId, 2L, true, false);

		// The returned railcar visit gkey is dropped; the requests below identify the railcar by
		// its id.
		addRailcarToTv(inTvGkey, (Long) railGkeys[0]);

		startHibernateAtYard1111();

		// The equipment type is looked up inside a session; only its gkey is read after
		// endHibernate closes it.
		EquipType equipType = EquipType.findEquipType("2200");

		EquipType.findEquipType("2200");

		endHibernate();

		// train is not working yet

		FieldChanges changes = getAdvancedInboundRailCtrFcs(inTV, rcarId, ctrId1, "POPEYE",
				UnitCategoryEnum.EXPORT);

		// The inherited builder supplies the base field changes for visit, railcar, container, the
		// given string argument and EXPORT category; the slot and equipment type are added on top.
		changes.setFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, "1B1");
		changes.setFieldChange(InventoryField.UE_EQ_EQTYPE, equipType.getEqtypGkey());

		// Submitted under the yard 1111 test user context; the response must report success before
		// the cone status is checked.
		BizResponse response = submitAdvancedInboundRailCtr(getTestUserContextAtYrd1111(), changes);

		assertTrueResponseSuccess(response);

		// As with the direct inbound path, a lone bottom unit reads NO_CONES.
		assertConeStatusAndInCompatibleReason(ctrId1, RailConeStatusEnum.NO_CONES, CarrierIncompatibilityReasonEnum.NONE);

		// The second request reuses the same type gkey and targets the slot above, 1T1.
		changes = getAdvancedInboundRailCtrFcs(inTV, rcarId, ctrId2, "POPEYE", UnitCategoryEnum.EXPORT);

		changes.setFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, "1T1");
		changes.setFieldChange(InventoryField.UE_EQ_EQTYPE, equipType.getEqtypGkey());

		response = submitAdvancedInboundRailCtr(getTestUserContextAtYrd1111(), changes);

		assertTrueResponseSuccess(response);

		// Both the advance path and the direct path are expected to lock the lower unit once a
		// unit sits on top of it.
		assertConeStatusAndInCompatibleReason(ctrId1, RailConeStatusEnum.LOCKED_CONES, CarrierIncompatibilityReasonEnum.NONE);
		assertConeStatusAndInCompatibleReason(ctrId2, RailConeStatusEnum.NO_CONES, CarrierIncompatibilityReasonEnum.NONE);

	}

	////////////////////////////////////////////////////////////////////////
	//  Test valid Cone Status when processing advance                    //
	//  inbound rail ctr in reverse order                                 //
	////////////////////////////////////////////////////////////////////////

	public void testConeStatusWithAdvanceInboundrailCtr02() {

		String inTV = "IT2V63210";
		String rcarId = "RCA1R63410";
		String ctrId1 = "CTRU632410";
		String ctrId2 = "CTRU632420";

		List<String> ctrIds = new ArrayList<String>();
		ctrIds.add(ctrId1);
		ctrIds.add(ctrId2);

		List<String> rcarIds = new ArrayList<String>();
		rcarIds.add(rcarId);

		Serializable railGkeys[] = new Serializable[2];

		purgeRailcarVisitTestData(ctrIds, rcarIds, "dummyTv", inTV);

		// Through visit again; the purge above clears the ids shared with the first
		// advance-inbound test.
		Long inTvGkey = createThroughTrainVisit(inTV);

		railGkeys[0] = findOrCreateRailCarWithMaxTier(rcarId, 2L, true, false);

		addRailcarToTv(inTvGkey, (Long) railGkeys[0]);

		startHibernateAtYard1111();

		EquipType equipType = EquipType.findEquipType("2200");

		EquipType.findEquipType("2200");

		// POD and POL gkeys are read inside the session from routing points 1 and 2 and set on
		// both requests below, which the first advance-inbound test does not do.
		Serializable podGkey = getRoutingPoint1().getPointGkey();
		Serializable polGkey = getRoutingPoint2().getPointGkey();

		endHibernate();

		// train is not working yet
		// First the 2nd tier container

		FieldChanges changes = getAdvancedInboundRailCtrFcs(inTV, rcarId, ctrId2, "POPEYE", UnitCategoryEnum.EXPORT);

		// Top slot first, with 1B1 still empty.
		changes.setFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, "1T1");
		changes.setFieldChange(InventoryField.UE_EQ_EQTYPE, equipType.getEqtypGkey());
		changes.setFieldChange(POD, podGkey);
		changes.setFieldChange(POL, polGkey);

		BizResponse response = submitAdvancedInboundRailCtr(getTestUserContextAtYrd1111(), changes);

		assertTrueResponseSuccess(response);

		// The top unit alone reads NO_CONES and no reason.
		assertConeStatusAndInCompatibleReason(ctrId2, RailConeStatusEnum.NO_CONES, CarrierIncompatibilityReasonEnum.NONE);

		changes = getAdvancedInboundRailCtrFcs(inTV, rcarId, ctrId1, "POPEYE", UnitCategoryEnum.EXPORT);

		// The bottom unit is added beneath the top unit that already exists.
		changes.setFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, "1B1");
		changes.setFieldChange(InventoryField.UE_EQ_EQTYPE, equipType.getEqtypGkey());
		changes.setFieldChange(POD, podGkey);
		changes.setFieldChange(POL, polGkey);

		response = submitAdvancedInboundRailCtr(getTestUserContextAtYrd1111(), changes);

		assertTrueResponseSuccess(response);

		// End state matches the forward-order test: lower unit locked, upper unit NO_CONES, no
		// reason on either.
		assertConeStatusAndInCompatibleReason(ctrId1, RailConeStatusEnum.LOCKED_CONES, CarrierIncompatibilityReasonEnum.NONE);
		assertConeStatusAndInCompatibleReason(ctrId2, RailConeStatusEnum.NO_CONES, CarrierIncompatibilityReasonEnum.NONE);

	}

	///////////////////////////////////////////////////////////////////
	//  Test NONE Incompatibility Reason for Yard Ufv                //
	///////////////////////////////////////////////////////////////////

	public void testValidateIncomReasonIsNullForYardUfv1() {
		// A single yard unit with no railcar or train visit, so only units are purged.
		String ctrId = "CTRU632101";

		List<String> ctrIds = new ArrayList<String>();
		ctrIds.add(ctrId);

		purgeUnitsByCtrIds(ctrIds);

		// Created as a 2200 yard unit and then given UNKNOWN cone status, which goes through the
		// same recompute path as every other cone update in this file.
		Serializable ufvGkey = createYardUnit(ctrId, "2200");
		updateUfvRailConeStatus(ufvGkey, RailConeStatusEnum.UNKNOWN);

		Serializable uyvGkey = null;

		startHibernateAtYard1111();

		// The yard visit for yard 1111 owns the work instructions created below.
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
		UnitYardVisit uyv = ufv.getUyvForYard(getYrd1111());

		// Work queue found or created under the name TEST with YARD type; the same object is
		// reused in the next session.
		WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue("TEST", WqTypeEnum.YARD);

		// A planned rail load instruction created without a railcar position.
		InventoryTestUtils.createWorkInstruction(uyv, wq, WiMoveKindEnum.RailLoad, WiMoveStageEnum.PLANNED);

		endHibernate();

		// rehydrate the yard unit
		startHibernateAtYard1111();

		// Hydrated again in the new session before the yard move is recorded.
		ufv = UnitFacilityVisit.hydrate(ufvGkey);
		uyv = ufv.getUyvForYard(getYrd1111());

		// A second planned instruction, this time a yard move, exists before the move itself is
		// recorded.
		InventoryTestUtils.createWorkInstruction(uyv, wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);

		// record a yard move of the unit
		try {
			// Any BizViolation from recording the move fails the test without a message.
			getMngr().recordUnitYardMove(ufv, "CFS", null);
		} catch (BizViolation inBizViolation) {
			fail();
		}

		endHibernate();

		// A unit that only moved within the yard, with UNKNOWN cones and planned work, must end
		// with NONE; the assertion helper also requires the stored reason to be non-null.
		assertCarrierIncompatibilityReason(ufvGkey, CarrierIncompatibilityReasonEnum.NONE);

	}

	///////////////////////////////////////////////////////////
	//  Test RAIL_CONES_NEEDED Incompatibility Reason        //
	///////////////////////////////////////////////////////////

	public void testValidateIncomReasonRailConesNeeded() {
		// Shares ids with testValidateNoIncomReasonRailConesNeeded, which builds the same visit
		// and railcar but plans both tiers with unknown status.
		String outTV = "OT1V60000";
		String inTV = "IT1V60000";
		String rcarId = "RCA1R60000";
		String ctrId1 = "CTRU630001";
		String ctrId2 = "CTRU630002";

		List<String> ctrIds = new ArrayList<String>();
		ctrIds.add(ctrId1);
		ctrIds.add(ctrId2);

		List<String> rcarIds = new ArrayList<String>();
		rcarIds.add(rcarId);

		Serializable ufvGkeys[] = new Serializable[2];
		Serializable railGkeys[] = new Serializable[1];

		purgeUnitsByCtrIds(ctrIds);
		purgeRailcarVisitTestData(ctrIds, rcarIds, outTV, inTV);

		// The one-argument overload passes a null direction, so this id gets a visit from the
		// inbound branch, which is then moved to ARRIVED and WORKING.
		Long outTvGkey = findOrCreateTv(outTV);

		railGkeys[0] = findOrCreateRailCarWithMaxTier(rcarId, 2L, true, false);

		// The railcar visit gkey is kept because planned load instructions need a position on that
		// railcar visit.
		Long outboundRcvGkey = addRailcarToTv(outTvGkey, (Long) railGkeys[0]);

		// Two 4200 units, one for each tier of the first platform.
		ufvGkeys[0] = createYardUnit(ctrId1, "4200");
		ufvGkeys[1] = createYardUnit(ctrId2, "4200");

		// A POD of routing point 2 is the only difference from test 01, where the POD is the
		// current port and no reason is set.
		updateUnitPodToRoutingPoint2(ufvGkeys[0]);
		updateUnitPodToRoutingPoint2(ufvGkeys[1]);

		// Both units get this visit as outbound carrier before the plan and the load.
		updateUnitObCv(ufvGkeys, outTvGkey);

		// Plan Unit 2 (second tier) with a planned load wi
		createPlannedLoadWi(ufvGkeys[1], outboundRcvGkey, "1T1");

		// now really load the first unit onto the outbound train
		BizResponse loadResp = loadUnitToTrainVisit(outTvGkey, ctrId1, rcarId, "1B1");
		// The planned 1T1 instruction already exists when unit 1 is really loaded to 1B1, so the
		// upper tier is taken by a plan before the NO_CONES update that follows triggers the
		// recompute.
		assertTrueResponseSuccess(loadResp);

		// update the ufv cone status.
		// This will run the task that updates
		// the incompatibility reason
		updateUfvRailConeStatus(ufvGkeys[0], RailConeStatusEnum.NO_CONES);

		// verify rail cones are needed
		assertCarrierIncompatibilityReason(ufvGkeys[0], CarrierIncompatibilityReasonEnum.RAIL_CONES_NEEDED);

	}

	///////////////////////////////////////////////////////////
	//  Test no RAIL_CONES_NEEDED Incompatibility Reason     //
	//	   POD same as current port                          //
	///////////////////////////////////////////////////////////

	public void testValidateIncomReasonRailConesNeeded01() {
		// Own ids; otherwise the same setup as testValidateIncomReasonRailConesNeeded.
		String outTV = "OT1V92000";
		String inTV = "IT1V92000";
		String rcarId = "RCA1R92000";
		String ctrId1 = "CTRU920001";
		String ctrId2 = "CTRU920002";

		List<String> ctrIds = new ArrayList<String>();
		ctrIds.add(ctrId1);
		ctrIds.add(ctrId2);

		List<String> rcarIds = new ArrayList<String>();
		rcarIds.add(rcarId);

		Serializable ufvGkeys[] = new Serializable[2];
		Serializable railGkeys[] = new Serializable[1];

		purgeUnitsByCtrIds(ctrIds);
		purgeRailcarVisitTestData(ctrIds, rcarIds, outTV, inTV);

		Long outTvGkey = findOrCreateTv(outTV);

		railGkeys[0] = findOrCreateRailCarWithMaxTier(rcarId, 2L, true, false);

		Long outboundRcvGkey = addRailcarToTv(outTvGkey, (Long) railGkeys[0]);

		ufvGkeys[0] = createYardUnit(ctrId1, "4200");
		ufvGkeys[1] = createYardUnit(ctrId2, "4200");

		// POD set to the facility's own routing point, the only difference from that test.
		updateUnitPodToCurrentPort(ufvGkeys[0]);
		updateUnitPodToCurrentPort(ufvGkeys[1]);

		updateUnitObCv(ufvGkeys, outTvGkey);

		// Plan Unit 2 (second tier) with a planned load wi
		createPlannedLoadWi(ufvGkeys[1], outboundRcvGkey, "1T1");

		// now really load the first unit onto the outbound train
		BizResponse loadResp = loadUnitToTrainVisit(outTvGkey, ctrId1, rcarId, "1B1");
		// Same real load and planned top unit as that test; with the POD at this port, NO_CONES on
		// the loaded bottom unit is expected to raise no reason.
		assertTrueResponseSuccess(loadResp);

		// update the ufv cone status.
		// This will run the task that updates
		// the incompatibility reason
		updateUfvRailConeStatus(ufvGkeys[0], RailConeStatusEnum.NO_CONES);

		// verify no incompatibility reason is set
		assertCarrierIncompatibilityReason(ufvGkeys[0], CarrierIncompatibilityReasonEnum.NONE);

	}

	///////////////////////////////////////////////////////////////
	//  Test RAIL_CONES_NEEDED with a 40 planned over two 20s    //
	/////////////////////////////////////////////////////////////// 

	public void testValidateIncomReasonRailConesNeeded02() {
		// Ids shared with testIncomReasonRailConesClearedUponSecondTierWirevert, which builds this
		// scenario and then removes the plan.
		String outTV = "OT1V73210";
		String inTV = "IT1V73210";
		String rcarId = "RCA1R73210";
		String ctrId1 = "CTRU732101";
		String ctrId2 = "CTRU732201";
		String ctrId3 = "CTRU740000";

		List<String> ctrIds = new ArrayList<String>();
		ctrIds.add(ctrId1);
		ctrIds.add(ctrId2);
		ctrIds.add(ctrId3);

		List<String> rcarIds = new ArrayList<String>();
		rcarIds.add(rcarId);

		Serializable ufvGkeys[] = new Serializable[3];
		Serializable railGkeys[] = new Serializable[1];

		purgeUnitsByCtrIds(ctrIds);
		purgeRailcarVisitTestData(ctrIds, rcarIds, outTV, inTV);

		Long outTvGkey = findOrCreateTv(outTV);

		railGkeys[0] = findOrCreateRailCarWithMaxTier(rcarId, 2L, true, false);

		Long outboundRcvGkey = addRailcarToTv(outTvGkey, (Long) railGkeys[0]);

		// Two 20-foot units for 1B1 and 1B2 and one 40-foot unit to be planned over both of them.
		ufvGkeys[0] = createYardUnit(ctrId1, "2200");
		ufvGkeys[1] = createYardUnit(ctrId2, "2200");
		ufvGkeys[2] = createYardUnit(ctrId3, "4200");

		// Only the two 20s get the routing point 2 POD; the 40's POD is left as it was created.
		updateUnitPodToRoutingPoint2(ufvGkeys[0]);
		updateUnitPodToRoutingPoint2(ufvGkeys[1]);

		// All three units, including the 40, take this visit as outbound carrier.
		updateUnitObCv(ufvGkeys, outTvGkey);

		// now really load the first units onto the outbound train
		BizResponse loadResp = loadUnitToTrainVisit(outTvGkey, ctrId1, rcarId, "1B1");
		// Both 20s are really loaded side by side on the first tier.
		assertTrueResponseSuccess(loadResp);

		BizResponse loadResp2 = loadUnitToTrainVisit(outTvGkey, ctrId2, rcarId, "1B2");
		assertTrueResponseSuccess(loadResp2);

		// NO_CONES is set on both 20s before the 40 is planned, so the reason checked below has to
		// be recomputed when the planned instruction is created rather than by these updates.
		updateUfvRailConeStatus(ufvGkeys[0], RailConeStatusEnum.NO_CONES);
		updateUfvRailConeStatus(ufvGkeys[1], RailConeStatusEnum.NO_CONES);

		// Plan 40ft Unit 3 on the second tier
		createPlannedLoadWi(ufvGkeys[2], outboundRcvGkey, "1T1");

		// verify rail cones are needed is present
		assertCarrierIncompatibilityReason(ufvGkeys[0], CarrierIncompatibilityReasonEnum.RAIL_CONES_NEEDED);
		// Both lower 20s carry the reason, since the single 40 is planned over both of them and
		// neither has the current port as POD.
		assertCarrierIncompatibilityReason(ufvGkeys[1], CarrierIncompatibilityReasonEnum.RAIL_CONES_NEEDED);
	}

	///////////////////////////////////////////////////////////////
	//  Test no RAIL_CONES_NEEDED with a 40 planned over two 20s //
	//  POD same as current port                                 //
	/////////////////////////////////////////////////////////////// 

	public void testValidateIncomReasonRailConesNeeded03() {
		// Own ids; identical to the previous test except that both 20s have the current port as
		// POD.
		String outTV = "OT1V93210";
		String inTV = "IT1V93210";
		String rcarId = "RCA1R93210";
		String ctrId1 = "CTRU932101";
		String ctrId2 = "CTRU932201";
		String ctrId3 = "CTRU930000";

		List<String> ctrIds = new ArrayList<String>();
		ctrIds.add(ctrId1);
		ctrIds.add(ctrId2);
		ctrIds.add(ctrId3);

		List<String> rcarIds = new ArrayList<String>();
		rcarIds.add(rcarId);

		Serializable ufvGkeys[] = new Serializable[3];
		Serializable railGkeys[] = new Serializable[1];

		purgeUnitsByCtrIds(ctrIds);
		purgeRailcarVisitTestData(ctrIds, rcarIds, outTV, inTV);

		Long outTvGkey = findOrCreateTv(outTV);

		railGkeys[0] = findOrCreateRailCarWithMaxTier(rcarId, 2L, true, false);

		Long outboundRcvGkey = addRailcarToTv(outTvGkey, (Long) railGkeys[0]);

		ufvGkeys[0] = createYardUnit(ctrId1, "2200");
		ufvGkeys[1] = createYardUnit(ctrId2, "2200");
		ufvGkeys[2] = createYardUnit(ctrId3, "4200");

		// The current-port POD on the two lower units is what keeps the reason off them below.
		updateUnitPodToCurrentPort(ufvGkeys[0]);
		updateUnitPodToCurrentPort(ufvGkeys[1]);

		updateUnitObCv(ufvGkeys, outTvGkey);

		// now really load the first units onto the outbound train
		BizResponse loadResp = loadUnitToTrainVisit(outTvGkey, ctrId1, rcarId, "1B1");
		assertTrueResponseSuccess(loadResp);

		BizResponse loadResp2 = loadUnitToTrainVisit(outTvGkey, ctrId2, rcarId, "1B2");
		assertTrueResponseSuccess(loadResp2);

		updateUfvRailConeStatus(ufvGkeys[0], RailConeStatusEnum.NO_CONES);
		updateUfvRailConeStatus(ufvGkeys[1], RailConeStatusEnum.NO_CONES);

		// Plan 40ft Unit 3 on the second tier
		createPlannedLoadWi(ufvGkeys[2], outboundRcvGkey, "1T1");

		// verify no incompatibility reason is set
		assertCarrierIncompatibilityReason(ufvGkeys[0], CarrierIncompatibilityReasonEnum.NONE);
		// With the POD at this port neither lower 20 gets a reason, even with a 40 planned over
		// them.
		assertCarrierIncompatibilityReason(ufvGkeys[1], CarrierIncompatibilityReasonEnum.NONE);
	}

	///////////////////////////////////////////////////////////////
	//  Test clear RAIL_CONES_NEEDED Incompatibility Reason      //
	//  when the second tier wi is removed                       //
	/////////////////////////////////////////////////////////////// 

	public void testIncomReasonRailConesClearedUponSecondTierWirevert() {
		// Reuses the ids of testValidateIncomReasonRailConesNeeded02 and builds the same scenario
		// before removing the plan.
		String outTV = "OT1V73210";
		String inTV = "IT1V73210";
		String rcarId = "RCA1R73210";
		String ctrId1 = "CTRU732101";
		String ctrId2 = "CTRU732201";
		String ctrId3 = "CTRU740000";

		List<String> ctrIds = new ArrayList<String>();
		ctrIds.add(ctrId1);
		ctrIds.add(ctrId2);
		ctrIds.add(ctrId3);

		List<String> rcarIds = new ArrayList<String>();
		rcarIds.add(rcarId);

		Serializable ufvGkeys[] = new Serializable[3];
		Serializable railGkeys[] = new Serializable[1];

		purgeUnitsByCtrIds(ctrIds);
		purgeRailcarVisitTestData(ctrIds, rcarIds, outTV, inTV);

		Long outTvGkey = findOrCreateTv(outTV);

		railGkeys[0] = findOrCreateRailCarWithMaxTier(rcarId, 2L, true, false);

		Long outboundRcvGkey = addRailcarToTv(outTvGkey, (Long) railGkeys[0]);

		ufvGkeys[0] = createYardUnit(ctrId1, "2200");
		ufvGkeys[1] = createYardUnit(ctrId2, "2200");
		ufvGkeys[2] = createYardUnit(ctrId3, "4200");

		updateUnitPodToRoutingPoint2(ufvGkeys[0]);
		updateUnitPodToRoutingPoint2(ufvGkeys[1]);

		updateUnitObCv(ufvGkeys, outTvGkey);

		// now really load the first units onto the outbound train
		BizResponse loadResp = loadUnitToTrainVisit(outTvGkey, ctrId1, rcarId, "1B1");
		assertTrueResponseSuccess(loadResp);

		BizResponse loadResp2 = loadUnitToTrainVisit(outTvGkey, ctrId2, rcarId, "1B2");
		assertTrueResponseSuccess(loadResp2);

		updateUfvRailConeStatus(ufvGkeys[0], RailConeStatusEnum.NO_CONES);
		updateUfvRailConeStatus(ufvGkeys[1], RailConeStatusEnum.NO_CONES);

		// Plan 40ft Unit 3 on the second tier
		createPlannedLoadWi(ufvGkeys[2], outboundRcvGkey, "1T1");

		// verify rail cones are needed is present
		assertCarrierIncompatibilityReason(ufvGkeys[0], CarrierIncompatibilityReasonEnum.RAIL_CONES_NEEDED);
		// The end state of testValidateIncomReasonRailConesNeeded02 must hold here before the
		// removal, so the clearing below is a real change.
		assertCarrierIncompatibilityReason(ufvGkeys[1], CarrierIncompatibilityReasonEnum.RAIL_CONES_NEEDED);

		// Wi Vert has to be done in a hib context.
		startHibernateAtYard1111();
		// The 40's next work instruction is the planned load to 1T1, the only instruction this
		// test creates for it.
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkeys[2]);
		WorkInstruction wi = ufv.getNextWorkInstruction();
		// If no instruction is found nothing is deleted, and the clearing assertions below then
		// fail.
		if (wi != null) {
			_hibernateApi.delete(wi);
			// The delete is flushed before endHibernate closes the session.
			_hibernateApi.flush();
		}
		endHibernate();

		// verify rail cones are is cleared
		assertCarrierIncompatibilityReason(ufvGkeys[0], CarrierIncompatibilityReasonEnum.NONE);
		// The reason on both 20s must fall back to NONE once the only second-tier plan is gone,
		// again without any cone-status update.
		assertCarrierIncompatibilityReason(ufvGkeys[1], CarrierIncompatibilityReasonEnum.NONE);
	}

	///////////////////////////////////////////////////////////////////////////
	//  Check that removing a 20' from 1T2 does not clear the incompatibility //
	//  reason, while removing the remaining second tier 20' does             //
	///////////////////////////////////////////////////////////////////////////

	public void testIncomReasonRailConesNotClearedUponSecondTier20FtWirevert() {
		// Own train and railcar ids, but the first two container ids are shared with the
		// 40-over-20s tests.
		String outTV = "OT1V74210";
		String inTV = "IT1V74210";
		String rcarId = "RCA1R83210";
		String ctrId1 = "CTRU732101";
		String ctrId2 = "CTRU732201";
		String ctrId3 = "CTRU741011";
		String ctrId4 = "CTRU742022";

		List<String> ctrIds = new ArrayList<String>();
		ctrIds.add(ctrId1);
		ctrIds.add(ctrId2);
		ctrIds.add(ctrId3);
		ctrIds.add(ctrId4);

		List<String> rcarIds = new ArrayList<String>();
		rcarIds.add(rcarId);

		Serializable ufvGkeys[] = new Serializable[4];
		Serializable railGkeys[] = new Serializable[1];

		purgeUnitsByCtrIds(ctrIds);
		purgeRailcarVisitTestData(ctrIds, rcarIds, outTV, inTV);

		Long outTvGkey = findOrCreateTv(outTV);

		railGkeys[0] = findOrCreateRailCarWithMaxTier(rcarId, 2L, true, false);

		Long outboundRcvGkey = addRailcarToTv(outTvGkey, (Long) railGkeys[0]);

		// Four 20s: two are loaded to the first tier and two are planned on the second.
		ufvGkeys[0] = createYardUnit(ctrId1, "2200");
		ufvGkeys[1] = createYardUnit(ctrId2, "2200");
		ufvGkeys[2] = createYardUnit(ctrId3, "2200");
		ufvGkeys[3] = createYardUnit(ctrId4, "2200");

		// All four get the routing point 2 POD, so none has the current port as POD.
		updateUnitPodToRoutingPoint2(ufvGkeys[0]);
		updateUnitPodToRoutingPoint2(ufvGkeys[1]);
		updateUnitPodToRoutingPoint2(ufvGkeys[2]);
		updateUnitPodToRoutingPoint2(ufvGkeys[3]);

		updateUnitObCv(ufvGkeys, outTvGkey);

		// now really load the first units onto the outbound train
		BizResponse loadResp = loadUnitToTrainVisit(outTvGkey, ctrId1, rcarId, "1B1");
		assertTrueResponseSuccess(loadResp);

		BizResponse loadResp2 = loadUnitToTrainVisit(outTvGkey, ctrId2, rcarId, "1B2");
		assertTrueResponseSuccess(loadResp2);

		// first tier units have no cones
		updateUfvRailConeStatus(ufvGkeys[0], RailConeStatusEnum.NO_CONES);
		// Both lower units have NO_CONES before any second-tier plan exists.
		updateUfvRailConeStatus(ufvGkeys[1], RailConeStatusEnum.NO_CONES);

		// Plan two 20ft Unit 3 and 4 (second tier). 
		createPlannedLoadWi(ufvGkeys[2], outboundRcvGkey, "1T1");
		// The second top-tier 20 is planned to 1T2, so both top slots now hold a planned unit.
		createPlannedLoadWi(ufvGkeys[3], outboundRcvGkey, "1T2");

		// verify rail cones are needed is present
		assertCarrierIncompatibilityReason(ufvGkeys[0], CarrierIncompatibilityReasonEnum.RAIL_CONES_NEEDED);
		// With both top slots planned, both lower units need cones.
		assertCarrierIncompatibilityReason(ufvGkeys[1], CarrierIncompatibilityReasonEnum.RAIL_CONES_NEEDED);

		// remove second tier 20' in 1T2
		UnitFacilityVisit ufv = null;
		// Declared once and reused for both removals below.
		WorkInstruction wi = null;

		// Wi Vert has to be done in a hib context.
		startHibernateAtYard1111();
		// Unit 4, the 1T2 plan, is removed first.
		ufv = UnitFacilityVisit.hydrate(ufvGkeys[3]);
		wi = ufv.getNextWorkInstruction();
		if (wi != null) {
			_hibernateApi.delete(wi);
			_hibernateApi.flush();
		}
		endHibernate();

		// verify rail cones are is still needed after removing second tier 20' only
		assertCarrierIncompatibilityReason(ufvGkeys[0], CarrierIncompatibilityReasonEnum.RAIL_CONES_NEEDED);
		// The tests expect both lower 20s, including the one at 1B2, to keep the reason while the
		// 1T1 plan remains.
		assertCarrierIncompatibilityReason(ufvGkeys[1], CarrierIncompatibilityReasonEnum.RAIL_CONES_NEEDED);

		// remove 20 in 1T1
		// Wi Vert has to be done in a hib context.
		startHibernateAtYard1111();
		// Unit 3, the 1T1 plan, is removed in a separate session.
		ufv = UnitFacilityVisit.hydrate(ufvGkeys[2]);
		wi = ufv.getNextWorkInstruction();
		if (wi != null) {
			_hibernateApi.delete(wi);
			_hibernateApi.flush();
		}
		endHibernate();

		// verify rail cones are is cleared after removing all second tier units
		assertCarrierIncompatibilityReason(ufvGkeys[0], CarrierIncompatibilityReasonEnum.NONE);
		// Only when no planned unit is left on the second tier is the reason cleared on both.
		assertCarrierIncompatibilityReason(ufvGkeys[1], CarrierIncompatibilityReasonEnum.NONE);

	}

	//////////////////////////////////////////////////////////
	//  Test RAIL_CONES_NEED_REMOVING Incompatibility Reason   //
	///////////////////////////////////////////////////////////

	public void testValidateIncomReasonRailConesNeedRemoving01() {
		// A single 20 with its own container, railcar and visit ids.
		String outTV = "OT1V63310";
		String inTV = "IT1V63310";
		String rcarId = "RCA1R63310";
		String ctrId1 = "CTRU633101";

		List<String> ctrIds = new ArrayList<String>();
		ctrIds.add(ctrId1);

		List<String> rcarIds = new ArrayList<String>();
		rcarIds.add(rcarId);

		Serializable ufvGkeys[] = new Serializable[1];
		Serializable railGkeys[] = new Serializable[1];

		purgeUnitsByCtrIds(ctrIds);
		purgeRailcarVisitTestData(ctrIds, rcarIds, outTV, inTV);

		Long outTvGkey = findOrCreateTv(outTV);

		// The railcar is not attached to the visit with addRailcarToTv in this test; the load call
		// below names it by id.
		railGkeys[0] = findOrCreateRailCarWithMaxTier(rcarId, 2L, true, false);

		ufvGkeys[0] = createYardUnit(ctrId1, "2200");

		// first set to export
		updateUnitCategory(ufvGkeys[0], UnitCategoryEnum.EXPORT);
		// Export category and an outbound carrier are set before the discharge instruction and the
		// load.
		updateUnitObCv(ufvGkeys, outTvGkey);

		// now add a discharge wi
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkeys[0]);
		UnitYardVisit uyv = ufv.getUyvForYard(getYrd1111());
		WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue("TEST", WqTypeEnum.YARD);
		// A planned rail discharge, not a load, is what this reason is tested against.
		InventoryTestUtils.createWorkInstruction(uyv, wq, WiMoveKindEnum.RailDisch, WiMoveStageEnum.PLANNED);

		endHibernate();

		// load the unit
		BizResponse loadResp = loadUnitToTrainVisit(outTvGkey, ctrId1, rcarId, "1B1");
		// The unit is really loaded to 1B1, and only afterwards is its cone status set to UNKNOWN,
		// which is expected to yield RAIL_CONES_NEED_REMOVING.
		assertTrueResponseSuccess(loadResp);

		// update the ufv cone status.
		// This will run the task that updates the incompatibility reason
		updateUfvRailConeStatus(ufvGkeys[0], RailConeStatusEnum.UNKNOWN);

		// verify rail cones need removing
		assertCarrierIncompatibilityReason(ufvGkeys[0], CarrierIncompatibilityReasonEnum.RAIL_CONES_NEED_REMOVING);

	}

	//////////////////////////////////////////////////////////
	//  Test RAIL_CONES_NEED_REMOVING Incompatibility Reason   //
	///////////////////////////////////////////////////////////

	public void testValidateIncomReasonRailConesNeedRemoving02() {
		String outTV = "OT1V63320";
		String inTV = "IT1V63320";
		String rcarId = "RCA1R63320";
		String ctrId1 = "CTRU633201";

		List<String> ctrIds = new ArrayList<String>();
		ctrIds.add(ctrId1);

		List<String> rcarIds = new ArrayList<String>();
		rcarIds.add(rcarId);

		Serializable ufvGkeys[] = new Serializable[1];
		Serializable railGkeys[] = new Serializable[1];

		purgeUnitsByCtrIds(ctrIds);
		purgeRailcarVisitTestData(ctrIds, rcarIds, outTV, inTV);

		// The visit is created from the outTV id through the one-argument findOrCreateTv, so it
		// comes from the inbound branch.
		Long ibTvGkey = findOrCreateTv(outTV);

		railGkeys[0] = findOrCreateRailCarWithMaxTier(rcarId, 2L, true, false);

		Long outboundRcvGkey = addRailcarToTv(ibTvGkey, (Long) railGkeys[0]);

		// Unlike test 01, the unit is created directly on slot 1B1 of the railcar visit rather
		// than loaded from the yard.
		ufvGkeys[0] = createUfvOnRailcarvisit(ctrId1, ibTvGkey, outboundRcvGkey, "1B1");

		// set to import
		updateUnitCategory(ufvGkeys[0], UnitCategoryEnum.IMPORT);

		// discharge WI
		startHibernateAtYard1111();
		// The yard visit for yard 1111 receives the planned discharge, as in test 01.
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkeys[0]);
		UnitYardVisit uyv = ufv.getUyvForYard(getYrd1111());

		WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue("TEST", WqTypeEnum.YARD);
		// With this planned discharge in place, the LOCKED_CONES update that follows is expected
		// to yield RAIL_CONES_NEED_REMOVING.
		InventoryTestUtils.createWorkInstruction(uyv, wq, WiMoveKindEnum.RailDisch, WiMoveStageEnum.PLANNED);
		endHibernate();

		// update the ufv cone status.
		// This will run the task that updates the incompatibility reason.
		updateUfvRailConeStatus(ufvGkeys[0], RailConeStatusEnum.LOCKED_CONES);

		// verify rail cones need removing
		assertCarrierIncompatibilityReason(ufvGkeys[0], CarrierIncompatibilityReasonEnum.RAIL_CONES_NEED_REMOVING);

	}

	//////////////////////////////////////////////////////////////////////////
	//  Test RAIL_CONES_NEED_REMOVING Incompatibility Reason with unlocked  //
	//  cones                                                               //
	//////////////////////////////////////////////////////////////////////////

	public void testValidateIncomReasonRailConesNeedRemoving03() {

		// Own ids; unlike tests 01 and 02, the category is left as createUfvOnRailcar sets it.
		String outTV = "OT1V63420";
		String inTV = "IT1V63420";
		String rcarId = "RCA1R63420";
		String ctrId1 = "CTRU633401";

		List<String> ctrIds = new ArrayList<String>();
		ctrIds.add(ctrId1);

		List<String> rcarIds = new ArrayList<String>();
		rcarIds.add(rcarId);

		Serializable ufvGkeys[] = new Serializable[1];
		Serializable railGkeys[] = new Serializable[1];

		purgeUnitsByCtrIds(ctrIds);
		purgeRailcarVisitTestData(ctrIds, rcarIds, outTV, inTV);

		Long ibTvGkey = findOrCreateTv(outTV);

		railGkeys[0] = findOrCreateRailCarWithMaxTier(rcarId, 2L, true, false);

		Long outboundRcvGkey = addRailcarToTv(ibTvGkey, (Long) railGkeys[0]);

		ufvGkeys[0] = createUfvOnRailcarvisit(ctrId1, ibTvGkey, outboundRcvGkey, "1B1");
		// UNLOCKED_CONES is set before the discharge instruction exists; the final check is made
		// only after that instruction is created.
		updateUfvRailConeStatus(ufvGkeys[0], RailConeStatusEnum.UNLOCKED_CONES);

		// discharge WI
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkeys[0]);
		UnitYardVisit uyv = ufv.getUyvForYard(getYrd1111());

		WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue("TEST", WqTypeEnum.YARD);
		// Planned rail discharge on the single unit; unlocked cones are expected to need removing
		// just as locked ones do in test 02.
		InventoryTestUtils.createWorkInstruction(uyv, wq, WiMoveKindEnum.RailDisch, WiMoveStageEnum.PLANNED);
		endHibernate();

		// Now validate.
		assertCarrierIncompatibilityReason(ufvGkeys[0], CarrierIncompatibilityReasonEnum.RAIL_CONES_NEED_REMOVING);
	}

	//////////////////////////////////////////////////////////////////////////
	//  Test no RAIL_CONES_NEED_REMOVING Incompatibility Reason with        //
	//  unlocked cones on first tier and unknown on second tier             //
	//////////////////////////////////////////////////////////////////////////

	public void testValidateIncomReasonRailConesNeedRemoving04() {

		// Two 40s with their own ids, stacked on one railcar of a visit built through the inbound
		// branch.
		String outTV = "OT1V444000";
		String inTV = "IT1V444000";
		String rcarId = "RCA1R44410";
		String ctrId1 = "CTRU444111";
		String ctrId2 = "CTRU444222";
		List<String> ctrIds = new ArrayList<String>();
		ctrIds.add(ctrId1);
		ctrIds.add(ctrId2);

		List<String> rcarIds = new ArrayList<String>();
		rcarIds.add(rcarId);

		Serializable ufvGkeys[] = new Serializable[2];
		Serializable railGkeys[] = new Serializable[1];

		purgeUnitsByCtrIds(ctrIds);
		purgeRailcarVisitTestData(ctrIds, rcarIds, outTV, inTV);

		Long inTvGkey = findOrCreateTv(inTV);

		railGkeys[0] = findOrCreateRailCarWithMaxTier(rcarId, 2L, true, false);

		addRailcarToTv(inTvGkey, (Long) railGkeys[0]);

		ufvGkeys[0] = createYardUnit(ctrId1, "4200");
		ufvGkeys[1] = createYardUnit(ctrId2, "4200");

		// Both are imports, and below both take this visit as outbound carrier.
		updateUnitCategory(ufvGkeys[0], UnitCategoryEnum.IMPORT);
		updateUnitCategory(ufvGkeys[1], UnitCategoryEnum.IMPORT);

		updateUnitObCv(ufvGkeys, inTvGkey);

		// discharge WI
		startHibernateAtYard1111();
		// Only the first unit, which becomes the bottom one, gets the planned discharge.
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkeys[0]);
		UnitYardVisit uyv = ufv.getUyvForYard(getYrd1111());

		WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue("TEST", WqTypeEnum.YARD);
		InventoryTestUtils.createWorkInstruction(uyv, wq, WiMoveKindEnum.RailDisch, WiMoveStageEnum.PLANNED);
		endHibernate();

		// The first unit is loaded to 1B1 and the second on top of it at 1T1.
		BizResponse loadResp1 = loadUnitToTrainVisit(inTvGkey, ctrId1, rcarId, "1B1");
		TestUtils.assertTrueResponseSuccess(loadResp1);

		BizResponse loadResp2 = loadUnitToTrainVisit(inTvGkey, ctrId2, rcarId, "1T1");
		TestUtils.assertTrueResponseSuccess(loadResp2);

		// Bottom unlocked and top unknown, the same status test 03 gives a single unit.
		updateUfvRailConeStatus(ufvGkeys[0], RailConeStatusEnum.UNLOCKED_CONES);
		updateUfvRailConeStatus(ufvGkeys[1], RailConeStatusEnum.UNKNOWN);

		// Now validate.
		assertCarrierIncompatibilityReason(ufvGkeys[0], CarrierIncompatibilityReasonEnum.NONE);
		// Neither unit gets RAIL_CONES_NEED_REMOVING here, in contrast to test 03, because a
		// second unit now sits above the one planned for discharge.
		assertCarrierIncompatibilityReason(ufvGkeys[1], CarrierIncompatibilityReasonEnum.NONE);
	}

	//////////////////////////////////////////////////////////
	//  Test RAIL_CONES_NEED_UNLOCKING Incompatibility Reason  //
	///////////////////////////////////////////////////////////

	public void testValidateIncomReasonRailConesNeedUnlocking01() {
		// Ids shared with the next test of this group, which differs only in the bottom unit's
		// status.
		String outTV = "OT1V64999";
		String inTV = "IT1V64110";
		String rcarId = "RCA1R64111";
		String ctrId1 = "CTRU64112";
		String ctrId2 = "CTRU64113";

		List<String> ctrIds = new ArrayList<String>();
		ctrIds.add(ctrId1);
		ctrIds.add(ctrId2);

		List<String> rcarIds = new ArrayList<String>();
		rcarIds.add(rcarId);

		Serializable ufvGkeys[] = new Serializable[2];
		Serializable railGkeys[] = new Serializable[1];

		purgeUnitsByCtrIds(ctrIds);
		purgeRailcarVisitTestData(ctrIds, rcarIds, outTV, inTV);

		Long ibTvGkey = findOrCreateTv(outTV);

		railGkeys[0] = findOrCreateRailCarWithMaxTier(rcarId, 2L, true, false);

		Long outboundRcvGkey = addRailcarToTv(ibTvGkey, (Long) railGkeys[0]);

		// Two 20s created directly on 1B1 and 1T1 of the railcar visit.
		ufvGkeys[0] = createUfvOnRailcarvisit(ctrId1, ibTvGkey, outboundRcvGkey, "1B1");
		ufvGkeys[1] = createUfvOnRailcarvisit(ctrId2, ibTvGkey, outboundRcvGkey, "1T1");

		// set the second tier unit to export
		updateUnitCategory(ufvGkeys[1], UnitCategoryEnum.EXPORT);

		// Bottom locked and top unknown, both set before the discharge instruction exists.
		updateUfvRailConeStatus(ufvGkeys[0], RailConeStatusEnum.LOCKED_CONES);
		updateUfvRailConeStatus(ufvGkeys[1], RailConeStatusEnum.UNKNOWN);

		// discharge WI
		startHibernateAtYard1111();
		// The discharge is planned for the top unit, which is the export one.
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkeys[1]);
		UnitYardVisit uyv = ufv.getUyvForYard(getYrd1111());

		WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue("TEST", WqTypeEnum.YARD);
		InventoryTestUtils.createWorkInstruction(uyv, wq, WiMoveKindEnum.RailDisch, WiMoveStageEnum.PLANNED);
		endHibernate();

		// Only the top unit's reason is checked; the bottom unit's reason is not asserted.
		assertCarrierIncompatibilityReason(ufvGkeys[1], CarrierIncompatibilityReasonEnum.RAIL_CONES_NEED_UNLOCKING);

	}

	//////////////////////////////////////////////////////////
	//  Test RAIL_CONES_NEED_UNLOCKING Incompatibility Reason  //
	//  with unknown cone status on both tiers                //
	///////////////////////////////////////////////////////////

	public void testValidateIncomReasonRailConesNeedUnlocking02() {
		// Same ids and setup as the previous test except for the bottom unit's status.
		String outTV = "OT1V64999";
		String inTV = "IT1V64110";
		String rcarId = "RCA1R64111";
		String ctrId1 = "CTRU64112";
		String ctrId2 = "CTRU64113";

		List<String> ctrIds = new ArrayList<String>();
		ctrIds.add(ctrId1);
		ctrIds.add(ctrId2);

		List<String> rcarIds = new ArrayList<String>();
		rcarIds.add(rcarId);

		Serializable ufvGkeys[] = new Serializable[2];
		Serializable railGkeys[] = new Serializable[1];

		purgeUnitsByCtrIds(ctrIds);
		purgeRailcarVisitTestData(ctrIds, rcarIds, outTV, inTV);

		Long ibTvGkey = findOrCreateTv(outTV);

		railGkeys[0] = findOrCreateRailCarWithMaxTier(rcarId, 2L, true, false);

		Long outboundRcvGkey = addRailcarToTv(ibTvGkey, (Long) railGkeys[0]);

		ufvGkeys[0] = createUfvOnRailcarvisit(ctrId1, ibTvGkey, outboundRcvGkey, "1B1");
		ufvGkeys[1] = createUfvOnRailcarvisit(ctrId2, ibTvGkey, outboundRcvGkey, "1T1");
		// set the second tier unit to export
		updateUnitCategory(ufvGkeys[1], UnitCategoryEnum.EXPORT);

		// UNKNOWN on the bottom as well; the tests expect the same reason on the top unit as with
		// a locked bottom.
		updateUfvRailConeStatus(ufvGkeys[0], RailConeStatusEnum.UNKNOWN);
		updateUfvRailConeStatus(ufvGkeys[1], RailConeStatusEnum.UNKNOWN);

		// discharge WI
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkeys[1]);
		UnitYardVisit uyv = ufv.getUyvForYard(getYrd1111());

		WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue("TEST", WqTypeEnum.YARD);
		InventoryTestUtils.createWorkInstruction(uyv, wq, WiMoveKindEnum.RailDisch, WiMoveStageEnum.PLANNED);
		endHibernate();

		assertCarrierIncompatibilityReason(ufvGkeys[1], CarrierIncompatibilityReasonEnum.RAIL_CONES_NEED_UNLOCKING);

	}

	//////////////////////////////////////////////////////////
	//  Test RAIL_CONES_NEED_UNLOCKING Incompatibility Reason  //
	//  with a 40 on second tier over two locked 20s, which   //
	//  is cleared once both 20s are unlocked                 //
	///////////////////////////////////////////////////////////

	public void testValidateIncomReasonRailConesNeedUnlocking03() {
		// Ids shared with the next test of this group.
		String outTV = "OT1V01A999";
		String inTV = "IT1V01A999";
		String rcarId = "RCAR01A999";
		String ctrId1 = "CTR01A1B1";
		String ctrId2 = "CTR01A1B2";
		String ctrId3 = "CTR01A1T1";

		List<String> ctrIds = new ArrayList<String>();
		ctrIds.add(ctrId1);
		ctrIds.add(ctrId2);
		ctrIds.add(ctrId3);

		List<String> rcarIds = new ArrayList<String>();
		rcarIds.add(rcarId);

		Serializable ufvGkeys[] = new Serializable[3];
		Serializable railGkeys[] = new Serializable[1];

		purgeUnitsByCtrIds(ctrIds);
		purgeRailcarVisitTestData(ctrIds, rcarIds, outTV, inTV);

		Long ibTvGkey = findOrCreateTv(inTV);

		railGkeys[0] = findOrCreateRailCarWithMaxTier(rcarId, 2L, true, false);

		// Here the visit comes from the inTV id, and the railcar visit gkey is used for all three
		// slots.
		Long inboundRcvGkey = addRailcarToTv(ibTvGkey, (Long) railGkeys[0]);

		// Two 20s side by side on the first tier.
		ufvGkeys[0] = createUfvOnRailcarvisit(ctrId1, ibTvGkey, inboundRcvGkey, "1B1");
		ufvGkeys[1] = createUfvOnRailcarvisit(ctrId2, ibTvGkey, inboundRcvGkey, "1B2");
		// A 40 on 1T1, created through the 4200 overload.
		ufvGkeys[2] = createUfv40OnRailcarvisit(ctrId3, ibTvGkey, inboundRcvGkey, "1T1");

		// All three units are imports.
		updateUnitCategory(ufvGkeys[0], UnitCategoryEnum.IMPORT);
		updateUnitCategory(ufvGkeys[1], UnitCategoryEnum.IMPORT);
		updateUnitCategory(ufvGkeys[2], UnitCategoryEnum.IMPORT);

		// discharge WI for the 40
		startHibernateAtYard1111();
		// Only the 40 on top gets the planned discharge.
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkeys[2]);
		UnitYardVisit uyv = ufv.getUyvForYard(getYrd1111());

		WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue("TEST", WqTypeEnum.YARD);
		InventoryTestUtils.createWorkInstruction(uyv, wq, WiMoveKindEnum.RailDisch, WiMoveStageEnum.PLANNED);
		endHibernate();

		// The statuses are set after the discharge exists, so each update recomputes with the plan
		// already in place.
		updateUfvRailConeStatus(ufvGkeys[0], RailConeStatusEnum.LOCKED_CONES);
		updateUfvRailConeStatus(ufvGkeys[1], RailConeStatusEnum.LOCKED_CONES);
		updateUfvRailConeStatus(ufvGkeys[2], RailConeStatusEnum.UNKNOWN);

		// With both lower 20s locked, the 40 needs unlocking.
		assertCarrierIncompatibilityReason(ufvGkeys[2], CarrierIncompatibilityReasonEnum.RAIL_CONES_NEED_UNLOCKING);

		// Only the 20 at 1B1 is unlocked.
		updateUfvRailConeStatus(ufvGkeys[0], RailConeStatusEnum.UNLOCKED_CONES);

		// The 20 at 1B2 is still locked under the 40, so the reason stays.
		assertCarrierIncompatibilityReason(ufvGkeys[2], CarrierIncompatibilityReasonEnum.RAIL_CONES_NEED_UNLOCKING);

		// Unlocking the second 20 clears the 40's reason; since this update is on a lower unit, a
		// change to one unit must recompute the reason of the unit above it.
		updateUfvRailConeStatus(ufvGkeys[1], RailConeStatusEnum.UNLOCKED_CONES);
		assertCarrierIncompatibilityReason(ufvGkeys[2], CarrierIncompatibilityReasonEnum.NONE);

	}

	//////////////////////////////////////////////////////////
	//  Test RAIL_CONES_NEED_UNLOCKING Incompatibility Reason  //
	//  with a 40 on second tier over two unknown 20s, which  //
	//  is cleared once both 20s are unlocked                 //
	///////////////////////////////////////////////////////////

	public void testValidateIncomReasonRailConesNeedUnlocking04() {
		// Same ids and steps as the previous test, except that the lower 20s start UNKNOWN instead
		// of LOCKED.
		String outTV = "OT1V01A999";
		String inTV = "IT1V01A999";
		String rcarId = "RCAR01A999";
		String ctrId1 = "CTR01A1B1";
		String ctrId2 = "CTR01A1B2";
		String ctrId3 = "CTR01A1T1";

		List<String> ctrIds = new ArrayList<String>();
		ctrIds.add(ctrId1);
		ctrIds.add(ctrId2);
		ctrIds.add(ctrId3);

		List<String> rcarIds = new ArrayList<String>();
		rcarIds.add(rcarId);

		Serializable ufvGkeys[] = new Serializable[3];
		Serializable railGkeys[] = new Serializable[1];

		purgeUnitsByCtrIds(ctrIds);
		purgeRailcarVisitTestData(ctrIds, rcarIds, outTV, inTV);

		Long ibTvGkey = findOrCreateTv(inTV);

		railGkeys[0] = findOrCreateRailCarWithMaxTier(rcarId, 2L, true, false);

		Long inboundRcvGkey = addRailcarToTv(ibTvGkey, (Long) railGkeys[0]);

		ufvGkeys[0] = createUfvOnRailcarvisit(ctrId1, ibTvGkey, inboundRcvGkey, "1B1");
		ufvGkeys[1] = createUfvOnRailcarvisit(ctrId2, ibTvGkey, inboundRcvGkey, "1B2");
		ufvGkeys[2] = createUfv40OnRailcarvisit(ctrId3, ibTvGkey, inboundRcvGkey, "1T1");

		updateUnitCategory(ufvGkeys[0], UnitCategoryEnum.IMPORT);
		updateUnitCategory(ufvGkeys[1], UnitCategoryEnum.IMPORT);
		updateUnitCategory(ufvGkeys[2], UnitCategoryEnum.IMPORT);

		// discharge WI for the 40
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkeys[2]);
		UnitYardVisit uyv = ufv.getUyvForYard(getYrd1111());

		WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue("TEST", WqTypeEnum.YARD);
		InventoryTestUtils.createWorkInstruction(uyv, wq, WiMoveKindEnum.RailDisch, WiMoveStageEnum.PLANNED);
		endHibernate();

		// All three units start with unknown status.
		updateUfvRailConeStatus(ufvGkeys[0], RailConeStatusEnum.UNKNOWN);
		updateUfvRailConeStatus(ufvGkeys[1], RailConeStatusEnum.UNKNOWN);
		updateUfvRailConeStatus(ufvGkeys[2], RailConeStatusEnum.UNKNOWN);

		// Unknown lower units give the 40 the same reason as locked ones did in the previous test.
		assertCarrierIncompatibilityReason(ufvGkeys[2], CarrierIncompatibilityReasonEnum.RAIL_CONES_NEED_UNLOCKING);

		updateUfvRailConeStatus(ufvGkeys[0], RailConeStatusEnum.UNLOCKED_CONES);

		// One 20 still unknown keeps the reason on the 40.
		assertCarrierIncompatibilityReason(ufvGkeys[2], CarrierIncompatibilityReasonEnum.RAIL_CONES_NEED_UNLOCKING);

		updateUfvRailConeStatus(ufvGkeys[1], RailConeStatusEnum.UNLOCKED_CONES);
		// Both lower 20s unlocked clears the 40's reason, as in the previous test.
		assertCarrierIncompatibilityReason(ufvGkeys[2], CarrierIncompatibilityReasonEnum.NONE);

	}

	/////////////////////////////////////////////////////////////////////
	//  Test RAIL_CONES_NEED_LOCKING Incompatibility Reason  Scenario 00:     //
	//  Unlocked 20 on first tier, unknown on second tier              //
	///////////////////////////////////////////////////////////////////// 

	public void testValidateIncomReasonRailConesNeedLocking00() {
		// Ids shared by scenarios 00, 01, 01a and 01b; each purges them first.
		String outTV = "OT1V88888";
		String rcarId = "RCA1R88888";
		String ctrId1 = "CTRU88888";
		String ctrId2 = "CTRU88889";

		List<String> ctrIds = new ArrayList<String>();
		ctrIds.add(ctrId1);
		ctrIds.add(ctrId2);

		List<String> rcarIds = new ArrayList<String>();
		rcarIds.add(rcarId);

		Serializable ufvGkeys[] = new Serializable[2];
		Serializable railGkeys[] = new Serializable[1];

		purgeUnitsByCtrIds(ctrIds);
		// No inbound id here, so purgeRailcarVisitTestData gets null and skips that train visit.
		purgeRailcarVisitTestData(ctrIds, rcarIds, outTV, null);

		// The explicit OUTBOUND direction takes the outbound branch of findOrCreateTv, followed by
		// ARRIVED and WORKING.
		Long obTvGkey = findOrCreateTv(outTV, TrainDirectionEnum.OUTBOUND);

		railGkeys[0] = findOrCreateRailCarWithMaxTier(rcarId, 2L, true, false);

		Long outboundRcvGkey = addRailcarToTv(obTvGkey, (Long) railGkeys[0]);

		// Both 20s are created directly on the railcar visit, bottom first and then top.
		ufvGkeys[0] = createUfvOnRailcarvisit(ctrId1, obTvGkey, outboundRcvGkey, "1B1");
		ufvGkeys[1] = createUfvOnRailcarvisit(ctrId2, obTvGkey, outboundRcvGkey, "1T1");

		// Export category on both; none of the locking scenarios creates a work instruction.
		updateUnitCategory(ufvGkeys[0], UnitCategoryEnum.EXPORT);
		updateUnitCategory(ufvGkeys[1], UnitCategoryEnum.EXPORT);

		// Unlocked bottom under an unknown top.
		updateUfvRailConeStatus(ufvGkeys[0], RailConeStatusEnum.UNLOCKED_CONES);
		updateUfvRailConeStatus(ufvGkeys[1], RailConeStatusEnum.UNKNOWN);

		// Only the top unit's reason is checked.
		assertCarrierIncompatibilityReason(ufvGkeys[1], CarrierIncompatibilityReasonEnum.RAIL_CONES_NEED_LOCKING);

	}

	/////////////////////////////////////////////////////////////////////
	//  Test RAIL_CONES_NEED_LOCKING Incompatibility Reason  Scenario 01:     //
	//  Unknown cone status on both tiers                              //
	///////////////////////////////////////////////////////////////////// 

	public void testValidateIncomReasonRailConesNeedLocking01() {
		String outTV = "OT1V88888";
		String rcarId = "RCA1R88888";
		String ctrId1 = "CTRU88888";
		String ctrId2 = "CTRU88889";

		List<String> ctrIds = new ArrayList<String>();
		ctrIds.add(ctrId1);
		ctrIds.add(ctrId2);

		List<String> rcarIds = new ArrayList<String>();
		rcarIds.add(rcarId);

		Serializable ufvGkeys[] = new Serializable[2];
		Serializable railGkeys[] = new Serializable[1];

		purgeUnitsByCtrIds(ctrIds);
		purgeRailcarVisitTestData(ctrIds, rcarIds, outTV, null);

		Long obTvGkey = findOrCreateTv(outTV, TrainDirectionEnum.OUTBOUND);

		railGkeys[0] = findOrCreateRailCarWithMaxTier(rcarId, 2L, true, false);

		Long outboundRcvGkey = addRailcarToTv(obTvGkey, (Long) railGkeys[0]);

		ufvGkeys[0] = createUfvOnRailcarvisit(ctrId1, obTvGkey, outboundRcvGkey, "1B1");
		ufvGkeys[1] = createUfvOnRailcarvisit(ctrId2, obTvGkey, outboundRcvGkey, "1T1");

		updateUnitCategory(ufvGkeys[0], UnitCategoryEnum.EXPORT);
		updateUnitCategory(ufvGkeys[1], UnitCategoryEnum.EXPORT);

		updateUfvRailConeStatus(ufvGkeys[0], RailConeStatusEnum.UNKNOWN);
		updateUfvRailConeStatus(ufvGkeys[1], RailConeStatusEnum.UNKNOWN);

		// With both units unknown, the top still needs locking, as with an unlocked bottom in
		// scenario 00.
		assertCarrierIncompatibilityReason(ufvGkeys[1], CarrierIncompatibilityReasonEnum.RAIL_CONES_NEED_LOCKING);

	}

	//////////////////////////////////////////////////////////////////////
	//  Test RAIL_CONES_NEED_LOCKING Incompatibility Reason  Scenario 01a:     //
	//  Setting NO_CONES on a first tier unit with a unit on the second tier  //
	//  is rejected                                                      //
	///////////////////////////////////////////////////////////////////// 

	public void testValidateIncomReasonRailConesNeedLocking01a() {
		String outTV = "OT1V88888";
		String rcarId = "RCA1R88888";
		String ctrId1 = "CTRU88888";
		String ctrId2 = "CTRU88889";

		List<String> ctrIds = new ArrayList<String>();
		ctrIds.add(ctrId1);
		ctrIds.add(ctrId2);

		List<String> rcarIds = new ArrayList<String>();
		rcarIds.add(rcarId);

		Serializable ufvGkeys[] = new Serializable[2];
		Serializable railGkeys[] = new Serializable[1];

		purgeUnitsByCtrIds(ctrIds);
		purgeRailcarVisitTestData(ctrIds, rcarIds, outTV, null);

		Long obTvGkey = findOrCreateTv(outTV, TrainDirectionEnum.OUTBOUND);

		railGkeys[0] = findOrCreateRailCarWithMaxTier(rcarId, 2L, true, false);

		Long outboundRcvGkey = addRailcarToTv(obTvGkey, (Long) railGkeys[0]);

		ufvGkeys[0] = createUfvOnRailcarvisit(ctrId1, obTvGkey, outboundRcvGkey, "1B1");
		ufvGkeys[1] = createUfvOnRailcarvisit(ctrId2, obTvGkey, outboundRcvGkey, "1T1");

		updateUnitCategory(ufvGkeys[0], UnitCategoryEnum.EXPORT);
		updateUnitCategory(ufvGkeys[1], UnitCategoryEnum.EXPORT);

		// Starts as a sentinel so that, if no violation is raised, the contains check below fails.
		String errMsg = "No Error";
		try {
			// A rejected status is appended to the message collector by the helper and surfaces as
			// the AssertionFailedError from its assertTrueResponseSuccess, which is caught here.
			updateUfvRailConeStatus(ufvGkeys[0], RailConeStatusEnum.NO_CONES);
		} catch (AssertionFailedError assertError) {
			errMsg = assertError.getMessage();

		}

		// The message carries the status, then the lower and upper container ids, colon separated:
		// NO_CONES, CTRU88888 at 1B1 and CTRU88889 at 1T1.
		assertTrue(StringUtils.contains(errMsg, "SEVERE:key=INVALID_CONE_STATUS_CTR_IS_ON_SECOND_TIER parms=[NO_CONES:CTRU88888:CTRU88889]"));

	}

	//////////////////////////////////////////////////////////////////////
	//  Test RAIL_CONES_NEED_LOCKING Incompatibility Reason  Scenario 01b:     //
	//  Only the 1B is locked and the 1T is unknown                      //
	///////////////////////////////////////////////////////////////////// 

	public void testValidateIncomReasonRailConesNeedLocking01b() {
		String outTV = "OT1V88888";
		String rcarId = "RCA1R88888";
		String ctrId1 = "CTRU88888";
		String ctrId2 = "CTRU88889";

		List<String> ctrIds = new ArrayList<String>();
		ctrIds.add(ctrId1);
		ctrIds.add(ctrId2);

		List<String> rcarIds = new ArrayList<String>();
		rcarIds.add(rcarId);

		Serializable ufvGkeys[] = new Serializable[2];
		Serializable railGkeys[] = new Serializable[1];

		purgeUnitsByCtrIds(ctrIds);
		purgeRailcarVisitTestData(ctrIds, rcarIds, outTV, null);

		Long obTvGkey = findOrCreateTv(outTV, TrainDirectionEnum.OUTBOUND);

		railGkeys[0] = findOrCreateRailCarWithMaxTier(rcarId, 2L, true, false);

		Long outboundRcvGkey = addRailcarToTv(obTvGkey, (Long) railGkeys[0]);

		ufvGkeys[0] = createUfvOnRailcarvisit(ctrId1, obTvGkey, outboundRcvGkey, "1B1");
		ufvGkeys[1] = createUfvOnRailcarvisit(ctrId2, obTvGkey, outboundRcvGkey, "1T1");

		updateUnitCategory(ufvGkeys[0], UnitCategoryEnum.EXPORT);
		updateUnitCategory(ufvGkeys[1], UnitCategoryEnum.EXPORT);

		// Locked bottom and unknown top.
		updateUfvRailConeStatus(ufvGkeys[0], RailConeStatusEnum.LOCKED_CONES);
		updateUfvRailConeStatus(ufvGkeys[1], RailConeStatusEnum.UNKNOWN);
		// The tests expect no reason on the top unit here, unlike scenarios 00 and 01 where the
		// bottom is unlocked or unknown.
		assertCarrierIncompatibilityReason(ufvGkeys[1], CarrierIncompatibilityReasonEnum.NONE);

	}

	/////////////////////////////////////////////////////////////////////
	//  Test RAIL_CONES_NEED_LOCKING Incompatibility Reason  Scenario 02:     //
	/////////////////////////////////////////////////////////////////////

	public void testValidateIncomReasonRailConesNeedLocking02() {

		// Own ids; scenarios 03 to 09 share a second set.
		String outTV = "OT1V99999";
		String rcarId = "RCA1R99999";
		String ctrId1 = "CTRU12121";
		String ctrId2 = "CTRU34343";
		String ctrId3 = "CTRU45454";

		List<String> ctrIds = new ArrayList<String>();
		ctrIds.add(ctrId1);
		ctrIds.add(ctrId2);
		ctrIds.add(ctrId3);

		List<String> rcarIds = new ArrayList<String>();
		rcarIds.add(rcarId);

		Serializable ufvGkeys[] = new Serializable[3];
		Serializable railGkeys[] = new Serializable[1];

		purgeUnitsByCtrIds(ctrIds);
		purgeRailcarVisitTestData(ctrIds, rcarIds, outTV, null);

		Long obTvGkey = findOrCreateTv(outTV, TrainDirectionEnum.OUTBOUND);

		railGkeys[0] = findOrCreateRailCarWithMaxTier(rcarId, 2L, true, false);

		Long outboundRcvGkey = addRailcarToTv(obTvGkey, (Long) railGkeys[0]);

		// Two 20s on 1B1 and 1B2 and one 20 on 1T1, all created directly on the railcar visit.
		ufvGkeys[0] = createUfvOnRailcarvisit(ctrId1, obTvGkey, outboundRcvGkey, "1B1");
		ufvGkeys[1] = createUfvOnRailcarvisit(ctrId2, obTvGkey, outboundRcvGkey, "1B2");
		ufvGkeys[2] = createUfvOnRailcarvisit(ctrId3, obTvGkey, outboundRcvGkey, "1T1");

		updateUnitCategory(ufvGkeys[0], UnitCategoryEnum.EXPORT);
		updateUnitCategory(ufvGkeys[1], UnitCategoryEnum.EXPORT);
		updateUnitCategory(ufvGkeys[2], UnitCategoryEnum.EXPORT);

		// Mixed lower statuses: 1B1 unlocked and 1B2 locked.
		updateUfvRailConeStatus(ufvGkeys[0], RailConeStatusEnum.UNLOCKED_CONES);
		updateUfvRailConeStatus(ufvGkeys[1], RailConeStatusEnum.LOCKED_CONES);
		updateUfvRailConeStatus(ufvGkeys[2], RailConeStatusEnum.UNKNOWN);

		// One unlocked unit on the first tier is enough for the top unit to need locking.
		assertCarrierIncompatibilityReason(ufvGkeys[2], CarrierIncompatibilityReasonEnum.RAIL_CONES_NEED_LOCKING);

	}

	/////////////////////////////////////////////////////////////////////
	//  Test RAIL_CONES_NEED_LOCKING Incompatibility Reason  Scenario 03:     //
	/////////////////////////////////////////////////////////////////////

	public void testValidateIncomReasonRailConesNeedLocking03() {
		// Ids shared by scenarios 03 to 09, including 04a.
		String outTV = "OT1V66666";
		String rcarId = "RCA1R66666";
		String ctrId1 = "CTRU65656";
		String ctrId2 = "CTRU75757";
		String ctrId3 = "CTRU85858";

		List<String> ctrIds = new ArrayList<String>();
		ctrIds.add(ctrId1);
		ctrIds.add(ctrId2);
		ctrIds.add(ctrId3);

		List<String> rcarIds = new ArrayList<String>();
		rcarIds.add(rcarId);

		Serializable ufvGkeys[] = new Serializable[3];
		Serializable railGkeys[] = new Serializable[1];

		purgeUnitsByCtrIds(ctrIds);
		purgeRailcarVisitTestData(ctrIds, rcarIds, outTV, null);

		Long obTvGkey = findOrCreateTv(outTV, TrainDirectionEnum.OUTBOUND);

		railGkeys[0] = findOrCreateRailCarWithMaxTier(rcarId, 2L, true, false);

		Long outboundRcvGkey = addRailcarToTv(obTvGkey, (Long) railGkeys[0]);

		ufvGkeys[0] = createUfvOnRailcarvisit(ctrId1, obTvGkey, outboundRcvGkey, "1B1");
		ufvGkeys[1] = createUfvOnRailcarvisit(ctrId2, obTvGkey, outboundRcvGkey, "1B2");
		ufvGkeys[2] = createUfvOnRailcarvisit(ctrId3, obTvGkey, outboundRcvGkey, "1T1");

		updateUnitCategory(ufvGkeys[0], UnitCategoryEnum.EXPORT);
		updateUnitCategory(ufvGkeys[1], UnitCategoryEnum.EXPORT);
		updateUnitCategory(ufvGkeys[2], UnitCategoryEnum.EXPORT);

		updateUfvRailConeStatus(ufvGkeys[0], RailConeStatusEnum.UNKNOWN);
		updateUfvRailConeStatus(ufvGkeys[1], RailConeStatusEnum.UNKNOWN);
		updateUfvRailConeStatus(ufvGkeys[2], RailConeStatusEnum.UNKNOWN);

		// All three unknown gives the top unit RAIL_CONES_NEED_LOCKING.
		assertCarrierIncompatibilityReason(ufvGkeys[2], CarrierIncompatibilityReasonEnum.RAIL_CONES_NEED_LOCKING);

	}

	/////////////////////////////////////////////////////////////////////
	//  Test RAIL_CONES_NEED_LOCKING Incompatibility Reason  Scenario 04:     //
	/////////////////////////////////////////////////////////////////////

	public void testValidateIncomReasonRailConesNeedLocking04() {
		String outTV = "OT1V66666";
		String rcarId = "RCA1R66666";
		String ctrId1 = "CTRU65656";
		String ctrId2 = "CTRU75757";
		String ctrId3 = "CTRU85858";

		List<String> ctrIds = new ArrayList<String>();
		ctrIds.add(ctrId1);
		ctrIds.add(ctrId2);
		ctrIds.add(ctrId3);

		List<String> rcarIds = new ArrayList<String>();
		rcarIds.add(rcarId);

		Serializable ufvGkeys[] = new Serializable[3];
		Serializable railGkeys[] = new Serializable[1];

		purgeUnitsByCtrIds(ctrIds);
		purgeRailcarVisitTestData(ctrIds, rcarIds, outTV, null);

		Long obTvGkey = findOrCreateTv(outTV, TrainDirectionEnum.OUTBOUND);

		railGkeys[0] = findOrCreateRailCarWithMaxTier(rcarId, 2L, true, false);

		Long outboundRcvGkey = addRailcarToTv(obTvGkey, (Long) railGkeys[0]);

		ufvGkeys[0] = createUfvOnRailcarvisit(ctrId1, obTvGkey, outboundRcvGkey, "1B1");
		ufvGkeys[1] = createUfvOnRailcarvisit(ctrId2, obTvGkey, outboundRcvGkey, "1B2");
		ufvGkeys[2] = createUfvOnRailcarvisit(ctrId3, obTvGkey, outboundRcvGkey, "1T1");

		updateUnitCategory(ufvGkeys[0], UnitCategoryEnum.EXPORT);
		updateUnitCategory(ufvGkeys[1], UnitCategoryEnum.EXPORT);
		updateUnitCategory(ufvGkeys[2], UnitCategoryEnum.EXPORT);

		updateUfvRailConeStatus(ufvGkeys[0], RailConeStatusEnum.UNKNOWN);
		// NO_CONES on 1B2 must be accepted here, since updateUfvRailConeStatus fails on any
		// violation, whereas scenario 04a expects NO_CONES on 1B1 to be rejected.
		updateUfvRailConeStatus(ufvGkeys[1], RailConeStatusEnum.NO_CONES);
		updateUfvRailConeStatus(ufvGkeys[2], RailConeStatusEnum.UNKNOWN);

		// An unknown 1B1 next to a 1B2 with no cones still leaves the top needing locking.
		assertCarrierIncompatibilityReason(ufvGkeys[2], CarrierIncompatibilityReasonEnum.RAIL_CONES_NEED_LOCKING);

	}

	////////////////////////////////////////////////////////////////////////////////////
	//  Test RAIL_CONES_NEED_LOCKING Incompatibility Reason  Scenario 04a:            //
	//  Setting NO_CONES on a first tier unit with a unit on the second tier          //
	//  is rejected                                                                   //
	////////////////////////////////////////////////////////////////////////////////

	public void testValidateIncomReasonRailConesNeedLocking04a() {
		String outTV = "OT1V66666";
		String rcarId = "RCA1R66666";
		String ctrId1 = "CTRU65656";
		String ctrId2 = "CTRU75757";
		String ctrId3 = "CTRU85858";

		List<String> ctrIds = new ArrayList<String>();
		ctrIds.add(ctrId1);
		ctrIds.add(ctrId2);
		ctrIds.add(ctrId3);

		List<String> rcarIds = new ArrayList<String>();
		rcarIds.add(rcarId);

		Serializable ufvGkeys[] = new Serializable[3];
		Serializable railGkeys[] = new Serializable[1];

		purgeUnitsByCtrIds(ctrIds);
		purgeRailcarVisitTestData(ctrIds, rcarIds, outTV, null);

		Long obTvGkey = findOrCreateTv(outTV, TrainDirectionEnum.OUTBOUND);

		railGkeys[0] = findOrCreateRailCarWithMaxTier(rcarId, 2L, true, false);

		Long outboundRcvGkey = addRailcarToTv(obTvGkey, (Long) railGkeys[0]);

		ufvGkeys[0] = createUfvOnRailcarvisit(ctrId1, obTvGkey, outboundRcvGkey, "1B1");
		ufvGkeys[1] = createUfvOnRailcarvisit(ctrId2, obTvGkey, outboundRcvGkey, "1B2");
		ufvGkeys[2] = createUfvOnRailcarvisit(ctrId3, obTvGkey, outboundRcvGkey, "1T1");

		updateUnitCategory(ufvGkeys[0], UnitCategoryEnum.EXPORT);
		updateUnitCategory(ufvGkeys[1], UnitCategoryEnum.EXPORT);
		updateUnitCategory(ufvGkeys[2], UnitCategoryEnum.EXPORT);

		// no cones on the first tier unit under the second tier unit
		String errMsg = "No Error";
		try {
			// The 1B1 unit is the one named in the expected message, together with the 1T1 unit.
			updateUfvRailConeStatus(ufvGkeys[0], RailConeStatusEnum.NO_CONES);
		} catch (AssertionFailedError assertError) {
			errMsg = assertError.getMessage();

		}

		// The expected message lists NO_CONES, then CTRU65656 at 1B1, then CTRU85858 at 1T1; the
		// 1B2 unit does not appear in it.
		assertTrue(StringUtils.contains(errMsg, "SEVERE:key=INVALID_CONE_STATUS_CTR_IS_ON_SECOND_TIER parms=[NO_CONES:CTRU65656:CTRU85858]"));

	}

	/////////////////////////////////////////////////////////////////////
	//  Test RAIL_CONES_NEED_LOCKING Incompatibility Reason  Scenario 05:     //
	/////////////////////////////////////////////////////////////////////

	public void testValidateIncomReasonRailConesNeedLocking05() {
		String outTV = "OT1V66666";
		String rcarId = "RCA1R66666";
		String ctrId1 = "CTRU65656";
		String ctrId2 = "CTRU75757";
		String ctrId3 = "CTRU85858";

		List<String> ctrIds = new ArrayList<String>();
		ctrIds.add(ctrId1);
		ctrIds.add(ctrId2);
		ctrIds.add(ctrId3);

		List<String> rcarIds = new ArrayList<String>();
		rcarIds.add(rcarId);

		Serializable ufvGkeys[] = new Serializable[3];
		Serializable railGkeys[] = new Serializable[1];

		purgeUnitsByCtrIds(ctrIds);
		purgeRailcarVisitTestData(ctrIds, rcarIds, outTV, null);

		Long obTvGkey = findOrCreateTv(outTV, TrainDirectionEnum.OUTBOUND);

		railGkeys[0] = findOrCreateRailCarWithMaxTier(rcarId, 2L, true, false);

		Long outboundRcvGkey = addRailcarToTv(obTvGkey, (Long) railGkeys[0]);

		ufvGkeys[0] = createUfvOnRailcarvisit(ctrId1, obTvGkey, outboundRcvGkey, "1B1");
		ufvGkeys[1] = createUfvOnRailcarvisit(ctrId2, obTvGkey, outboundRcvGkey, "1B2");
		ufvGkeys[2] = createUfvOnRailcarvisit(ctrId3, obTvGkey, outboundRcvGkey, "1T1");

		updateUnitCategory(ufvGkeys[0], UnitCategoryEnum.EXPORT);
		updateUnitCategory(ufvGkeys[1], UnitCategoryEnum.EXPORT);
		updateUnitCategory(ufvGkeys[2], UnitCategoryEnum.EXPORT);

		updateUfvRailConeStatus(ufvGkeys[0], RailConeStatusEnum.UNKNOWN);
		// Unknown and unlocked on the first tier.
		updateUfvRailConeStatus(ufvGkeys[1], RailConeStatusEnum.UNLOCKED_CONES);
		updateUfvRailConeStatus(ufvGkeys[2], RailConeStatusEnum.UNKNOWN);

		// Neither lower unit is locked, so the top unit needs locking.
		assertCarrierIncompatibilityReason(ufvGkeys[2], CarrierIncompatibilityReasonEnum.RAIL_CONES_NEED_LOCKING);

	}

	/////////////////////////////////////////////////////////////////////
	//  Test RAIL_CONES_NEED_LOCKING Incompatibility Reason  Scenario 06:     //
	/////////////////////////////////////////////////////////////////////

	public void testValidateIncomReasonRailConesNeedLocking06() {
		String outTV = "OT1V66666";
		String rcarId = "RCA1R66666";
		String ctrId1 = "CTRU65656";
		String ctrId2 = "CTRU75757";
		String ctrId3 = "CTRU85858";

		List<String> ctrIds = new ArrayList<String>();
		ctrIds.add(ctrId1);
		ctrIds.add(ctrId2);
		ctrIds.add(ctrId3);

		List<String> rcarIds = new ArrayList<String>();
		rcarIds.add(rcarId);

		Serializable ufvGkeys[] = new Serializable[3];
		Serializable railGkeys[] = new Serializable[1];

		purgeUnitsByCtrIds(ctrIds);
		purgeRailcarVisitTestData(ctrIds, rcarIds, outTV, null);

		Long obTvGkey = findOrCreateTv(outTV, TrainDirectionEnum.OUTBOUND);

		railGkeys[0] = findOrCreateRailCarWithMaxTier(rcarId, 2L, true, false);

		Long outboundRcvGkey = addRailcarToTv(obTvGkey, (Long) railGkeys[0]);

		ufvGkeys[0] = createUfvOnRailcarvisit(ctrId1, obTvGkey, outboundRcvGkey, "1B1");
		ufvGkeys[1] = createUfvOnRailcarvisit(ctrId2, obTvGkey, outboundRcvGkey, "1B2");
		ufvGkeys[2] = createUfvOnRailcarvisit(ctrId3, obTvGkey, outboundRcvGkey, "1T1");

		updateUnitCategory(ufvGkeys[0], UnitCategoryEnum.EXPORT);
		updateUnitCategory(ufvGkeys[1], UnitCategoryEnum.EXPORT);
		updateUnitCategory(ufvGkeys[2], UnitCategoryEnum.EXPORT);

		// Both lower 20s locked.
		updateUfvRailConeStatus(ufvGkeys[0], RailConeStatusEnum.LOCKED_CONES);
		updateUfvRailConeStatus(ufvGkeys[1], RailConeStatusEnum.LOCKED_CONES);
		updateUfvRailConeStatus(ufvGkeys[2], RailConeStatusEnum.UNKNOWN);

		// Among scenarios 02 to 09 this is the only one where the top unit gets NONE, because it
		// is the only one with every lower unit locked.
		assertCarrierIncompatibilityReason(ufvGkeys[2], CarrierIncompatibilityReasonEnum.NONE);

	}

	/////////////////////////////////////////////////////////////////////
	//  Test RAIL_CONES_NEED_LOCKING Incompatibility Reason  Scenario 07:     //
	/////////////////////////////////////////////////////////////////////

	public void testValidateIncomReasonRailConesNeedLocking07() {
		String outTV = "OT1V66666";
		String rcarId = "RCA1R66666";
		String ctrId1 = "CTRU65656";
		String ctrId2 = "CTRU75757";
		String ctrId3 = "CTRU85858";

		List<String> ctrIds = new ArrayList<String>();
		ctrIds.add(ctrId1);
		ctrIds.add(ctrId2);
		ctrIds.add(ctrId3);

		List<String> rcarIds = new ArrayList<String>();
		rcarIds.add(rcarId);

		Serializable ufvGkeys[] = new Serializable[3];
		Serializable railGkeys[] = new Serializable[1];

		purgeUnitsByCtrIds(ctrIds);
		purgeRailcarVisitTestData(ctrIds, rcarIds, outTV, null);

		Long obTvGkey = findOrCreateTv(outTV, TrainDirectionEnum.OUTBOUND);

		railGkeys[0] = findOrCreateRailCarWithMaxTier(rcarId, 2L, true, false);

		Long outboundRcvGkey = addRailcarToTv(obTvGkey, (Long) railGkeys[0]);

		ufvGkeys[0] = createUfvOnRailcarvisit(ctrId1, obTvGkey, outboundRcvGkey, "1B1");
		ufvGkeys[1] = createUfvOnRailcarvisit(ctrId2, obTvGkey, outboundRcvGkey, "1B2");
		ufvGkeys[2] = createUfvOnRailcarvisit(ctrId3, obTvGkey, outboundRcvGkey, "1T1");

		updateUnitCategory(ufvGkeys[0], UnitCategoryEnum.EXPORT);
		updateUnitCategory(ufvGkeys[1], UnitCategoryEnum.EXPORT);
		updateUnitCategory(ufvGkeys[2], UnitCategoryEnum.EXPORT);

		updateUfvRailConeStatus(ufvGkeys[0], RailConeStatusEnum.LOCKED_CONES);
		updateUfvRailConeStatus(ufvGkeys[1], RailConeStatusEnum.UNLOCKED_CONES);
		updateUfvRailConeStatus(ufvGkeys[2], RailConeStatusEnum.UNKNOWN);

		// One unlocked lower unit next to a locked one is enough for the reason.
		assertCarrierIncompatibilityReason(ufvGkeys[2], CarrierIncompatibilityReasonEnum.RAIL_CONES_NEED_LOCKING);

	}

	/////////////////////////////////////////////////////////////////////
	//  Test RAIL_CONES_NEED_LOCKING Incompatibility Reason  Scenario 08:     //
	/////////////////////////////////////////////////////////////////////

	public void testValidateIncomReasonRailConesNeedLocking08() {
		String outTV = "OT1V66666";
		String rcarId = "RCA1R66666";
		String ctrId1 = "CTRU65656";
		String ctrId2 = "CTRU75757";
		String ctrId3 = "CTRU85858";

		List<String> ctrIds = new ArrayList<String>();
		ctrIds.add(ctrId1);
		ctrIds.add(ctrId2);
		ctrIds.add(ctrId3);

		List<String> rcarIds = new ArrayList<String>();
		rcarIds.add(rcarId);

		Serializable ufvGkeys[] = new Serializable[3];
		Serializable railGkeys[] = new Serializable[1];

		purgeUnitsByCtrIds(ctrIds);
		purgeRailcarVisitTestData(ctrIds, rcarIds, outTV, null);

		Long obTvGkey = findOrCreateTv(outTV, TrainDirectionEnum.OUTBOUND);

		railGkeys[0] = findOrCreateRailCarWithMaxTier(rcarId, 2L, true, false);

		Long outboundRcvGkey = addRailcarToTv(obTvGkey, (Long) railGkeys[0]);

		ufvGkeys[0] = createUfvOnRailcarvisit(ctrId1, obTvGkey, outboundRcvGkey, "1B1");
		ufvGkeys[1] = createUfvOnRailcarvisit(ctrId2, obTvGkey, outboundRcvGkey, "1B2");
		ufvGkeys[2] = createUfvOnRailcarvisit(ctrId3, obTvGkey, outboundRcvGkey, "1T1");

		updateUnitCategory(ufvGkeys[0], UnitCategoryEnum.EXPORT);
		updateUnitCategory(ufvGkeys[1], UnitCategoryEnum.EXPORT);
		updateUnitCategory(ufvGkeys[2], UnitCategoryEnum.EXPORT);

		updateUfvRailConeStatus(ufvGkeys[0], RailConeStatusEnum.LOCKED_CONES);
		updateUfvRailConeStatus(ufvGkeys[1], RailConeStatusEnum.UNKNOWN);
		updateUfvRailConeStatus(ufvGkeys[2], RailConeStatusEnum.UNKNOWN);

		// A single unknown lower unit next to a locked one also triggers the reason.
		assertCarrierIncompatibilityReason(ufvGkeys[2], CarrierIncompatibilityReasonEnum.RAIL_CONES_NEED_LOCKING);

	}

	/////////////////////////////////////////////////////////////////////
	//  Test RAIL_CONES_NEED_LOCKING Incompatibility Reason  Scenario 09:     //
	/////////////////////////////////////////////////////////////////////

	public void testValidateIncomReasonRailConesNeedLocking09() {
		String outTV = "OT1V66666";
		String rcarId = "RCA1R66666";
		String ctrId1 = "CTRU65656";
		String ctrId2 = "CTRU75757";
		String ctrId3 = "CTRU85858";

		List<String> ctrIds = new ArrayList<String>();
		ctrIds.add(ctrId1);
		ctrIds.add(ctrId2);
		ctrIds.add(ctrId3);

		List<String> rcarIds = new ArrayList<String>();
		rcarIds.add(rcarId);

		Serializable ufvGkeys[] = new Serializable[3];
		Serializable railGkeys[] = new Serializable[1];

		purgeUnitsByCtrIds(ctrIds);
		purgeRailcarVisitTestData(ctrIds, rcarIds, outTV, null);

		Long obTvGkey = findOrCreateTv(outTV, TrainDirectionEnum.OUTBOUND);

		railGkeys[0] = findOrCreateRailCarWithMaxTier(rcarId, 2L, true, false);

		Long outboundRcvGkey = addRailcarToTv(obTvGkey, (Long) railGkeys[0]);

		ufvGkeys[0] = createUfvOnRailcarvisit(ctrId1, obTvGkey, outboundRcvGkey, "1B1");
		ufvGkeys[1] = createUfvOnRailcarvisit(ctrId2, obTvGkey, outboundRcvGkey, "1B2");
		ufvGkeys[2] = createUfvOnRailcarvisit(ctrId3, obTvGkey, outboundRcvGkey, "1T1");

		updateUnitCategory(ufvGkeys[0], UnitCategoryEnum.EXPORT);
		updateUnitCategory(ufvGkeys[1], UnitCategoryEnum.EXPORT);
		updateUnitCategory(ufvGkeys[2], UnitCategoryEnum.EXPORT);

		updateUfvRailConeStatus(ufvGkeys[0], RailConeStatusEnum.UNLOCKED_CONES);
		updateUfvRailConeStatus(ufvGkeys[1], RailConeStatusEnum.UNLOCKED_CONES);
		updateUfvRailConeStatus(ufvGkeys[2], RailConeStatusEnum.UNKNOWN);

		// Both lower units unlocked triggers the reason as well.
		assertCarrierIncompatibilityReason(ufvGkeys[2], CarrierIncompatibilityReasonEnum.RAIL_CONES_NEED_LOCKING);

	}

	/////////////////////////////////////////////////////////////////////////
	//  Don't set Incompatibility Reason RAIL_CONES_NEEDED with 40ft units 
	//  planned on both tiers with unknown cone status
	///////////////////////////////////////////////////////////////////////// 

	public void testValidateNoIncomReasonRailConesNeeded() {
		// Same ids as testValidateIncomReasonRailConesNeeded, so each of the two tests clears what
		// the other leaves.
		String outTV = "OT1V60000";
		String inTV = "IT1V60000";
		String rcarId = "RCA1R60000";
		String ctrId1 = "CTRU630001";
		String ctrId2 = "CTRU630002";

		List<String> ctrIds = new ArrayList<String>();
		ctrIds.add(ctrId1);
		ctrIds.add(ctrId2);

		List<String> rcarIds = new ArrayList<String>();
		rcarIds.add(rcarId);

		Serializable ufvGkeys[] = new Serializable[2];
		Serializable railGkeys[] = new Serializable[1];

		purgeUnitsByCtrIds(ctrIds);
		purgeRailcarVisitTestData(ctrIds, rcarIds, outTV, inTV);

		Long outTvGkey = findOrCreateTv(outTV);

		railGkeys[0] = findOrCreateRailCarWithMaxTier(rcarId, 2L, true, false);

		Long outboundRcvGkey = addRailcarToTv(outTvGkey, (Long) railGkeys[0]);

		ufvGkeys[0] = createYardUnit(ctrId1, "4200");
		ufvGkeys[1] = createYardUnit(ctrId2, "4200");

		// No POD update here; both 40s keep the POD they were created with.
		updateUnitObCv(ufvGkeys, outTvGkey);

		// UNKNOWN on both units before either is planned.
		updateUfvRailConeStatus(ufvGkeys[0], RailConeStatusEnum.UNKNOWN);
		updateUfvRailConeStatus(ufvGkeys[1], RailConeStatusEnum.UNKNOWN);

		// Plan load wis on both tiers
		createPlannedLoadWi(ufvGkeys[0], outboundRcvGkey, "1B1");
		// The bottom 40 is only planned to 1B1, not loaded, and the top to 1T1; with UNKNOWN
		// status on the bottom, no RAIL_CONES_NEEDED is expected.
		createPlannedLoadWi(ufvGkeys[1], outboundRcvGkey, "1T1");

		assertCarrierIncompatibilityReason(ufvGkeys[0], CarrierIncompatibilityReasonEnum.NONE);
		// Checked on both units, each of which must store NONE rather than a null reason.
		assertCarrierIncompatibilityReason(ufvGkeys[1], CarrierIncompatibilityReasonEnum.NONE);
	}

	//////////////
	// HELPERS  //
	//////////////

	/**
	 * Generic method to create Inbound Ctr
	 * 
	 * @param inEqId
	 */
	protected void createInboundRailCtr(String inEqId, String inRailcarId, String inPositionSlot, Serializable inTvGkey) {
		// Delegates to the public overload with the yard 1111 test user context and fails the test
		// unless the response reports success; note that the argument order differs between the
		// two overloads.
		BizResponse response = createInboundRailCtr(this.getTestUserContextAtYrd1111(), inRailcarId, inPositionSlot, inEqId, inTvGkey);
		assertTrueResponseSuccess(response);
	}

	/**
	 * @param inUserContext
	 * @param inEqId
	 * @return bizresponse
	 */
	public BizResponse createInboundRailCtr(UserContext inUserContext, String inRailcarId, String inPositionSlot, String inEqId, Serializable inTvGkey) {

		// The unit is identified by container digits and arrival slot; the inbound visit is given
		// by gkey and the railcar by id, not by railcar visit gkey.
		FieldChanges fields = new FieldChanges();
		fields.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, inEqId);
		fields.setFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, inPositionSlot);

		fields.setFieldChange(RailBizMetafield.UNIT_I_B_RAIL_VISIT, inTvGkey);
		fields.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR, inRailcarId);

		// BizRequest to create the inbound rail ctr
		BizRequest req = new BizRequest(inUserContext);
		// A CrudOperation with a null first argument and the TrainVisitDetails entity name carries
		// the field changes.
		CrudOperation crud = new CrudOperation(null, 1, "TrainVisitDetails", fields, null);
		req.addCrudOperation(crud);

		// Runs the request through the task named ralCreateInboundRailCtr and returns the response
		// unchecked, leaving the success check to the caller.
		return CrudDelegate.executeBizRequest(req, "ralCreateInboundRailCtr");
	}

	/**
	 * purges all railcarvisits, ufvs and tvs
	 * 
	 * @param inCtrIds
	 * @param inRcarIds
	 * @param inOutTVId
	 * @param inInTVId
	 */
	private void purgeRailcarVisitTestData(List inCtrIds, final List<String> inRcarIds, String inOutTVId, String inInTVId) {

		// Units are purged first, in their own transaction.
		purgeUnitsByCtrIds(inCtrIds);

		// Railcar visits for every given railcar are purged in one transaction; the qualified this
		// reaches the enclosing test from inside the callback.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				for (String rcarId : inRcarIds) {
					UpdateUfvIncompatibilityReasonSaTestSuite.this.purgeRailcarVisits(rcarId);
				}
			}
		});

		// A null id skips that train visit, as the locking scenarios pass null for the inbound
		// one.
		if (inOutTVId != null) {
			purgeTrainVisit(inOutTVId);
		}

		if (inInTVId != null) {
			purgeTrainVisit(inInTVId);
		}

		// now purge rcars
		for (String rcarId : inRcarIds) {
			// Railcars are purged last, after their visits and the train visits.
			purgeRailcar(rcarId);
		}
	}

	/**
	 * @param inCtrId
	 * @param inEqType
	 * @param inTvdGkey
	 * @param inRcarGkey
	 * @param inSlotId
	 */
	private Serializable createUfvOnRailcarvisit(final String inCtrId, final String inEqType, final Long inTvdGkey, final Serializable inRcarGkey, final String inSlotId) {
		// One-element array so the anonymous callback can pass the new gkey out, since a captured
		// local must be final.
		final Serializable ufvGkeys[] = new Serializable[1];
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Both the train visit and the railcar visit are hydrated from their gkeys inside
				// the callback's transaction.
				TrainVisitDetails tv = TrainVisitDetails.hydrate(inTvdGkey);
				RailcarVisit railcarVisit = RailcarVisit.hydrate(inRcarGkey);
				try {
					// The inherited factory places the unit with the given equipment type on the
					// given slot of this railcar visit.
					UnitFacilityVisit ufv = UpdateUfvIncompatibilityReasonSaTestSuite.this.createUfvOnRailcar(inCtrId, inEqType, tv, railcarVisit, inSlotId, "test");

					ufvGkeys[0] = ufv.getUfvGkey();
				} catch (BizViolation inBizViolation) {
					// A violation fails the test with no message, from inside the transaction.
					Assert.fail();
				}
			}
		});
		// Any error collected during the transaction also fails the test before the gkey is
		// returned.
		assertTrueResponseSuccess(mc);
		return ufvGkeys[0];
	}

	/**
	 * create a 20' Ufv. yard aware
	 * 
	 * @param inCtrId
	 * @param inTvdGkey
	 * @param inRcarGkey
	 * @param inSlotId
	 */
	private Serializable createUfvOnRailcarvisit(String inCtrId, Long inTvdGkey, Serializable inRcarGkey, String inSlotId) {
		// Uses the 2200 type, which the javadoc calls 20-foot.
		return createUfvOnRailcarvisit(inCtrId, "2200", inTvdGkey, inRcarGkey, inSlotId);
	}

	/**
	* create a 40' Ufv. yard aware
	* 
	* @param inCtrId
	* @param inTvdGkey
	* @param inRcarGkey
	* @param inSlotId
	*/
	private Serializable createUfv40OnRailcarvisit(String inCtrId, Long inTvdGkey, Serializable inRcarGkey, String inSlotId) {
		// Uses the 4200 type, which the javadoc calls 40-foot.
		return createUfvOnRailcarvisit(inCtrId, "4200", inTvdGkey, inRcarGkey, inSlotId);
	}

	/**
	 *  build a tv
	 * 
	 * @param inOutTvId
	 * @param inDirection
	 * 
	 * @return tv_gkey
	 */
	private Long findOrCreateTv(String inOutTvId, TrainDirectionEnum inDirection) {

		// The array holder lets the callback below read the gkey, since a captured local must be
		// final.
		final Long[] tvGkey = new Long[1];

		// create tv
		if (inDirection == null || TrainDirectionEnum.INBOUND.equals(inDirection)) {
			tvGkey[0] = createInboundTrainVisit(inOutTvId);

			// hydrate tv
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {

					TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey[0]);

					// The phase is moved to INBOUND only when the visit is in some other phase, so
					// a visit already INBOUND is left alone.
					if (!tvd.getCvdCv().getCvVisitPhase().equals(CarrierVisitPhaseEnum.INBOUND)) {
						transitionTVPhase(tvGkey[0], CarrierVisitPhaseEnum.INBOUND);
					}
				}

			});

		} else if (TrainDirectionEnum.OUTBOUND.equals(inDirection)) {
			// Outbound visits skip the INBOUND step.
			tvGkey[0] = createOutboundTrainVisit(inOutTvId);
		} else {
			// assume through
			tvGkey[0] = createThroughTrainVisit(inOutTvId);
		}
		// Every branch ends by requesting ARRIVED and then WORKING, in that order, so the tests
		// load and plan against a visit in the working phase.
		transitionTVPhase(tvGkey[0], CarrierVisitPhaseEnum.ARRIVED);
		transitionTVPhase(tvGkey[0], CarrierVisitPhaseEnum.WORKING);

		return tvGkey[0];
	}

	private Long findOrCreateTv(String inOutTvId) {
		// A null direction sends every caller of this overload through the inbound branch,
		// whatever its id looks like.
		return findOrCreateTv(inOutTvId, null);
	}

	/**
	 * Store the outbound_cv into the units.
	 * @param inUfvGkeys
	 * @param inTvGkey
	 */
	private void updateUnitObCv(final Serializable[] inUfvGkeys, final Long inTvGkey) {
		// All units are updated in one transaction against a single hydrated visit.
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Every slot of the array must hold a gkey; each test fills them all before
				// calling.
				final int length = inUfvGkeys.length;
				TrainVisitDetails outboundTv = TrainVisitDetails.hydrate(inTvGkey);

				for (int i = 0; i < length; i++) {
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkeys[i]);
					// The visit's carrier visit becomes each unit's outbound carrier.
					ufv.updateObCv(outboundTv.getCvdCv());
				}

			}

		});
		assertTrueResponseSuccess(mc);
	}

	/**
	 * create a planned Load Wi to a slot of the railcar visit.
	 * 
	 * @param inUfvGkey
	 * @param inRcarVisitGkey
	 * @param inSlot
	 * @return wi_gkey
	 */
	private Serializable createPlannedLoadWi(final Serializable inUfvGkey, final Serializable inRcarVisitGkey, final String inSlot) {

		// Array holder so the new instruction's gkey can leave the callback.
		final Serializable[] wiGkeys = new Serializable[1];
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);

				// The instruction belongs to the unit's yard visit for yard 1111.
				UnitYardVisit uyv = ufv.getUyvForYard(UpdateUfvIncompatibilityReasonSaTestSuite.this.getYrd1111());
				// A queue named TEST of LOAD type; the discharge and yard-move instructions in the
				// tests use YARD type under the same name.
				WorkQueue wqLoad = InventoryTestUtils.findOrCreateWorkQueue("TEST", WqTypeEnum.LOAD);
				RailcarVisit railcarVisit = RailcarVisit.hydrate(inRcarVisitGkey);
				// The target position is the given slot on the railcar visit; the third argument
				// is left null.
				LocPosition railcarPosition = LocPosition.createRailcarPosition(railcarVisit, inSlot, null);

				// Stage PLANNED, unlike loadUnitToTrainVisit, which the tests use for real loads;
				// this is how a tier gets occupied by plan alone.
				WorkInstruction wi = InventoryTestUtils.createWorkInstruction(uyv, wqLoad, WiMoveKindEnum.RailLoad, WiMoveStageEnum.PLANNED, railcarPosition);

				// A null instruction fails the test inside the transaction.
				Assert.assertNotNull(wi);
				wiGkeys[0] = wi.getWiGkey();
			}

		});
		// Errors collected during the transaction fail the test here.
		assertTrueResponseSuccess(mc);
		return wiGkeys[0];
	}

	/**
	 * Verifier Method for Carrier Incompantibility Reason
	 *  
	 * @param inUfvGkey
	 * @param inReason
	 */
	private void assertCarrierIncompatibilityReason(Serializable inUfvGkey, CarrierIncompatibilityReasonEnum inReason) {
		// Each check opens its own session, reads the value and closes it again.
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
		CarrierIncompatibilityReasonEnum ufvCarrierIncompatibleReason = ufv.getUfvCarrierIncompatibleReason();
		// A null reason fails even when NONE is expected, so the recompute must store NONE rather
		// than leave the field empty.
		assertNotNull(ufvCarrierIncompatibleReason);
		// Keys are compared, not enum instances.
		assertEquals("reason is updated wrongly", inReason.getKey(), ufvCarrierIncompatibleReason.getKey());
		endHibernate();
	}

	/**
	 * Verifies the cone status and the incompatibility reason of the active ufv of a container
	 * 
	 * @param inCtrId
	 * @param inConeStatus
	 * @param inReason can be NONE
	 */
	private void assertConeStatusAndInCompatibleReason(String inCtrId, RailConeStatusEnum inConeStatus,
			CarrierIncompatibilityReasonEnum inReason) {
		startHibernateAtYard1111();
		// The container is looked up by id and its active unit within complex getCpx11.
		Container container = Container.findContainer(inCtrId);
		Unit activeUnit = getUnitFinder().findActiveUnit(this.getCpx11(), container);
		assertNotNull(activeUnit);
		// Cone status and reason are read from the active unit's currently active facility visit.
		UnitFacilityVisit ufv = activeUnit.getUnitActiveUfvNowActive();
		assertNotNull(ufv);

		RailConeStatusEnum ufvRailConeStatus = ufv.getUfvRailConeStatus();

		// A null expected status asserts that the stored status is null; otherwise keys are
		// compared.
		if (inConeStatus == null) {
			assertNull(ufvRailConeStatus);
		} else {
			assertNotNull(ufvRailConeStatus);
			assertEquals("cones status is updated wrongly", inConeStatus.getKey(), ufvRailConeStatus.getKey());
		}

		CarrierIncompatibilityReasonEnum ufvCarrierIncompatibleReason = ufv.getUfvCarrierIncompatibleReason();

		// The same null convention applies to the reason; the tests always pass NONE, which must
		// be stored as a value.
		if (inReason == null) {
			assertNull(ufvCarrierIncompatibleReason);
		} else {
			assertNotNull(ufvCarrierIncompatibleReason);
			assertEquals("reason is updated wrongly", inReason.getKey(), ufvCarrierIncompatibleReason.getKey());
		}

		endHibernate();
	}

	private Unit createPreadvisedTrainUnit(CarrierVisit inTrainVisit, Equipment inPrimaryEq) throws BizViolation {
		// The complex of the train visit gives the generic carrier visit that becomes the unit's
		// outbound carrier.
		Complex complex = inTrainVisit.getCvComplex();
		CarrierVisit obCv = CarrierVisit.getGenericCarrierVisit(complex);
		// The unit manager is fetched by bean name.
		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		// Builds an export FCL preadvised unit for the container arriving on the given train
		// visit, under test line operator 1 with the TESTING data source.
		UnitFacilityVisit ufv = um.findOrCreatePreadvisedUnit(inTrainVisit.getCvFacility(), inPrimaryEq.getEqIdFull(),
				inPrimaryEq.getEqEquipType(), UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, getTestLineOp1(), inTrainVisit,
				obCv, DataSourceEnum.TESTING, null);

		// When the unit has a routing, its first POD is set to the routing point found by id OAK;
		// a unit without routing is returned unchanged.
		Routing unitRouting = ufv.getUfvUnit().getUnitRouting();
		if (unitRouting != null) {
			unitRouting.setRtgPOD1(RoutingPoint.findRoutingPoint("OAK"));

		}

		// Returns the unit, not the facility visit.
		return ufv.getUfvUnit();
	}

	/**
	 * @return the unit finder bean
	 */
	private static UnitFinder getUnitFinder() {
		// Fetched by bean name on every call.
		return (UnitFinder) Roastery.getBean("unitFinder");
	}

	/**
	 * update Ufv unit category
	 * @param inUfvGkey
	 * @param inCategory
	 */
	private void updateUnitCategory(final Serializable inUfvGkey, final UnitCategoryEnum inCategory) {
		// The category is written through the generic field setter inside its own transaction.
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);

				ufv.setFieldValue(UnitField.UFV_UNIT_CATEGORY, inCategory);
			}

		});

		assertTrueResponseSuccess(mc);

	}

	/**
	 * update Ufv to have a POD of the current port
	 * @param inUfvGkey
	 */
	private void updateUnitPodToCurrentPort(final Serializable inUfvGkey) {
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);

				// The facility's own routing point becomes the POD; the tests use this to show
				// that units bound for this port raise no RAIL_CONES_NEEDED.
				ufv.setFieldValue(UnitField.UFV_POD, UpdateUfvIncompatibilityReasonSaTestSuite.this.getFcy111().getFcyRoutingPoint().
						getPointGkey());
			}

		});

		assertTrueResponseSuccess(mc);

	}

	/**
	 * update Ufv to have a POD of routing point 2
	 * @param inUfvGkey
	 */
	private void updateUnitPodToRoutingPoint2(final Serializable inUfvGkey) {
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
				// The routing point must exist; a null fails the test inside the transaction.
				RoutingPoint routingPoint2 = UpdateUfvIncompatibilityReasonSaTestSuite.this.getRoutingPoint2();
				Assert.assertNotNull(routingPoint2);
				ufv.setFieldValue(UnitField.UFV_POD, routingPoint2.getPointGkey());

			}

		});

		assertTrueResponseSuccess(mc);

	}

	/**
	 * create a railcar with max tiers
	 * @param inRailCarId
	 * @param inMaxTier
	 * @return railcarGkey
	 */
	private Long findOrCreateRailCarWithMaxTier(final String inRailCarId, final Long inMaxTier, final boolean inConesRqrd,
			final boolean inPinsRqrd) {
		// Array holder so the railcar gkey can leave the callback.
		final Long[] railcarGkeys = new Long[1];
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// The railcar is found or created and configured in one transaction, and only its
				// gkey leaves it.
				Railcar railCar = UpdateUfvIncompatibilityReasonSaTestSuite.this.createRailCarWithMaxTier(inRailCarId, inMaxTier,
						inConesRqrd, inPinsRqrd);
				railcarGkeys[0] = railCar.getRcarGkey();
			}

		});

		// Errors collected during configuration fail the test before the gkey is returned.
		assertTrueResponseSuccess(mc);
		return railcarGkeys[0];
	}

	/** 
	 * Remove units and associated entities
	 * @param inCtrIds
	 */
	private void purgeUnitsByCtrIds(final List<String> inCtrIds) {
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Every container id is purged in the same transaction; an empty list does
				// nothing.
				for (String ctrId : inCtrIds) {
					UpdateUfvIncompatibilityReasonSaTestSuite.this.purgeUnitsByEqId(ctrId);
				}
			}
		});

		assertTrueResponseSuccess(mc);
	}

	/**
	 * Create a yard unit with eqtype. Yard aware
	 * @param inCtrId
	 * @param inEqType
	 */
	private Serializable createYardUnit(final String inCtrId, final String inEqType) {
		final Serializable[] ufvGkeys = new Serializable[1];
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					UnitFacilityVisit yardUnit = UpdateUfvIncompatibilityReasonSaTestSuite.this.createYardUnit(inCtrId, inEqType,
							EquipBasicLengthEnum.BASIC20, false);
					ufvGkeys[0] = yardUnit.getUfvGkey();
				} catch (BizViolation inBizViolation) {
					// Fails with the violation's message, inside the transaction.
					Assert.fail(inBizViolation.getMessage());
				}
			}

		});

		assertTrueResponseSuccess(mc);
		return ufvGkeys[0];
	}

	/**
	 * Update the ufv.conestatus. This will incur a incompatibility reason recompute
	 * @param inUfvGkey
	 * @param inConeStatusEnum
	 */
	private void updateUfvRailConeStatus(final Serializable inUfvGkey, final RailConeStatusEnum inConeStatusEnum) {
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
					// The new status goes through updateRailConeStatus, which the tests rely on to
					// recompute the reason of this unit and of units stacked with it, as the
					// 40-over-20s unlocking tests show.
					ufv.updateRailConeStatus(inConeStatusEnum);
				} catch (BizViolation inBizViolation) {

					// add the biz vio to the controlling message collector so that fail can report it.
					MessageCollector messageCollector = TransactionParms.getBoundParms().getMessageCollector();
					// Appending here turns a rejected status into an assertion failure at the end
					// of this helper; locking scenarios 01a and 04a catch that failure and read
					// its message.
					messageCollector.appendMessage(inBizViolation);
				}

			}

		});

		assertTrueResponseSuccess(mc);
	}

	/**
	 * create a railcar with maxtier
	 * @param inRcarId
	 * @param inMaxTier
	 */
	private Railcar createRailCarWithMaxTier(String inRcarId, long inMaxTier, boolean inConesRqrd, boolean inPinsReqd) {
		// Found or created with the test flat car type and the test railroad.
		Railcar rcar = Railcar.findOrCreateRailcar(inRcarId, getTestRcartype(), this.getTestRailRoad());
		RailcarDetails rcarDetails = rcar.getRcarRailcarDetails();
		// Max tiers per platform comes from the caller (2 in every test), and max 20s per platform
		// is fixed at 4.
		rcarDetails.setRcdMaxTiersPerPlatform(inMaxTier);
		rcarDetails.setRcdMax20sPerPlatform(4L);

		// look up the existing platforms
		RailcarPlatform.findRailcarPlatform("1", rcar);
		RailcarPlatform.findRailcarPlatform("2", rcar);
		RailcarPlatform.findRailcarPlatform("3", rcar);
		RailcarPlatform.findRailcarPlatform("4", rcar);

		// Collects the four configured platforms to be written to the railcar at the end.
		Set<RailcarPlatform> rcarPlatforms = new HashSet<RailcarPlatform>();

		// create missing platforms and configure all of them
		for (int i = 1; i < 5; i++) {
			// Labels are the strings 1 to 4, one for each value of i in the loop.
			String label = (new Integer(i)).toString();
			RailcarPlatform railcarPlatform = RailcarPlatform.findRailcarPlatform(label, rcar);
			// Missing platforms are created with sequence i and the matching label, so a re-run
			// finds and reconfigures the same four.
			if (railcarPlatform == null) {
				railcarPlatform = RailcarPlatform.createRailcarPlatform(rcar, (long) i, label);
			}

			// Every platform accepts 20s and 40s in both lower and upper positions, so platform
			// type does not limit which slots the tests can use.
			railcarPlatform.getRcarplfRailcarPlatformDetails().setPlfdIsLower20(Boolean.TRUE);
			railcarPlatform.getRcarplfRailcarPlatformDetails().setPlfdIsUpper20(Boolean.TRUE);
			railcarPlatform.getRcarplfRailcarPlatformDetails().setPlfdIsLower40(Boolean.TRUE);
			railcarPlatform.getRcarplfRailcarPlatformDetails().setPlfdIsUpper40(Boolean.TRUE);
			// Cones required comes from the caller; every test passes true.
			railcarPlatform.getRcarplfRailcarPlatformDetails().setPlfdConesReq(inConesRqrd);

			// ADJUSTABLE pin geometry when pins are required, NOPINS otherwise; every test passes
			// false.
			if (inPinsReqd) {
				railcarPlatform.getRcarplfRailcarPlatformDetails().setPlfdPinGeometry(RailcarPinModelEnum.ADJUSTABLE);
			} else {
				railcarPlatform.getRcarplfRailcarPlatformDetails().setPlfdPinGeometry(RailcarPinModelEnum.NOPINS);

			}

			rcarPlatforms.add(railcarPlatform);
		}
		// The collected set is written to the railcar's platforms field.
		rcar.setFieldValue(RailField.RCAR_PLATFORMS, rcarPlatforms);
		return rcar;
	}

	/**
	 * Create a flat car type
	 * 
	 * @return RailcarType
	 */
	private static RailcarType getTestRcartype() {
		// Called each time a railcar is found or created.
		return (RailcarType.createFlatCarType("STD", new Long(2), Boolean.TRUE, Boolean.FALSE, Boolean.FALSE));
	}

}
