package com.talbero.rail.business.entity;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.RailBizMetafield;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Logger;

/**
 * Verify UFV can be visible to SPARCS after train phase set to DEPARTED and not visible when train closed.
 *
 */
public class UfvVisibilityOnTvPhaseChangesSaTestSuite extends BaseFullRailTestCase {

    /**
     * Passed through for test cast to do real work.
     *
     * @param inS
     */
    public UfvVisibilityOnTvPhaseChangesSaTestSuite(String inS) {
        super(inS);
    }

     /**
     * Pass in test name for test case to do real work.
     */
    public UfvVisibilityOnTvPhaseChangesSaTestSuite() {
        super("UFV Visibility on TV Phase Changes");
    }

     /**
     * @return JUnit test suite of all tests cases in this class.
     */
    public static Test suite() {
        return (new TestSuite(UfvVisibilityOnTvPhaseChangesSaTestSuite.class));
    }

     /**
     * @param inArgs exec parameters are ignored.
     */
    public static void main(String[] inArgs) {
        TestRunner.run(suite());
    }

     /**
      * Verify UFV is visible to SPARCS when TV is departed, and not when TV is closed.
      */
     public void testUfvVisibilityOnTVPhaseChanges() {
        //Test Train Visits
        String ibTvId = "IB08081401";
        String obTvId = "OB08081402";

        //Test Railcar
        String rcarId = "RC08081403";

        //Test Equipment 
        String cntrID = "NAVU080814010";

        // Opening the session at yard 1111 sets the thread yard that ContextHelper returns below.
        startHibernateAtYard1111();
        //first find the correct Yard reference code
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();

        // purge old container from Yard 1
        Equipment eq = Equipment.findEquipment(cntrID);
        // The container exists only if an earlier run left it behind, so purging is skipped on a
        // first run.
        if (eq != null)
            purgeUnits(eq, complex);

        //purge a test lines train visits
        purgeTrainVisit(ibTvId);
        purgeTrainVisit(obTvId);

        // The purge session is closed here so the deletions are finished before the train visits
        // and railcar below are created.
        endHibernate();

        //Create inbound train visit and move it to ARRIVED phase
        Long ibTvGkey = createInboundTrainVisit(ibTvId);
        Long carGkey = findOrCreateRailcar(rcarId);
        Long rcvGkey = addRailcarToTv(ibTvGkey, carGkey);

        try {
            // The inbound visit is stepped through each phase in turn, ending at ARRIVED, before
            // the railcar is reused on the outbound train.
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.CREATED);
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.INBOUND);
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.ARRIVED);
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is visible to SPARCS when TV phase is DEPARTED", e);
        }

        //Create OB Train Visit and add the railcar to it
        Long obTvGkey = createOutboundTrainVisit(obTvId);
        Long obRcvGkey = addRailcarToTv(obTvGkey, carGkey);

        assertNotNull("Expected Out RCV Gkey to be not null", obRcvGkey);
        // The railcar keeps one visit across both trains, so adding it to the outbound train must
        // return the inbound railcar visit key.
        assertEquals("Expected to use the same Railcar Visit when adding it to an outbound train", rcvGkey, obRcvGkey);
        LOGGER.info("Find or create the equipment");
        // Stays null if unit creation fails, which the later not-null check catches.
        Long ufvGkey = null;
        try {
            // The thread yard is read again here because the earlier session was closed and a new
            // one is started.
            startHibernateAtYard1111();
            //first find the correct Yard reference code
            yard = ContextHelper.getThreadYard();
            facility = yard.getYrdFacility();
            Equipment ctr = findOrCreateTestContainer(cntrID, "2200");

            UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
            //create a unit in unit manger
            UnitFacilityVisit ufv = unitMgr.createYardBornUnit(facility, ctr, "10105.1", "UfvVisibilityOnTvPhaseChangesSaTestSuite");

            // Only the key leaves this block, because the unit object belongs to a session that is
            // closed in the finally clause; later checks reload it by this key.
            ufvGkey = ufv.getUfvGkey();

            // Make Obconsignment on the UFV
            TrainVisitDetails tvd = TrainVisitDetails.hydrate(obTvGkey);
            CarrierVisit obTrainVisit = tvd.getCvdCv();
            // Setting the outbound carrier ties the unit's departure, and so its SPARCS
            // visibility, to the outbound train's phase.
            ufv.updateObCv(obTrainVisit);

            // Save the unit with the obconsignment set up
            HibernateApi.getInstance().save(ufv);

            // Assert that UFV is visible in SPARCS while in yard
            assertTrue("UFV should be visible to SPARCS when in yard", ufv.getUfvVisibleInSparcs());
        } catch (BizViolation bv) {
            failOnException("Exception while creating unit in yard departing by outbound train", bv);
        } finally {
            endHibernate();
        }

        try {
            // The outbound visit must reach WORKING before the container can be loaded onto its
            // railcar.
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.INBOUND);
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.ARRIVED);
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.WORKING);
        } catch (Exception e) {
            failOnException("Exception when transitioning visit phase of outbound carrier to working", e);
        }

        //Load UFV to OB RCV
        assertNotNull("Expected a non-null UFV Gkey", ufvGkey);

        //load the unit on to the rail car .
        loadContainerToRailCar(cntrID, obTvGkey, rcarId, "1B1");

        try {
            // COMPLETE comes before DEPARTED; the unit must still be visible after departure and
            // only lose visibility at CLOSED.
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.COMPLETE);
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.DEPARTED);
        } catch (Exception e) {
            failOnException("Exception when transitioning visit phase of outbound carrier to Departed", e);
        }

        try {
            // Reload UFV, assert visible in sparcs
            startHibernateAtYard1111();
            // A fresh session loads the unit so the flag reflects what the phase changes saved,
            // not a cached instance.
            UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey);
            assertTrue("UFV should be visible to SPARCS upon TV Departure", ufv.getUfvVisibleInSparcs());
        } catch (Exception e) {
            failOnException("Exception while verifying UFV visible in SPARCS when OB Train has departed", e);
        } finally {
            endHibernate();
        }


        try {
            // Closing the outbound visit is the step expected to clear the unit's SPARCS
            // visibility.
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.CLOSED);
        } catch (Exception e) {
            failOnException("Exception when transitioning visit phase of outbound carrier to Closed", e);
        }

        //Wait a moment before reloading the UFV after closing the train visit.
        try {Thread.sleep(1000);	} catch (InterruptedException e) {}

        try {
            // Reload UFV, assert not visible in sparcs
            startHibernateAtYard1111();
            UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey);
            assertFalse("UFV should NOT be visible to SPARCS upon TV phase set to CLOSED", ufv.getUfvVisibleInSparcs());
        } catch (Exception e) {
            failOnException("Exception while verifying UFV is NOT visible in SPARCS when OB Train has been marked closed", e);
        } finally {
            endHibernate();
        }

    }

    /**
     * Loads the unit onto the named railcar slot of the given train visit through the
     * "ralLoadToRail" request, as a client would.
     */
    private void loadContainerToRailCar(String inUnitNbr, Long inTVGkey, String inRcarId, String inSlot) {
        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RailBizMetafield.UNIT_LOAD_RAIL, inTVGkey);
        fields.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, inUnitNbr);
        fields.setFieldChange(InventoryBizMetafield.UNIT_STOW_POS, inSlot);
        fields.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR, inRcarId);

        UserContext testUser = getTestUserContextAtYrd1111();
        BizRequest req = new BizRequest(testUser);
        CrudOperation crud = new CrudOperation(null, 1, "TrainVisitDetails", fields, null);
        req.addCrudOperation(crud);
        // Execute load to rail
        BizResponse response = CrudDelegate.executeBizRequest(req, "ralLoadToRail");
        // Only SEVERE messages fail the load; warnings are allowed. The whole response goes into
        // the failure text for diagnosis.
        assertEquals("loadToOBTrainVisit failed \n " + response, 0, response.getMessageCount(MessageLevel.SEVERE));
    }

    private static final Logger LOGGER = Logger.getLogger(UfvVisibilityOnTvPhaseChangesSaTestSuite.class.getName());


}
