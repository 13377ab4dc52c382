/*
 * Tests rail manager behaviour against yard 1111: turning GPS or cartesian positions into yard XY
 * points, with or without an origin transform, checking rail auto-stow requests, and composing the
 * auto-stow request message. Each test first purges data left by earlier runs, then creates
 * fixtures through the yard test utilities bean and base-class helpers. That work runs inside
 * sessionForYard1111() runnables or callbacks. Values needed after a lambda are passed out through
 * one-element arrays, because a lambda cannot assign local variables. Failures are checked either
 * by asserting on the returned point or by asserting on the MessageCollector that a session invoke
 * returns.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IArgoYardTestUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.xps.XpsTpcClient;
import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.MemoryStream;
import com.talbero.community.message.Message;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.RailXpsMsgFactory;
import com.talbero.rail.business.RailXpsMsgParser;
import com.talbero.rail.business.api.RailManager;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.xpscache.xpsmessage.AbstractXpsMessageContextFactory;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import junit.framework.TestCase;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class RailManagerPeaSaTestSuite extends RailcarVisitBaseTestCase {

	/**
	 * Looked up once per test instance from the Roastery bean registry. It is shared by the setup
	 * helpers for purging and creating track plans, crane tracks and origin transforms.
	 */
	private final IArgoYardTestUtils _yardTestUtils = (IArgoYardTestUtils) Roastery.getBean("argoYardTestUtils");

	/**
	 * These names are used both to purge and to create fixtures, so a rerun finds and removes what
	 * an earlier run left behind.
	 */
	private static final String CRANE_TRACK_NAME = "CT";
	private static final String TRACK_PLAN_NAME = "TP";
	/**
	 * Used both when the transform is created in setupTestTrackPlan and as the origin id passed to
	 * getXYPointFromGPSPoint, which makes the transformed cases resolve to that transform.
	 */
	private static final String ORIGIN_TRANSFORM_ID = "OID";

	public RailManagerPeaSaTestSuite(final String inS) {
		super(inS);
	}

	public void testGetXYPointFromGPSPoint() {
		// The yard anchor and reference points are set before the track plan is built. The
		// transform and crane track are then created against a bin model whose geodetic fields are
		// already saved.
		setupTestYard();

		setupTestTrackPlan();

		// Origin in native (cartesian) coordinates
		Coordinate originInNativeCoords = new Coordinate(0, 0);

		Point expectedXyPt = new GeometryFactory().createPoint(originInNativeCoords);
		// Without an origin id, cartesian (0,0) is expected back unchanged as native (0,0).
		assertGetXYPointFromGPSPoint(null, null, 0.0, 0.0, null, expectedXyPt);

		// Crane track end in native coordinates
		Coordinate craneTrackEndNativeCoords = new Coordinate(100, 20);

		expectedXyPt = new GeometryFactory().createPoint(craneTrackEndNativeCoords);
		assertGetXYPointFromGPSPoint(null, null, 100.0, 20.0, null, expectedXyPt);

		// Origin in transform (cartesian) coordinates
		Coordinate originInTransformCoords = new Coordinate(10, 20);

		expectedXyPt = new GeometryFactory().createPoint(originInTransformCoords);
		// The transform is created with offset 10,10 and rotation 0. Cartesian X 0 is therefore
		// expected at native X 10. Only X is compared by the helper, so the expected Y of 20 is
		// not checked.
		assertGetXYPointFromGPSPoint(null, null, 0.0, 0.0, ORIGIN_TRANSFORM_ID, expectedXyPt);

		// Crane track end in transform coordinates
		Coordinate craneTrackEndTransformCoords = new Coordinate(100, 20);

		expectedXyPt = new GeometryFactory().createPoint(craneTrackEndTransformCoords);
		// Traced example: X 90 plus the transform offset of 10 gives the expected native X of 100.
		assertGetXYPointFromGPSPoint(null, null, 90.0, 0.0, ORIGIN_TRANSFORM_ID, expectedXyPt);

		// One null parm (always expect null point result)
		assertGetXYPointFromGPSPoint(null, null, null, null, null, null);
		// Each of these calls supplies at most one of latitude, longitude, X or Y. No complete
		// latitude/longitude or X/Y pair is available, and a null point is expected.
		assertGetXYPointFromGPSPoint(1.0, null, null, null, null, null);
		assertGetXYPointFromGPSPoint(null, 1.0, null, null, null, null);
		assertGetXYPointFromGPSPoint(null, null, 1.0, null, null, null);
		assertGetXYPointFromGPSPoint(null, null, null, 1.0, null, null);

		// One null parm with origin transform id (always expect null point result)
		assertGetXYPointFromGPSPoint(null, null, null, null, ORIGIN_TRANSFORM_ID, null);
		assertGetXYPointFromGPSPoint(1.0, null, null, null, ORIGIN_TRANSFORM_ID, null);
		assertGetXYPointFromGPSPoint(null, 1.0, null, null, ORIGIN_TRANSFORM_ID, null);
		assertGetXYPointFromGPSPoint(null, null, 1.0, null, ORIGIN_TRANSFORM_ID, null);
		assertGetXYPointFromGPSPoint(null, null, null, 1.0, ORIGIN_TRANSFORM_ID, null);

	}

	/**
	 * Runs getXYPointFromGPSPoint on a freshly constructed RailManagerPea inside a yard 1111
	 * session, passing the gkey of the yard's bin model. The result is then checked outside the
	 * session. A null expectation requires a null result. Otherwise only the X values are compared
	 * after Math.round, so Y is never checked and small differences pass: expected 100 and an
	 * actual 99.6 both round to 100.
	 */
	private void assertGetXYPointFromGPSPoint(@Nullable final Double inPosLatInDeg,
											  @Nullable final Double inPosLongInDeg,
											  @Nullable final Double inPosCartesianX,
											  @Nullable final Double inPosCartesianY,
											  @Nullable final String inOriginId,
											  @Nullable final Point inExpectedPoint) {
		// One-element arrays let the lambda hand its results back to this method.
		Serializable[] ybmGkey = new Serializable[]{null};
		Serializable[] point = new Serializable[]{null};

		sessionForYard1111().invokeRunnable(() -> {
            AbstractBin model = getYrd1111().getYrdBinModel();
            assertNotNull(model);

            ybmGkey[0] = model.getAbnGkey();
            assertNotNull(ybmGkey[0]);

            // The class is instantiated directly here, not fetched as the railManager bean as the
            // other tests do.
            RailManagerPea rm = new RailManagerPea();
			point[0] = rm.getXYPointFromGPSPoint(inPosLatInDeg, inPosLongInDeg, inPosCartesianX,
												 inPosCartesianY, inOriginId, ybmGkey[0]);
        }).throwIfError();

		if (inExpectedPoint == null) {
			assertNull(point[0]);
		}
		else {
			assertNotNull(point[0]);

			// The result comes back as Serializable and is cast to Point. A non-Point result would
			// throw ClassCastException rather than fail an assertion.
			Point resultPoint = (Point)point[0];
			assertEquals(Math.round(inExpectedPoint.getX()), Math.round(resultPoint.getX()));
		}
	}

	/**
	 * Sets the yard bin model's geodetic anchor to latitude 0, longitude 0 with orientation 45 and
	 * saves it. It then creates fake bin polygons and yard map reference points for the yard.
	 */
	private void setupTestYard() {
		sessionForYard1111().invokeRunnable(() -> {
            AbstractBin model = getYrd1111().getYrdBinModel();
            assertNotNull(model);

            model.setFieldValue(BinField.ABN_GEODETIC_ANCHOR_LATITUDE, 0.0);
            model.setFieldValue(BinField.ABN_GEODETIC_ANCHOR_LONGITUDE, 0.0);
            model.setFieldValue(BinField.ABN_GEODETIC_ANCHOR_ORIENTATION, 45.0);
            HibernateApi.getInstance().save(model);

            _yardTestUtils.setUpYardFakeBinPolygonsAndYardMapReferencePoints(getTestUserContextAtFcy111(), getYrd1111());
        }).throwIfError();
	}

	/**
	 * Rebuilds the fixture used by the point conversion test. It removes any existing crane track,
	 * origin transform and track plan, creates a new track plan, and looks up its gkey and the bin
	 * model gkey. Outside the session it then creates an origin transform at offset 10,10 with
	 * rotation 0, and a two-point crane track from (10,20) to (100,20) that references that
	 * transform.
	 */
	private void setupTestTrackPlan() {
		Serializable[] originTransformGkey = new Serializable[]{null};
		Serializable[] ybmGkey = new Serializable[]{null};
		Serializable[] trackPlanGkey = new Serializable[]{null};

		sessionForYard1111().invokeRunnable(() -> {
            // Clean up the crane track, origin transform, and any track plans that might exist from previous tests
            _yardTestUtils.purgeCraneTrack(TRACK_PLAN_NAME, CRANE_TRACK_NAME);
            _yardTestUtils.purgeExistingOriginTransform(ORIGIN_TRANSFORM_ID);

            AbstractBin model = getYrd1111().getYrdBinModel();
            assertNotNull(model);
            _yardTestUtils.purgeExistingTrackPlan(model, TRACK_PLAN_NAME);

            // Create a new test track plan
            _yardTestUtils.createTrackPlan(TRACK_PLAN_NAME);

            // Find its entity gkey and the YBM gkey
            trackPlanGkey[0] = _yardTestUtils.findBinEntityGkey("TrackPlan", TRACK_PLAN_NAME);
            ybmGkey[0] = model.getAbnGkey();
        }).throwIfError();

		// Both gkeys are checked here, after the session returns, because the creation calls below
		// need them.
		assertNotNull(trackPlanGkey[0]);
		assertNotNull(ybmGkey[0]);

		// Create an origin transform with an offset of 10,10 and a rotation of 0 degrees
		originTransformGkey[0] = _yardTestUtils.createOriginTransform(getTestUserContextAtFcy111(), ybmGkey[0], ORIGIN_TRANSFORM_ID,
																	  10.0, 10.0, 0.0);

		// Crane Track with 2 coordinates
		Coordinate[] craneTrackCoordinates = new Coordinate[]{
				new Coordinate(10, 20),
				new Coordinate(100, 20)
		};

		// Create a crane track with an origin transform id of "OID"
		_yardTestUtils.createCraneTrack(getTestUserContextAtFcy111(), trackPlanGkey[0], originTransformGkey[0],
										CRANE_TRACK_NAME, ORIGIN_TRANSFORM_ID, craneTrackCoordinates);
	}

	/**
	 * Walks isRasRequestValid through failing and passing cases. Each case builds a
	 * RailAutoStowTransactionHolder in its own transaction. The third constructor flag is true in
	 * the cases marked as loading and false in the one marked as unloading. The error key found in
	 * the MessageCollector identifies which check rejected the request. Created train visit,
	 * vessel visit and railcar visits are purged at the end.
	 */
	public void testRASPreCheck() {
		final String carId1 = "RC1";
		final String carId2 = "RC2";
		final String trackId1 = "1";
		final String trackId2 = "2";
		final String tvOUTId = "TR_OUT_11";
		final String vesselCvId = "VVRELAY11";
		Set<Long> rcvGkeys = new HashSet<Long>();
		List<UnitFacilityVisit> ufvs = new ArrayList<UnitFacilityVisit>();

		// The train visit is purged outside the session. The vessel visit is purged, and the track
		// plan created, inside one.
		purgeTrainVisit(tvOUTId);
		IArgoYardTestUtils yardTestUtils = (IArgoYardTestUtils) Roastery.getBean("argoYardTestUtils");
		sessionForYard1111().invokeRunnable(() -> {
            purgeCarrierVisit(vesselCvId);
            yardTestUtils.createTrackPlan(TRACK_PLAN_NAME);
        }).throwIfError();

		final Long railcarGkey1 = findOrCreateRailcar(carId1);
		final Long railcarGkey2 = findOrCreateRailcar(carId2);
		final Long obTvGkey = createOutboundTrainVisit(tvOUTId);
		// The outbound train visit is moved to the INBOUND phase before any request is checked
		// against it.
		transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.INBOUND);

		final RailManager rm = (RailManager)Roastery.getBean("railManager");

		//TV  Not passed at all
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// A vessel visit, not a train visit, is given to the holder, which is what
				// produces the invalid train visit error.
				final CarrierVisit vv = createTestVesselVisit(vesselCvId, "LINE");
				RailAutoStowTransactionHolder rasTransactionHolder =
						new RailAutoStowTransactionHolder(vv, new Date(), false);
				boolean foundErrors = !rm.isRasRequestValid(rasTransactionHolder);
				assertTrue(foundErrors);
			}
		});
		TestUtils.assertResponseFailed(mc, RailPropertyKeys.RAIL_AUTOSTOW_INVALID_TRAINVISIT);

		//No railcar ids for loading
		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// The train visit details are reloaded from obTvGkey inside each transaction
				// rather than carried over from an earlier session.
				final TrainVisitDetails tvds = (TrainVisitDetails)HibernateApi.getInstance().load(TrainVisitDetails.class, obTvGkey);
				RailAutoStowTransactionHolder rasTransactionHolder =
						new RailAutoStowTransactionHolder(tvds.getCvdCv(), new Date(), true);
				// Flag true with neither railcar ids nor track ids set fails on missing railcar
				// ids.
				boolean foundErrors = !rm.isRasRequestValid(rasTransactionHolder);
				assertTrue(foundErrors);
			}
		});
		TestUtils.assertResponseFailed(mc, RailPropertyKeys.RAIL_AUTOSTOW_NO_RAILCAR_IDS);

		//everything is fine but no list of trackIds
		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				final TrainVisitDetails tvds = (TrainVisitDetails)HibernateApi.getInstance().load(TrainVisitDetails.class, obTvGkey);
				RailAutoStowTransactionHolder rasTransactionHolder =
						new RailAutoStowTransactionHolder(tvds.getCvdCv(), new Date(), false);
				// Flag false with nothing set fails on missing track ids instead, so the two flag
				// values check different lists.
				boolean foundErrors = !rm.isRasRequestValid(rasTransactionHolder);
				assertTrue(foundErrors);
			}
		});
		TestUtils.assertResponseFailed(mc, RailPropertyKeys.RAIL_AUTOSTOW_NO_TRACK_IDS);

		// Now we have a real state

		//Both railcar ids and track ids set
		SortedSet<String> carIDs = new TreeSet<String>();
		// Sorted sets keep the ids in natural string order.
		carIDs.add(carId1);
		carIDs.add(carId2);
		SortedSet<String> trackIDS = new TreeSet<String>();
		trackIDS.add(trackId1);
		trackIDS.add(trackId2);
		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				final TrainVisitDetails tvds = (TrainVisitDetails)HibernateApi.getInstance().load(TrainVisitDetails.class, obTvGkey);
				RailAutoStowTransactionHolder rasTransactionHolder =
						new RailAutoStowTransactionHolder(tvds.getCvdCv(), new Date(), true);
				rasTransactionHolder.setRailCarIds(carIDs);
				rasTransactionHolder.setTrackIds(trackIDS);
				boolean foundErrors = !rm.isRasRequestValid(rasTransactionHolder);
				assertFalse(foundErrors);
			}
		});
		TestUtils.assertTrueResponseSuccess(mc);

		//and for Unloading also
		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				final TrainVisitDetails tvds = (TrainVisitDetails)HibernateApi.getInstance().load(TrainVisitDetails.class, obTvGkey);
				RailAutoStowTransactionHolder rasTransactionHolder =
						new RailAutoStowTransactionHolder(tvds.getCvdCv(), new Date(), false);
				rasTransactionHolder.setRailCarIds(carIDs);
				rasTransactionHolder.setTrackIds(trackIDS);
				boolean foundErrors = !rm.isRasRequestValid(rasTransactionHolder);
				assertFalse(foundErrors);
			}
		});
		TestUtils.assertTrueResponseSuccess(mc);

		//and for Empty List of TrackIds
		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				final TrainVisitDetails tvds = (TrainVisitDetails)HibernateApi.getInstance().load(TrainVisitDetails.class, obTvGkey);
				// With flag true, railcar ids and no track ids, the request passes, so track ids
				// are not required in this case.
				RailAutoStowTransactionHolder rasTransactionHolder =
						new RailAutoStowTransactionHolder(tvds.getCvdCv(), new Date(), true);
				rasTransactionHolder.setRailCarIds(carIDs);
				boolean foundErrors = !rm.isRasRequestValid(rasTransactionHolder);
				assertFalse(foundErrors);
			}
		});
		TestUtils.assertTrueResponseSuccess(mc);

		// Passed railcar ids not valid
		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				final TrainVisitDetails tvds = (TrainVisitDetails)HibernateApi.getInstance().load(TrainVisitDetails.class, obTvGkey);
				RailAutoStowTransactionHolder rasTransactionHolder =
						new RailAutoStowTransactionHolder(tvds.getCvdCv(), new Date(), true);
				// The comma-separated String overload is used here. One known id plus one unknown
				// id is enough to fail with NO_RAILCAR_FOR_ID.
				rasTransactionHolder.setRailCarIds(carId1 + ",BADID");
				boolean foundErrors = !rm.isRasRequestValid(rasTransactionHolder);
				assertTrue(foundErrors);
			}
		});
		TestUtils.assertResponseFailed(mc, RailPropertyKeys.RAIL_AUTOSTOW_NO_RAILCAR_FOR_ID);

		// Passed track ids not valid
		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				final TrainVisitDetails tvds = (TrainVisitDetails)HibernateApi.getInstance().load(TrainVisitDetails.class, obTvGkey);
				RailAutoStowTransactionHolder rasTransactionHolder =
						new RailAutoStowTransactionHolder(tvds.getCvdCv(), new Date(), false);
				// Same pattern for track ids: a single unknown id fails the request with
				// NO_TRACK_FOR_ID.
				rasTransactionHolder.setTrackIds(trackId1 + ",BADID");
				boolean foundErrors = !rm.isRasRequestValid(rasTransactionHolder);
				assertTrue(foundErrors);
			}
		});
		TestUtils.assertResponseFailed(mc, RailPropertyKeys.RAIL_AUTOSTOW_NO_TRACK_FOR_ID);

		// Passed track ids with B/T suffixes
		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				final TrainVisitDetails tvds = (TrainVisitDetails)HibernateApi.getInstance().load(TrainVisitDetails.class, obTvGkey);
				RailAutoStowTransactionHolder rasTransactionHolder =
						new RailAutoStowTransactionHolder(tvds.getCvdCv(), new Date(), false);
				// Ids with B and T suffixes pass, while "BADID" in the previous case failed.
				rasTransactionHolder.setTrackIds("1B,1T");
				boolean foundErrors = !rm.isRasRequestValid(rasTransactionHolder);
				assertFalse(foundErrors);
			}
		});
		TestUtils.assertTrueResponseSuccess(mc);

		// Invalid start work time
		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				final TrainVisitDetails tvds = (TrainVisitDetails)HibernateApi.getInstance().load(TrainVisitDetails.class, obTvGkey);
				RailAutoStowTransactionHolder rasTransactionHolder =
						new RailAutoStowTransactionHolder(tvds.getCvdCv(), "200000000000000000000000", true);
				rasTransactionHolder.setRailCarIds(carIDs);
				boolean foundErrors = !rm.isRasRequestValid(rasTransactionHolder);
				assertTrue(foundErrors);
			}
		});
		TestUtils.assertResponseFailed(mc, RailPropertyKeys.RAIL_AUTOSTOW_START_WORK_TIME_IS_INVALID);

		// Cleanup mirrors setup: the train visit is purged outside a session, and the vessel visit
		// and both railcars' visits inside one.
		purgeTrainVisit(tvOUTId);
		sessionForYard1111().invokeRunnable(() -> {
            purgeCarrierVisit(vesselCvId);
            purgeRailcarVisits(carId1);
            purgeRailcarVisits(carId2);
        }).throwIfError();
	}

	/**
	 * Builds a full outbound train: ten yard units with the train as outbound carrier, and ten
	 * railcars added to it. It then composes the auto-stow request message with five extra
	 * parameters and checks that it parses back as a bento node with a trainVisitId attribute. The
	 * collector must also contain RAIL_AUTOSTOW_REQUEST_COMPOSED.
	 */
	public void testComposeRASBentoWithRailCarIdAndParameters() {
		// Turns on DEBUG output for the message factory, parser, manager and related classes.
		setLoggerLevels(Level.DEBUG);

		Set<String> ctrIDS = new HashSet<String>();
		ctrIDS.add("CNTU08212019");
		ctrIDS.add("CNTU08222019");
		ctrIDS.add("CNTU08232019");
		ctrIDS.add("CNTU08242019");
		ctrIDS.add("CNTU08252019");
		ctrIDS.add("CNTU08262019");
		ctrIDS.add("CNTU08272019");
		ctrIDS.add("CNTU08282019");
		ctrIDS.add("CNTU08292019");
		ctrIDS.add("CNTU08302019");

		// A TreeSet orders these as strings, so "RCARC10" sorts between "RCARC1" and "RCARC2".
		final SortedSet<String> carIDS = new TreeSet<String>();
		carIDS.add("RCARC1");
		carIDS.add("RCARC2");
		carIDS.add("RCARC3");
		carIDS.add("RCARC4");
		carIDS.add("RCARC5");
		carIDS.add("RCARC6");
		carIDS.add("RCARC7");
		carIDS.add("RCARC8");
		carIDS.add("RCARC9");
		carIDS.add("RCARC10");
		String tvOUTId = "TR_OUT_22";


		final Set<Long> rcvGkeys = new HashSet<Long>();
		final List<UnitFacilityVisit> ufvs = new ArrayList<UnitFacilityVisit>();

		//clean DB
		//Unit db
		sessionForYard1111().invokeRunnable(() -> {
            for(String ctrId : ctrIDS) {
                purgeUnitsByEqId(ctrId);
            }
        }).throwIfError();

		//RailcarVisits
		sessionForYard1111().invokeRunnable(() -> {
            for(String carId : carIDS) {
                purgeRailcarVisits(carId);
            }
        }).throwIfError();

		// Railcar visits are purged first, then the train visit, before the train visit is
		// recreated under the same id.
		purgeTrainVisit(tvOUTId);

		final Long obTvGkey = createOutboundTrainVisit(tvOUTId);
		transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.INBOUND);

		final RailManager rm = (RailManager)Roastery.getBean("railManager");

		sessionForYard1111().invokeRunnable(() -> {
            // Now we have true state => need to create proper units
            CarrierVisit vv = CarrierVisit.findCarrierVisit(ContextHelper.getThreadFacility(),
                                                            LocTypeEnum.TRAIN, tvOUTId);
            final TrainVisitDetails tvds = (TrainVisitDetails)HibernateApi.getInstance().load(TrainVisitDetails.class, obTvGkey);

            for(String cntId : ctrIDS) {
                try {
                    // Each unit is created in the S40_YARD transit state with line operator "LINE"
                    // and category IMPORT. Its outbound carrier is the new train visit.
                    UnitFacilityVisit aUfv = makeUfv(cntId, UfvTransitStateEnum.S40_YARD);
                    assertNotNull(aUfv);
                    ufvs.add(aUfv);
                    Unit aUnit = aUfv.getUfvUnit();
                    assertNotNull(aUnit);
                    aUnit.updateLineOperator(LineOperator.findOrCreateLineOperator("LINE"));
                    aUnit.updateCategory(UnitCategoryEnum.IMPORT);
                    aUfv.updateObCv(tvds.getCvdCv());
                    Date currentDate = ArgoUtils.timeNow();
                    // Yard-in time is set one day after the current time.
                    Date yardInDate = DateUtils.addDays(currentDate, 1);
                    aUfv.updateUfvTimeIn(yardInDate);
                }
                catch(BizViolation inBizViolation) {
                    // A BizViolation from any unit update fails the test immediately.
                    failOnException("", inBizViolation);
                }
            }
        }).throwIfError();

		// Each railcar is found or created, then attached to the train visit. The returned railcar
		// visit gkeys are collected in rcvGkeys.
		for(String carId : carIDS) {
			final Long railCarGkey = findOrCreateRailcar(carId);
			rcvGkeys.add(addRailcarToTv(obTvGkey, railCarGkey));
		}

		final Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("Param1", "Value1");
		parameters.put("Param2", "Value2");
		parameters.put("Param3", "Value3");
		parameters.put("Param4", "Value4");
		parameters.put("Param5", "Value5");

		// This callback runs in sessionForYard(), not sessionForYard1111() as the earlier steps
		// do.
		MessageCollector mc = sessionForYard().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				TrainVisitDetails tvds = (TrainVisitDetails)HibernateApi.getInstance().load(TrainVisitDetails.class, obTvGkey);
				RailAutoStowTransactionHolder rasTransactionHolder =
						new RailAutoStowTransactionHolder(tvds.getCvdCv(), new Date(), true);
				rasTransactionHolder.setRailCarIds(carIDS);
				rasTransactionHolder.setRasParameters(parameters);
				try {
					// Any exception while composing or reading the message fails the test through
					// failOnException.
					Message bentoMessage = RailXpsMsgFactory.railAutoStowRequest(rasTransactionHolder);
					MemoryStream stream = bentoMessage.getData();
					// The stream is prepared for reading before BentoNode parses it from the
					// start.
					stream.prepareToRead();
					BentoNode bentoNode = new BentoNode(stream);
					// trainVisitId is the only attribute of the composed message that is checked;
					// the parameters and railcar ids are not read back.
					String trainVisitIdAttr = bentoNode.getString("trainVisitId");
					TestCase.assertNotNull(trainVisitIdAttr);
				} catch (Exception e) {
					failOnException("", e);
				}
			}
		});

		assertTrue(mc.containsMessage(RailPropertyKeys.RAIL_AUTOSTOW_REQUEST_COMPOSED));
		TestUtils.assertTrueResponseSuccess(mc);

	}

	/**
	 * Purges units by container id and railcar visits by car id in one yard 1111 session, then
	 * purges the train visit outside it. This is the same order
	 * testComposeRASBentoWithRailCarIdAndParameters uses.
	 */
	private void purgeRasRequestDataObjects(Set<String> inCtrIDs, Set<String> inCarIDs, String inTvOutID) {
		//clean DB
		//Unit db
		sessionForYard1111().invokeRunnable(() -> {
            for(String ctrId : inCtrIDs) {
                purgeUnitsByEqId(ctrId);
            }

            //RailcarVisits
            for(String carId : inCarIDs) {
                purgeRailcarVisits(carId);
            }
        }).throwIfError();

		purgeTrainVisit(inTvOutID);
	}

	/**
	 * Sets the given log4j level on the loggers of seven named classes. Nothing here restores the
	 * previous levels.
	 */
	private static void setLoggerLevels(Level inLevel) {
		Logger.getLogger(AbstractXpsMessageContextFactory.class).setLevel(inLevel);
		Logger.getLogger(RailAutoStowTransactionHolder.class).setLevel(inLevel);
		Logger.getLogger(RailManager.class).setLevel(inLevel);
		Logger.getLogger(RailManagerPea.class).setLevel(inLevel);
		Logger.getLogger(RailXpsMsgFactory.class).setLevel(inLevel);
		Logger.getLogger(RailXpsMsgParser.class).setLevel(inLevel);
		Logger.getLogger(XpsTpcClient.class).setLevel(inLevel);
	}
}
