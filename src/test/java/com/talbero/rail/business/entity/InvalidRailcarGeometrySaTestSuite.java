/*
 * Checks that putting a railcar on an inbound train visit is refused when the railcar's type has
 * bad platform or tier geometry. Each test purges its train visit and, inside a Hibernate block,
 * builds a railcar type with one defect. In later blocks it creates the train visit and a railcar
 * of that type. It then asks the railManager bean for an active railcar visit and expects an
 * exception carrying one specific RailPropertyKeys key. Work is split into blocks opened by
 * startHibernateAtYard1111 and closed by endHibernate, and entities pass between blocks only as
 * gkeys or ids that are looked up again.
 */
package com.talbero.rail.business.entity;

import com.talbero.framework.business.Roastery;
import com.talbero.rail.RailConfig;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailManager;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This test suite is for testing geometry validation of Platforms and Tiers.
 */
public class InvalidRailcarGeometrySaTestSuite extends BaseFullRailTestCase {

    /**
     * setUp raises this logger to INFO so the rail-version line it writes is printed.
     */
    private static final Logger LOGGER = Logger.getLogger(InvalidRailcarGeometrySaTestSuite.class);

    /**
     * Type and railcar ids used only by testNoPlatformDefined; the type is found or created on
     * every run.
     */
    private static final String _noPlfType = "NoPlf";
    private static final String _noPlfCar = "NoPlfCar";

    /**
     * Ids for testIncompleteTiers, whose type is created only when findRailcarType returns null.
     */
    private static final String _noTiersCarType = "NoTier";
    private static final String _noTierCar = "NoTierCar";


    /**
     * Ids for testMax20sPerPlfNotDefined; the remaining tests declare their ids as local constants
     * instead.
     */
    private static final String _no20sPerPlfCarType = "No20s";
    private static final String _no20sPerPlfCar = "No20sCar";

    /**
     * JUnit 3's TestSuite(Class), used in suite(), builds one instance per test method through
     * this String constructor, passing the method's name.
     */
    public InvalidRailcarGeometrySaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Supplies a fixed label as the test name when no method name is given.
     */
    public InvalidRailcarGeometrySaTestSuite() {
        super("Adding rail cars visits to trains.");
    }

    @Override
    public void setUp() throws Exception {
        // Base setup runs first, before the Hibernate block below reads a setting.
        super.setUp();

        LOGGER.setLevel(Level.INFO);
        // The setting is read inside its own block, which is closed before logging; if getSetting
        // returned null, toString would throw NullPointerException and setUp would fail.
        startHibernateAtYard1111();
        String railVersion = getSetting(RailConfig.RAIL_VERSION).toString();
        endHibernate();
        LOGGER.info("Rail version at the start of InvalidRailcarGeometrySaTestSuite is " + railVersion);
    }

    @Override
    public void tearDown() throws Exception {
        // Only delegates; the tests end their own Hibernate blocks in finally clauses.
        super.tearDown();
    }

    /**
     * JUnit 3 collects every public void test* method of this class into the suite.
     */
    public static Test suite() {
        return new TestSuite(InvalidRailcarGeometrySaTestSuite.class);
    }

    /**
     * Lets the suite run from the command line with the JUnit text runner.
     */
    public static void main(String[] inArgs) {
        TestRunner.run(suite());
    }

    /**
     * The type gets railcar details (two 20s, one tier) but no RailcarTypePlatform is ever saved
     * for it, so the check must report RAILCAR_LACKS_PLATFORM_DETAILS.
     */
    public void testNoPlatformDefined() {
        String tvId = "TV_100";
        // Removing any train visit left with this id by an earlier run lets
        // createInboundTrainVisit start fresh.
        purgeTrainVisit(tvId);
        startHibernateAtYard1111();
        // Create a Railcar Type without any plaform details
        RailcarType carTypeWithNoPlfs = RailcarType.findOrCreateRailcarType(_noPlfType);
        RailcarDetails rcarTypeDetails = new RailcarDetails();
        rcarTypeDetails.setRcdMax20sPerPlatform(2L); // Let's say I should be able to get 2 20s on the Platform
        rcarTypeDetails.setRcdMaxTiersPerPlatform(1L); // and it is one tier deep.
        carTypeWithNoPlfs.setRcartypRailcarDetails(rcarTypeDetails);
        // The type is saved and flushed before its gkey is read, so the next block can load it by
        // that key.
        _hibernateApi.save(carTypeWithNoPlfs);
        flushHibernate();
        Long noPlfCarTypeGkey = carTypeWithNoPlfs.getRcartypGkey();
        endHibernate();

        // Delivery train with a railcar that lacks platform details
        Long tvGkey = createInboundTrainVisit(tvId);
        startHibernateAtYard1111();
        // The type object from the ended block is not reused; it is loaded again by gkey in this
        // block.
        carTypeWithNoPlfs = (RailcarType) _hibernateApi.load(RailcarType.class, noPlfCarTypeGkey);
        Railroad rr = getTestRailRoad();
        // Create a Railcar of no platform type.
        Railcar rcar = Railcar.findOrCreateRailcar(_noPlfCar, carTypeWithNoPlfs, rr);
        // Flushes the new railcar before its gkey is read and the block is ended.
        flushHibernate();
        Long noPlfCarGkey = rcar.getRcarGkey();
        endHibernate();

        // The validation under test runs in a fresh block, with the visit and railcar loaded by
        // their gkeys.
        startHibernateAtYard1111();
        try {
            TrainVisitDetails tvd = (TrainVisitDetails) _hibernateApi.load(TrainVisitDetails.class, tvGkey);
            Railcar rcar1 = (Railcar) _hibernateApi.load(Railcar.class, noPlfCarGkey);
            // railManager is fetched from Roastery by bean name and cast to RailManager.
            RailManager rm = (RailManager)Roastery.getBean("railManager");
            // Only the train visit, the railcar and the facility routing point are passed; every
            // other argument is null.
            rm.findOrCreateActiveRailcarVisit(tvd, null, rcar1,
                                              getFcy111().getFcyRoutingPoint(), null, null, null);
            // fail throws a JUnit Error, not an Exception, so the catch below does not swallow it
            // and the test fails if no violation was raised.
            fail("Expected to get a bizViolation when creating a visit for a" +
                 " railcar that has no platform specified");
        } catch (Exception e) {
            // assertException, from the base class, is given the caught exception and the key this
            // case must produce.
            assertException(e, RailPropertyKeys.RAILCAR_LACKS_PLATFORM_DETAILS);
        } finally {
            // Ends the block on both paths, so the next test starts without an open one.
            endHibernate();
        }
    }


    /**
     * The platform has sequence 1 and label A, and the type allows two 20s, but max tiers per
     * platform is never set; the expected key is RAILCAR_BADLY_DEFINED_TIERS_HIGH.
     */
    public void testIncompleteTiers() {
        String tvId = "TV_101";
        purgeTrainVisit(tvId);
        startHibernateAtYard1111();
        // Created only if absent, so a rerun against the same data reuses the type and platform
        // saved the first time.
        RailcarType rcarType = RailcarType.findRailcarType(_noTiersCarType);
        if (rcarType == null) {
            rcarType = RailcarType.createRailcarType(_noTiersCarType);
            // Details come from the newly created type rather than a new RailcarDetails, unlike
            // testNoPlatformDefined.
            RailcarDetails rcarTypeDetails = rcarType.getRcartypRailcarDetails();
            // At this level...any max 20s will do
            rcarTypeDetails.setRcdMax20sPerPlatform(2L);
            // The type is saved before the platform that points to it via setRcartyplfRailcarType.
            _hibernateApi.save(rcarType);
            RailcarTypePlatform platform = new RailcarTypePlatform();
            RailcarPlatformDetails platformDetails = new RailcarPlatformDetails();
            platformDetails.setPlfdSequence(1L);
            platformDetails.setPlfdLabel("A");
            platform.updateRcartyplfRailcarPlatformDetails(platformDetails);
            platform.setRcartyplfRailcarType(rcarType);
            _hibernateApi.save(platform);
        }
        endHibernate();
        // Delivery train with cars that lacks maxTiersRequired for the Platform
        Long tvGkey = createInboundTrainVisit(tvId);
        startHibernateAtYard1111();
        // Looked up again by its id in the new block rather than by gkey.
        rcarType = RailcarType.findRailcarType(_noTiersCarType);
        // Guards the rest of the test: if the type was not persisted, it stops here instead of
        // failing later.
        assertTrue("Expected a valid Railcar Type " + _noTiersCarType,
                   rcarType != null);

        // Create a Railcar of no tiers type.
        Railroad rr = getTestRailRoad();
        // Built under the test railroad from getTestRailRoad; only its gkey is carried into the
        // next block.
        Railcar rcar = Railcar.findOrCreateRailcar(_noTierCar, rcarType, rr);
        Long noTierCarGkey = rcar.getRcarGkey();
        endHibernate();
        startHibernateAtYard1111();
        try {
            TrainVisitDetails tvd = (TrainVisitDetails) _hibernateApi.load(TrainVisitDetails.class, tvGkey);
            Railcar rcar1 = (Railcar) _hibernateApi.load(Railcar.class, noTierCarGkey);
            RailManager rm = (RailManager) Roastery.getBean("railManager");
            rm.findOrCreateActiveRailcarVisit(tvd, null, rcar1,
                                              getFcy111().getFcyRoutingPoint(), null, null, null);
            fail("Expected to get a bizViolation when creating a visit for a" +
                 " railcar that has no tiers specified");
        } catch (Exception e) {
            // Missing tiers map to RAILCAR_BADLY_DEFINED_TIERS_HIGH, while testTooManyTiers
            // expects the EXCEEDS_MAX variant for a value that is set but too high.
            assertException(e, RailPropertyKeys.RAILCAR_BADLY_DEFINED_TIERS_HIGH);
        } finally {
            endHibernate();
        }

    }

    /**
     * The type sets max tiers per platform to 5, with two 20s and one platform, so the tier value
     * is present but too large; the expected key is RAILCAR_BADLY_DEFINED_TIERS_HIGH_EXCEEDS_MAX.
     */
    public void testTooManyTiers() {
        final String tvId = "TV_091101";

        // The same string serves as both railcar type id and railcar id.
        final String RCAR_TYP_ID = "5High";
        final String RCAR_ID = "5High";
        // Clears visit TV_091101 so the train visit is created anew on each run.
        purgeTrainVisit(tvId);
        startHibernateAtYard1111();
        RailcarType rcarType = RailcarType.findRailcarType(RCAR_TYP_ID);
        if (rcarType == null) {
            rcarType = RailcarType.createRailcarType(RCAR_TYP_ID);
            RailcarDetails rcarTypeDetails = rcarType.getRcartypRailcarDetails();
            // At this level...any max 20s will do
            rcarTypeDetails.setRcdMax20sPerPlatform(2L);
            // More tiers than the geometry allows
            rcarTypeDetails.setRcdMaxTiersPerPlatform(5L);
            _hibernateApi.save(rcarType);
            RailcarTypePlatform platform = new RailcarTypePlatform();
            RailcarPlatformDetails platformDetails = new RailcarPlatformDetails();
            platformDetails.setPlfdSequence(1L);
            platformDetails.setPlfdLabel("A");
            platform.setRcartyplfRailcarPlatformDetails(platformDetails);
            platform.setRcartyplfRailcarType(rcarType);
            _hibernateApi.save(platform);
        }
        endHibernate();
        // Delivery train with cars that have too many tiers for the Platform
        Long tvGkey = createInboundTrainVisit(tvId);
        startHibernateAtYard1111();
        // Reloaded by id, since the type from the earlier block may have been found rather than
        // created.
        rcarType = RailcarType.findRailcarType(RCAR_TYP_ID);
        assertTrue("Expected a valid Railcar Type " + RCAR_TYP_ID,
                   rcarType != null);
        // Create a Railcar of too many tiers type.
        Railroad rr = getTestRailRoad();
        Railcar rcar = Railcar.findOrCreateRailcar(RCAR_ID, rcarType, rr);
        Long rcarGkey = rcar.getRcarGkey();
        endHibernate();
        startHibernateAtYard1111();
        try {
            TrainVisitDetails tvd = (TrainVisitDetails) _hibernateApi.load(TrainVisitDetails.class, tvGkey);
            Railcar rcar1 = (Railcar) _hibernateApi.load(Railcar.class, rcarGkey);
            RailManager rm = (RailManager) Roastery.getBean("railManager");
            rm.findOrCreateActiveRailcarVisit(tvd, null, rcar1,
                                              getFcy111().getFcyRoutingPoint(), null, null, null);
            fail("Expected to get a bizViolation when creating a visit for a" +
                 " railcar that is over 2 tiers");
        } catch (Exception e) {
            // The expected key distinguishes too many tiers from the missing-tiers case above.
            assertException(e, RailPropertyKeys.RAILCAR_BADLY_DEFINED_TIERS_HIGH_EXCEEDS_MAX);
        } finally {
            endHibernate();
        }
    }

    /**
     * Max tiers is set to 1 but max 20s per platform is never set, so the check must report
     * RAILCAR_BADLY_DEFINED_20s_PER_PLF.
     */
    public void testMax20sPerPlfNotDefined() {
        String tvId = "TV_192";
        // Clears visit TV_192 before the type setup.
        purgeTrainVisit(tvId);
        startHibernateAtYard1111();
        RailcarType rcarType = RailcarType.findRailcarType(_no20sPerPlfCarType);
        if (rcarType == null) {
            rcarType = RailcarType.createRailcarType(_no20sPerPlfCarType);
            RailcarDetails rcarTypeDetails = rcarType.getRcartypRailcarDetails();
            // Max 20s per platform is left undefined
            rcarTypeDetails.setRcdMaxTiersPerPlatform(1L);
            // The type is saved before its single platform, which has sequence 1 and label A.
            _hibernateApi.save(rcarType);
            RailcarTypePlatform platform = new RailcarTypePlatform();
            RailcarPlatformDetails platformDetails = new RailcarPlatformDetails();
            platformDetails.setPlfdSequence(1L);
            platformDetails.setPlfdLabel("A");
            platform.setRcartyplfRailcarPlatformDetails(platformDetails);
            platform.setRcartyplfRailcarType(rcarType);
            _hibernateApi.save(platform);
        }
        endHibernate();
        // Delivery train with cars that lack max 20s for the Platform
        Long tvGkey = createInboundTrainVisit(tvId);
        startHibernateAtYard1111();
        // Looked up by id again in the new block.
        rcarType = RailcarType.findRailcarType(_no20sPerPlfCarType);
        assertTrue("Expected a valid Railcar Type " + _no20sPerPlfCarType,
                   rcarType != null);

        // Create a Railcar of no max 20s type.
        Railroad rr = getTestRailRoad();
        Railcar rcar = Railcar.findOrCreateRailcar(_no20sPerPlfCar, rcarType, rr);
        Long carGkey = rcar.getRcarGkey();
        endHibernate();
        startHibernateAtYard1111();
        try {
            TrainVisitDetails tvd = (TrainVisitDetails) _hibernateApi.load(TrainVisitDetails.class, tvGkey);
            Railcar rcar1 = (Railcar) _hibernateApi.load(Railcar.class, carGkey);
            RailManager rm = (RailManager) Roastery.getBean("railManager");
            rm.findOrCreateActiveRailcarVisit(tvd, null, rcar1,
                                              getFcy111().getFcyRoutingPoint(), null, null, null);
            fail("Expected to get a bizViolation when creating a visit for a" +
                 " railcar that has no Max20sPerPlatform specified");
        } catch (Exception e) {
            // This is the missing-value case; testMax20sPerPlfTooMany covers a set but excessive
            // value.
            assertException(e, RailPropertyKeys.RAILCAR_BADLY_DEFINED_20s_PER_PLF);
        } finally {
            endHibernate();
        }

    }


    /**
     * One tier high with five 20s on one platform, that is 5 × 1 = 5 twenty-foot slots on the car;
     * the expected key is RAILCAR_BADLY_DEFINED_20s_PER_PLF_EXCEEDS_MAX.
     */
    public void testMax20sPerPlfTooMany() {
        final String RCAR_TYP_ID = "5LONG";
        final String RCAR_ID = "5LONG";
        final String tvId = "TV_091102";

        // Clears visit TV_091102 before setup.
        purgeTrainVisit(tvId);
        startHibernateAtYard1111();
        RailcarType rcarType = RailcarType.findRailcarType(RCAR_TYP_ID);
        if (rcarType == null) {
            rcarType = RailcarType.createRailcarType(RCAR_TYP_ID);
            RailcarDetails rcarTypeDetails = rcarType.getRcartypRailcarDetails();
            // Only One high
            rcarTypeDetails.setRcdMaxTiersPerPlatform(1L);
            // More 20s than the geometry allows
            rcarTypeDetails.setRcdMax20sPerPlatform(5L);
            _hibernateApi.save(rcarType);
            RailcarTypePlatform platform = new RailcarTypePlatform();
            RailcarPlatformDetails platformDetails = new RailcarPlatformDetails();
            platformDetails.setPlfdSequence(1L);
            platformDetails.setPlfdLabel("A");
            platform.setRcartyplfRailcarPlatformDetails(platformDetails);
            platform.setRcartyplfRailcarType(rcarType);
            _hibernateApi.save(platform);
        }
        endHibernate();

        Long tvGkey = createInboundTrainVisit(tvId);
        startHibernateAtYard1111();
        // Found by id, since the type may predate this run.
        rcarType = RailcarType.findRailcarType(RCAR_TYP_ID);
        assertTrue("Expected a valid Railcar Type " + RCAR_TYP_ID,
                   rcarType != null);
        // Create a Railcar of too many 20s type.
        Railroad rr = getTestRailRoad();
        Railcar rcar = Railcar.findOrCreateRailcar(RCAR_ID, rcarType, rr);
        Long carGkey = rcar.getRcarGkey();
        endHibernate();
        startHibernateAtYard1111();
        try {
            TrainVisitDetails tvd = (TrainVisitDetails) _hibernateApi.load(TrainVisitDetails.class, tvGkey);
            Railcar rcar1 = (Railcar) _hibernateApi.load(Railcar.class, carGkey);
            RailManager rm = (RailManager) Roastery.getBean("railManager");
            rm.findOrCreateActiveRailcarVisit(tvd, null, rcar1,
                                              getFcy111().getFcyRoutingPoint(), null, null, null);
            fail("Expected to get a bizViolation when creating a visit for a" +
                 " railcar that can take more than 4 TEUs");
        } catch (Exception e) {
            // The exceeds-max key, as opposed to the undefined-20s key in the previous test.
            assertException(e, RailPropertyKeys.RAILCAR_BADLY_DEFINED_20s_PER_PLF_EXCEEDS_MAX);
        } finally {
            endHibernate();
        }
    }

    /**
     * The only platform is given sequence 3 while the tier and 20s values are valid (one tier, two
     * 20s), so only the sequence check can fail; the expected key is
     * RAILCAR_PLATFORM_BAD_SEQUENCE.
     */
    public void testPlfSeqOutOfOrder() {

        final String RCAR_TYP_ID = "BADSEQ";
        final String RCAR_ID = "CRBADSEQ";
        final String tvId = "TV_10020401";

        // Clears visit TV_10020401 before setup.
        purgeTrainVisit(tvId);
        startHibernateAtYard1111();
        RailcarType rcarType = RailcarType.findRailcarType(RCAR_TYP_ID);
        if (rcarType == null) {
            rcarType = RailcarType.createRailcarType(RCAR_TYP_ID);
            RailcarDetails rcarTypeDetails = rcarType.getRcartypRailcarDetails();
            // One tier High
            rcarTypeDetails.setRcdMaxTiersPerPlatform(1L);
            // two 20s or a 40
            rcarTypeDetails.setRcdMax20sPerPlatform(2L);
            _hibernateApi.save(rcarType);
            RailcarTypePlatform platform = new RailcarTypePlatform();
            RailcarPlatformDetails platformDetails = new RailcarPlatformDetails();
            // Sequence 3 instead of 1, so the geometry check fails
            platformDetails.setPlfdSequence(3L);
            platformDetails.setPlfdLabel("A");
            platform.setRcartyplfRailcarPlatformDetails(platformDetails);
            platform.setRcartyplfRailcarType(rcarType);
            _hibernateApi.save(platform);
        }
        endHibernate();


        Long tvGkey = createInboundTrainVisit(tvId);
        startHibernateAtYard1111();
        // Looked up by id in the new block.
        rcarType = RailcarType.findRailcarType(RCAR_TYP_ID);
        assertTrue("Expected a valid Railcar Type " + RCAR_TYP_ID,
                   rcarType != null);

        // Create a Railcar of bad platform type.
        Railroad rr = getTestRailRoad();
        Railcar rcar = Railcar.findOrCreateRailcar(RCAR_ID, rcarType, rr);
        Long carGkey = rcar.getRcarGkey();
        endHibernate();
        startHibernateAtYard1111();
        try {
            TrainVisitDetails tvd = (TrainVisitDetails) _hibernateApi.load(TrainVisitDetails.class, tvGkey);
            Railcar rcar1 = (Railcar) _hibernateApi.load(Railcar.class, carGkey);
            RailManager rm = (RailManager) Roastery.getBean("railManager");
            rm.findOrCreateActiveRailcarVisit(tvd, null, rcar1,
                                              getFcy111().getFcyRoutingPoint(), null, null, null);
            fail("Expected to get a bizViolation when creating a visit for a" +
                 " railcar that has out of order platform sequence");
        } catch (Exception e) {
            // Any other exception, or a different key, is handled by assertException rather than
            // passing silently.
            assertException(e, RailPropertyKeys.RAILCAR_PLATFORM_BAD_SEQUENCE);
        } finally {
            endHibernate();
        }

    }

    /**
     * A RailcarTypePlatform is saved with no RailcarPlatformDetails at all, unlike
     * testNoPlatformDefined where no platform exists; the expected key is
     * RAILCAR_PLATFORM_LACKS_DETAILS.
     */
    public void testPlfLacksPlatformDetails() {

        final String RCAR_TYP_ID = "NoDetail";
        final String RCAR_ID = "CR020410";
        final String tvId = "TV_10020402";

        // Clears visit TV_10020402 before setup.
        purgeTrainVisit(tvId);
        startHibernateAtYard1111();
        RailcarType rcarType = RailcarType.findRailcarType(RCAR_TYP_ID);
        if (rcarType == null) {
            rcarType = RailcarType.createRailcarType(RCAR_TYP_ID);
            RailcarDetails rcarTypeDetails = rcarType.getRcartypRailcarDetails();
            // Tier and 20s limits are valid (one tier, two 20s), so only the missing platform
            // details remain to be reported.
            rcarTypeDetails.setRcdMaxTiersPerPlatform(1L);
            rcarTypeDetails.setRcdMax20sPerPlatform(2L);
            _hibernateApi.save(rcarType);
            RailcarTypePlatform platform = new RailcarTypePlatform();
            // The platform is linked to the type, but its details setter is never called.
            platform.setRcartyplfRailcarType(rcarType);
            _hibernateApi.save(platform);
        }
        endHibernate();

        Long tvGkey = createInboundTrainVisit(tvId);
        startHibernateAtYard1111();
        // Looked up by id in the new block.
        rcarType = RailcarType.findRailcarType(RCAR_TYP_ID);
        assertTrue("Expected a valid Railcar Type " + RCAR_TYP_ID,
                   rcarType != null);

        // Create a Railcar of no details platform type.
        Railroad rr = getTestRailRoad();
        Railcar rcar = Railcar.findOrCreateRailcar(RCAR_ID, rcarType, rr);
        Long carGkey = rcar.getRcarGkey();
        endHibernate();
        startHibernateAtYard1111();
        try {
            TrainVisitDetails tvd = (TrainVisitDetails) _hibernateApi.load(TrainVisitDetails.class, tvGkey);
            Railcar rcar1 = (Railcar) _hibernateApi.load(Railcar.class, carGkey);
            RailManager rm = (RailManager) Roastery.getBean("railManager");
            rm.findOrCreateActiveRailcarVisit(tvd, null, rcar1,
                                              getFcy111().getFcyRoutingPoint(), null, null, null);
            fail("Expected to get a bizViolation when creating a visit for a" +
                 " railcar that has no platform details");
        } catch (Exception e) {
            // Checked against the key for a platform lacking details.
            assertException(e, RailPropertyKeys.RAILCAR_PLATFORM_LACKS_DETAILS);
        } finally {
            // Ends the last block on both the failure and the expected-exception paths.
            endHibernate();
        }

    }
}
