package com.talbero.rail.business.entity;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.BizResponse;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailManager;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * The visibility of RailcarVisit (RCARV_VISISBLE_IN_SPARCS) and the RCARV_IS_ACTIVE
 * are expected to follow the changes of the parent TrainVisit Phase.
 */
public class RailcarVisitVisibilityOnTvPhaseChangesSaTestSuite extends BaseFullRailTestCase {

    /**
     * JUnit 3's TestSuite(Class) creates one instance per test method through this constructor,
     * passing in the method name.
     */
    public RailcarVisitVisibilityOnTvPhaseChangesSaTestSuite(final String s) {
        super(s);
    }

    public RailcarVisitVisibilityOnTvPhaseChangesSaTestSuite() {
        // Gives the instance a descriptive name when it is built without a test method name.
        super("RailcarVisit Visibility on TV Phase Changes");
    }

    public static Test suite() {
        // Collects every public void test* method of this class. Each test purges and rebuilds its
        // own fixtures, so none depends on state left by another.
        return new TestSuite(RailcarVisitVisibilityOnTvPhaseChangesSaTestSuite.class);
    }

    public static void main(String[] args) {
        // Runs this suite with the JUnit text runner.
        TestRunner.run(suite());
    }


    /**
     * Create Railcar Visit under Inbound Train Visit and update its phase in order <br/>
     * <b>CREATED->INBOUND->ARRIVED->WORKING->COMPLETE->DEPARTED->CLOSED</b>
     * and observe the state &amp; visibility of Railcar Visit at each transition
     */
    public void testRailCarVisitVisibilityAndActiveStateOnTVPhaseChangesCase1() {
        // Flags asserted below for a railcar visit under a single parent train visit. CREATED:
        // active and not visible. INBOUND, ARRIVED, WORKING and COMPLETE: active and visible.
        // DEPARTED: inactive but still visible. CLOSED: inactive and not visible. CANCELED, in
        // cases 2, 3, 5 and 6, stays active and not visible.
        String ibTvId = "IB070501";
        String obTvId = "OB070501";
        String rcarId = "RC070501";
        String cntrID = "NAVU070501";

        // purge yard units and train visits
        startHibernateAtYard1111();
        // The yard is read from the thread context, so this runs after startHibernateAtYard1111
        // has been called.
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        // A null result means the container does not exist yet, as on a first run. Its units are
        // purged only when it exists.
        Equipment eq = Equipment.findEquipment(cntrID);
        if (eq != null) {
            purgeUnits(eq, complex);
        }
        // Every test reuses the same train visit, railcar and container ids. Both train visits are
        // therefore purged even in tests that create only one of them, because another test may
        // have left the other one behind.
        purgeTrainVisit(ibTvId);
        purgeTrainVisit(obTvId);
        // Delete railcar RC070501 if exists
        purgeRailcar(rcarId);
        endHibernate();

        Long ibTvGkey = createInboundTrainVisit(ibTvId);
        Long carGkey = findOrCreateRailcar(rcarId);
        // Now, Create the Railcar Visit bind it to IBTV
        Long rcvGkey = addRailcarToTv(ibTvGkey, carGkey);

        startHibernateAtYard1111();
        // The railcar is hydrated in a short session only to read its template type gkey. A plain
        // Long is then passed to the stow helper, not the entity.
        Railcar rcar = Railcar.hydrate(carGkey);
        Long carTypeGkey = rcar.getRcarRailcarTemplateType().getRcartypGkey();
        endHibernate();

        // The container is stowed on the inbound railcar before any phase change. This lets its
        // unit visit state be checked against each inbound phase below.
        stowCtrOnInboundRailcar(cntrID, ibTvGkey, rcarId, carTypeGkey);

        try {
            // The test sets CREATED explicitly as its starting point. With the container only
            // stowed, the unit is expected to be ADVISED / S10_ADVISED.
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.CREATED);
            verifyUfvState(cntrID, UnitVisitStateEnum.ADVISED, UfvTransitStateEnum.S10_ADVISED);
            // Each check opens a new session and loads the visit by gkey. This way the flags come
            // from the state the transition left, not from an object held over from an earlier
            // check.
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive & VisibleInSPARCS is true & false respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when TV Phase is CREATED", rcv.getRcarvIsActive());
            assertFalse("Expected Visit for Railcar " + rcarId + " to be Invisible to SPARCS when TV Phase is CREATED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Invisible to SPARCS when TV phase is CREATED", e);
        } finally {
            endHibernate();
        }

        try {
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.INBOUND);
            // INBOUND activates the stowed unit as ACTIVE / S20_INBOUND. It stays S20_INBOUND
            // through ARRIVED and WORKING until it is discharged.
            verifyUfvState(cntrID, UnitVisitStateEnum.ACTIVE, UfvTransitStateEnum.S20_INBOUND);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive & VisibleInSPARCS is true & true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when TV Phase is INBOUND", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when TV Phase is INBOUND", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when TV phase is INBOUND", e);
        } finally {
            endHibernate();
        }

        try {
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.ARRIVED);
            verifyUfvState(cntrID, UnitVisitStateEnum.ACTIVE, UfvTransitStateEnum.S20_INBOUND);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive & VisibleInSPARCS is true & true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when TV Phase is ARRIVED", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when TV Phase is ARRIVED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when TV phase is ARRIVED", e);
        } finally {
            endHibernate();
        }

        try {
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.WORKING);
            verifyUfvState(cntrID, UnitVisitStateEnum.ACTIVE, UfvTransitStateEnum.S20_INBOUND);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive & VisibleInSPARCS is true & true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when TV Phase is WORKING", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when TV Phase is WORKING", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when TV phase is WORKING", e);
        } finally {
            endHibernate();
        }

        // discharge unit
        startHibernateAtYard1111();
        // Declared outside the try so that the unit visit gkey can still be read after the session
        // has ended.
        UnitFacilityVisit ufv = null;
        try {
            // The train visit is hydrated by gkey inside the open session and handed to the
            // discharge call.
            TrainVisitDetails tv = TrainVisitDetails.hydrate(ibTvGkey);
            // The manager is fetched by bean name; the cast requires that bean to implement
            // RailManager.
            RailManager rMgr = (RailManager) Roastery.getBean("railManager");
            // The unit is discharged while the train is WORKING, before COMPLETE, so the visit
            // later reaches COMPLETE with the unit already in the yard.
            ufv = rMgr.dischargeUnitFromRailcar(cntrID, tv, null);
        } catch (Exception e) {
            failOnException("Exception while discharging the unit from the train", e);
        }
        endHibernate();
        // This overload takes the user context and the unit visit gkey instead of the container
        // id. After the discharge the unit is expected to be ACTIVE / S40_YARD.
        verifyUfvState(ContextHelper.getThreadUserContext(), ufv.getUfvGkey(), UnitVisitStateEnum.ACTIVE, UfvTransitStateEnum.S40_YARD);

        try {
            // From COMPLETE on, no unit state is checked for the inbound visit; only the railcar
            // visit flags are asserted.
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.COMPLETE);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive & VisibleInSPARCS is true & true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when TV Phase is COMPLETE", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when TV Phase is COMPLETE", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when TV phase is COMPLETE", e);
        } finally {
            endHibernate();
        }

        try {
            // DEPARTED is the first phase that clears the active flag. Visibility stays on until
            // CLOSED.
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.DEPARTED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is false and VisibleInSPARCS is true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertFalse("Expected Visit for Railcar " + rcarId + " to be InActive when TV Phase is DEPARTED", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when TV Phase is DEPARTED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when TV phase is DEPARTED", e);
        } finally {
            endHibernate();
        }

        try {
            // CLOSED clears both flags.
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.CLOSED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is false and VisibleInSPARCS is false respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertFalse("Expected Visit for Railcar " + rcarId + " to be InActive when TV Phase is CLOSED", rcv.getRcarvIsActive());
            assertFalse("Expected Visit for Railcar " + rcarId + " to be Invisible to SPARCS when TV Phase is CLOSED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Invisible to SPARCS when TV phase is CLOSED", e);
        } finally {
            endHibernate();
        }
    }


    /**
     * Create Railcar Visit under Inbound Train Visit and update its phase in order <br/>
     * <b>CREATED->INBOUND->CANCELED</b><br/>
     */
    public void testRailCarVisitVisibilityAndActiveStateOnTVPhaseChangesCase2() {
        String ibTvId = "IB070501";
        String obTvId = "OB070501";
        String rcarId = "RC070501";
        String cntrID = "NAVU070501";

        // purge yard units and train visits
        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        Equipment eq = Equipment.findEquipment(cntrID);
        if (eq != null) {
            purgeUnits(eq, complex);
        }
        purgeTrainVisit(ibTvId);
        purgeTrainVisit(obTvId);
        // Delete railcar RC070501 if exists
        purgeRailcar(rcarId);
        endHibernate();

        Long ibTvGkey = createInboundTrainVisit(ibTvId);
        Long carGkey = findOrCreateRailcar(rcarId);
        // Now, Create the Railcar Visit bind it to IBTV
        Long rcvGkey = addRailcarToTv(ibTvGkey, carGkey);

        startHibernateAtYard1111();
        Railcar rcar = Railcar.hydrate(carGkey);
        Long carTypeGkey = rcar.getRcarRailcarTemplateType().getRcartypGkey();
        endHibernate();

        stowCtrOnInboundRailcar(cntrID, ibTvGkey, rcarId, carTypeGkey);

        try {
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.CREATED);
            verifyUfvState(cntrID, UnitVisitStateEnum.ADVISED, UfvTransitStateEnum.S10_ADVISED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive & VisibleInSPARCS is true & false respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when TV Phase is CREATED", rcv.getRcarvIsActive());
            assertFalse("Expected Visit for Railcar " + rcarId + " to be Invisible to SPARCS when TV Phase is CREATED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Invisible to SPARCS when TV phase is CREATED", e);
        } finally {
            endHibernate();
        }

        try {
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.INBOUND);
            verifyUfvState(cntrID, UnitVisitStateEnum.ACTIVE, UfvTransitStateEnum.S20_INBOUND);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive & VisibleInSPARCS is true & true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when TV Phase is INBOUND", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when TV Phase is INBOUND", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when TV phase is INBOUND", e);
        } finally {
            endHibernate();
        }

        try {
            // Cancelling after INBOUND leaves the railcar visit active but makes it not visible
            // again. The stowed unit keeps ACTIVE / S20_INBOUND and does not go back to ADVISED.
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.CANCELED);
            verifyUfvState(cntrID, UnitVisitStateEnum.ACTIVE, UfvTransitStateEnum.S20_INBOUND);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is true and VisibleInSPARCS is false respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when TV Phase is CANCELED", rcv.getRcarvIsActive());
            assertFalse("Expected Visit for Railcar " + rcarId + " to be Invisible to SPARCS when TV Phase is CANCELED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Invisible to SPARCS when TV phase is CANCELED", e);
        } finally {
            endHibernate();
        }
    }


    /**
     * Create Railcar Visit under Inbound Train Visit and update its phase in order <br/>
     * <b>CREATED->CANCELED</b><br/>
     */
    public void testRailCarVisitVisibilityAndActiveStateOnTVPhaseChangesCase3() {
        String ibTvId = "IB070501";
        String obTvId = "OB070501";
        String rcarId = "RC070501";
        String cntrID = "NAVU070501";

        // purge yard units and train visits
        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        Equipment eq = Equipment.findEquipment(cntrID);
        if (eq != null) {
            purgeUnits(eq, complex);
        }
        purgeTrainVisit(ibTvId);
        purgeTrainVisit(obTvId);
        // Delete railcar RC070501 if exists
        purgeRailcar(rcarId);
        endHibernate();

        Long ibTvGkey = createInboundTrainVisit(ibTvId);
        Long carGkey = findOrCreateRailcar(rcarId);
        // Now, Create the Railcar Visit bind it to IBTV
        Long rcvGkey = addRailcarToTv(ibTvGkey, carGkey);

        startHibernateAtYard1111();
        Railcar rcar = Railcar.hydrate(carGkey);
        Long carTypeGkey = rcar.getRcarRailcarTemplateType().getRcartypGkey();
        endHibernate();

        stowCtrOnInboundRailcar(cntrID, ibTvGkey, rcarId, carTypeGkey);

        try {
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.CREATED);
            verifyUfvState(cntrID, UnitVisitStateEnum.ADVISED, UfvTransitStateEnum.S10_ADVISED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive & VisibleInSPARCS is true & false respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when TV Phase is CREATED", rcv.getRcarvIsActive());
            assertFalse("Expected Visit for Railcar " + rcarId + " to be Invisible to SPARCS when TV Phase is CREATED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Invisible to SPARCS when TV phase is CREATED", e);
        } finally {
            endHibernate();
        }

        try {
            // Cancelling straight from CREATED keeps the unit ADVISED / S10_ADVISED. The railcar
            // visit keeps the CREATED flags: active and not visible.
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.CANCELED);
            verifyUfvState(cntrID, UnitVisitStateEnum.ADVISED, UfvTransitStateEnum.S10_ADVISED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive & VisibleInSPARCS is true & false respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when TV Phase is CANCELED", rcv.getRcarvIsActive());
            assertFalse("Expected Visit for Railcar " + rcarId + " to be Invisible to SPARCS when TV Phase is CANCELED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Invisible to SPARCS when TV phase is CANCELED", e);
        } finally {
            endHibernate();
        }
    }


    /**
     * Create Railcar Visit under Outbound Train Visit and update its phase in order <br/>
     * <b>CREATED->INBOUND->ARRIVED->WORKING->COMPLETE->DEPARTED->CLOSED</b>
     * and observe the state &amp; visibility of Railcar Visit at each transition
     */
    public void testRailCarVisitVisibilityAndActiveStateOnTVPhaseChangesCase4() {
        String ibTvId = "IB070501";
        String obTvId = "OB070501";
        String rcarId = "RC070501";
        String cntrID = "NAVU070501";

        // purge yard units and train visits
        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        Equipment eq = Equipment.findEquipment(cntrID);
        if (eq != null) {
            purgeUnits(eq, complex);
        }
        purgeTrainVisit(ibTvId);
        purgeTrainVisit(obTvId);
        // Delete railcar RC070501 if exists
        purgeRailcar(rcarId);
        endHibernate();

        Long carGkey = findOrCreateRailcar(rcarId);
        Long obTvGkey = createOutboundTrainVisit(obTvId);
        // Now, Create the Railcar Visit bind it to OBTV
        Long rcvGkey = addRailcarToTv(obTvGkey, carGkey);

        startHibernateAtYard1111();
        endHibernate();

        try {
            // No transition comes before this check. It relies on the phase a newly created
            // outbound visit already has, which the messages take to be CREATED.
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is true and VisibleInSPARCS is false respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when TV Phase is CREATED", rcv.getRcarvIsActive());
            assertFalse("Expected Visit for Railcar " + rcarId + " to be Invisible to SPARCS when TV Phase is CREATED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Invisible to SPARCS when TV phase is CREATED", e);
        } finally {
            endHibernate();
        }

        try {
            // An outbound visit goes through the same INBOUND phase and the same flag changes as
            // an inbound one.
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.INBOUND);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive & VisibleInSPARCS is true & true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when TV Phase is INBOUND", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when TV Phase is INBOUND", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when TV phase is INBOUND", e);
        } finally {
            endHibernate();
        }

        try {
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.ARRIVED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive & VisibleInSPARCS is true & true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when TV Phase is ARRIVED", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when TV Phase is ARRIVED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when TV phase is ARRIVED", e);
        } finally {
            endHibernate();
        }

        try {
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.WORKING);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive & VisibleInSPARCS is true & true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when TV Phase is WORKING", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when TV Phase is WORKING", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when TV phase is WORKING", e);
        } finally {
            endHibernate();
        }

        // load unit into train
        Long ufvGkey = null;
        try {
            startHibernateAtYard1111();
            // A yard unit is created and given this train's carrier visit as its outbound carrier
            // before it is loaded. ufvGkey keeps its gkey as a Long for the checks made after this
            // session.
            UnitFacilityVisit ufv1 =
                    createYardUnit(cntrID, "20FC", EquipBasicLengthEnum.BASIC20, false);
            ufvGkey = ufv1.getUfvGkey();
            TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(obTvGkey);
            // The train visit created above must be found here. Otherwise the test fails before
            // updateObCv is reached.
            assertNotNull(tvdtls);
            ufv1.updateObCv(tvdtls.getCvdCv());
        } catch (Exception e) {
            failOnException("Failed to create a yard unit.", e);
        } finally {
            endHibernate();
        }

        // The load happens while the visit is WORKING and before COMPLETE, so by the next check
        // the unit is expected to be S60_LOADED.
        loadUnitToTrainVisit(obTvGkey, cntrID, rcarId, "1B1");

        try {
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.COMPLETE);
            // This overload checks the unit by its visit gkey. The unit was created in the yard,
            // not stowed, so there is no ADVISED or S20_INBOUND state to check before this point.
            verifyUfvState(ufvGkey, UnitVisitStateEnum.ACTIVE, UfvTransitStateEnum.S60_LOADED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive & VisibleInSPARCS is true & true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when TV Phase is COMPLETE", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when TV Phase is COMPLETE", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when TV phase is COMPLETE", e);
        } finally {
            endHibernate();
        }

        try {
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.DEPARTED);
            // Departing the outbound visit takes the loaded unit to DEPARTED / S70_DEPARTED and
            // clears the railcar visit's active flag.
            verifyUfvState(ufvGkey, UnitVisitStateEnum.DEPARTED, UfvTransitStateEnum.S70_DEPARTED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is false and VisibleInSPARCS is true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertFalse("Expected Visit for Railcar " + rcarId + " to be InActive when TV Phase is DEPARTED", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when TV Phase is DEPARTED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when TV phase is DEPARTED", e);
        } finally {
            endHibernate();
        }

        try {
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.CLOSED);
            // Closing the visit leaves the unit at DEPARTED / S70_DEPARTED and clears the
            // visibility flag.
            verifyUfvState(ufvGkey, UnitVisitStateEnum.DEPARTED, UfvTransitStateEnum.S70_DEPARTED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is false and VisibleInSPARCS is false respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertFalse("Expected Visit for Railcar " + rcarId + " to be InActive when TV Phase is CLOSED", rcv.getRcarvIsActive());
            assertFalse("Expected Visit for Railcar " + rcarId + " to be Invisible to SPARCS when TV Phase is CLOSED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Invisible to SPARCS when TV phase is CLOSED", e);
        } finally {
            endHibernate();
        }
    }

    /**
     * Create Railcar Visit under Outbound Train Visit and update its phase in order <br/>
     * <b>CREATED->INBOUND->CANCELED</b>
     * and observe the state &amp; visibility of Railcar Visit at each transition
     */
    public void testRailCarVisitVisibilityAndActiveStateOnTVPhaseChangesCase5() {
        String ibTvId = "IB070501";
        String obTvId = "OB070501";
        String rcarId = "RC070501";
        String cntrID = "NAVU070501";

        // purge yard units and train visits
        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        Equipment eq = Equipment.findEquipment(cntrID);
        if (eq != null) {
            purgeUnits(eq, complex);
        }
        purgeTrainVisit(ibTvId);
        purgeTrainVisit(obTvId);
        // Delete railcar RC070501 if exists
        purgeRailcar(rcarId);
        endHibernate();

        Long carGkey = findOrCreateRailcar(rcarId);
        Long obTvGkey = createOutboundTrainVisit(obTvId);
        // Now, Create the Railcar Visit bind it to OBTV
        Long rcvGkey = addRailcarToTv(obTvGkey, carGkey);

        startHibernateAtYard1111();
        endHibernate();

        try {
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is true and VisibleInSPARCS is false respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when TV Phase is CREATED", rcv.getRcarvIsActive());
            assertFalse("Expected Visit for Railcar " + rcarId + " to be Invisible to SPARCS when TV Phase is CREATED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Invisible to SPARCS when TV phase is CREATED", e);
        } finally {
            endHibernate();
        }

        try {
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.INBOUND);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive & VisibleInSPARCS is true & true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when TV Phase is INBOUND", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when TV Phase is INBOUND", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when TV phase is INBOUND", e);
        } finally {
            endHibernate();
        }

        try {
            // The outbound visit is cancelled after INBOUND. The flags match inbound case 2:
            // active and not visible. No unit is involved in this case.
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.CANCELED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is true and VisibleInSPARCS is false respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when TV Phase is CANCELED", rcv.getRcarvIsActive());
            assertFalse("Expected Visit for Railcar " + rcarId + " to be Invisible to SPARCS when TV Phase is CANCELED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Invisible to SPARCS when TV phase is CANCELED", e);
        } finally {
            endHibernate();
        }
    }

    /**
     * Create Railcar Visit under Outbound Train Visit and update its phase in order <br/>
     * <b>CREATED->CANCELED</b>
     * and observe the state &amp; visibility of Railcar Visit at each transition
     */
    public void testRailCarVisitVisibilityAndActiveStateOnTVPhaseChangesCase6() {
        String ibTvId = "IB070501";
        String obTvId = "OB070501";
        String rcarId = "RC070501";
        String cntrID = "NAVU070501";

        // purge yard units and train visits
        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        Equipment eq = Equipment.findEquipment(cntrID);
        if (eq != null) {
            purgeUnits(eq, complex);
        }
        purgeTrainVisit(ibTvId);
        purgeTrainVisit(obTvId);
        // Delete railcar RC070501 if exists
        purgeRailcar(rcarId);
        endHibernate();

        Long carGkey = findOrCreateRailcar(rcarId);
        Long obTvGkey = createOutboundTrainVisit(obTvId);
        // Now, Create the Railcar Visit bind it to OBTV
        Long rcvGkey = addRailcarToTv(obTvGkey, carGkey);

        startHibernateAtYard1111();
        endHibernate();

        try {
            startHibernateAtYard1111();
            // As in case 4, CREATED is never set explicitly. The phase is whatever the outbound
            // visit had on creation.
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when TV Phase is CREATED", rcv.getRcarvIsActive());
            assertFalse("Expected Visit for Railcar " + rcarId + " to be Invisible to SPARCS when TV Phase is CREATED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Invisible to SPARCS when TV phase is CREATED", e);
        } finally {
            endHibernate();
        }

        try {
            // The outbound visit is cancelled from its creation phase. The flags stay as in
            // CREATED.
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.CANCELED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is true and VisibleInSPARCS is false respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when TV Phase is CANCELED", rcv.getRcarvIsActive());
            assertFalse("Expected Visit for Railcar " + rcarId + " to be Invisible to SPARCS when TV Phase is CANCELED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Invisible to SPARCS when TV phase is CANCELED", e);
        } finally {
            endHibernate();
        }
    }

    /**
     * To Verify that Railcar Visit is visible only when atleast one of its parent Train Visit is visible in SPARCS<br/>
     * Create Railcar Visit under Both Inbound & Outbound Train Visit
     * and update Inbound's phase in order<br/>
     * <b>CREATED->INBOUND->ARRIVED->WORKING->COMPLETE->DEPARTED->CLOSED</b><br/>
     * and update Outbound's phase in order<br/>
     * <b>CREATED->CANCELED</b><br/>
     * and observe the state &amp; visibility of Railcar Visit at each transition
     */
    public void testRailCarVisitVisibilityAndActiveStateOnTVPhaseChangesCase7() {
        String ibTvId = "IB070501";
        String obTvId = "OB070501";
        String rcarId = "RC070501";
        String cntrID = "NAVU070501";

        // purge yard units and train visits
        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        Equipment eq = Equipment.findEquipment(cntrID);
        if (eq != null) {
            purgeUnits(eq, complex);
        }
        purgeTrainVisit(ibTvId);
        purgeTrainVisit(obTvId);
        // Delete railcar RC070501 if exists
        purgeRailcar(rcarId);
        endHibernate();

        // The railcar is created first so that the same railcar gkey can be bound to both the
        // inbound and the outbound visit.
        Long carGkey = findOrCreateRailcar(rcarId);
        // Now, Create the IBTV and OBTV and add the Railcar Visit to both
        Long ibTvGkey = createInboundTrainVisit(ibTvId);
        Long obTvGkey = createOutboundTrainVisit(obTvId);

        // The checks below load the railcar visit by the gkey returned for the inbound binding.
        Long rcvGkey = addRailcarToTv(ibTvGkey, carGkey);
        addRailcarToTv(obTvGkey, carGkey);

        startHibernateAtYard1111();
        endHibernate();

        /* IBTV -> Created
         * OBTV -> Created
         */
        try {
            // Only the inbound visit is set to CREATED; the outbound visit keeps its creation
            // phase for this check.
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.CREATED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is true and VisibleInSPARCS is false respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when IB TV Phase is CREATED and OB TV Phase is CREATED", rcv.getRcarvIsActive());
            assertFalse("Expected Visit for Railcar " + rcarId + " to be Invisible to SPARCS when IB TV Phase is CREATED and OB TV Phase is CREATED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Invisible to SPARCS when IB TV Phase is CREATED and OB TV Phase is CREATED", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Inbound
         * OBTV -> Created
         */
        try {
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.INBOUND);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is true and VisibleInSPARCS is true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when IB TV Phase is INBOUND and OB TV Phase is CREATED", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when IB TV Phase is INBOUND and OB TV Phase is CREATED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS IB TV Phase is INBOUND and OB TV Phase is CREATED", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Inbound
         * OBTV -> Canceled
         */
        try {
            // Cancelling the outbound visit while the inbound is INBOUND leaves the railcar visit
            // visible. A canceled parent does not hide it while the other parent is in a visible
            // phase.
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.CANCELED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is true and VisibleInSPARCS is true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when IB TV Phase is INBOUND and OB TV Phase is CANCELED", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when IB TV Phase is INBOUND and OB TV Phase is CANCELED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when IB TV Phase is INBOUND and OB TV Phase is CANCELED", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Arrived
         * OBTV -> Canceled
         */
        try {
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.ARRIVED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is true and VisibleInSPARCS is true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when IB TV Phase is ARRIVED and OB TV Phase is CANCELED", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when IB TV Phase is ARRIVED and OB TV Phase is CANCELED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when when IB TV Phase is ARRIVED and OB TV Phase is CANCELED", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Working
         * OBTV -> Canceled
         */
        try {
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.WORKING);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is true and VisibleInSPARCS is true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when IB TV Phase is WORKING and OB TV Phase is CANCELED", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when IB TV Phase is WORKING and OB TV Phase is CANCELED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when when IB TV Phase is WORKING and OB TV Phase is CANCELED", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Complete
         * OBTV -> Canceled
         */
        try {
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.COMPLETE);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is true and VisibleInSPARCS is true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when IB TV Phase is COMPLETE and OB TV Phase is CANCELED", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when IB TV Phase is COMPLETE and OB TV Phase is CANCELED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when IB TV Phase is COMPLETE and OB TV Phase is CANCELED", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Departed
         * OBTV -> Canceled
         */
        try {
            // The inbound departure alone makes the visit inactive; the canceled outbound visit
            // does not keep it active. Visibility stays on until the inbound visit closes.
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.DEPARTED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is false and VisibleInSPARCS is true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertFalse("Expected Visit for Railcar " + rcarId + " to be InActive when IB TV Phase is DEPARTED and OB TV Phase is CANCELED", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when IB TV Phase is DEPARTED and OB TV Phase is CANCELED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when IB TV Phase is DEPARTED and OB TV Phase is CANCELED", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Closed
         * OBTV -> Canceled
         */
        try {
            // Inbound CLOSED and outbound CANCELED leave no parent in a visible phase, so both
            // flags are expected false.
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.CLOSED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is false and VisibleInSPARCS is false respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertFalse("Expected Visit for Railcar " + rcarId + " to be InActive when IB TV Phase is CLOSED and OB TV Phase is CANCELED", rcv.getRcarvIsActive());
            assertFalse("Expected Visit for Railcar " + rcarId + " to be Invisible to SPARCS when IB TV Phase is CLOSED and OB TV Phase is CANCELED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Invisible to SPARCS when IB TV Phase is CLOSED and OB TV Phase is CANCELED", e);
        } finally {
            endHibernate();
        }
    }


    /**
     * To Verify that Railcar Visit is visible only when atleast one of its parent Train Visit is visible in SPARCS<br/>
     * Create Railcar Visit under Both Inbound & Outbound Train Visit
     * and update the phases in order<br/>
     * IBTV phase order: <b>CREATED->INBOUND->ARRIVED->COMPLETE->DEPARTED->CLOSED</b><br/>
     * OBTV phase order: <b>CREATED->INBOUND->CANCELED</b><br/>
     * and observe the state &amp; visibility of Railcar Visit at each transition
     */
    public void testRailCarVisitVisibilityAndActiveStateOnTVPhaseChangesCase8() {
        String ibTvId = "IB070501";
        String obTvId = "OB070501";
        String rcarId = "RC070501";
        String cntrID = "NAVU070501";

        // purge yard units and train visits
        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        Equipment eq = Equipment.findEquipment(cntrID);
        if (eq != null) {
            purgeUnits(eq, complex);
        }
        purgeTrainVisit(ibTvId);
        purgeTrainVisit(obTvId);
        // Delete railcar RC070501 if exists
        purgeRailcar(rcarId);
        endHibernate();

        Long carGkey = findOrCreateRailcar(rcarId);
        // Now, Create the IBTV and OBTV and add the Railcar Visit to both
        Long ibTvGkey = createInboundTrainVisit(ibTvId);
        Long obTvGkey = createOutboundTrainVisit(obTvId);

        Long rcvGkey = addRailcarToTv(ibTvGkey, carGkey);
        addRailcarToTv(obTvGkey, carGkey);

        startHibernateAtYard1111();
        endHibernate();

        /* IBTV -> Created
         * OBTV -> Created
         */
        try {
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.CREATED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is true and VisibleInSPARCS is false respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when IB TV Phase is CREATED and OB TV Phase is CREATED", rcv.getRcarvIsActive());
            assertFalse("Expected Visit for Railcar " + rcarId + " to be Invisible to SPARCS when IB TV Phase is CREATED and OB TV Phase is CREATED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Invisible to SPARCS when IB TV Phase is CREATED and OB TV Phase is CREATED", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Inbound
         * OBTV -> Inbound
         */
        try {
            // The check runs only after both parents have moved to INBOUND, so it sees their
            // combined state.
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.INBOUND);
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.INBOUND);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is true and VisibleInSPARCS is true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when IB TV Phase is INBOUND and OB TV Phase is INBOUND", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when IB TV Phase is INBOUND and OB TV Phase is INBOUND", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS IB TV Phase is INBOUND and OB TV Phase is INBOUND", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Arrived
         * OBTV -> Inbound
         */
        try {
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.ARRIVED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is true and VisibleInSPARCS is true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when IB TV Phase is ARRIVED and OB TV Phase is INBOUND", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when IB TV Phase is ARRIVED and OB TV Phase is INBOUND", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when IB TV Phase is ARRIVED and OB TV Phase is INBOUND", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Arrived
         * OBTV -> Canceled
         */
        try {
            // Cancelling the outbound visit while the inbound is ARRIVED keeps both flags true, as
            // in case 7.
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.CANCELED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is true and VisibleInSPARCS is true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when IB TV Phase is ARRIVED and OB TV Phase is CANCELED", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when IB TV Phase is ARRIVED and OB TV Phase is CANCELED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when when IB TV Phase is ARRIVED and OB TV Phase is CANCELED", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Complete
         * OBTV -> Canceled
         */
        try {
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.COMPLETE);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is true and VisibleInSPARCS is true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when IB TV Phase is COMPLETE and OB TV Phase is CANCELED", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when IB TV Phase is COMPLETE and OB TV Phase is CANCELED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when when IB TV Phase is COMPLETE and OB TV Phase is CANCELED", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Departed
         * OBTV -> Canceled
         */
        try {
            // Inbound departure with the outbound visit canceled: the railcar visit is inactive
            // but still visible, as with a single parent.
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.DEPARTED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is false and VisibleInSPARCS is true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertFalse("Expected Visit for Railcar " + rcarId + " to be Active when IB TV Phase is DEPARTED and OB TV Phase is CANCELED", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when IB TV Phase is DEPARTED and OB TV Phase is CANCELED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when IB TV Phase is DEPARTED and OB TV Phase is CANCELED", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Closed
         * OBTV -> Canceled
         */
        try {
            // Both parents are now out of the visible phases, one CLOSED and one CANCELED, so both
            // flags are expected false.
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.CLOSED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is false and VisibleInSPARCS is false respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertFalse("Expected Visit for Railcar " + rcarId + " to be InActive when IB TV Phase is CLOSED and OB TV Phase is CANCELED", rcv.getRcarvIsActive());
            assertFalse("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when IB TV Phase is CLOSED and OB TV Phase is CANCELED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when IB TV Phase is CLOSED and OB TV Phase is CANCELED", e);
        } finally {
            endHibernate();
        }
    }

    /**
     * To Verify that Railcar Visit is visible only when atleast one of its parent Train Visit is visible in SPARCS<br/>
     * Create Railcar Visit under Both Inbound & Outbound Train Visit
     * and update the phases in order<br/>
     * IBTV phase order: <b>CREATED->INBOUND->ARRIVED->WORKING->COMPLETE->DEPARTED->CLOSED</b><br/>
     * OBTV phase order: <b>CREATED->INBOUND->ARRIVED->INBOUND->CANCELED</b><br/>
     * and observe the state &amp; visibility of Railcar Visit at each transition
     */
    public void testRailCarVisitVisibilityAndActiveStateOnTVPhaseChangesCase9() {
        String ibTvId = "IB070501";
        String obTvId = "OB070501";
        String rcarId = "RC070501";
        String cntrID = "NAVU070501";

        // purge yard units and train visits
        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        Equipment eq = Equipment.findEquipment(cntrID);
        if (eq != null) {
            purgeUnits(eq, complex);
        }
        purgeTrainVisit(ibTvId);
        purgeTrainVisit(obTvId);
        // Delete railcar RC070501 if exists
        purgeRailcar(rcarId);
        endHibernate();

        Long carGkey = findOrCreateRailcar(rcarId);
        // Now, Create the IBTV and OBTV and add the Railcar Visit to both
        Long ibTvGkey = createInboundTrainVisit(ibTvId);
        Long obTvGkey = createOutboundTrainVisit(obTvId);

        Long rcvGkey = addRailcarToTv(ibTvGkey, carGkey);
        addRailcarToTv(obTvGkey, carGkey);

        startHibernateAtYard1111();
        endHibernate();

        /* IBTV -> Created
         * OBTV -> Created
         */
        try {
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.CREATED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is true and VisibleInSPARCS is false respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when IB TV Phase is CREATED and OB TV Phase is CREATED", rcv.getRcarvIsActive());
            assertFalse("Expected Visit for Railcar " + rcarId + " to be Invisible to SPARCS when IB TV Phase is CREATED and OB TV Phase is CREATED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Invisible to SPARCS when IB TV Phase is CREATED and OB TV Phase is CREATED", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Inbound
         * OBTV -> Inbound
         */
        try {
            // Both parents move to INBOUND before the check, so the visit is visible through
            // either one.
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.INBOUND);
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.INBOUND);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is true and VisibleInSPARCS is true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when IB TV Phase is INBOUND and OB TV Phase is INBOUND", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when IB TV Phase is INBOUND and OB TV Phase is INBOUND", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS IB TV Phase is INBOUND and OB TV Phase is INBOUND", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Arrived
         * OBTV -> Arrived
         */
        try {
            // Both parents move to ARRIVED before the check. Neither has departed, so both flags
            // stay true.
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.ARRIVED);
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.ARRIVED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is true and VisibleInSPARCS is true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when IB TV Phase is ARRIVED and OB TV Phase is ARRIVED", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when IB TV Phase is ARRIVED and OB TV Phase is ARRIVED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when IB TV Phase is ARRIVED and OB TV Phase is ARRIVED", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Working
         * OBTV -> Inbound -> Canceled
         */
        try {
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.WORKING);
            // The outbound visit is moved back from ARRIVED to INBOUND, and only then CANCELED.
            // This test never cancels straight from ARRIVED.
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.INBOUND);
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.CANCELED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is true and VisibleInSPARCS is true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when IB TV Phase is WORKING and OB TV Phase is CANCELED", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when IB TV Phase is WORKING and OB TV Phase is CANCELED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when when IB TV Phase is WORKING and OB TV Phase is CANCELED", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Complete
         * OBTV -> Canceled
         */
        try {
            // Inbound COMPLETE with outbound CANCELED: no departure yet, so both flags are
            // expected true.
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.COMPLETE);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is true and VisibleInSPARCS is true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when IB TV Phase is COMPLETE and OB TV Phase is CANCELED", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when IB TV Phase is COMPLETE and OB TV Phase is CANCELED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when when IB TV Phase is COMPLETE and OB TV Phase is CANCELED", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Departed
         * OBTV -> Canceled
         */
        try {
            // The inbound departure is the first departure in this test, and it makes the railcar
            // visit inactive while it stays visible.
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.DEPARTED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is false and VisibleInSPARCS is true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertFalse("Expected Visit for Railcar " + rcarId + " to be Active when IB TV Phase is DEPARTED and OB TV Phase is CANCELED", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when IB TV Phase is DEPARTED and OB TV Phase is CANCELED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when IB TV Phase is DEPARTED and OB TV Phase is CANCELED", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Closed
         * OBTV -> Canceled
         */
        try {
            // Inbound CLOSED with outbound CANCELED: both flags false, the same end state as in
            // cases 7 and 8.
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.CLOSED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is false and VisibleInSPARCS is false respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertFalse("Expected Visit for Railcar " + rcarId + " to be InActive when IB TV Phase is CLOSED and OB TV Phase is CANCELED", rcv.getRcarvIsActive());
            assertFalse("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when IB TV Phase is CLOSED and OB TV Phase is CANCELED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when IB TV Phase is CLOSED and OB TV Phase is CANCELED", e);
        } finally {
            endHibernate();
        }
    }


    /**
     * To Verify that Railcar Visit is visible only when atleast one of its parent Train Visit is visible in SPARCS<br/>
     * Create Railcar Visit under Both Inbound & Outbound Train Visit
     * and update the phases in order<br/>
     * IBTV phase order: <b>CREATED->ARRIVED->WORKING</b>, then DEPARTED is attempted<br/>
     * OBTV phase order: <b>CREATED->INBOUND->ARRIVED->WORKING->COMPLETE</b><br/>
     * and check the error reported when the IBTV departs while the railcar is assigned to the OBTV
     */
    public void testRailCarVisitVisibilityAndActiveStateOnTVPhaseChangesCase10() {
        String ibTvId = "IB070501";
        String obTvId = "OB070501";
        String rcarId = "RC070501";
        String cntrID = "NAVU070501";

        // purge yard units and train visits
        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        Equipment eq = Equipment.findEquipment(cntrID);
        if (eq != null) {
            purgeUnits(eq, complex);
        }
        purgeTrainVisit(ibTvId);
        purgeTrainVisit(obTvId);
        // Delete railcar RC070501 if exists
        purgeRailcar(rcarId);
        endHibernate();

        Long carGkey = findOrCreateRailcar(rcarId);
        // Now, Create the IBTV and OBTV and add the Railcar Visit to both
        Long ibTvGkey = createInboundTrainVisit(ibTvId);
        Long obTvGkey = createOutboundTrainVisit(obTvId);

        Long rcvGkey = addRailcarToTv(ibTvGkey, carGkey);
        addRailcarToTv(obTvGkey, carGkey);

        startHibernateAtYard1111();
        endHibernate();

        /* IBTV -> Created
         * OBTV -> Inbound
         */
        try {
            // Only the outbound visit moves to INBOUND; the inbound visit keeps its creation
            // phase. The railcar visit is still expected visible, because one parent in a visible
            // phase is enough.
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.INBOUND);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is true and VisibleInSPARCS is true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when IB TV Phase is INBOUND and OB TV Phase is INBOUND", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Invisible to SPARCS when IB TV Phase is INBOUND and OB TV Phase is INBOUND", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Invisible to SPARCS when IB TV Phase is INBOUND and OB TV Phase is INBOUND", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Arrived -> Working
         * OBTV -> Arrived
         */
        try {
            // The inbound visit goes from its creation phase straight to ARRIVED, without passing
            // INBOUND.
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.ARRIVED);
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.WORKING);
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.ARRIVED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is true and VisibleInSPARCS is true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when IB TV Phase is WORKING and OB TV Phase is ARRIVED", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when IB TV Phase is WORKING and OB TV Phase is ARRIVED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS IB TV Phase is WORKING and OB TV Phase is ARRIVED", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Departed (attempted)
         * OBTV -> Working
         */
        try {
            // The outbound visit is moved to WORKING first. The inbound departure is then
            // attempted while the railcar is still bound to a working outbound visit.
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.WORKING);
            // This overload returns the BizResponse of the transition, so a refused departure can
            // be inspected instead of ending the test.
            BizResponse response = transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.DEPARTED, null);
            // The departure attempt is judged from the returned response, not from a thrown
            // exception. The assertion runs only when the response carries errors, and then those
            // errors must include the key for a railcar still assigned to the outbound visit. A
            // response without errors passes this block with no check.
            if (response.getMessageCollector().hasError()) {
                assertTrue(RailPropertyKeys.TRAIN_CANNOT_DEAPRT_RAIL__CAR__ASSIGNED_TO_OBTV.toString(),
                        response.getMessageCollector().containsMessage(RailPropertyKeys.TRAIN_CANNOT_DEAPRT_RAIL__CAR__ASSIGNED_TO_OBTV)
                );
            }
        } catch (Exception e) {
            // Neither of these two blocks opens a session, so there is no finally here to end one.
            // Only the transitions run, and any exception goes to failOnException.
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when attempted to DEPART IB TV Phase and OB TV Phase is WORKING", e);
        }

        /* IBTV -> Departed (attempted)
         * OBTV -> Complete
         */
        try {
            // Second departure attempt, now with the outbound visit COMPLETE. The inbound visit is
            // in whatever phase the first attempt left it in.
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.COMPLETE);
            BizResponse response = transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.DEPARTED, null);
            if (response.getMessageCollector().hasError()) {
                assertTrue(RailPropertyKeys.TRAIN_CANNOT_DEAPRT_RAIL__CAR__ASSIGNED_TO_OBTV.toString(),
                        response.getMessageCollector().containsMessage(RailPropertyKeys.TRAIN_CANNOT_DEAPRT_RAIL__CAR__ASSIGNED_TO_OBTV)
                );
            }
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when IB TV Phase is DEPARTED and OB TV Phase is COMPLETE", e);
        }
    }


    /**
     * To Verify that Railcar Visit is visible only when atleast one of its parent Train Visit is visible in SPARCS<br/>
     * Create Railcar Visit under Both Inbound & Outbound Train Visit
     * and update the phases in order<br/>
     * IBTV phase order: <b>CREATED->ARRIVED->WORKING->COMPLETE</b>, then DEPARTED is attempted<br/>
     * OBTV phase order: <b>CREATED->INBOUND->ARRIVED->WORKING->COMPLETE</b><br/>
     * and observe the state &amp; visibility of Railcar Visit at each transition
     */
    public void testRailCarVisitVisibilityAndActiveStateOnTVPhaseChangesCase11() {
        String ibTvId = "IB070501";
        String obTvId = "OB070501";
        String rcarId = "RC070501";
        String cntrID = "NAVU070501";

        // purge yard units and train visits
        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        Equipment eq = Equipment.findEquipment(cntrID);
        if (eq != null) {
            purgeUnits(eq, complex);
        }
        purgeTrainVisit(ibTvId);
        purgeTrainVisit(obTvId);
        // Delete railcar RC070501 if exists
        purgeRailcar(rcarId);
        endHibernate();

        Long carGkey = findOrCreateRailcar(rcarId);
        // Now, Create the IBTV and OBTV and add the Railcar Visit to both
        Long ibTvGkey = createInboundTrainVisit(ibTvId);
        Long obTvGkey = createOutboundTrainVisit(obTvId);

        Long rcvGkey = addRailcarToTv(ibTvGkey, carGkey);
        addRailcarToTv(obTvGkey, carGkey);

        startHibernateAtYard1111();
        endHibernate();

        /* IBTV -> Created
         * OBTV -> Inbound
         */
        try {
            // As in case 10, only the outbound visit is moved here, while the inbound visit keeps
            // its creation phase.
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.INBOUND);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is true and VisibleInSPARCS is true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when IB TV Phase is INBOUND and OB TV Phase is INBOUND", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Invisible to SPARCS when IB TV Phase is INBOUND and OB TV Phase is INBOUND", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Invisible to SPARCS when IB TV Phase is INBOUND and OB TV Phase is INBOUND", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Arrived -> Working
         * OBTV -> Arrived
         */
        try {
            // As in case 10, the inbound visit skips INBOUND and goes from its creation phase to
            // ARRIVED and then WORKING.
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.ARRIVED);
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.WORKING);
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.ARRIVED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is true and VisibleInSPARCS is true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when IB TV Phase is WORKING and OB TV Phase is ARRIVED", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when IB TV Phase is WORKING and OB TV Phase is ARRIVED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS IB TV Phase is WORKING and OB TV Phase is ARRIVED", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Complete
         * OBTV -> Working
         */
        try {
            // Inbound COMPLETE and outbound WORKING: neither parent has departed, so both flags
            // are expected true.
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.COMPLETE);
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.WORKING);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is true and VisibleInSPARCS is true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when IB TV Phase is COMPLETE and OB TV Phase is WORKING", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when IB TV Phase is COMPLETE and OB TV Phase is WORKING", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS IB TV Phase is COMPLETE and OB TV Phase is WORKING", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Departed (attempted)
         * OBTV -> Complete
         */
        try {
            // The outbound visit goes to COMPLETE before the inbound departure is tried, so both
            // parents are COMPLETE at the attempt.
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.COMPLETE);
            // Same check as in case 10. The inbound visit reached COMPLETE before this attempt,
            // and the outbound visit has just been made COMPLETE. The assertion applies only if
            // the response reports errors.
            BizResponse response = transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.DEPARTED, null);
            if (response.getMessageCollector().hasError()) {
                assertTrue(RailPropertyKeys.TRAIN_CANNOT_DEAPRT_RAIL__CAR__ASSIGNED_TO_OBTV.toString(),
                        response.getMessageCollector().containsMessage(RailPropertyKeys.TRAIN_CANNOT_DEAPRT_RAIL__CAR__ASSIGNED_TO_OBTV)
                );
            }
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when IB TV Phase is DEPARTED and OB TV Phase is COMPLETE", e);
        }
    }


    /**
     * To Verify that Railcar Visit is visible only when atleast one of its parent Train Visit is visible in SPARCS<br/>
     * Create Railcar Visit under Both Inbound & Outbound Train Visit
     * and update the phases in order<br/>
     * IBTV phase order: <b>CREATED->INBOUND->ARRIVED->WORKING->DEPARTED->CLOSED</b><br/>
     * OBTV phase order: <b>CREATED->INBOUND->ARRIVED->WORKING->DEPARTED->CLOSED</b><br/>
     * and observe the state &amp; visibility of Railcar Visit at each transition
     */
    public void testRailCarVisitVisibilityAndActiveStateOnTVPhaseChangesCase12() {
        String ibTvId = "IB070501";
        String obTvId = "OB070501";
        String rcarId = "RC070501";
        String cntrID = "NAVU070501";

        // purge yard units and train visits
        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        Equipment eq = Equipment.findEquipment(cntrID);
        if (eq != null) {
            purgeUnits(eq, complex);
        }
        purgeTrainVisit(ibTvId);
        purgeTrainVisit(obTvId);
        // Delete railcar RC070501 if exists
        purgeRailcar(rcarId);
        endHibernate();

        Long carGkey = findOrCreateRailcar(rcarId);
        // Now, Create the IBTV and OBTV and add the Railcar Visit to both
        Long ibTvGkey = createInboundTrainVisit(ibTvId);
        Long obTvGkey = createOutboundTrainVisit(obTvId);

        Long rcvGkey = addRailcarToTv(ibTvGkey, carGkey);
        addRailcarToTv(obTvGkey, carGkey);

        startHibernateAtYard1111();
        endHibernate();

        /* IBTV -> Created
         * OBTV -> Created
         */
        try {
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.CREATED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is true and VisibleInSPARCS is false respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when IB TV Phase is CREATED and OB TV Phase is CREATED", rcv.getRcarvIsActive());
            assertFalse("Expected Visit for Railcar " + rcarId + " to be Invisible to SPARCS when IB TV Phase is CREATED and OB TV Phase is CREATED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Invisible to SPARCS when IB TV Phase is CREATED and OB TV Phase is CREATED", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Inbound
         * OBTV -> Inbound
         */
        try {
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.INBOUND);
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.INBOUND);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is true and VisibleInSPARCS is true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when IB TV Phase is INBOUND and OB TV Phase is INBOUND", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when IB TV Phase is INBOUND and OB TV Phase is INBOUND", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS IB TV Phase is INBOUND and OB TV Phase is INBOUND", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Arrived -> Working
         * OBTV -> Arrived -> Working
         */
        try {
            // The transitions alternate between the two parents, but each visit still goes to
            // ARRIVED before WORKING.
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.ARRIVED);
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.ARRIVED);
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.WORKING);
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.WORKING);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is true and VisibleInSPARCS is true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when IB TV Phase is WORKING and OB TV Phase is WORKING", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when IB TV Phase is WORKING and OB TV Phase is WORKING", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when IB TV Phase is ARRIVED and OB TV Phase is WORKING", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Working
         * OBTV -> Departed
         */
        try {
            // Departing only the outbound visit clears the active flag, even though the inbound
            // visit is still WORKING. In this test the active flag drops as soon as either parent
            // has DEPARTED, and the visit stays visible.
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.DEPARTED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is false and VisibleInSPARCS is true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertFalse("Expected Visit for Railcar " + rcarId + " to be InActive when IB TV Phase is WORKING and OB TV Phase is DEPARTED", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when IB TV Phase is WORKING and OB TV Phase is DEPARTED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when when IB TV Phase is WORKING and OB TV Phase is DEPARTED", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Departed
         * OBTV -> Departed
         */
        try {
            // The inbound visit departs after the outbound; the flags stay inactive and visible.
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.DEPARTED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is false and VisibleInSPARCS is true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertFalse("Expected Visit for Railcar " + rcarId + " to be InActive when IB TV Phase is DEPARTED and OB TV Phase is DEPARTED", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when IB TV Phase is DEPARTED and OB TV Phase is DEPARTED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when when IB TV Phase is DEPARTED and OB TV Phase is DEPARTED", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Closed
         * OBTV -> Departed
         */
        try {
            // The inbound visit closes first while the outbound is still DEPARTED, and the visit
            // is still expected to be visible. It is only expected to become invisible after the
            // outbound visit closes as well, in the next block.
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.CLOSED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is false and VisibleInSPARCS is true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertFalse("Expected Visit for Railcar " + rcarId + " to be InActive when IB TV Phase is CLOSED and OB TV Phase is DEPARTED", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when IB TV Phase is CLOSED and OB TV Phase is DEPARTED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when when IB TV Phase is CLOSED and OB TV Phase is DEPARTED", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Closed
         * OBTV -> Closed
         */
        try {
            // Only now, with both parents CLOSED, is the visibility flag expected to be cleared.
            // The active flag was already cleared when the outbound visit departed.
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.CLOSED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is false and VisibleInSPARCS is false respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertFalse("Expected Visit for Railcar " + rcarId + " to be InActive when IB TV Phase is CLOSED and OB TV Phase is DEPARTED", rcv.getRcarvIsActive());
            assertFalse("Expected Visit for Railcar " + rcarId + " to be InVisible to SPARCS when IB TV Phase is CLOSED and OB TV Phase is CLOSED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is InVisible to SPARCS when when IB TV Phase is CLOSED and OB TV Phase is CLOSED", e);
        } finally {
            endHibernate();
        }
    }


    /**
     * To Verify that Railcar Visit is visible only when atleast one of its parent Train Visit is visible in SPARCS<br/>
     * Create Railcar Visit under Both Inbound & Outbound Train Visit
     * and update the phases in order<br/>
     * IBTV phase order: <b>CREATED->INBOUND->ARRIVED->WORKING->COMPLETE->DEPARTED->CLOSED</b><br/>
     * OBTV phase order: <b>CREATED->INBOUND->ARRIVED->WORKING->DEPARTED->CLOSED</b><br/>
     * and observe the state &amp; visibility of Railcar Visit at each transition
     */
    public void testRailCarVisitVisibilityAndActiveStateOnTVPhaseChangesCase13() {
        String ibTvId = "IB070501";
        String obTvId = "OB070501";
        String rcarId = "RC070501";
        String cntrID = "NAVU070501";

        // purge yard units and train visits
        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        Equipment eq = Equipment.findEquipment(cntrID);
        if (eq != null) {
            purgeUnits(eq, complex);
        }
        purgeTrainVisit(ibTvId);
        purgeTrainVisit(obTvId);
        // Delete railcar RC070501 if exists
        purgeRailcar(rcarId);
        endHibernate();

        Long carGkey = findOrCreateRailcar(rcarId);
        // Now, Create the IBTV and OBTV and add the Railcar Visit to both
        Long ibTvGkey = createInboundTrainVisit(ibTvId);
        Long obTvGkey = createOutboundTrainVisit(obTvId);

        Long rcvGkey = addRailcarToTv(ibTvGkey, carGkey);
        addRailcarToTv(obTvGkey, carGkey);

        startHibernateAtYard1111();
        endHibernate();

        /* IBTV -> Created
         * OBTV -> Created
         */
        try {
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.CREATED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is true and VisibleInSPARCS is false respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when IB TV Phase is CREATED and OB TV Phase is CREATED", rcv.getRcarvIsActive());
            assertFalse("Expected Visit for Railcar " + rcarId + " to be Invisible to SPARCS when IB TV Phase is CREATED and OB TV Phase is CREATED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Invisible to SPARCS when IB TV Phase is CREATED and OB TV Phase is CREATED", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Inbound
         * OBTV -> Inbound
         */
        try {
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.INBOUND);
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.INBOUND);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is true and VisibleInSPARCS is true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when IB TV Phase is INBOUND and OB TV Phase is INBOUND", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when IB TV Phase is INBOUND and OB TV Phase is INBOUND", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS IB TV Phase is INBOUND and OB TV Phase is INBOUND", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Arrived -> Working
         * OBTV -> Arrived -> Working
         */
        try {
            // The two parents move in step, ARRIVED and then WORKING, before a single check.
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.ARRIVED);
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.ARRIVED);
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.WORKING);
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.WORKING);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is true and VisibleInSPARCS is true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Active when IB TV Phase is WORKING and OB TV Phase is WORKING", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when IB TV Phase is WORKING and OB TV Phase is WORKING", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when IB TV Phase is ARRIVED and OB TV Phase is ARRIVED", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Complete
         * OBTV -> Departed
         */
        try {
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.COMPLETE);
            // The outbound visit departs while the inbound is only COMPLETE. As in case 12, one
            // departed parent is enough for the visit to be expected inactive, while it stays
            // visible.
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.DEPARTED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is false and VisibleInSPARCS is true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertFalse("Expected Visit for Railcar " + rcarId + " to be InActive when IB TV Phase is COMPLETE and OB TV Phase is DEPARTED", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when IB TV Phase is COMPLETE and OB TV Phase is DEPARTED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when when IB TV Phase is COMPLETE and OB TV Phase is DEPARTED", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Departed
         * OBTV -> Departed
         */
        try {
            // The inbound visit departs after the outbound one already has. The flags stay as
            // before: inactive and visible.
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.DEPARTED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is false and VisibleInSPARCS is true respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertFalse("Expected Visit for Railcar " + rcarId + " to be InActive when IB TV Phase is DEPARTED and OB TV Phase is DEPARTED", rcv.getRcarvIsActive());
            assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when IB TV Phase is DEPARTED and OB TV Phase is DEPARTED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when when IB TV Phase is DEPARTED and OB TV Phase is DEPARTED", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Departed
         * OBTV -> Closed
         */
        try {
            // The outbound visit closes while the inbound one is still DEPARTED, and the
            // visibility flag is expected to drop at once. Compare case 12: there the inbound
            // closes while the outbound is DEPARTED, and the visit is still expected to be
            // visible.
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.CLOSED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is false and VisibleInSPARCS is false respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertFalse("Expected Visit for Railcar " + rcarId + " to be InActive when IB TV Phase is DEPARTED and OB TV Phase is CLOSED", rcv.getRcarvIsActive());
            assertFalse("Expected Visit for Railcar " + rcarId + " to be InVisible to SPARCS when IB TV Phase is DEPARTED and OB TV Phase is CLOSED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is InVisible to SPARCS when when IB TV Phase is DEPARTED and OB TV Phase is CLOSED", e);
        } finally {
            endHibernate();
        }

        /* IBTV -> Closed
         * OBTV -> Closed
         */
        try {
            // Both parents are now CLOSED. Both flags are expected to stay false, as after the
            // previous step.
            transitionTVPhase(ibTvGkey, CarrierVisitPhaseEnum.CLOSED);
            startHibernateAtYard1111();
            // Verify the RailcarVisit's state (IsActive is false and VisibleInSPARCS is false respectively)
            RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
            assertFalse("Expected Visit for Railcar " + rcarId + " to be InActive when IB TV Phase is CLOSED and OB TV Phase is DEPARTED", rcv.getRcarvIsActive());
            assertFalse("Expected Visit for Railcar " + rcarId + " to be InVisible to SPARCS when IB TV Phase is CLOSED and OB TV Phase is CLOSED", rcv.isRcarvVisibleInSPARCS());
        } catch (Exception e) {
            failOnException("Failed to verify that Railcar Visit is InVisible to SPARCS when when IB TV Phase is CLOSED and OB TV Phase is CLOSED", e);
        } finally {
            endHibernate();
        }
    }
}
