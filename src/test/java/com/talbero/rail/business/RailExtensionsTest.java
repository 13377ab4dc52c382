/*
 * Checks the rail module's extension points and the rail work-instruction plans built by the
 * static builders of BaseWorkInstructionApi, on a host set up by the base test class. Each test
 * builds trains, railcar visits and units with the RailTestData helpers, makes plans, then asserts
 * on the returned work instruction, its position and work queue, or on fields the rail facade
 * writes into unit facility visits. Extensions are installed by name through
 * AbstractExtensionHandler. The @After method uninstalls both names, so an extension a test
 * installs cannot leak into later tests. Beans such as the facade, the unit manager and the
 * config-field handler are looked up by name from Host.
 */
package com.talbero.rail.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;
import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.extension.handler.business.AbstractExtensionHandler;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.host.Host;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.MovesField;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.inventory.extension.handlers.WiApiExtensionResponse;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrainVisitDetails;
import com.talbero.rail.extension.handlers.IDisplayConfigFieldInMobileRailInvHandler;
import com.talbero.rail.external.rail.BaseWorkInstructionApi;
import com.talbero.rail.external.rail.EDisplayConfigFieldInMobileRailInv;
import com.talbero.rail.external.rail.EOptimalTZSlotFinder;
import com.talbero.rail.portal.IRailBizFacade;
import org.junit.After;
import org.junit.Test;

import java.util.Collections;
import java.util.List;

import static com.talbero.rail.business.RailTestData.carType;
import static com.talbero.rail.business.RailTestData.railcar;
import static com.talbero.rail.business.RailTestData.train;
import static com.talbero.rail.business.RailTestData.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The rail module's extension points and the plans it makes for the platform's work-instruction API: optimal
 * transfer-zone slots, rail load and discharge plans, the extra field of the mobile rail inventory.
 */
public class RailExtensionsTest extends BaseRailHostTest {

    @After
    public void removeExtensions() {
        // Installing null under a name removes whatever a test installed there; this runs after
        // every test, even one that failed before its assertions.
        AbstractExtensionHandler.installExtension(OPTIMAL_TZ_SLOT_FINDER, null);
        AbstractExtensionHandler.installExtension(DISPLAY_CONFIG_FIELD, null);
    }

    // --- job 45: optimal transfer-zone slots

    @Test
    public void optimalTzSlotsAreTransferPointsOfThePlatformsOfRailLoadsAndDischarges() throws BizViolation {
        TrainVisitDetails outbound = workingOutboundTrain();
        TrainVisitDetails inbound = train(TrainDirectionEnum.INBOUND);
        RailcarVisit loadCar = railcar(outbound, carType(2, 3000), 1, null);
        RailcarVisit dischCar = railcar(inbound, carType(2, 3000), 1, null);
        // Transfer points are a comma-separated list per railcar; the assertions expect the load
        // unit to get the second entry, TZ11, and the discharge unit the first, TZ40.
        loadCar.updateRcarvPlatTransferPoints("TZ10,TZ11");
        dischCar.updateRcarvPlatTransferPoints("TZ40,TZ41");
        UnitFacilityVisit toLoad = unitInYard(outbound);
        UnitFacilityVisit toDischarge = unitOnRailcar(inbound, dischCar, "1B1");
        // This unit is planned onto a second railcar whose transfer points are never set, so the
        // calculation must leave its slot null.
        UnitFacilityVisit noTransferPoints = unitInYard(outbound);
        plan(loadPlan(loadCar, "2B1", toLoad));
        // The discharge plan names only the railcar id and the unit's primary equipment id; the
        // other arguments are null.
        plan(BaseWorkInstructionApi.createRailDischPlanResponse(dischCar.getRcarvRailcar().getRcarId(), null, null, toDischarge.getPrimaryEqId(), null));
        plan(loadPlan(railcar(outbound, carType(2, 3000), 2, null), "1B1", noTransferPoints));

        // Runs over the rail plans made above and writes the chosen slot into each unit facility
        // visit's optimal rail TZ slot.
        facade().calculateOptimalTZSlots(Host.user(), new MessageCollector());

        assertEquals("TZ11", toLoad.getUfvOptimalRailTZSlot());
        assertEquals("TZ40", toDischarge.getUfvOptimalRailTZSlot());
        assertNull(noTransferPoints.getUfvOptimalRailTZSlot());
    }

    @Test
    public void installedOptimalTzSlotFinderRunsInsteadOfTheBuiltInOne() throws BizViolation {
        TrainVisitDetails outbound = workingOutboundTrain();
        RailcarVisit loadCar = railcar(outbound, carType(2, 3000), 1, null);
        loadCar.updateRcarvPlatTransferPoints("TZ10,TZ11");
        UnitFacilityVisit toLoad = unitInYard(outbound);
        plan(loadPlan(loadCar, "1B1", toLoad));
        // A one-element array lets the anonymous class count calls, since a captured local must be
        // effectively final.
        int[] runs = {0};
        AbstractExtensionHandler.installExtension(OPTIMAL_TZ_SLOT_FINDER, new EOptimalTZSlotFinder() {
            @Override
            public void populateOptimalTZSlots() {
                runs[0]++;
            }

            @Override
            public List<WorkInstruction> getWorkInstructionList() {
                // An empty list means the finder offers no work instructions; together with the
                // null slot asserted below, this shows the built-in finder did not run.
                return Collections.emptyList();
            }
        });

        facade().calculateOptimalTZSlots(Host.user(), new MessageCollector());

        // Exactly one run of the installed finder, and toLoad keeps no slot although its railcar
        // has transfer points.
        assertEquals(1, runs[0]);
        assertNull(toLoad.getUfvOptimalRailTZSlot());
    }

    // --- job 46: rail work-instruction plans through the platform's WI API handlers

    @Test
    public void railLoadPlanPutsUnitInYardOnRailcarSlotInTrainLoadQueue() throws BizViolation {
        TrainVisitDetails outbound = workingOutboundTrain();
        RailcarVisit rcv = railcar(outbound, carType(2, 3000), 1, null);
        UnitFacilityVisit ufv = unitInYard(outbound);

        // The yard unit's outbound carrier is this train, which lets the load plan succeed.
        WiApiExtensionResponse response = loadPlan(rcv, "2B2", ufv);

        assertEquals(ExtensionResponseStatus.OK, response.getStatus());
        WorkInstruction wi = response.getWi();
        assertSame(ufv, wi.getWiUfv());
        assertEquals(WiMoveKindEnum.RailLoad, wi.getWiMoveKind());
        assertEquals(WiMoveStageEnum.PLANNED, wi.getWiMoveStage());
        assertEquals(rcv.getRcarvGkey(), wi.getWiPosition().getPosLocGkey());
        assertEquals("2B2", wi.getWiPosition().getPosSlot());
        // The work queue is named after the train visit id with the suffix -LOAD; discharges use
        // -DISCH.
        assertEquals(outbound.getRvdtlsId() + "-LOAD", wi.getWiWorkQueue().getWqName());
        // A second load plan for the same unit returns the same work instruction, moved to 1B1,
        // rather than a new one; the earlier reference therefore sees the new slot.
        assertSame(wi, loadPlan(rcv, "1B1", ufv).getWi());
        assertEquals("1B1", wi.getWiPosition().getPosSlot());
    }

    @Test
    public void railDischargePlanGoesToDefaultBlockAndBadRequestsFail() throws BizViolation {
        TrainVisitDetails inbound = train(TrainDirectionEnum.INBOUND);
        RailcarVisit rcv = railcar(inbound, carType(2, 3000), 1, null);
        UnitFacilityVisit onCar = unitOnRailcar(inbound, rcv, "1B1");
        String railcarId = rcv.getRcarvRailcar().getRcarId();

        // No destination slot is given, so the assertions below expect the position slot "EC".
        WiApiExtensionResponse response = BaseWorkInstructionApi.createRailDischPlanResponse(railcarId, null, null, onCar.getPrimaryEqId(), null);

        assertEquals(ExtensionResponseStatus.OK, response.getStatus());
        assertEquals(WiMoveKindEnum.RailDisch, response.getWi().getWiMoveKind());
        assertEquals("EC", response.getWi().getWiPosition().getPosSlot());
        assertEquals(inbound.getRvdtlsId() + "-DISCH", response.getWi().getWiWorkQueue().getWqName());
        // Four failing requests follow: an unknown unit id, an unknown railcar id, a load plan
        // onto the inbound train for a unit whose outbound carrier is that inbound train, and the
        // discharge that succeeded earlier once the train is COMPLETE.
        assertEquals(ExtensionResponseStatus.FAILED, BaseWorkInstructionApi.createRailDischPlanResponse(railcarId, null, null, uid("NOCTR"), null).getStatus());
        assertEquals(ExtensionResponseStatus.FAILED, BaseWorkInstructionApi.createRailDischPlanResponse(uid("NORC"), null, null, onCar.getPrimaryEqId(), null).getStatus());
        assertEquals(ExtensionResponseStatus.FAILED, loadPlan(rcv, "1B1", unitInYard(inbound)).getStatus());
        // Only the visit phase changes, so the failure below comes from COMPLETE alone.
        inbound.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.COMPLETE);
        assertEquals(ExtensionResponseStatus.FAILED, BaseWorkInstructionApi.createRailDischPlanResponse(railcarId, null, null, onCar.getPrimaryEqId(), null).getStatus());
    }

    @Test
    public void railLoadPlanOfTbdUnitIsMadeOnceAndMovedAfterwards() {
        TrainVisitDetails outbound = workingOutboundTrain();
        RailcarVisit rcv = railcar(outbound, carType(2, 3000), 1, null);
        String railcarId = rcv.getRcarvRailcar().getRcarId();
        // The TBD unit is saved so that it has a gkey, which the builder takes as a string.
        TbdUnit tbd = new TbdUnit();
        tbd.setTbduObCv(outbound.getCvdCv());
        HibernateApi.getInstance().save(tbd);

        WorkInstruction wi = BaseWorkInstructionApi.createRailLoadPlanForTbd(railcarId, "1B1", null, tbd.getTbduGkey().toString(), null).getWi();
        // Called again for the same TBD unit, with "Y" as the third argument and slot 2B2; the
        // asserts show it moves the existing instruction.
        WiApiExtensionResponse moved = BaseWorkInstructionApi.createRailLoadPlanForTbd(railcarId, "2B2", "Y", tbd.getTbduGkey().toString(), null);

        assertSame(wi, moved.getWi());
        assertSame(tbd, wi.getFieldValue(MovesField.WI_TBD_UNIT));
        assertEquals(WiMoveKindEnum.RailLoad, wi.getWiMoveKind());
        assertEquals("2B2", wi.getWiPosition().getPosSlot());
        assertEquals(outbound.getRvdtlsId() + "-LOAD", wi.getWiWorkQueue().getWqName());
        // Once the TBD unit is DEPARTED, a new load plan for it fails.
        tbd.setTbduVisitState(UnitVisitStateEnum.DEPARTED);
        assertEquals(ExtensionResponseStatus.FAILED,
                BaseWorkInstructionApi.createRailLoadPlanForTbd(railcarId, "1B1", null, tbd.getTbduGkey().toString(), null).getStatus());
    }

    // --- job 47: the extra field of the mobile rail inventory

    @Test
    public void configFieldValueComesFromInstalledExtensionOnly() {
        // The field id is only a parameter; the installed extension echoes it back.
        MetafieldId field = UnitField.UFV_OPTIMAL_RAIL_T_Z_SLOT;
        IDisplayConfigFieldInMobileRailInvHandler withoutExtension = configFieldHandler();
        // Without an installed extension the handler answers NO_EXTENSION and leaves its config
        // value null.
        assertEquals(ExtensionResponseStatus.NO_EXTENSION, ((ArgoExtensionResponse) withoutExtension.invoke(configFieldContext(7L, field))).getStatus());
        assertNull(withoutExtension.getConfigValue());
        // The lambda returns field id, "@" and unit gkey, so for gkey 7 the expected value is the
        // field id followed by "@7".
        AbstractExtensionHandler.installExtension(DISPLAY_CONFIG_FIELD,
                (EDisplayConfigFieldInMobileRailInv) (inUfvGkey, inFieldId) -> inFieldId.getFieldId() + "@" + inUfvGkey);

        IDisplayConfigFieldInMobileRailInvHandler handler = configFieldHandler();
        ArgoExtensionResponse response = (ArgoExtensionResponse) handler.invoke(configFieldContext(7L, field));

        assertEquals(ExtensionResponseStatus.OK, response.getStatus());
        assertEquals(field.getFieldId() + "@7", handler.getConfigValue());
        // Each bean lookup yields a new handler, so the config value lives in the handler that ran
        // and a fresh one starts with null.
        assertNotSame(handler, configFieldHandler());
        assertNull(configFieldHandler().getConfigValue());
    }

    // --- helpers

    /**
     * @return a new outbound train in the phase WORKING, where rail plans can be made
     */
    private static TrainVisitDetails workingOutboundTrain() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.OUTBOUND);
        // WORKING is the phase in which plans succeed; the discharge test shows a COMPLETE train
        // refuses them.
        tvd.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);
        return tvd;
    }

    private static WiApiExtensionResponse loadPlan(RailcarVisit inRcv, String inSlot, UnitFacilityVisit inUfv) {
        // The railcar is identified by its railcar id and the unit by its primary equipment id;
        // the other arguments are null.
        return BaseWorkInstructionApi.createRailLoadPlanResponse(inRcv.getRcarvRailcar().getRcarId(), inSlot, null,
                inUfv.getPrimaryEqId(), null);
    }

    private static void plan(WiApiExtensionResponse inResponse) {
        // Asserting OK here makes a failed setup plan stop the test where the plan is made.
        assertEquals(ExtensionResponseStatus.OK, inResponse.getStatus());
    }

    /**
     * @return the active visit of a new container in the yard, to leave on the train
     */
    private static UnitFacilityVisit unitInYard(TrainVisitDetails inObTrain) throws BizViolation {
        // uid gives each container a fresh id, so every call makes a new unit.
        Container ctr = Container.findOrCreateContainer(uid("CTR"), "2200", null);
        // Preadvised as an EXPORT unit whose outbound carrier is the given train's carrier visit.
        UnitFacilityVisit ufv = unitManager().findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), ctr.getEqIdFull(),
                ctr.getEqEquipType(), UnitCategoryEnum.EXPORT, null, null, null, inObTrain.getCvdCv(), null, null, null);
        // Receiving the unit at yard position A01 is what makes the facility visit active.
        ufv.receiveIntoFacility(LocPosition.createYardPosition(Host.yard(), "A01", null, null, false));
        return ufv;
    }

    /**
     * @return the active visit of a new container arrived on the railcar of the train, at the slot
     */
    private static UnitFacilityVisit unitOnRailcar(TrainVisitDetails inIbTrain, RailcarVisit inRcv, String inSlot) throws BizViolation {
        Container ctr = Container.findOrCreateContainer(uid("CTR"), "2200", null);
        // The same railcar position is used both for the stowplan and for the receipt, so the unit
        // arrives at the given slot.
        LocPosition position = LocPosition.createRailcarPosition(inRcv, inSlot, null);
        UnitFacilityVisit ufv = unitManager().findOrCreateStowplanUnit(ctr, inIbTrain.getCvdCv(), null, position);
        ufv.receiveIntoFacility(position);
        return ufv;
    }

    private static ArgoExtensionContext configFieldContext(Long inUfvGkey, MetafieldId inFieldId) {
        // The extension receives the unit gkey from parameter UFV_GKEY and the field id from
        // parameter PRIMARY_KEY.
        ArgoExtensionContext context = ArgoExtensionContext.createExtensionContext(Host.user(), DISPLAY_CONFIG_FIELD, null);
        context.setParameter("UFV_GKEY", inUfvGkey);
        context.setParameter(MetafieldId.PRIMARY_KEY, inFieldId);
        return context;
    }

    private static IDisplayConfigFieldInMobileRailInvHandler configFieldHandler() {
        return (IDisplayConfigFieldInMobileRailInvHandler) Host.bean("displayConfigFieldInMobileRailInvHandler");
    }

    private static UnitManager unitManager() {
        return (UnitManager) Host.bean("unitManager");
    }

    private static IRailBizFacade facade() {
        return (IRailBizFacade) Host.bean("railBizFacade");
    }

    /**
     * These names are used both to install extensions and to build the extension context.
     */
    private static final String OPTIMAL_TZ_SLOT_FINDER = "OptimalTZSlotFinder";
    private static final String DISPLAY_CONFIG_FIELD = "DisplayConfigFieldInMobileRailInv";
}
