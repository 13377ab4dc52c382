/*
 * Tests that sending a TrainVisitDetails update through the "ralAdvanceRailVisit" request moves an
 * inbound train visit to ARRIVED and records a PHASE_RV event. setUp finds or creates the inbound
 * visit INTRAIN100 at yard 1111 inside its own Hibernate session. The test first checks, in a
 * session, that the visit is INBOUND with no event yet. It closes that session, sends the CRUD
 * update through CrudDelegate, then opens a new session to check that the event is now recorded.
 * tearDown removes the visit through the biz delegate after the base tear-down.
 */
package com.talbero.rail.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.Railroad;
import com.talbero.rail.business.entity.TrainVisitDetails;
import com.talbero.rail.business.util.RailBizUtil;

import java.io.Serializable;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Level;

/**
 * Tests that advancing a train visit to the arrived phase records a phase change event.
 *
 */
public class TVPhaseChangeEventSaTestSuite extends BaseArgoTestCase {

	/**
	 * The context of a test user at yard 1111. It is set in setUp and used both for the update
	 * request and for the delete in tearDown.
	 */
	private UserContext _testUser;
	public TVPhaseChangeEventSaTestSuite(final String inS) {
		super(inS);
	}
    public TVPhaseChangeEventSaTestSuite( ) {
		super("Train Visit Phase Event Test Suite");
	}
	public static Test suite() {
		return new TestSuite(TVPhaseChangeEventSaTestSuite.class);
	}
	public static void main(String inArgs[]) {
		TestRunner.run(suite());
	}

	public void testAdvanceTrainVisitPhase() {
		CarrierVisit tvIBCV = _tvIB001.getCvdCv();
		CarrierVisitPhaseEnum cvpe = tvIBCV.getCvVisitPhase();
		// This precondition matches the INBOUND direction passed to findOrCreateTrainVisit in
		// setUp.
		assertEquals("Inbound Train " +_tvIB001Ref+ " should be in an inbound phase ", CarrierVisitPhaseEnum.INBOUND, cvpe);
		startHibernateAtYard1111();

		ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
		assertFalse("Inbound Train " + _tvIB001Ref + " already has a phase change event recorded.",
				srvcMgr.hasEventTypeBeenRecorded(EventEnum.PHASE_RV, _tvIB001));

		// The session is closed before the CRUD request is built and run, and the check after it
		// runs in a new session opened at the later call.
		endHibernate();

		FieldChanges fields = new FieldChanges();
		// Sets the phase to ARRIVED. The ETA and ATA changes each carry the visit's current value
		// alongside the new date from RailBizUtil.getDate().
		fields.setFieldChange(RailCompoundField.CVD_CV_PHASE, CarrierVisitPhaseEnum.ARRIVED);
		fields.setFieldChange(RailCompoundField.RVDTLS_E_T_A, _tvIB001.getCvdETA(), RailBizUtil.getDate());
		fields.setFieldChange(RailCompoundField.RVDTLS_A_T_A, tvIBCV.getCvATA(), RailBizUtil.getDate());

		BizRequest req = new BizRequest(_testUser);
		// 2 is the update operation
		CrudOperation crud = new CrudOperation(null, 2, "TrainVisitDetails", fields, null);
		// A one-element key array so that the update applies to this single train visit details
		// row, identified by its gkey.
		Serializable primaryKeys[] = { _tvIB001.getCvdGkey()};
		crud.setPrimaryKeys(primaryKeys);
		req.addCrudOperation(crud);
		BizResponse response = CrudDelegate.executeBizRequest(req, "ralAdvanceRailVisit");

		// The update counts as successful only when the response holds zero SEVERE messages. The
		// whole response is added to the failure text so the messages are visible.
		assertEquals("Advancing Train Visit to Arrived Phase failed \n " + response, 0, response.getMessageCount(MessageLevel.SEVERE));
		startHibernateAtYard1111();
		assertTrue("Inbound Train " +_tvIB001Ref+ " should have a phase change event recorded.",
				srvcMgr.hasEventTypeBeenRecorded(EventEnum.PHASE_RV, _tvIB001));
		endHibernate();
	}

	@Override
	protected void setUp() throws Exception {
		// Framework logging is set to WARN here and reset to ERROR in tearDown, not back to WARN.
		LogUtils.setFrameworkLogLevel(Level.WARN);
		LogUtils.setLogLevel(getClass(),Level.INFO);
		super.setUp();

		_testUser = getTestUserContextAtYrd1111();

		startHibernateAtYard1111();
		// Uses find-or-create, so a row left behind under the same reference is reused instead of
		// being duplicated.
		_tvIB001 = TrainVisitDetails.findOrCreateTrainVisit(ContextHelper.getThreadFacility(), _tvIB001Ref,
				Railroad.findOrCreateGenericRailroad(), null, null, TrainDirectionEnum.INBOUND);
		endHibernate();
	}

	@Override
	protected void tearDown() throws Exception {

		super.tearDown();

		// Runs after super.tearDown and uses the gkey kept on the object loaded in setUp.
		_delegate.requestDelete(_testUser, "TrainVisitDetails", _tvIB001.getCvdGkey());

		LogUtils.setFrameworkLogLevel(Level.ERROR);
	}

	private CrudBizDelegate _delegate = CrudDelegate.getBizDelegate();
	private TrainVisitDetails _tvIB001;
	private static final String _tvIB001Ref = "INTRAIN100";
}
