/*
 * Imports rail manifests from SNX files at facility 111 and checks, per railcar, the
 * comma-separated unit ids and slots stored on its active railcar visit. The inbound test reads
 * the arrived-on-board fields, and the outbound test reads the loaded unit ids and slots. Each
 * test first creates reference data such as carrier itinerary and service. A second session
 * imports the train-visit file, then the units file. A third session reads the results through the
 * railManager bean.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.rail.business.api.RailManager;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class RailManifestSaTestSuite extends BaseFullRailTestCase {

	public RailManifestSaTestSuite(String inS) {
		super(inS);
	}

	public void testActualInboundSaTestSuite() {
		final String FILE_NAME_TV = "SnxTrainVisitFcy111.xml";
		final String FILE_NAME_UFV = "UnitsFcy111.xml";
		final String RCAR_1 = "CR082301"; //has no ufvs on board
        final String RCAR_2 = "CR082302"; //has no ufvs on board
        final String RCAR_3 = "CR082303"; //has ufvs on board
        final String RCAR_4 = "CR082304";

        startHibernateAtYard1111();

        final String TRAIN_SRVC_ID = "TRSVC01";
        final String TEST_RR_ID = "GEN_RR";

        LineOperator line = LineOperator.findOrCreateLineOperator("POPEYE");
		// The line operator's pin-number flag is switched on only when it is currently off.
		boolean isLineAllowedToAssignPinNum = line.getLineopUsePinNbr();
		if (!isLineAllowedToAssignPinNum) {
			line.setFieldValue(ArgoRefField.LINEOP_USE_PIN_NBR, Boolean.TRUE);
		}

		Railroad.findOrCreateRailroad(TEST_RR_ID, TEST_RR_ID);

		// Itinerary and train service are found or created, so a rerun does not need to purge them
		// first.
		CarrierItinerary itn = CarrierItinerary.findOrCreateCarrierItinerary("R-STD", null);
		CarrierService.findOrCreateCarrierService(TRAIN_SRVC_ID, TRAIN_SRVC_ID, LocTypeEnum.TRAIN, itn);

        endHibernate();

		startHibernateAtYard1111();

		// The train-visit file is imported before the units file, both in one session.
		importSnxFromFile(FILE_NAME_TV, getTestUserContextAtFcy111());
		importSnxFromFile(FILE_NAME_UFV, getTestUserContextAtFcy111());
		endHibernate();

		startHibernateAtYard1111();
		RailManager rm = (RailManager) Roastery.getBean("railManager");
		// findActiveRailcarVisit must find a visit for every railcar in the file, even those with
		// no units.
		RailcarVisit rcv = rm.findActiveRailcarVisit(getFcy111(), RCAR_1);
		assertNotNull(rcv);
		String arrivedUfvs = rcv.getRcarvUfvsArrivedOnBoard();
		assertTrue(StringUtils.isEmpty(arrivedUfvs));
		String arrivedUfvSlot = rcv.getRcarvUfvsArrivedOnBoardSlot();
		assertTrue(StringUtils.isEmpty(arrivedUfvSlot));

		rcv = rm.findActiveRailcarVisit(getFcy111(), RCAR_2);
		assertNotNull(rcv);
		arrivedUfvs = rcv.getRcarvUfvsArrivedOnBoard();
		assertTrue(StringUtils.isEmpty(arrivedUfvs));
		arrivedUfvSlot = rcv.getRcarvUfvsArrivedOnBoardSlot();
		assertTrue(StringUtils.isEmpty(arrivedUfvSlot));

		rcv = rm.findActiveRailcarVisit(getFcy111(), RCAR_3);
		assertNotNull(rcv);
		arrivedUfvs = rcv.getRcarvUfvsArrivedOnBoard();
		assertFalse(StringUtils.isEmpty(arrivedUfvs));
		// Compared as exact strings, so order and separators matter; the slot list 999,1B1 has one
		// entry per unit id.
		assertTrue("SUMU0823010,SUMU0823020".equals(arrivedUfvs));
		arrivedUfvSlot = rcv.getRcarvUfvsArrivedOnBoardSlot();
		assertTrue("999,1B1".equals(arrivedUfvSlot));

		rcv = rm.findActiveRailcarVisit(getFcy111(), RCAR_4);
		assertNotNull(rcv);
		arrivedUfvs = rcv.getRcarvUfvsArrivedOnBoard();
		assertFalse(StringUtils.isEmpty(arrivedUfvs));
		assertTrue("SUMU0823030".equals(arrivedUfvs));
		arrivedUfvSlot = rcv.getRcarvUfvsArrivedOnBoardSlot();
		assertTrue("1".equals(arrivedUfvSlot));

		endHibernate();
	}

    public void testActualOutboundSaTestSuite() {
		final String FILE_NAME_TV = "SnxThruTrainFcy111.xml";
		final String FILE_NAME_UFV = "UnitsOnTrain.xml";
		final String RCAR_1 = "99911"; //has no ufvs on board
        final String RCAR_2 = "99940"; //has ufvs on board
        final String RCAR_3 = "99910"; //has ufvs but with no slot (will have a number)
        final String RCAR_4 = "99913"; //has ufvs with slot

		// Reference data here is created in a CarinaPersistenceCallback run through
		// sessionForYard1111().invoke instead of between startHibernateAtYard1111 and
		// endHibernate.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierItinerary itn = CarrierItinerary.findOrCreateCarrierItinerary("TestSvcItn", new ArrayList<String>());
				CarrierService.findOrCreateCarrierService("TestSvc", "TestSvc", LocTypeEnum.TRAIN, itn);
			}
		});

        startHibernateAtYard1111();


		importSnxFromFile(FILE_NAME_TV, getTestUserContextAtFcy111());
		importSnxFromFile(FILE_NAME_UFV, getTestUserContextAtFcy111());
		endHibernate();

		startHibernateAtYard1111();
		RailManager rm = (RailManager) Roastery.getBean("railManager");
		RailcarVisit rcv = rm.findActiveRailcarVisit(getFcy111(), RCAR_1);
		assertNotNull(rcv);
		// The outbound checks use getRcarvUnitIds and getRcarvLoadedUnitsSlots rather than the
		// arrived-on-board fields used in the inbound test.
		String ufvsOnBoard = rcv.getRcarvUnitIds();
		assertTrue(StringUtils.isEmpty(ufvsOnBoard));
		String ufvSlots = rcv.getRcarvLoadedUnitsSlots();
		assertTrue(StringUtils.isEmpty(ufvSlots));


		rcv = rm.findActiveRailcarVisit(getFcy111(), RCAR_2);
		assertNotNull(rcv);
		ufvsOnBoard = rcv.getRcarvUnitIds();
		assertFalse(StringUtils.isEmpty(ufvsOnBoard));
		assertEquals("MSKU8034510,MSKU8043234",ufvsOnBoard);
		ufvSlots = rcv.getRcarvLoadedUnitsSlots();
		assertFalse(StringUtils.isEmpty(ufvSlots));
		assertTrue("1B1,1B2".equals(ufvSlots));

		rcv = rm.findActiveRailcarVisit(getFcy111(), RCAR_3);
		assertNotNull(rcv);
		ufvsOnBoard = rcv.getRcarvUnitIds();
		assertFalse(StringUtils.isEmpty(ufvsOnBoard));
		assertEquals("MSKU8053090,MSKU8031969,MSKU8052587",ufvsOnBoard);
		ufvSlots = rcv.getRcarvLoadedUnitsSlots();
		assertFalse(StringUtils.isEmpty(ufvSlots));
		// The units on RCAR_3 have no slot in the file and end up with the numbered slots 1,2,3,
		// one per listed unit id.
		assertTrue("1,2,3".equals(ufvSlots));

		rcv = rm.findActiveRailcarVisit(getFcy111(), RCAR_4);
		assertNotNull(rcv);
		ufvsOnBoard = rcv.getRcarvUnitIds();
		assertFalse(StringUtils.isEmpty(ufvsOnBoard));
		assertEquals("MSKU8028493,MSKU8013153",ufvsOnBoard);
		ufvSlots = rcv.getRcarvLoadedUnitsSlots();
		assertFalse(StringUtils.isEmpty(ufvSlots));
		assertTrue("1B1,1B2".equals(ufvSlots));

		endHibernate();
    }
}
