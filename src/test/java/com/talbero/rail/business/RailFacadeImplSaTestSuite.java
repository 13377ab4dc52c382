/*
 * Tests that preadvised units can be bulk assigned to an inbound train through the generic CRUD
 * request path. It creates a train visit, then three export units linked only to the complex's
 * generic train and vessel visits, inside one Hibernate session at yard 1111. Outside that
 * session, it sends a request built from the "ralBulkAssignToIbTrain" mapping that sets the
 * inbound train field to the train's gkey. A second session then reloads each unit and checks that
 * its actual inbound carrier visit is the train visit's carrier visit.
 */
package com.talbero.rail.business;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.ApiMapping;
import com.talbero.framework.portal.ApiMappings;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.business.entity.BaseFullRailTestCase;
import com.talbero.rail.business.entity.TrainVisitDetails;

import java.io.Serializable;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This class is used test rail facade methods used for stand-alone rail operations.
 *
 */
public class RailFacadeImplSaTestSuite extends BaseFullRailTestCase {

	public RailFacadeImplSaTestSuite(final String inS) {
		super(inS);
	}

	public static Test suite() {
		return new TestSuite(RailFacadeImplSaTestSuite.class);
	}

	public void testBulkAssignToRailSaTestSuite() {

		String tvId = "IN0825010";

		// Sized to match the three unit ids; the loop fills it through the index ii in the same
		// order as unitIds.
		Serializable[] ufvGkeys = new Serializable[3];
		String[] unitIds = new String[]{"SUMU0825010", "SUMU0825020", "SUMU0825030"};

		// The returned gkey is used twice: as the value of the inbound train field change and
		// later to reload the train visit details.
		Serializable tvGkey = createInboundTrainVisit("IN0825010");

		try {

			startHibernateAtYard1111();

			// create some preadvised units this will bulk assign to a train
			// note they only have the generic carrier visits associated with them
			UnitManager manager = (UnitManager) Roastery.getBean("unitManager");
			Facility fcy = getFcy111();
			Complex cpx = fcy.getFcyComplex();
			EquipType eqType = EquipType.findOrCreateEquipType("2200");
			ScopedBizUnit lineOp = getTestLineOp1();
			RoutingPoint rp = getRoutingPoint1();
			CarrierVisit genTrain = CarrierVisit.getGenericTrainVisit(cpx);
			CarrierVisit genVessel = CarrierVisit.getGenericVesselVisit(cpx);
			int ii = 0;
			for(String unitId : unitIds) {
				// Each call returns the unit's facility visit, and only its gkey is kept for the
				// request and the later checks.
				UnitFacilityVisit ufv = manager.findOrCreatePreadvisedUnit(fcy, unitId, eqType, UnitCategoryEnum.EXPORT,FreightKindEnum.FCL, lineOp,
												 genTrain, genVessel, DataSourceEnum.TESTING, null, rp);
				ufvGkeys[ii++] = ufv.getUfvGkey();
			}

			endHibernate();

		} catch (BizViolation bv) {
			// A BizViolation while building the data ends the test here, before any request is
			// sent.
			failOnException("Error while creating data needed for testBulkAssignToRailSaTestSuite", bv);
		}

		// execute this scenario at yard 1111
		UserContext testUserContext = getTestUserContextAtYrd1111();

		// create a bizRequest to invoke code in railbulkassignToTrain methods to assign this group of ufvs
		// to an inbound train
		BizRequest request = new BizRequest(testUserContext);
		ApiMapping mapping = ApiMappings.getApiMapping("ralBulkAssignToIbTrain");
		request.setUpdateTarget(mapping.getHandlerClass(), mapping.getHandlerMethod());

		FieldChanges fieldChanges = new FieldChanges();
		fieldChanges.setFieldChange(RailBizMetafield.UFV_INBOUND_TRAIN, tvGkey);
		// One operation carries all three ufv gkeys with the single inbound train field change, so
		// each unit gets the same train.
		CrudOperation crudOperation = new CrudOperation(null, 2, "UnitFacilityVisit", fieldChanges, ufvGkeys);
		request.addCrudOperation(crudOperation);

		BizResponse response = CrudDelegate.processBizRequest(request);

		// The response must report success before the reloaded data is worth checking.
		assertFalse(response.hasRequestFailed());

		startHibernateAtYard1111();
		TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);
		CarrierVisit tvdCv = tvd.getCvdCv();

		// now check that units have correct inbound carrier visit assigned
		for(Serializable ufvGkey : ufvGkeys) {
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
			CarrierVisit ibCv = ufv.getUfvActualIbCv();
			assertNotNull(ibCv);
			// Compares the unit's inbound visit with the CarrierVisit taken from the train visit
			// details, not with the train visit details themselves.
			assertEquals(ibCv, tvdCv);
		}

		endHibernate();
	}
}
