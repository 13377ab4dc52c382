/*
 * Integration tests for the rail work-instruction API, covering load plans, discharge plans, plans
 * for TBD units and work-queue lookup. Most tests first purge their fixed ids, then build a
 * railcar, a train visit and units through base-class helpers and move the train visit to a phase.
 * Each test then opens a session, calls BaseWorkInstructionApi, and checks the returned WI's
 * container and move number, or the property key of the failure. Sessions are opened and closed by
 * hand around each stage, and entities cross sessions only as gkeys. The move-number tests seed a
 * yard-move WI numbered 1 and expect a load plan after it at 2 and a discharge plan before it at
 * 0.5.
 */
package com.talbero.rail.business;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.extension.handlers.IWiLoadApiHandler;
import com.talbero.inventory.extension.handlers.WiApiExtensionResponse;
import com.talbero.inventory.extension.handlers.WiLoadApiExtensionContext;
import com.talbero.inventory.external.inventory.EWiApi;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.BaseFullRailTestCase;
import com.talbero.rail.business.entity.Railcar;
import com.talbero.rail.business.entity.RailcarType;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrainVisitDetails;
import com.talbero.rail.external.rail.BaseWorkInstructionApi;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;

/**
 * Each test works on its own railcar, container and train visit ids, so tests do not see each
 * other's rows. The exceptions are testRailDischargeUpdatePosition and
 * testRailDischargeInsertSequence, which share ids. Where a test purges, the order is always
 * railcar visits, then the train visit, then the railcar.
 */
public class WiApiSaTestSuite extends BaseFullRailTestCase {

    /**
     * Takes the test name and passes it straight to the base test case.
     */
    public WiApiSaTestSuite(String inS) {
        super(inS);
    }


    /**
     * Creates a flat railcar type with type id T63206 and the given count and flags. Callers run
     * it inside a session and carry only the type's gkey out of that session, for
     * stowCtrOnInboundRailcar.
     */
    private static RailcarType getTestRcartype() {
        RailcarType rcaRailcarType = RailcarType.createFlatCarType("T63206", new Long(2), Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
        return rcaRailcarType;
    }


    /**
     * Load plan happy path. An outbound train visit holding RC014 is moved to ARRIVED, and a yard
     * unit is given that visit as its outbound carrier. The API must then return a WI for PADU0014
     * at slot 1B1, with door direction ANY and an explicit queue name.
     */
    public void testCreateRailLoadWorkInstruction() {

        //----------------------------------------------------
        // Create a yard with one position, and put one unit on it.
        String obTvId = "OBTV014";
        String rcarId = "RC014";
        String cntrID = "PADU0014";
        String railSlot = "1B1";

        //----------------------------------------------------
        // Clean out anything from previous runs
        startHibernateAtYard1111();
        // The lookup and purge run in the first session, so a rerun starts with no unit for this
        // container. When the container has never existed, the purge is skipped.
        Equipment eq = Equipment.findEquipment("PADU0014");
        if (eq != null) {
            purgeUnits(eq, ContextHelper.getThreadComplex());
        }

        purgeRailcarVisits("RC014");
        purgeTrainVisit("OBTV014");
        purgeRailcar("RC014");
        endHibernate();

        // These setup helpers run with no test session open and return gkeys. Later sessions
        // reload entities from those gkeys instead of holding objects across sessions.
        Long carGkey = findOrCreateRailcar("RC014");
        Long obTvGkey = createOutboundTrainVisit("OBTV014");
        addRailcarToTv(obTvGkey, carGkey);
        // The train visit is in ARRIVED before the load request. testValidateRailDischWiApi shows
        // a COMPLETE visit being rejected by the discharge API.
        transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.ARRIVED);


        Long ufvGkey = null;
        try {
            startHibernateAtYard1111();
            // The unit is created in this session, and its object is used only while the session
            // stays open. The gkey is what survives.
            UnitFacilityVisit ufv = createYardUnit(cntrID, "2200", EquipBasicLengthEnum.BASIC20, false);
            ufvGkey = ufv.getUfvGkey();

            TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(obTvGkey);
            assertNotNull(tvdtls);
            // Setting the unit's outbound carrier to the train visit's carrier visit is the only
            // link this test makes between the container and the train before it asks for a load
            // plan.
            ufv.updateObCv(tvdtls.getCvdCv());

            // Arguments in order: railcar id, railcar slot, door direction name, container id and
            // work queue name. The WI must name the same container.
            WorkInstruction wi = workInstructionApi().createRailLoadPlan(
                    "RC014",
                    "1B1",
                    DoorDirectionEnum.ANY.getName(),
                    "PADU0014",
                    "Road Queue"
            );
            assertNotNull(wi);
            assertEquals("PADU0014", wi.getContainer().getEqIdFull());
        } catch (Exception e) {
            failOnException("Failed to create a yard unit.", e);
        } finally {
            endHibernate();
        }
    }

    /**
     * This test is added to test through rail car visit.
     */
    public void testCreateRailLoadWorkInstructionForThroughTrainVisit() {

        //----------------------------------------------------
        // Create a yard with one position, and put one unit on it.
        String obTvId = "OBTV314";
        String rcarId = "RC314";
        String cntrID = "PADU3014";
        String railSlot = "1B1";

        //----------------------------------------------------
        // Clean out anything from previous runs
        startHibernateAtYard1111();
        Equipment eq = Equipment.findEquipment("PADU3014");
        if (eq != null) {
            purgeUnits(eq, ContextHelper.getThreadComplex());
        }

        purgeRailcarVisits("RC314");
        purgeTrainVisit("OBTV314");
        purgeRailcar("RC314");
        endHibernate();

        Long carGkey = findOrCreateRailcar("RC314");
        // Same flow as the outbound load test, but RC314 sits on a visit made by
        // createThroughTrainVisit. The load API must still accept it and return a WI for PADU3014.
        Long obTvGkey = createThroughTrainVisit("OBTV314");
        addRailcarToTv(obTvGkey, carGkey);
        transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.ARRIVED);


        Long ufvGkey = null;
        try {
            startHibernateAtYard1111();
            UnitFacilityVisit ufv = createYardUnit(cntrID, "2200", EquipBasicLengthEnum.BASIC20, false);
            ufvGkey = ufv.getUfvGkey();

            TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(obTvGkey);
            assertNotNull(tvdtls);
            ufv.updateObCv(tvdtls.getCvdCv());

            WorkInstruction wi = workInstructionApi().createRailLoadPlan(
                    "RC314",
                    "1B1",
                    DoorDirectionEnum.ANY.getName(),
                    "PADU3014",
                    "Road Queue"
            );
            assertNotNull(wi);
            assertEquals("PADU3014", wi.getContainer().getEqIdFull());
        } catch (Exception e) {
            failOnException("Failed to create a yard unit.", e);
        } finally {
            endHibernate();
        }
    }

    /**
     * Make sure the next wi move nbr is resolved.
     */
    public void testWINextMoveNbr() {

        //----------------------------------------------------
        // Create a yard with one position, and put one unit on it.
        String obTvId = "OBTV024";
        String rcarId = "RC024";
        String cntrID = "PADU0024";
        String railSlot = "1B1";


        //----------------------------------------------------
        // Clean out anything from previous runs
        startHibernateAtYard1111();
        Equipment eq = Equipment.findEquipment("PADU0024");
        if (eq != null) {
            purgeUnits(eq, ContextHelper.getThreadComplex());
        }

        purgeRailcarVisits("RC024");
        purgeTrainVisit("OBTV024");
        purgeRailcar("RC024");
        endHibernate();

        Long carGkey = findOrCreateRailcar("RC024");
        Long obTvGkey = createOutboundTrainVisit("OBTV024");
        addRailcarToTv(obTvGkey, carGkey);
        transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.ARRIVED);


        Long ufvGkey = null;
        try {
            startHibernateAtYard1111();
            UnitFacilityVisit ufv = createYardUnit(cntrID, "2200", EquipBasicLengthEnum.BASIC20, false);
            ufvGkey = ufv.getUfvGkey();

            TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(obTvGkey);
            assertNotNull(tvdtls);
            ufv.updateObCv(tvdtls.getCvdCv());

            BaseWorkInstructionApi wiApi = workInstructionApi();

            // The Road Queue is found or created in the current yard, so the seeded yard-move WI
            // below has a queue to sit on.
            WorkQueue wq = WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYardKey(), "Road Queue");
            //Creating a yard-move WI, to increase the WI move number of yard-move plan to 2
            WorkInstruction carryCompleteWi =
                    InventoryTestUtils.createWorkInstruction(ufv.getUyvForYard(ContextHelper.getThreadYard()), wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);
            // Saving this planned yard-move WI gives the unit one existing move, numbered 1 as the
            // next assertion checks. The load plan is then expected to be sequenced after it.
            HibernateApi.getInstance().save(carryCompleteWi);

            assertEquals("Unexpected default Move Number for single WI.", 1D, carryCompleteWi.getWiMoveNumber().doubleValue(), 0);
            // Door direction and queue name are null, so the API has to choose them itself. The
            // unit is named by its unit id rather than by the literal container string.
            WorkInstruction wi = wiApi.createRailLoadPlan(
                    "RC024",
                    "1B1",
                    null,
                    ufv.getUfvUnit().getUnitId(),
                    null
            );
            assertNotNull(wi);
            // Worked numbers: the planned yard move holds 1 and the load is sequenced after it, so
            // the load's move number must be exactly 2.0.
            assertEquals(Double.valueOf(2D), wi.getWiMoveNumber());
            endHibernate();
        } catch (Exception e) {
            failOnException("Failed to create a yard unit.", e);
        } finally {
            endHibernate();
        }
    }

    /**
     * Make sure the next wi move nbr is resolved.
     */
    public void testWIPositionUpdate() {

        //----------------------------------------------------
        // Create a yard with one position, and put one unit on it.
        String obTvId = "OBTV034";
        String rcarId = "RC034";
        String cntrID = "PADU0034";
        String railSlot = "1A1";


        //----------------------------------------------------
        // Clean out anything from previous runs
        startHibernateAtYard1111();
        Equipment eq = Equipment.findEquipment("PADU0034");
        if (eq != null) {
            purgeUnits(eq, ContextHelper.getThreadComplex());
        }

        purgeRailcarVisits("RC034");
        purgeTrainVisit("OBTV034");
        purgeRailcar("RC034");
        endHibernate();

        Long carGkey = findOrCreateRailcar("RC034");
        Long obTvGkey = createOutboundTrainVisit("OBTV034");
        addRailcarToTv(obTvGkey, carGkey);
        transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.ARRIVED);


        Long ufvGkey = null;
        try {
            startHibernateAtYard1111();
            UnitFacilityVisit ufv = createYardUnit(cntrID, "2200", EquipBasicLengthEnum.BASIC20, false);
            ufvGkey = ufv.getUfvGkey();

            TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(obTvGkey);
            assertNotNull(tvdtls);
            ufv.updateObCv(tvdtls.getCvdCv());

            BaseWorkInstructionApi wiApi = workInstructionApi();

            WorkQueue wq = WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYardKey(), "Road Queue");
            //Creating a yard-move WI, to increase the WI move number of yard-move plan to 2
            WorkInstruction carryCompleteWi =
                    InventoryTestUtils.createWorkInstruction(ufv.getUyvForYard(ContextHelper.getThreadYard()), wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);
            HibernateApi.getInstance().save(carryCompleteWi);

            assertEquals("Unexpected default Move Number for single WI.", 1D, carryCompleteWi.getWiMoveNumber().doubleValue(), 0);
            // First load request for the unit goes to slot 1A1. With the yard move at 1, it is
            // numbered 2, as in testWINextMoveNbr.
            WorkInstruction wi = wiApi.createRailLoadPlan(
                    "RC034",
                    "1A1",
                    null,
                    ufv.getUfvUnit().getUnitId(),
                    null
            );
            assertNotNull(wi);
            assertEquals(Double.valueOf(2D), wi.getWiMoveNumber());
            // A second request for the same unit, now at slot 1B1, must still carry move number 2,
            // not 3. A repeated load request for one unit is therefore not sequenced after that
            // unit's earlier load plan.
            wi = wiApi.createRailLoadPlan(
                    "RC034",
                    "1B1",
                    null,
                    ufv.getUfvUnit().getUnitId(),
                    null
            );
            assertNotNull(wi);
            assertEquals(Double.valueOf(2D), wi.getWiMoveNumber());
            endHibernate();
        } catch (Exception e) {
            failOnException("Failed to create a yard unit.", e);
        } finally {
            endHibernate();
        }
    }

    /**
     * Calls the API with no railcar id and no unit id, without opening a session. The failure must
     * carry the equipment-not-found key, so the missing unit is the problem reported even though
     * the railcar id is also null.
     */
    public void testNullContainerIdThrowsBizFailure() {
        try {
            EWiApi api = new BaseWorkInstructionApi();
            api.createRailLoadPlan(null, "RCAR_ID", null, null, null);
            fail("Expecting a BizFailure");
        } catch (Exception inException) {
            assertException(inException, ArgoPropertyKeys.EQUIPMENT_NOT_FOUND);
        }
    }


    /**
     * Two halves. First the extension handler is called with empty arguments and must report
     * FAILED. Then, after building the usual load setup for RC004 and PADU0004, the static
     * response builder must report OK with a WI.
     */
    public void testCallExtension() {
        //----------------------------------------------------
        // Try to call a non-existant extension
        startHibernateAtYard1111();

        // The handler is taken from the portal application context by bean name, so this half goes
        // through the extension route instead of calling BaseWorkInstructionApi directly.
        IWiLoadApiHandler wiLoadApiHandler = (IWiLoadApiHandler)PortalApplicationContext.getBean("wiLoadApiHandler");
        // Only the user context is filled in. With the other five arguments null, the test expects
        // the handler to come back with a FAILED response and no WI rather than throwing.
        WiLoadApiExtensionContext context = new WiLoadApiExtensionContext(
                ContextHelper.getThreadUserContext(),
                null,
                null,
                null,
                null,
                null);
        WiApiExtensionResponse response = (WiApiExtensionResponse) wiLoadApiHandler.invoke(context);
        assertNull(response.getWi());
        assertEquals(ExtensionResponseStatus.FAILED, response.getStatus());
        endHibernate();

        //----------------------------------------------------
        // Create a yard with one position, and put one unit on it.
        String railCarId = "RC004";
        String cntrId = "PADU0004";
        String slot = "1B1";
        String obTvId = "OBTV004";

        //----------------------------------------------------
        // Clean out anything from previous runs
        startHibernateAtYard1111();
        // The second half reopens a session to clean out PADU0004 and RC004 leftovers, like the
        // other load tests.
        Equipment eq = Equipment.findEquipment("PADU0004");
        if (eq != null) {
            purgeUnits(eq, ContextHelper.getThreadComplex());
        }

        purgeRailcarVisits("RC004");
        purgeTrainVisit("OBTV004");
        purgeRailcar("RC004");
        endHibernate();

        Long carGkey = findOrCreateRailcar("RC004");
        Long obTvGkey = createOutboundTrainVisit("OBTV004");
        addRailcarToTv(obTvGkey, carGkey);
        transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.ARRIVED);


        Long ufvGkey = null;
        try {
            startHibernateAtYard1111();
            UnitFacilityVisit ufv = createYardUnit(cntrId, "2200", EquipBasicLengthEnum.BASIC20, false);
            ufvGkey = ufv.getUfvGkey();

            TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(obTvGkey);
            assertNotNull(tvdtls);
            ufv.updateObCv(tvdtls.getCvdCv());

            // now call a few ways
            response = BaseWorkInstructionApi.createRailLoadPlanResponse(
                    "RC004",
                    "1B1",
                    null,
                    "PADU0004",
                    null
            );
            // createRailLoadPlanResponse wraps the same load request in an extension response. On
            // success the response must hold the WI and status OK, the opposite of the
            // empty-argument case above.
            assertNotNull(response.getWi());
            assertEquals(ExtensionResponseStatus.OK, response.getStatus());

        } catch (Exception e) {
            failOnException("Failed to create a yard unit.", e);
        } finally {
            endHibernate();
        }
    }

    /**
     * Returns a new API object on every call. Tests that make several requests keep one local
     * instance, and they check results only through returned WIs and thrown failures.
     */
    private BaseWorkInstructionApi workInstructionApi() {
        return new BaseWorkInstructionApi();
    }

    /**
     * Discharge plan happy path. A container stowed on an inbound railcar of TV006 is planned to
     * yard slot EC once the train has ARRIVED.
     */
    public void testCreateRailDischWorkInstruction() {

        final String railCarId = "RCAR006";
        final String cntrId = "PADU006";
        final String tvId = "TV006";
        final String yardSlot = "EC";

        startHibernateAtYard1111();

        // cleanup units and visits from previous run
        Equipment eq = Equipment.findEquipment(cntrId);
        if (eq != null) {
            purgeUnits(eq, ContextHelper.getThreadComplex());
        }

        purgeRailcarVisits(railCarId);
        purgeTrainVisit(tvId);
        purgeRailcar(railCarId);
        endHibernate();

        // create train and train visit
        Long tvGkey = createTrainVisit("TV006", TrainDirectionEnum.INBOUND);
        // The railcar is created before the stow call, which refers to it by id rather than by
        // gkey.
        findOrCreateRailcar("RCAR006");
        startHibernateAtYard1111();
        // The railcar type is built inside a short session, and only its gkey is used after the
        // session closes.
        RailcarType rcaRailcarType = getTestRcartype();
        endHibernate();
        // create inbound unit on railcar visits
        stowCtrOnInboundRailcar(cntrId, tvGkey, railCarId, rcaRailcarType.getRcartypGkey());

        startHibernateAtYard1111();
        // ensure train is not completely unloaded before it arrives
        TrainVisitDetails tv = TrainVisitDetails.hydrate(tvGkey);
        assertFalse(tv.isRailCompletelyUnloaded());
        endHibernate();

        // arrive train. At the end of this call all tranformations are also committed.
        transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);

        startHibernateAtYard1111();

        TrainVisitDetails tv1 = TrainVisitDetails.hydrate(tvGkey);
        tv1.getRvdtlsInboundRailcarVisits();

        // now call a few ways
        WorkInstruction wi = workInstructionApi().createRailDischPlan(
                "RCAR006",
                "EC",
                null,
                "PADU006",
                null);
        // Arguments in order: railcar id, yard slot, door direction, container id and work queue.
        // The WI must be for the container that was stowed.
        assertNotNull(wi);
        assertEquals("PADU006", wi.getContainer().getEqIdFull());
        endHibernate();
    }

    /**
     * This method tests the through rail car visit
     */
    public void testCreateRailDischWorkInstructionForThroughTrainVisit() {

        final String railCarId = "RCAR406";
        final String cntrId = "PADU406";
        final String tvId = "TV406";
        final String yardSlot = "EC";

        startHibernateAtYard1111();

        // cleanup units and visits from previous run
        Equipment eq = Equipment.findEquipment(cntrId);
        if (eq != null) {
            purgeUnits(eq, ContextHelper.getThreadComplex());
        }

        purgeRailcarVisits(railCarId);
        purgeTrainVisit(tvId);
        purgeRailcar(railCarId);
        endHibernate();

        // create train and train visit
        Long tvGkey = createTrainVisit("TV406", TrainDirectionEnum.THROUGH);
        // Same discharge flow as the TV006 test, but the train visit is created with direction
        // THROUGH. The discharge API must accept the container on that visit's railcar.
        findOrCreateRailcar("RCAR406");
        startHibernateAtYard1111();
        RailcarType rcaRailcarType = getTestRcartype();
        endHibernate();
        // create inbound unit on railcar visits
        stowCtrOnInboundRailcar(cntrId, tvGkey, railCarId, rcaRailcarType.getRcartypGkey());

        startHibernateAtYard1111();
        // ensure train is not completely unloaded before it arrives
        TrainVisitDetails tv = TrainVisitDetails.hydrate(tvGkey);
        assertFalse(tv.isRailCompletelyUnloaded());
        endHibernate();

        // arrive train. At the end of this call all tranformations are also committed.
        transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);

        startHibernateAtYard1111();

        TrainVisitDetails tv1 = TrainVisitDetails.hydrate(tvGkey);
        tv1.getRvdtlsInboundRailcarVisits();

        // now call a few ways
        WorkInstruction wi = workInstructionApi().createRailDischPlan(
                "RCAR406",
                "EC",
                null,
                "PADU406",
                null);
        assertNotNull(wi);
        assertEquals("PADU406", wi.getContainer().getEqIdFull());
        endHibernate();
    }

    /**
     * Runs the discharge API through its rejection cases on one setup, each in its own try block,
     * and ends with a success. The cases are: unknown container, unit not active, wrong transit
     * state, a carrier that is not a railcar, and a train in COMPLETE. The final call, with the
     * train in WORKING, is accepted.
     */
    public void testValidateRailDischWiApi() {

        final String railCarId = "RCAR007";
        final String cntrId = "PADU007";
        final String tvId = "TV007";
        final String yardSlot = "EC";
        final String railCarPos = "1B1";

        startHibernateAtYard1111();

        // cleanup units and visits from previous run
        Equipment eq = Equipment.findEquipment(cntrId);
        if (eq != null) {
            purgeUnits(eq, ContextHelper.getThreadComplex());
        }

        purgeRailcarVisits(railCarId);
        purgeTrainVisit(tvId);
        purgeRailcar(railCarId);
        endHibernate();

        // create train and train visit
        Long tvGkey = createTrainVisit(tvId, TrainDirectionEnum.INBOUND);
        Long carGkey = findOrCreateRailcar(railCarId);

        // Unlike the plain discharge test, the railcar is added to the train visit here. Its
        // railcar visit gkey is needed below to build a railcar position.
        Long rcvGkey = addRailcarToTv(tvGkey, carGkey);
        startHibernateAtYard1111();
        RailcarType rcaRailcarType = getTestRcartype();
        endHibernate();
        // create inbound unit on railcar visits
        stowCtrOnInboundRailcar(cntrId, tvGkey, railCarId, rcaRailcarType.getRcartypGkey());

        startHibernateAtYard1111();

        Container ctr = Container.findContainer(cntrId);
        // The stowed unit is found as a preadvised visit in this facility. The test needs it
        // before arrival so it can place it on the railcar.
        UnitFacilityVisit ufv = getFndr().findPreadvisedUnit(ContextHelper.getThreadFacility(), ctr);
        assertNotNull("Expected a valid UFV for PADU007", ufv);
        RailcarVisit rcv = RailcarVisit.hydrate(rcvGkey);
        // Puts the unit at slot 1B1 on this railcar visit, with an empty last argument, before the
        // train arrives.
        LocPosition pos = LocPosition.createRailcarPosition(rcv, "1B1", "");
        ufv.updatePositionForArrivingUnit(pos);

        // ensure train is not completely unloaded before it arrives
        TrainVisitDetails tv = TrainVisitDetails.hydrate(tvGkey);
        assertFalse(tv.isRailCompletelyUnloaded());
        endHibernate();

        // arrive train. At the end of this call all tranformations are also committed.
        transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);

        startHibernateAtYard1111();

        TrainVisitDetails tv1 = TrainVisitDetails.hydrate(tvGkey);
        tv1.getRvdtlsInboundRailcarVisits();

        // now call a few ways
        BaseWorkInstructionApi wiApi = workInstructionApi();
        try {
            // PADU0008 is not set up by this test, so the request fails on the container lookup
            // with the equipment-not-found key.
            wiApi.createRailDischPlan(
                    railCarId,
                    "EC",
                    null,
                    "PADU0008",
                    null);
            fail();
        } catch (BizFailure inBizFailure) {
            assertException(inBizFailure, ArgoPropertyKeys.EQUIPMENT_NOT_FOUND);
        }

        // The visit is reloaded by gkey inside the current session before its state is changed, so
        // the later changes apply to the instance this session returns.
        ufv = UnitFacilityVisit.hydrate(ufv.getUfvGkey());

        try {
            // This will change the Unit State to Advised in Yard and same needs to be reverted.
            ufv.revertInboundToAdvised();
            // With the unit reverted to advised, the request must fail with the
            // not-active-in-facility key. Both failure types are caught, and the key is checked on
            // whichever one is thrown.
            wiApi.createRailDischPlan(
                    railCarId,
                    "EC",
                    null,
                    "PADU007",
                    null);
            fail();
        } catch (BizFailure | BizViolation inBizFailure) {
            assertException(inBizFailure, InventoryPropertyKeys.UNITS_NOT_ACTIVE_IN_FACILITY);
        }

        try {
            // The unit is made active again but given transit state S40_YARD. That leaves the
            // transit state as the reason for rejection, and the expected key is the
            // wrong-unit-state one.
            ufv.makeActive();
            ufv.setFieldValue(UnitField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S40_YARD);
            wiApi.createRailDischPlan(
                    railCarId,
                    "EC",
                    null,
                    "PADU007",
                    null);
            fail();
        } catch (BizViolation | BizFailure inBizFailure) {
            // Resetting to S20_INBOUND inside the catch restores the state the final success call
            // needs. It runs only when the request throws.
            ufv.setFieldValue(UnitField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S20_INBOUND);
            assertException(inBizFailure, InventoryPropertyKeys.UNITS__WRONG_UNIT_STATE);
        }

        try {
            // A vessel visit named TESTVES is found or created, and its id is then passed where a
            // railcar id goes. The API must reject it with the missing-railcar-details key.
            CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "TESTVES");
            wiApi.createRailDischPlan(
                    "TESTVES",
                    "EC",
                    null,
                    "PADU007",
                    null);
            fail();

        } catch (BizFailure inBizFailure) {
            assertException(inBizFailure, RailPropertyKeys.MISSING_RAILCAR_DETAILS);
        }

        // The session is closed before the phase change and a new one opened after it. Every
        // transitionTVPhase call in this class is made this way.
        endHibernate();
        // With the train visit in COMPLETE, the same valid request must fail with the
        // invalid-train-visit-phase key.
        transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.COMPLETE);
        startHibernateAtYard1111();
        try {
            wiApi.createRailDischPlan(
                    "RCAR007",
                    "EC",
                    null,
                    "PADU007",
                    null);
            fail();
        } catch (BizFailure inBizFailure) {
            assertException(inBizFailure, RailPropertyKeys.INVALID_TRAIN_VISIT_PHASE_WI_API);
        }
        endHibernate();

        // Moving the train visit to WORKING, with the unit back in S20_INBOUND, makes the same
        // request succeed and return a WI for PADU007.
        transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.WORKING);
        startHibernateAtYard1111();
        WorkInstruction wi = wiApi.createRailDischPlan(
                "RCAR007",
                "EC",
                null,
                "PADU007",
                null);
        assertNotNull(wi);
        assertEquals("PADU007", wi.getContainer().getEqIdFull());
        endHibernate();
    }

    /**
     * Same setup as the plain discharge test, but the unit is named by its unit gkey. This uses
     * the createRailDischPlan overload that takes a Long where the others take the container id
     * string.
     */
    public void testCreateRailPlanWithUnitGkey() {

        final String railCarId = "RCAR016";
        final String cntrId = "PADU016";
        final String tvId = "TV016";
        final String yardSlot = "EC";

        startHibernateAtYard1111();

        // cleanup units and visits from previous run
        Equipment eq = Equipment.findEquipment(cntrId);
        if (eq != null) {
            purgeUnits(eq, ContextHelper.getThreadComplex());
        }

        purgeRailcarVisits(railCarId);
        purgeTrainVisit(tvId);
        purgeRailcar(railCarId);
        endHibernate();

        // create train and train visit
        Long tvGkey = createTrainVisit(tvId, TrainDirectionEnum.INBOUND);
        findOrCreateRailcar(railCarId);
        startHibernateAtYard1111();
        RailcarType rcaRailcarType = getTestRcartype();
        endHibernate();
        // create inbound unit on railcar visits
        stowCtrOnInboundRailcar(cntrId, tvGkey, railCarId, rcaRailcarType.getRcartypGkey());

        startHibernateAtYard1111();
        // ensure train is not completely unloaded before it arrives
        TrainVisitDetails tv = TrainVisitDetails.hydrate(tvGkey);
        assertFalse(tv.isRailCompletelyUnloaded());
        endHibernate();

        // arrive train. At the end of this call all tranformations are also committed.
        transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);

        startHibernateAtYard1111();

        Container ctr = Container.findContainer(cntrId);
        UnitFacilityVisit ufv = getFndr().findPreadvisedUnit(ContextHelper.getThreadFacility(), ctr);
        assertNotNull("Expected a valid UFV for PADU016", ufv);

        Long unitGkey = ufv.getUfvUnit().getUnitGkey();
        assertNotNull(unitGkey);

        WorkInstruction wi = workInstructionApi().createRailDischPlan(
                railCarId,
                "EC",
                null,
                unitGkey,
                null);
        assertNotNull(wi);
        assertEquals(cntrId, wi.getContainer().getEqIdFull());
        endHibernate();
    }

    /**
     * Checks that a discharge plan is sequenced before an existing yard move. With a planned
     * yard-move WI numbered 1, every discharge request for the unit is expected to get 0.5.
     */
    public void testResolveWorkInstructionMoveSequence() {

        final String railCarId = "RCAR020";
        final String cntrId = "PADU020";
        final String tvId = "TV020";
        final String yardSlot = "EC";

        startHibernateAtYard1111();

        // cleanup units and visits from previous run
        Equipment eq = Equipment.findEquipment(cntrId);
        if (eq != null) {
            purgeUnits(eq, ContextHelper.getThreadComplex());
        }

        purgeRailcarVisits(railCarId);
        purgeTrainVisit(tvId);
        purgeRailcar(railCarId);
        endHibernate();

        // create train and train visit
        Long tvGkey = createTrainVisit(tvId, TrainDirectionEnum.INBOUND);
        findOrCreateRailcar(railCarId);
        startHibernateAtYard1111();
        RailcarType rcaRailcarType = getTestRcartype();
        endHibernate();

        // create inbound unit on railcar visits
        stowCtrOnInboundRailcar(cntrId, tvGkey, railCarId, rcaRailcarType.getRcartypGkey());

        // arrive train. At the end of this call all tranformations are also committed.
        transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);

        startHibernateAtYard1111();

        Container ctr = Container.findContainer(cntrId);
        UnitFacilityVisit ufv = getFndr().findPreadvisedUnit(ContextHelper.getThreadFacility(), ctr);
        assertNotNull("Expected a valid UFV for PADU020", ufv);
        BaseWorkInstructionApi wiApi = workInstructionApi();

        WorkQueue wq = WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYardKey(), "Road Queue");
        //Creating a yard-move WI, to increase the WI move number of yard-move plan to 1
        WorkInstruction carryCompleteWi =
                InventoryTestUtils.createWorkInstruction(ufv.getUyvForYard(ContextHelper.getThreadYard()), wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);
        // The unit's yard visit gets a planned yard-move WI on Road Queue. Once saved, it is the
        // unit's only move and carries the default number 1.
        HibernateApi.getInstance().save(carryCompleteWi);

        assertEquals("Unexpected default Move Number for single WI.", 1D, carryCompleteWi.getWiMoveNumber().doubleValue(), 0);

        WorkInstruction wi = wiApi.createRailDischPlan(
                railCarId,
                "EC",
                null,
                ufv.getUfvUnit().getUnitId(),
                null);
        assertNotNull(wi);
        // Worked numbers: the discharge goes ahead of the yard move at 1, and its number is
        // expected to be exactly 0.5.
        assertEquals(Double.valueOf(0.5D), wi.getWiMoveNumber());
        // Repeating the request for the same unit keeps 0.5. A second call does not place another
        // move ahead of the first.
        wi = wiApi.createRailDischPlan(
                railCarId,
                "EC",
                null,
                ufv.getUfvUnit().getUnitId(),
                null);
        assertNotNull(wi);
        assertEquals(Double.valueOf(0.5D), wi.getWiMoveNumber());
        // Naming Road Queue instead of passing null does not change the sequence, and the move
        // number stays 0.5.
        wi = wiApi.createRailDischPlan(
                railCarId,
                "EC",
                null,
                ufv.getUfvUnit().getUnitId(),
                "Road Queue");
        assertNotNull(wi);
        assertEquals(Double.valueOf(0.5D), wi.getWiMoveNumber());


        endHibernate();
    }

    /**
     * With no yard move seeded, the first discharge plan for the unit is numbered 1. A repeated
     * request for the same unit and slot keeps 1 instead of advancing.
     */
    public void testRailDischargeUpdatePosition() {

        final String railCarId = "RCAR022";
        final String cntrId = "PADU022";
        final String tvId = "TV022";
        final String yardSlot = "EC";


        startHibernateAtYard1111();

        // cleanup units and visits from previous run
        Equipment eq = Equipment.findEquipment(cntrId);
        if (eq != null) {
            purgeUnits(eq, ContextHelper.getThreadComplex());
        }

        purgeRailcarVisits(railCarId);
        purgeTrainVisit(tvId);
        purgeRailcar(railCarId);
        endHibernate();

        // create train and train visit
        Long tvGkey = createTrainVisit(tvId, TrainDirectionEnum.INBOUND);
        findOrCreateRailcar(railCarId);
        startHibernateAtYard1111();
        RailcarType rcaRailcarType = getTestRcartype();
        endHibernate();

        // create inbound unit on railcar visits
        stowCtrOnInboundRailcar(cntrId, tvGkey, railCarId, rcaRailcarType.getRcartypGkey());

        // arrive train. At the end of this call all tranformations are also committed.
        transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);

        startHibernateAtYard1111();

        Container ctr = Container.findContainer(cntrId);
        UnitFacilityVisit ufv = getFndr().findPreadvisedUnit(ContextHelper.getThreadFacility(), ctr);
        assertNotNull("Expected a valid UFV for PADU022", ufv);

        BaseWorkInstructionApi wiApi = workInstructionApi();
        WorkInstruction wi = wiApi.createRailDischPlan(
                railCarId,
                "EC",
                null,
                ufv.getUfvUnit().getUnitId(),
                null);
        assertNotNull(wi);
        assertEquals(Double.valueOf(1D), wi.getWiMoveNumber());
        //Updating Position of UFV
        wi = wiApi.createRailDischPlan(
                railCarId,
                "EC",
                null,
                ufv.getUfvUnit().getUnitId(),
                null);
        assertNotNull(wi);
        assertEquals(Double.valueOf(1D), wi.getWiMoveNumber());

        endHibernate();
    }

    /**
     * Two containers stowed on the same inbound railcar each get their own discharge plan numbered
     * 1. One unit's plan does not push the other's number up.
     */
    public void testMultiRailDischarge() {

        final String railCarId = "RCAR021";
        final String cntrId = "PADU021";
        final String cntrId1 = "SAR021";
        final String tvId = "TV021";
        final String yardSlot = "EC";


        startHibernateAtYard1111();

        // cleanup units and visits from previous run
        Equipment eq = Equipment.findEquipment(cntrId);
        if (eq != null) {
            purgeUnits(eq, ContextHelper.getThreadComplex());
        }
        eq = Equipment.findEquipment(cntrId1);
        if (eq != null) {
            purgeUnits(eq, ContextHelper.getThreadComplex());
        }

        purgeRailcarVisits(railCarId);
        purgeTrainVisit(tvId);
        purgeRailcar(railCarId);
        endHibernate();

        // create train and train visit
        Long tvGkey = createTrainVisit(tvId, TrainDirectionEnum.INBOUND);
        findOrCreateRailcar(railCarId);
        startHibernateAtYard1111();
        RailcarType rcaRailcarType = getTestRcartype();
        endHibernate();

        // create inbound unit on railcar visits
        stowCtrOnInboundRailcar(cntrId, tvGkey, railCarId, rcaRailcarType.getRcartypGkey());
        // Both stow calls use the same train visit, railcar and railcar type, so the two
        // containers end up on one railcar.
        stowCtrOnInboundRailcar(cntrId1, tvGkey, railCarId, rcaRailcarType.getRcartypGkey());

        // arrive train. At the end of this call all tranformations are also committed.
        transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);

        startHibernateAtYard1111();

        Container ctr = Container.findContainer(cntrId);
        Container ctr1 = Container.findContainer(cntrId1);
        UnitFacilityVisit ufv = getFndr().findPreadvisedUnit(ContextHelper.getThreadFacility(), ctr);
        UnitFacilityVisit ufv1 = getFndr().findPreadvisedUnit(ContextHelper.getThreadFacility(), ctr1);
        assertNotNull("Expected a valid UFV for PADU021", ufv);
        assertNotNull("Expected a valid UFV for SAR021", ufv1);

        BaseWorkInstructionApi wiApi = workInstructionApi();
        WorkInstruction wi = wiApi.createRailDischPlan(
                railCarId,
                "EC",
                null,
                ufv.getUfvUnit().getUnitId(),
                null);
        assertNotNull(wi);
        assertEquals(Double.valueOf(1D), wi.getWiMoveNumber());
        wi = wiApi.createRailDischPlan(
                railCarId,
                "EC",
                null,
                ufv1.getUfvUnit().getUnitId(),
                null);
        assertNotNull(wi);
        assertEquals(Double.valueOf(1D), wi.getWiMoveNumber());

        endHibernate();
    }


    /**
     * Uses the same railcar, container and train visit ids as testRailDischargeUpdatePosition. The
     * purge at the start is what keeps either test from seeing rows the other left behind.
     */
    public void testRailDischargeInsertSequence() {

        final String railCarId = "RCAR022";
        final String cntrId = "PADU022";
        final String tvId = "TV022";
        final String yardSlot = "EC";

        startHibernateAtYard1111();

        // cleanup units and visits from previous run
        Equipment eq = Equipment.findEquipment(cntrId);
        if (eq != null) {
            purgeUnits(eq, ContextHelper.getThreadComplex());
        }

        purgeRailcarVisits(railCarId);
        purgeTrainVisit(tvId);
        purgeRailcar(railCarId);
        endHibernate();

        // create train and train visit
        Long tvGkey = createTrainVisit(tvId, TrainDirectionEnum.INBOUND);
        findOrCreateRailcar(railCarId);
        startHibernateAtYard1111();
        RailcarType rcaRailcarType = getTestRcartype();
        endHibernate();

        // create inbound unit on railcar visits
        stowCtrOnInboundRailcar(cntrId, tvGkey, railCarId, rcaRailcarType.getRcartypGkey());

        // arrive train. At the end of this call all tranformations are also committed.
        transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);

        startHibernateAtYard1111();

        Container ctr = Container.findContainer(cntrId);
        UnitFacilityVisit ufv = getFndr().findPreadvisedUnit(ContextHelper.getThreadFacility(), ctr);
        assertNotNull("Expected a valid UFV for PADU022", ufv);
        BaseWorkInstructionApi wiApi = workInstructionApi();

        WorkQueue wq = WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYardKey(), "Road Queue");
        //Creating a yard-move WI, to increase the WI move number of yard-move plan to 1
        WorkInstruction carryCompleteWi =
                InventoryTestUtils.createWorkInstruction(ufv.getUyvForYard(ContextHelper.getThreadYard()), wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);
        HibernateApi.getInstance().save(carryCompleteWi);

        assertEquals("Unexpected default Move Number for single WI.", 1D, carryCompleteWi.getWiMoveNumber().doubleValue(), 0);

        WorkInstruction wi = wiApi.createRailDischPlan(
                railCarId,
                "EC",
                null,
                ufv.getUfvUnit().getUnitId(),
                null);
        assertNotNull(wi);
        // Worked numbers: with the planned yard move at 1, the inserted discharge plan is expected
        // at 0.5, the same result as testResolveWorkInstructionMoveSequence.
        assertEquals(Double.valueOf(0.5D), wi.getWiMoveNumber());

        endHibernate();
    }

    /**
     * Deletes a work instruction found by primary key in the current yard, and does nothing when
     * no row is found.
     */
    protected void purgeWorkInstruction(Long inPkey) {
        Object wi = WorkInstruction.findByPkey(ContextHelper.getThreadYardKey(), inPkey);

        if (wi != null) {
            // The obsoletable-delete flag is saved, turned off for the delete, then set back. A
            // delete that completes leaves the caller's setting as it was.
            boolean saveState = _hibernateApi.getObsoletableDeleteEnabled();
            _hibernateApi.setObsoletableDeleteEnabled(false);
            _hibernateApi.delete(wi);
            _hibernateApi.setObsoletableDeleteEnabled(saveState);
        }
    }

    /**
     * Same pattern as purgeWorkInstruction, for a work queue found by primary key in the current
     * yard.
     */
    protected void purgeWorkQueue(Long inPkey) {
        Object wq = WorkQueue.findByPkey(ContextHelper.getThreadYardKey(), inPkey);
        if (wq != null) {
            boolean saveState = _hibernateApi.getObsoletableDeleteEnabled();
            _hibernateApi.setObsoletableDeleteEnabled(false);
            _hibernateApi.delete(wq);
            _hibernateApi.setObsoletableDeleteEnabled(saveState);
        }
    }

    /**
     * Make sure the next wi move nbr is resolved.
     */
    public void testResolveWorkInstructionMoveSequenceLoad() {
        // Load-side counterpart of the discharge sequence tests. The first unit's load plan is
        // numbered 1. A completed yard move numbered 1 is then added for the second unit only, and
        // that unit's load plan must come after it at 2.
        final String obTvId = "TRAINVST061";
        final String rcarId = "RAILCAR061";
        final String cntrID = "CNTU062";
        final String cntrID1 = "CNTU063";
        final String railSlot = "1B1";
        final String yardSlot = "EC";

        startHibernateAtYard1111();
        Equipment eq = Equipment.findEquipment(cntrID);
        if (eq != null) {
            purgeUnits(eq, ContextHelper.getThreadComplex());
        }
        eq = Equipment.findEquipment(cntrID1);
        if (eq != null) {
            purgeUnits(eq, ContextHelper.getThreadComplex());
        }
        endHibernate();

        // Railcar visits, the train visit and the railcar are purged in their own session, after
        // the two containers were purged in the one before.
        startHibernateAtYard1111();

        purgeRailcarVisits(rcarId);
        purgeTrainVisit(obTvId);
        purgeRailcar(rcarId);
        endHibernate();

        Long carGkey = findOrCreateRailcar(rcarId);
        Long obTvGkey = createOutboundTrainVisit(obTvId);
        addRailcarToTv(obTvGkey, carGkey);
        transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.ARRIVED);


        Long ufvGkey = null;
        Long ufvGkey1 = null;
        UnitFacilityVisit ufv = null;
        UnitFacilityVisit ufv1 = null;
        try {
            startHibernateAtYard1111();
            // Both units are created with the same type code and basic length, and both get the
            // train's carrier visit as their outbound carrier below.
            ufv = createYardUnit(cntrID, "4100", EquipBasicLengthEnum.BASIC40, false);
            ufv1 = createYardUnit(cntrID1, "4100", EquipBasicLengthEnum.BASIC40, false);
            ufvGkey = ufv.getUfvGkey();
            ufvGkey1 = ufv1.getUfvGkey();

            TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(obTvGkey);
            assertNotNull(tvdtls);
            ufv.updateObCv(tvdtls.getCvdCv());
            ufv1.updateObCv(tvdtls.getCvdCv());
        } catch (Exception e) {
            failOnException("Failed to create a yard unit.", e);
        } finally {
            endHibernate();
        }
        // The API object is made between sessions and used in the next one.
        BaseWorkInstructionApi wiApi = workInstructionApi();

        startHibernateAtYard1111();

        WorkQueue wq = WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYardKey(), "Road Queue");

        WorkInstruction wi = wiApi.createRailLoadPlan(
                rcarId,
                "1B1",
                null,
                ufv.getUfvUnit().getUnitId(),
                null
        );
        assertNotNull(wi);

        // No other WI exists for the first unit, so its first load plan gets the default 1.
        assertEquals(Double.valueOf(1D), wi.getWiMoveNumber());
        WorkInstruction carryCompleteWi =
                InventoryTestUtils.createWorkInstruction(ufv1.getUyvForYard(ContextHelper.getThreadYard()), wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.COMPLETE);
        // This yard move is saved in stage COMPLETE, unlike the PLANNED ones in the other tests,
        // and it belongs to the second unit only.
        HibernateApi.getInstance().save(carryCompleteWi);

        assertNotNull(carryCompleteWi);
        assertEquals("Unexpected default Move Number for single WI.", Double.valueOf(1D), carryCompleteWi.getWiMoveNumber());

        startHibernateAtYard1111();
        WorkInstruction wi1 = wiApi.createRailLoadPlan(
                rcarId,
                "1B1",
                null,
                ufv1.getUfvUnit().getUnitId(),
                null
        );
        assertNotNull(wi1);
        // Worked numbers: the second unit already has a yard move numbered 1, so its load plan is
        // expected at 2. The first unit's plan at 1 does not shift it.
        assertEquals(Double.valueOf(2D), wi1.getWiMoveNumber());
        endHibernate();
    }

    /**
     * Creates an empty TBD unit for equip type 2200 and a test line operator, against the
     * complex's generic railcar visit and in category EXPORT. It checks that the unit keeps the
     * given equip type.
     */
    public void testCreateTbdUnit() {

        String remark = "testCreateTbdUnit";

        startHibernateAtYard1111();
        EquipType equipType = EquipType.findEquipType("2200");
        assertNotNull(equipType);

        ScopedBizUnit lineOp = getTestLineOp1();
        assertNotNull(lineOp);

        CarrierVisit genRailCar = CarrierVisit.getGenericRailcarVisit(ContextHelper.getThreadComplex());
        TbdUnit tbdu = TbdUnit.createTbdEmpty(ContextHelper.getThreadFacility(), genRailCar, equipType, lineOp, UnitCategoryEnum.EXPORT);
        assertNotNull(tbdu);
        assertEquals(equipType, tbdu.getTbduEquipType());

        endHibernate();

    }

    /**
     * Load plan for a TBD unit instead of a real container. Nothing is purged first. The TBD is
     * created against the railcar visit's outbound carrier, and its gkey is passed in the unit
     * argument of createRailLoadPlanForTbd.
     */
    public void testCreateWiForRailLoadTbd() {

        final String railCarId = "RC05";
        final String tvId = "TV015";
        final String railCarPos = "1B1";

        Long carGkey = findOrCreateRailcar(railCarId);
        Long obTvGkey = createOutboundTrainVisit(tvId);
        // addRailcarToTv returns the railcar visit gkey, which is needed further down to reach
        // that visit's outbound carrier.
        Long rcvGkey = addRailcarToTv(obTvGkey, carGkey);
        transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.ARRIVED);

        startHibernateAtYard1111();

        getTestRcartype();

        EquipType equipType = EquipType.findEquipType("2200");
        assertNotNull(equipType);

        ScopedBizUnit lineOp = getTestLineOp1();
        assertNotNull(lineOp);

        RailcarVisit rcv = RailcarVisit.hydrate(rcvGkey);
        // The TBD is created in this session, and the API is called in the next one with only the
        // TBD gkey carried across.
        TbdUnit tbdu = TbdUnit.createTbdEmpty(ContextHelper.getThreadFacility(), rcv.getOutboundCv(), equipType, lineOp, UnitCategoryEnum.EXPORT);
        assertNotNull(tbdu);
        assertEquals(equipType, tbdu.getTbduEquipType());

        endHibernate();

        startHibernateAtYard1111();

        BaseWorkInstructionApi wiApi = workInstructionApi();
        WorkInstruction wi = wiApi.createRailLoadPlanForTbd(
                "RC05",
                "1B1",
                null,
                tbdu.getTbduGkey(),
                null
        );
        assertNotNull(wi);

        endHibernate();
        // After the session closes, the train visit is moved on from ARRIVED to WORKING.
        transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.WORKING);
    }

    /**
     * This method tests the through rail car visit
     */
    public void testCreateWiForRailLoadTbdForThroughTrain() {

        // Same TBD load flow, but against a visit made by createThroughTrainVisit. The TBD is
        // still attached to the railcar visit's outbound carrier.
        final String railCarId = "RC105";
        final String tvId = "TV115";
        final String railCarPos = "1B1";

        Long carGkey = findOrCreateRailcar(railCarId);
        Long obTvGkey = createThroughTrainVisit(tvId);
        Long rcvGkey = addRailcarToTv(obTvGkey, carGkey);
        transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.ARRIVED);

        startHibernateAtYard1111();

        getTestRcartype();

        EquipType equipType = EquipType.findEquipType("2200");
        assertNotNull(equipType);

        ScopedBizUnit lineOp = getTestLineOp1();
        assertNotNull(lineOp);

        RailcarVisit rcv = RailcarVisit.hydrate(rcvGkey);
        TbdUnit tbdu = TbdUnit.createTbdEmpty(ContextHelper.getThreadFacility(), rcv.getOutboundCv(), equipType, lineOp, UnitCategoryEnum.EXPORT);
        assertNotNull(tbdu);
        assertEquals(equipType, tbdu.getTbduEquipType());

        endHibernate();

        startHibernateAtYard1111();

        BaseWorkInstructionApi wiApi = workInstructionApi();
        WorkInstruction wi = wiApi.createRailLoadPlanForTbd(
                railCarId,
                "1B1",
                null,
                tbdu.getTbduGkey(),
                null
        );
        assertNotNull(wi);

        endHibernate();
        transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.WORKING);
    }

    /**
     * Checks door-direction validation on the discharge API. An unknown value is rejected with a
     * specific message, and the value Y is accepted.
     */
    public void testValidateDoorDirection() {

        final String railCarId = "RCAR009";
        final String cntrId = "PADU009";
        final String tvId = "TV009";
        final String yardSlot = "EC";
        final String railCarPos = "1B1";

        startHibernateAtYard1111();

        // cleanup units and visits from previous run
        Equipment eq = Equipment.findEquipment(cntrId);
        if (eq != null) {
            purgeUnits(eq, ContextHelper.getThreadComplex());
        }

        purgeRailcarVisits(railCarId);
        purgeTrainVisit(tvId);
        purgeRailcar(railCarId);
        endHibernate();

        // create train and train visit
        Long tvGkey = createTrainVisit(tvId, TrainDirectionEnum.INBOUND);
        Long carGkey = findOrCreateRailcar(railCarId);

        Long rcvGkey = addRailcarToTv(tvGkey, carGkey);
        findOrCreateRailcar(railCarId);
        startHibernateAtYard1111();
        RailcarType rcaRailcarType = getTestRcartype();
        endHibernate();

        // create inbound unit on railcar visits
        stowCtrOnInboundRailcar(cntrId, tvGkey, railCarId, rcaRailcarType.getRcartypGkey());

        startHibernateAtYard1111();

        Container ctr = Container.findContainer(cntrId);
        UnitFacilityVisit ufv = getFndr().findPreadvisedUnit(ContextHelper.getThreadFacility(), ctr);
        assertNotNull("Expected a valid UFV for PADU009", ufv);

        RailcarVisit rcv = RailcarVisit.hydrate(rcvGkey);
        LocPosition pos = LocPosition.createRailcarPosition(rcv, "1B1", "");
        // The unit is placed at slot 1B1 on the railcar visit before arrival, as in
        // testValidateRailDischWiApi.
        ufv.updatePositionForArrivingUnit(pos);

        endHibernate();

        transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);

        BaseWorkInstructionApi wiApi = workInstructionApi();

        startHibernateAtYard1111();
        try {
            // The door direction ABC is the only bad argument in this request.
            wiApi.createRailDischPlan(
                    "RCAR009",
                    "EC",
                    "ABC",
                    "PADU009",
                    null
            );
            fail();

        } catch (BizFailure inBizFailure) {
            // The check compares the whole localized message, so changing the message text breaks
            // this test, not just changing the error key.
            assertEquals("Invalid door direction ABC",
                         inBizFailure.getLocalizedMessage());
        }

        // With Y as the door direction, the same request succeeds and returns a WI for PADU009.
        WorkInstruction wi = wiApi.createRailDischPlan(
                "RCAR009",
                "EC",
                "Y",
                "PADU009",
                null
        );
        assertNotNull(wi);
        assertEquals("PADU009", wi.getContainer().getEqIdFull());

        endHibernate();
    }

    /**
     * Checks which work queue the API picks for a load plan when no queue name is given. It also
     * looks that queue up again by a name built from the train visit id, and then asks for a queue
     * with a long name and no visit or move kind.
     */
    public void testWorkQueueResolverForLoad() {
        final String obTvId = "TrnVst01";
        final String rcarId = "RlCr01";
        final String cntrID = "Cntnr01";
        final String railSlot = "1B1";

        // The whole body sits in one try. Its catch passes only a BizFailure whose message
        // contains the rail text, so any other BizFailure fails the assertion. A run with no
        // BizFailure passes.
        try {
            //----------------------------------------------------
            // Clean out anything from previous runs
            startHibernateAtYard1111();
            Equipment eq = Equipment.findEquipment(cntrID);
            if (eq != null) {
                purgeUnits(eq, ContextHelper.getThreadComplex());
            }

            purgeRailcarVisits(rcarId);
            purgeTrainVisit(obTvId);
            purgeRailcar(rcarId);
            endHibernate();

            Long carGkey = findOrCreateRailcar(rcarId);
            Long obTvGkey = createOutboundTrainVisit(obTvId);
            addRailcarToTv(obTvGkey, carGkey);
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.ARRIVED);


            Long ufvGkey = null;
            WorkInstruction wi = null;
            try {
                startHibernateAtYard1111();
                UnitFacilityVisit ufv = createYardUnit(cntrID, "2200", EquipBasicLengthEnum.BASIC20, false);
                ufvGkey = ufv.getUfvGkey();

                TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(obTvGkey);
                assertNotNull(tvdtls);
                ufv.updateObCv(tvdtls.getCvdCv());

                 // No queue name is passed, so the API chooses the queue, and the rest of the test
                 // checks which one it chose.
                 wi = workInstructionApi().createRailLoadPlan(
                        rcarId,
                        "1B1",
                        DoorDirectionEnum.ANY.getName(),
                        cntrID,
                        null
                );
            } catch (Exception e) {
                failOnException("Failed to create a yard unit.", e);
            }
            assertNotNull("Work instruction is null", wi);
            // The WI must already be on a queue when it comes back from the API.
            WorkQueue workQueue = wi.getWiWorkQueue();
            assertNotNull("Work queue is null", workQueue);
            // The queue gkey is kept so the queue can be compared by key in a later session.
            Serializable gKey = workQueue.getWqGkey();
            endHibernate();
            startHibernateAtYard1111();
            // Worked example: obTvId TrnVst01 gives the queue name TrnVst01-LOAD.
            String workQueueName = obTvId + "-LOAD";
            WorkQueue dbWorkQueue = null;
            Railcar rcar =
                    Railcar.findRailcar(rcarId);
            // The railcar's active visit and the RailLoad kind are passed along with that name.
            // The returned queue must be the same row, by gkey, that the load plan was put on.
            RailcarVisit rvisit = RailcarVisit.findActiveRailCarVisit(rcar);
            dbWorkQueue = workInstructionApi().getWorkQueue(workQueueName, rvisit, WiMoveKindEnum.RailLoad);
            assertNotNull("Work Queue is null", dbWorkQueue);
            assertEquals("Work Queues are not same", gKey, dbWorkQueue.getWqGkey());
            endHibernate();
            String workQueueExceedingLimit = "ThisIsTheLongestNameAWorkQueueCouldEverPossiblyHave-LOAD";
            // Testing work queue creation work queue ids exceeding limit
            startHibernateAtYard1111();
            // A 56-character name is passed with a null visit and a null move kind. Because this
            // call is inside the outer try, a BizFailure whose message contains the rail text
            // counts as a pass.
            workInstructionApi().getWorkQueue("ThisIsTheLongestNameAWorkQueueCouldEverPossiblyHave-LOAD", null, null);
            endHibernate();
        } catch (BizFailure inBizFailure) {
            assertTrue(inBizFailure.getLocalizedMessage().contains("Work Instruction not related to Rail"));
        }
        finally {
            // Closes the session on every exit, including when a failure skips the endHibernate
            // calls in the body.
            endHibernate();
        }
    }
}
