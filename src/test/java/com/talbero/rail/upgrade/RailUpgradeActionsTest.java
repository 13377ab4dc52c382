/*
 * Runs single rail upgrade actions by build number through Host.runUpgrade and checks the schema
 * or rows afterwards, using DatabaseHelper lookups and JdbcTemplate queries, including against
 * information_schema. resetDatabase runs before each test and sets _db and _jdbc, which every test
 * and helper relies on. assertOk fails on any message the upgrade reports. Several tests then
 * break the schema on purpose and expect a rerun to report an error. Train visits are made by
 * importing SNX XML against a freshly saved service and itinerary.
 */
package com.talbero.rail.upgrade;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.host.Host;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.RailField;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrainVisitDetails;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rail upgrade actions, each run by its build number on the host's MariaDB, whose tables are made anew, as they are
 * before the upgrades, for each test. Skipped where the database cannot be reached.
 */
public class RailUpgradeActionsTest extends BaseRailHostTest {

    @Before
    public void resetDatabase() {
        _db = Host.database();
        Assume.assumeTrue("upgrade tests skipped: the MariaDB of host.properties (db.*) cannot be reached;"
                + " start it with stubs/mariadb", _db != null);
        Host.resetDatabase();
        _jdbc = new JdbcTemplate(_db.getDataSource());
    }

    @Test
    public void upgrade109001DropsTheArchiveReferencesToRailroadsAndPorts() {
        assertOk(Host.runUpgrade(109001));

        assertNull(_db.findFKConstraintNameByColumnNames("rail_ar_cars", new String[]{"rr_gkey"}));
        assertNull(_db.findFKConstraintNameByColumnNames("rail_ar_car_visits", new String[]{"pod_gkey"}));
        assertTrue(_db.isColumnNullable("rail_ar_cars", "rr_gkey"));
        // This insert has no assertion: the test passes as long as the database accepts an rr_gkey
        // value with no foreign key checking it.
        _jdbc.update("INSERT INTO rail_ar_cars (id, rr_gkey) VALUES ('AR1', 999)");
    }

    @Test
    public void upgrade203001WidensTheArchivedOnboardUnitsXmlAndReportsAColumnItCannotChange() {
        assertOk(Host.runUpgrade(203001));

        assertEquals("mediumtext", dataType("rail_ar_car_visits", "onboardUnits_xml"));
        assertEquals("mediumtext", dataType("rail_ar_train_visit_details", "onboardUnits_xml"));
        // 90000 characters exceed the 65535-byte limit of a MariaDB TEXT column, so this insert
        // only succeeds once the column is a mediumtext.
        _jdbc.update("INSERT INTO rail_ar_train_visit_details (id, onboardUnits_xml) VALUES ('TV', REPEAT('x', 90000))");

        // With the column dropped, the same build can no longer change it and must report that as
        // an error, not pass silently.
        _jdbc.update("ALTER TABLE rail_ar_train_visit_details DROP COLUMN onboardUnits_xml");
        assertTrue(Host.runUpgrade(203001).hasError());
    }

    @Test
    public void upgrade203007AcceptsTheAnchorGeometriesAndReportsAnAnchorOfNoGeometry() {
        assertOk(Host.runUpgrade(203007));

        // Changing anchor to a plain VARCHAR makes the rerun meet an anchor that is not a
        // geometry, which must be reported as an error.
        _jdbc.update("ALTER TABLE rail_ar_car_visits MODIFY anchor VARCHAR(40)");
        assertTrue(Host.runUpgrade(203007).hasError());
    }

    @Test
    public void upgrade260003GivesDefaultsToNullStatusesAndTransferPoints() {
        _jdbc.update("INSERT INTO rail_car_visits (id) VALUES ('V1')");
        _jdbc.update("INSERT INTO rail_car_visits (id, connector_status, spotting_status, plat_transfer_points)"
                + " VALUES ('V2', 'BOTH', 'GPS', 'TP1')");

        assertOk(Host.runUpgrade(260003));

        // CONCAT_WS skips NULLs but keeps empty strings. So V1's trailing "|" shows that its
        // transfer points became an empty string, while its null statuses became NONE and
        // NOTSPOTTED. V2's values are left as they were.
        assertEquals("NONE|NOTSPOTTED|", statuses("V1"));
        assertEquals("BOTH|GPS|TP1", statuses("V2"));
    }

    @Test
    public void upgrade300105DropsThePinModelColumnsAndMayRunAgain() {
        // Running the build twice shows it tolerates columns that are already gone; both runs must
        // report nothing.
        assertOk(Host.runUpgrade(300105));
        assertOk(Host.runUpgrade(300105));

        assertFalse(_db.columnExists("rail_cars", "pin_model"));
        assertFalse(_db.columnExists("rail_car_types", "pin_model"));
        assertFalse(_db.columnExists("rail_ar_cars", "pin_model"));
    }

    @Test
    public void upgrade302501TurnsSpottingStatusNoneIntoNotSpottedAndReportsAFailedUpdate() {
        _jdbc.update("INSERT INTO rail_car_visits (id, spotting_status) VALUES ('V1', 'NONE'), ('V2', 'GPS')");

        assertOk(Host.runUpgrade(302501));

        // Only the NONE value turns into NOTSPOTTED; V2's GPS is left unchanged.
        assertEquals("NOTSPOTTED", _jdbc.queryForObject("SELECT spotting_status FROM rail_car_visits WHERE id = 'V1'", String.class));
        assertEquals("GPS", _jdbc.queryForObject("SELECT spotting_status FROM rail_car_visits WHERE id = 'V2'", String.class));

        _jdbc.update("ALTER TABLE rail_car_visits DROP COLUMN spotting_status");
        assertTrue(Host.runUpgrade(302501).hasError());
    }

    @Test
    public void upgrades340002And350001TurnATrueGrossWeightSettingIntoPopulateGrossWeight() {
        // Each build starts from the same three rows. Only INVRAIL001 with 'TRUE' becomes
        // POPULATE_GROSS_WEIGHT. The same setting with 'false' and INVOTHER with 'true' are left
        // alone. The expected string assumes cnfig_gkey follows the insert order, and the build
        // number is the assertion message, so a failure names its build.
        for (int build : new int[]{340002, 350001}) {
            _jdbc.update("DELETE FROM config_settings");
            _jdbc.update("INSERT INTO config_settings (cfg_id, cnfig_value) VALUES ('INVRAIL001', 'TRUE'),"
                    + " ('INVRAIL001', 'false'), ('INVOTHER', 'true')");

            assertOk(Host.runUpgrade(build));

            assertEquals(build + "", "POPULATE_GROSS_WEIGHT,false,true", String.join(",", _jdbc.queryForList(
                    "SELECT cnfig_value FROM config_settings ORDER BY cnfig_gkey", String.class)));
        }
    }

    @Test
    public void upgrade350003MakesTrackPrioritiesOfNoPlanOrTrackPossible() {
        assertOk(Host.runUpgrade(350003));

        assertNull(_db.findUniqueConstraintNameByColumnNames("rail_track_priority", new String[]{"track_plan_gkey"}));
        assertEquals("rail_trpr_plan_gkey_fki", _db.findFKConstraintNameByColumnNames("rail_track_priority",
                new String[]{"track_plan_gkey"}));
        assertNotNull(_db.indexExists("rail_track_priority", new String[]{"track_plan_gkey"}));
        assertTrue(_db.isColumnNullable("rail_track_priority", "track_plan_gkey"));
        assertTrue(_db.isColumnNullable("rail_track_priority", "track_gkey"));
    }

    @Test
    public void upgrade370001DropsTheArchiveReferencesToBinsSetsAndSections() {
        assertOk(Host.runUpgrade(370001));

        assertNull(_db.findFKConstraintNameByColumnNames("rail_ar_car_visits", new String[]{"bin"}));
        assertNull(_db.findFKConstraintNameByColumnNames("rail_ar_cars", new String[]{"reference_set"}));
        assertNull(_db.findFKConstraintNameByColumnNames("rail_ar_cars", new String[]{"railcar_section_gkey"}));
    }

    @Test
    public void upgrade380004WidensTheLocationIdsOfCarVisits() {
        assertOk(Host.runUpgrade(380004));

        // COLUMN_TYPE is used rather than DATA_TYPE because only it includes the length.
        assertEquals("varchar(20)", columnType("rail_car_visits", "loc_id"));
        assertEquals("varchar(20)", columnType("rail_ar_car_visits", "loc_id"));
    }

    @Test
    public void upgrade5017GivesEachCarItsStateDepartedWhenItsLatestTrainLeft() throws BizViolation {
        String car = uid("RC");
        TrainVisitDetails earlier = train("OUT", "<outbound-railcar visit-id='" + car + "'/>");
        departed(earlier, 1000L);
        RailcarVisit first = (RailcarVisit) earlier.getRvdtlsOutboundRailcarVisits().iterator().next();
        first.setFieldValue(RailField.RCARV_RAILCAR_STATE, null);
        train("IN", "<inbound-railcar visit-id='" + uid("RC") + "'/>");

        assertOk(Host.runUpgrade(5017));

        assertNotNull(first.getRcarvRailcarState());
        assertEquals(new Date(1000L), first.getRcarvRailcarState().getRcarsttLastDeparted());
    }

    @Test
    public void upgrades5043And5044DropTheUniqueRailcarTypeIdOnMySql() {
        // 5044 runs first and must leave the unique id constraint in place. After 5043, two rail
        // car types with the same id must both insert.
        assertOk(Host.runUpgrade(5044));
        assertNotNull(_db.findUniqueConstraintNameByColumnNames("rail_car_types", new String[]{"id"}));

        assertOk(Host.runUpgrade(5043));

        _jdbc.update("INSERT INTO rail_car_types (id) VALUES ('T'), ('T')");
    }

    @Test
    public void upgrade5052WidensTheEquipmentLicenseState() {
        try {
            _jdbc.update("INSERT INTO ref_equipment (id_full, license_state) VALUES ('E1', 'ABC')");
            // fail throws an AssertionError, which is not a DataAccessException, so it passes
            // through the catch and fails the test if the 3-letter state already fits.
            fail("a state of 3 letters fits only after the upgrade");
        } catch (DataAccessException e) {
            // the column is still 2 long
        }

        assertOk(Host.runUpgrade(5052));

        _jdbc.update("INSERT INTO ref_equipment (id_full, license_state) VALUES ('E1', 'ABC')");
    }

    @Test
    public void upgrade6025RecomputesTheVisibilityOfRailcarVisits() throws BizViolation {
        TrainVisitDetails tvd = train("OUT", "<outbound-railcar visit-id='" + uid("RC") + "'/>");
        RailcarVisit rcv = (RailcarVisit) tvd.getRvdtlsOutboundRailcarVisits().iterator().next();
        // With the train in WORKING, the railcar visit starts out not visible. The build must
        // recompute the flag to true without anything else changing.
        tvd.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);
        assertFalse(rcv.isRcarvVisibleInSPARCS());

        assertOk(Host.runUpgrade(6025));

        assertTrue(rcv.isRcarvVisibleInSPARCS());
    }

    /**
     * Saves a new itinerary and service and imports the train visit as SNX XML, with the caller's
     * railcar elements inserted verbatim. It then looks up the visit by id in the thread facility.
     * The import must report no message, otherwise the test fails here.
     */
    private TrainVisitDetails train(String inDirection, String inRailcars) throws BizViolation {
        String id = uid("TV");
        CarrierItinerary itinerary = new CarrierItinerary();
        itinerary.setItinId(uid("IT"));
        HibernateApi.getInstance().save(itinerary);
        CarrierService service = new CarrierService();
        service.setSrvcId(uid("SV"));
        service.setSrvcItinerary(itinerary);
        HibernateApi.getInstance().save(service);
        assertOk(Host.importSnx("<train-visit id='" + id + "' service-id='" + service.getSrvcId() + "' direction='"
                + inDirection + "'>" + inRailcars + "</train-visit>"));
        return TrainVisitDetails.resolveTvdFromCv(CarrierVisit.findCarrierVisit(ContextHelper.getThreadFacility(),
                LocTypeEnum.TRAIN, id));
    }

    private static void departed(TrainVisitDetails inTvd, long inAtd) {
        // The arrival is set 500 ms before the departure, so for an ATD of 1000 the ATA is 500.
        inTvd.getCvdCv().setCvATA(new Date(inAtd - 500L));
        inTvd.getCvdCv().setCvATD(new Date(inAtd));
    }

    private String statuses(String inId) {
        return _jdbc.queryForObject("SELECT CONCAT_WS('|', connector_status, spotting_status, plat_transfer_points)"
                + " FROM rail_car_visits WHERE id = ?", String.class, inId);
    }

    private String dataType(String inTable, String inColumn) {
        return _jdbc.queryForObject("SELECT DATA_TYPE FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE()"
                + " AND TABLE_NAME = ? AND COLUMN_NAME = ?", String.class, inTable, inColumn);
    }

    private String columnType(String inTable, String inColumn) {
        return _jdbc.queryForObject("SELECT COLUMN_TYPE FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE()"
                + " AND TABLE_NAME = ? AND COLUMN_NAME = ?", String.class, inTable, inColumn);
    }

    private static void assertOk(MessageCollector inMessages) {
        // Any message at all fails the test, not just errors, and the collected messages become
        // the failure text.
        assertFalse(inMessages.toString(), inMessages.containsMessage());
    }

    private static String uid(String inPrefix) {
        // The "UPG" infix and this class's own counter keep these ids distinct from those of
        // UlcTestData.
        return inPrefix + "UPG" + COUNTER.incrementAndGet();
    }

    /**
     * Null when Host.database() finds no database; the tests only use it after the assumption in
     * resetDatabase has passed.
     */
    private DatabaseHelper _db;
    private JdbcTemplate _jdbc;
    private static final AtomicInteger COUNTER = new AtomicInteger();
}
