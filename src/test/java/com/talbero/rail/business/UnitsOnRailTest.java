/*
 * Drives the rail services that place units on trains and railcars, then checks the unit visits,
 * positions, railcar visits and responses those services leave behind. Most tests call a named API
 * through Host.execute with a CREATE operation on "Unit" built by create from alternating
 * metafield and value pairs; the rest go through the railBizFacade bean, a finder query,
 * RailcarPlatformUfvUpdater or RailManagerPea. Each test builds its own trains, railcars and units
 * with the private helpers at the bottom, and those helpers build on each other: yardUnit starts
 * from advisedUnit, railcar uses carType, and unitOnRailcar creates the container before it
 * preadvises the unit onto the railcar's inbound visit. Every id comes from uid, whose static
 * counter is the only state shared between tests.
 */
package com.talbero.rail.business;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.PointCall;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.host.Host;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.argo.business.atoms.RailConeStatusEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.rail.RailField;
import com.talbero.rail.business.atoms.RailcarPinModelEnum;
import com.talbero.rail.business.entity.RailManagerPea;
import com.talbero.rail.business.entity.RailcarPlatform;
import com.talbero.rail.business.entity.RailcarPlatformUfvUpdater;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.rail.portal.IRailBizFacade;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.Railcar;
import com.talbero.rail.business.entity.RailcarType;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrainVisitDetails;
import org.junit.Test;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Units on rail: assigning units to inbound and outbound trains, preadvising, loading to and discharging from
 * railcars, orphan containers, the mobile platform inventory, cone status by platform and wagon pin settings.
 */
public class UnitsOnRailTest extends BaseRailHostTest {

    /**
     * Happy path for the inbound rail container: an advised unit with no carrier is given an
     * inbound train, an existing railcar visit on that train and slot "2".
     */
    @Test
    public void createInboundRailCtrPutsTheUnitOnTheRailcarSlotOfTheTrain() throws BizViolation {
        // The train is inbound so that railcar() can hang the railcar visit off it as the visit's
        // inbound train.
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        RailcarVisit rcv = railcar(tvd);
        UnitFacilityVisit advised = advisedUnit(UnitCategoryEnum.IMPORT);
        Unit unit = advised.getUfvUnit();

        // The unit is named by its id (digits), the train by the details gkey and the railcar by
        // its visit id, not by any gkey.
        BizResponse response = Host.execute("ralCreateInboundRailCtr", null, create(
                InventoryBizMetafield.UNIT_DIGITS, unit.getUnitId(), RailBizMetafield.UNIT_I_B_RAIL_VISIT, tvd.getCvdGkey(),
                RailBizMetafield.UNIT_RAIL_CAR, rcv.getRcarvId(), InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, "2"));

        assertFalse(response.toString(), response.hasError());
        // The new instance key is the existing unit's gkey, so the service reuses the advised unit
        // rather than creating another.
        assertEquals(unit.getUnitGkey(), response.getCrudResults().get(0).getNewInstanceKey());
        // The active visit is read again from the unit, because the assertions that follow need
        // the visit after the service has run.
        UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
        assertEquals(LocTypeEnum.RAILCAR, ufv.getUfvLastKnownPosition().getPosLocType());
        assertEquals(rcv.getRcarvGkey(), ufv.getUfvLastKnownPosition().getPosLocGkey());
        // Both the visit's actual inbound carrier and the unit's declared inbound carrier end up
        // as the train's carrier visit.
        assertEquals(tvd.getCvdCv(), ufv.getUfvActualIbCv());
        assertEquals(tvd.getCvdCv(), unit.getUnitDeclaredIbCv());
        // Placing the unit on a railcar also gives its visit a rail cone status.
        assertNotNull(ufv.getUfvRailConeStatus());
        // Row 0 of the response echoes the slot, the railcar id and the visit gkey back to the
        // caller.
        assertEquals("2", result(response, InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT));
        assertEquals(rcv.getRcarvId(), result(response, RailBizMetafield.UNIT_RAIL_CAR));
        assertEquals(ufv.getUfvGkey(), result(response, InventoryField.UFV_GKEY));
    }

    /**
     * Three requests in one test: a unit for a train whose phase is COMPLETE, an id that matches
     * no unit, and a unit sent with no train at all.
     */
    @Test
    public void createInboundRailCtrRefusesAClosedTrainAndParksAUnitWithoutTrainOnTheGenericVisit() throws BizViolation {
        TrainVisitDetails complete = train(TrainDirectionEnum.INBOUND);
        // Only the visit phase is changed, which is enough for the service to treat the train as
        // closed.
        complete.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.COMPLETE);
        Unit refused = advisedUnit(UnitCategoryEnum.IMPORT).getUfvUnit();
        Unit parked = advisedUnit(UnitCategoryEnum.STORAGE).getUfvUnit();

        BizResponse closed = Host.execute("ralCreateInboundRailCtr", null, create(InventoryBizMetafield.UNIT_DIGITS,
                refused.getUnitId(), RailBizMetafield.UNIT_I_B_RAIL_VISIT, complete.getCvdGkey()));
        // The id has the prefix NOSUCH and no unit is ever created with it, so the lookup finds
        // nothing.
        BizResponse unknown = Host.execute("ralCreateInboundRailCtr", null,
                create(InventoryBizMetafield.UNIT_DIGITS, uid("NOSUCH")));
        // No inbound rail visit field is passed, so the service has to pick the train on its own.
        BizResponse generic = Host.execute("ralCreateInboundRailCtr", null,
                create(InventoryBizMetafield.UNIT_DIGITS, parked.getUnitId()));

        assertTrue(closed.containsMessage(RailPropertyKeys.UNIT_CANT_BE_ADDED));
        // The refused request yields no crud result at all, so the unit was not touched.
        assertTrue(closed.getCrudResults().isEmpty());
        assertTrue(unknown.containsMessage(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NONE));
        assertFalse(generic.toString(), generic.hasError());
        CarrierVisit genericTrain = parked.getUnitActiveUfvNowActive().getUfvActualIbCv();
        // The train the service falls back to has the id GEN_IB_VISIT.
        assertEquals("GEN_IB_VISIT", genericTrain.getCvId());
        // With no railcar given, the unit is positioned on the train itself (TRAIN) rather than on
        // a railcar.
        assertEquals(LocTypeEnum.TRAIN, parked.getUnitActiveUfvNowActive().getUfvLastKnownPosition().getPosLocType());
    }

    /**
     * The advanced create makes a brand new unit and railcar from the request alone: the container
     * id goes in through EQ_ID and the railcar id is new, with a railcar template type.
     */
    @Test
    public void createAdvancedInboundRailCtrPreadvisesTheUnitOnTheRailcar() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        String ctrId = uid("ADV");
        String carId = uid("ACAR");
        // The weight and seal are passed as well, so the test can check that the advanced form
        // stores extra unit fields.
        BizResponse response = Host.execute("ralAdvancedCreateInboundRailCtr", null, create(
                EQ_ID, ctrId, RailBizMetafield.UNIT_I_B_RAIL_VISIT, tvd.getCvdGkey(),
                InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT, InventoryField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL,
                RailBizMetafield.UNIT_RAIL_CAR, carId, RailField.RCAR_RAILCAR_TEMPLATE_TYPE, carType().getRcartypGkey(),
                InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, "1",
                InventoryField.UNIT_GOODS_AND_CTR_WT_KG, 20000.0, UnitField.UNIT_SEAL_NBR1, "SEAL1"));

        assertFalse(response.toString(), response.hasError());
        // The new instance key is the gkey of the new unit, so hydrating it gives the unit to
        // check.
        Unit unit = Unit.hydrate(response.getCrudResults().get(0).getNewInstanceKey());
        assertEquals(ctrId, unit.getUnitId());
        UnitFacilityVisit ufv = unit.getUnitActiveUfv();
        assertEquals(tvd.getCvdCv(), ufv.getUfvActualIbCv());
        // The railcar did not exist before the call, yet the position's location id equals carId,
        // so the service created the railcar from the template type.
        assertEquals(carId, ufv.getUfvLastKnownPosition().getPosLocId());
        assertEquals("1", ufv.getUfvLastKnownPosition().getPosSlot());
        // The weight given in the request is stored as the advised goods-and-container weight.
        assertEquals(Double.valueOf(20000.0), unit.getUnitGoodsAndCtrWtKgAdvised());
        assertEquals("SEAL1", unit.getUnitSealNbr1());
        assertEquals("1", result(response, InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT));

        // Reads the same unit back through the existing-equipment API, which is keyed by the
        // string form of the primary equipment id field.
        BizResponse existing = Host.execute("ralAdvancedGetExistingEquipmentFields",
                param(UnitField.UNIT_PRIMARY_EQ_ID_FULL.toString(), ctrId));
        assertEquals(UnitCategoryEnum.IMPORT, result(existing, InventoryField.UNIT_CATEGORY));
        // The expected value is autoboxed to Double, so equals compares it with the Double in the
        // result.
        assertEquals(20000.0, result(existing, InventoryField.UNIT_GOODS_AND_CTR_WT_KG));
        assertEquals("1", result(existing, InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT));
    }

    /**
     * Checks two validations of the advanced create: a declared inbound carrier that is the
     * generic train, and a port of loading that is not on the train's itinerary.
     */
    @Test
    public void createAdvancedInboundRailCtrRefusesAGenericDeclaredCarrierAndAPortOffTheItinerary() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        // An itinerary with no points, so any port of loading given for this train lies off the
        // itinerary.
        tvd.setCvdItinerary(itinerary(new RoutingPoint[0]));
        RoutingPoint offRoute = point();
        // A details record with the generic id is attached to the complex's generic train visit,
        // so that the generic train has a details gkey to pass as the declared carrier.
        TrainVisitDetails generic = TrainVisitDetails.findOrCreateTestVisit("GEN_IB_VISIT", TrainDirectionEnum.INBOUND);
        CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex()).setCvCvd(generic);
        // Compound id for the port of loading inside the unit's routing; the request sets it to a
        // point that is on no itinerary.
        MetafieldId pol = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ROUTING, InventoryField.RTG_P_O_L);

        BizResponse declared = Host.execute("ralAdvancedCreateInboundRailCtr", null, create(EQ_ID, uid("ADV"),
                RailBizMetafield.UNIT_I_B_RAIL_VISIT, tvd.getCvdGkey(), InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT,
                RailBizMetafield.UNIT_RAIL_CAR, uid("ACAR"), InventoryBizMetafield.UNIT_DECL_INBOUND_CARRIER,
                generic.getCvdGkey()));
        BizResponse routed = Host.execute("ralAdvancedCreateInboundRailCtr", null, create(EQ_ID, uid("ADV"),
                RailBizMetafield.UNIT_I_B_RAIL_VISIT, tvd.getCvdGkey(), InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT,
                RailBizMetafield.UNIT_RAIL_CAR, uid("ACAR"), pol, offRoute.getPointGkey()));

        // The rejection message is tied to the declared carrier being the generic train visit.
        assertTrue(declared.toString(), declared.containsMessage(RailPropertyKeys.DECL_IB_CARRIER_GENERIC_CV_NOT_PERMITTED));
        assertTrue(routed.containsMessage(InventoryPropertyKeys.ROUTING__POINT_NOT_IN_ITINERARY));
        // Neither refused request creates anything.
        assertTrue(declared.getCrudResults().isEmpty() && routed.getCrudResults().isEmpty());
    }

    /**
     * The first helper returns the points of a service's itinerary; the second returns the routing
     * point of the current facility.
     */
    @Test
    public void routeRestrictionHelpersGiveTheServicesPointsInCallOrderAndOurPoint() {
        RoutingPoint first = point();
        RoutingPoint second = point();
        CarrierService service = new CarrierService();
        service.setSrvcId(uid("SRV"));
        // The itinerary lists second before first, the reverse of the order they were created, so
        // the assertion shows the service follows itinerary order.
        service.setSrvcItinerary(itinerary(second, first));
        HibernateApi.getInstance().save(service);

        // The service is named by gkey under the parameter name "CarrierService".
        BizResponse points = Host.execute("ralAdvancedGetRoutingPointGKeysFromServiceGKey",
                param("CarrierService", service.getSrvcGkey()));
        BizResponse ours = Host.execute("ralAdvancedGetOurRoutingPointGKey", null);

        // The points come back as one Serializable array in row 0, second before first, matching
        // the itinerary.
        assertArrayEquals(new Serializable[]{second.getPointGkey(), first.getPointGkey()},
                (Serializable[]) result(points, ArgoRefField.POINT_GKEY));
        // "Our" routing point is the routing point of the thread's current facility.
        assertEquals(ContextHelper.getThreadFacility().getFcyRoutingPoint().getPointGkey(),
                result(ours, ArgoRefField.POINT_GKEY));
    }

    /**
     * Assigns a yard export unit, named by primary key, to an outbound train and sets a seal
     * number in the same request.
     */
    @Test
    public void createOutboundRailCtrAssignsTheUnitToTheOutboundTrain() throws BizViolation {
        TrainVisitDetails tvd = train(TrainDirectionEnum.OUTBOUND);
        UnitFacilityVisit ufv = yardUnit(UnitCategoryEnum.EXPORT);
        // A FORWARD dray status lets the export pass the dray check that the next test shows
        // failing.
        ufv.getUfvUnit().setUnitDrayStatus(DrayStatusEnum.FORWARD);

        CrudOperation byKey = create(RailBizMetafield.UNIT_O_B_RAIL_VISIT, tvd.getCvdGkey(), UnitField.UNIT_SEAL_NBR1, "S9");
        // The unit is given by primary key rather than by an equipment id field.
        byKey.setPrimaryKeys(new Serializable[]{ufv.getUfvUnit().getUnitGkey()});
        BizResponse response = Host.execute("ralCreateOutboundRailCtr", null, byKey);

        assertFalse(response.toString(), response.hasError());
        // As with the inbound create, the new instance key is the existing unit's gkey.
        assertEquals(ufv.getUfvUnit().getUnitGkey(), response.getCrudResults().get(0).getNewInstanceKey());
        assertEquals(tvd.getCvdCv(), ufv.getUfvActualObCv());
        // The seal in the same field changes is applied to the unit along with the train
        // assignment.
        assertEquals("S9", ufv.getUfvUnit().getUnitSealNbr1());
    }

    /**
     * The unknown equipment id is rejected; an export with no dray status is refused; a storage
     * unit with no dray status is accepted.
     */
    @Test
    public void createOutboundRailCtrChecksEquipmentAndDrayStatusOfExports() throws BizViolation {
        TrainVisitDetails tvd = train(TrainDirectionEnum.OUTBOUND);
        UnitFacilityVisit notDrayed = yardUnit(UnitCategoryEnum.EXPORT);
        UnitFacilityVisit storage = yardUnit(UnitCategoryEnum.STORAGE);

        // Here the unit is named by the compound equipment id field, not by digits or primary key.
        BizResponse unknown = Host.execute("ralCreateOutboundRailCtr", null, create(
                RailCompoundField.UNIT_UE_EQ_ID, uid("NOSUCH"), RailBizMetafield.UNIT_O_B_RAIL_VISIT, tvd.getCvdGkey()));
        BizResponse refused = Host.execute("ralCreateOutboundRailCtr", null, create(RailCompoundField.UNIT_UE_EQ_ID,
                notDrayed.getUfvUnit().getUnitId(), RailBizMetafield.UNIT_O_B_RAIL_VISIT, tvd.getCvdGkey()));
        BizResponse noDrayCheck = Host.execute("ralCreateOutboundRailCtr", null, create(RailCompoundField.UNIT_UE_EQ_ID,
                storage.getUfvUnit().getUnitId(), RailBizMetafield.UNIT_O_B_RAIL_VISIT, tvd.getCvdGkey()));

        assertTrue(unknown.containsMessage(ArgoPropertyKeys.EQUIPMENT_NOT_FOUND));
        assertTrue(refused.toString(), refused.containsMessage(InventoryPropertyKeys.UNITS__NOT_DRAYOFF));
        // The refused export keeps no outbound carrier.
        assertNull(notDrayed.getUfvActualObCv());
        assertFalse(noDrayCheck.toString(), noDrayCheck.hasError());
        // A storage unit is not dray-checked, so it gets the train although its dray status was
        // never set.
        assertEquals(tvd.getCvdCv(), storage.getUfvActualObCv());
    }

    /**
     * A bulk assignment takes several unit visits in one operation and gives them all the same
     * inbound train.
     */
    @Test
    public void bulkAssignToIbTrainPutsEachUnitOnTheTrain() throws BizViolation {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        UnitFacilityVisit first = advisedUnit(UnitCategoryEnum.IMPORT);
        UnitFacilityVisit second = advisedUnit(UnitCategoryEnum.EXPORT);
        CrudOperation op = create(RailBizMetafield.UFV_INBOUND_TRAIN, tvd.getCvdGkey());
        // The primary keys are unit visit gkeys, not unit gkeys.
        op.setPrimaryKeys(new Serializable[]{first.getUfvGkey(), second.getUfvGkey()});

        BizResponse response = Host.execute("ralBulkAssignToIbTrain", null, op);

        assertFalse(response.toString(), response.hasError());
        // Success is reported as a message, in addition to there being no error.
        assertTrue(response.containsMessage(InventoryPropertyKeys.UNIT_ACTIVATE_SUCCESS));
        for (UnitFacilityVisit ufv : Arrays.asList(first, second)) {
            UnitFacilityVisit active = ufv.getUfvUnit().getUnitActiveUfvNowActive();
            assertEquals(tvd.getCvdCv(), active.getUfvActualIbCv());
            // Each unit ends up positioned on the train's carrier visit itself, so the position's
            // location gkey equals the carrier visit gkey.
            assertEquals(tvd.getCvdCv().getCvGkey(), active.getUfvLastKnownPosition().getPosLocGkey());
        }
    }

    /**
     * Loads a yard export onto a railcar that does not exist yet, naming the outbound train and an
     * outbound sequence of 7.
     */
    @Test
    public void loadToRailLoadsTheUnitOnTheRailcarOfTheOutboundTrain() throws BizViolation {
        TrainVisitDetails tvd = train(TrainDirectionEnum.OUTBOUND);
        UnitFacilityVisit ufv = yardUnit(UnitCategoryEnum.EXPORT);
        String carId = uid("LCAR");

        // The stow position is passed explicitly as null, so only the railcar and its sequence
        // place the unit.
        BizResponse response = Host.execute("ralLoadToRail", null, create(RailBizMetafield.UNIT_LOAD_RAIL,
                tvd.getCvdGkey(), InventoryBizMetafield.UNIT_DIGITS, ufv.getUfvUnit().getUnitId(),
                RailBizMetafield.UNIT_RAIL_CAR, carId, InventoryBizMetafield.UNIT_STOW_POS, null,
                RailBizMetafield.UNIT_RAIL_CAR_SEQ, 7L));

        assertFalse(response.toString(), response.hasError());
        // Loading moves the visit to S60_LOADED and sets its actual outbound carrier to the train.
        assertEquals(UfvTransitStateEnum.S60_LOADED, ufv.getUfvTransitState());
        assertEquals(tvd.getCvdCv(), ufv.getUfvActualObCv());
        assertEquals(carId, ufv.getUfvLastKnownPosition().getPosLocId());
        // An active railcar visit with the new id can now be found, so the load created it, on the
        // given outbound train and with sequence 7 as its outbound sequence.
        RailcarVisit rcv = railManager().findActiveRailcarVisit(ContextHelper.getThreadFacility(), carId);
        assertEquals(tvd, rcv.getRcarvTrainVisitOutbound());
        assertEquals(Long.valueOf(7), rcv.getRcarvOutSeq());
        // The response returns the train's carrier visit id in the load-rail field.
        assertEquals(tvd.getCvdCv().getCvId(), result(response, RailBizMetafield.UNIT_LOAD_RAIL));
        assertEquals(ufv.getUfvGkey(), result(response, InventoryField.UFV_GKEY));
    }

    /**
     * Three refusals of a load: no railcar, a railcar already on another outbound train, and a
     * unit whose intended outbound carrier is the generic visit.
     */
    @Test
    public void loadToRailNeedsTheRailcarAndRefusesOtherTrainsAndOtherIntendedCarriers() throws BizViolation {
        TrainVisitDetails tvd = train(TrainDirectionEnum.OUTBOUND);
        TrainVisitDetails other = train(TrainDirectionEnum.OUTBOUND);
        // The railcar visit comes in on its own inbound train and is then assigned to the other
        // outbound train with sequence 1, so it belongs to a train other than tvd.
        RailcarVisit onOther = railcar(train(TrainDirectionEnum.INBOUND));
        onOther.updateOutboundTrain(other, null, 1L);
        UnitFacilityVisit ufv = yardUnit(UnitCategoryEnum.EXPORT);
        String digits = ufv.getUfvUnit().getUnitId();

        // No railcar field is given, which is reported as a missing required parameter.
        BizResponse noCar = Host.execute("ralLoadToRail", null, create(RailBizMetafield.UNIT_LOAD_RAIL, tvd.getCvdGkey(),
                InventoryBizMetafield.UNIT_DIGITS, digits));
        BizResponse otherTrain = Host.execute("ralLoadToRail", null, create(RailBizMetafield.UNIT_LOAD_RAIL,
                tvd.getCvdGkey(), InventoryBizMetafield.UNIT_DIGITS, digits, RailBizMetafield.UNIT_RAIL_CAR,
                onOther.getRcarvId()));
        // Only after the first two requests is the unit's intended outbound carrier set to the
        // generic visit, so it cannot be the cause of their messages.
        ufv.setUfvIntendedObCv(CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex()));
        // A fresh railcar id gets this request past the railcar check, so the message it draws
        // comes from the intended carrier.
        BizResponse rerouteFirst = Host.execute("ralLoadToRail", null, create(RailBizMetafield.UNIT_LOAD_RAIL,
                tvd.getCvdGkey(), InventoryBizMetafield.UNIT_DIGITS, digits, RailBizMetafield.UNIT_RAIL_CAR, uid("LCAR")));

        assertTrue(noCar.containsMessage(ArgoPropertyKeys.MISSING_REQD_PARM));
        assertTrue(otherTrain.toString(), otherTrain.containsMessage(RailPropertyKeys.RAIL__CAR_WITH_ANOTHER_OB_CV));
        assertTrue(rerouteFirst.toString(), rerouteFirst.containsMessage(RailPropertyKeys.RAIL__CHANGE_ROUTING_INFO_FIRST));
        // After all three refusals the unit is still in the yard.
        assertEquals(LocTypeEnum.YARD, ufv.getUfvLastKnownPosition().getPosLocType());
    }

    /**
     * Discharges a unit from slot 1 of a railcar on an inbound train into yard slot A01, naming
     * the train and the unit id.
     */
    @Test
    public void dischargeFromRailTakesTheUnitOffTheTrainIntoTheYardSlot() throws BizViolation {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        UnitFacilityVisit ufv = unitOnRailcar(railcar(tvd), "1");

        BizResponse response = Host.execute("ralDischargeFromRail", null, create(RailBizMetafield.UNIT_DISCH_RAIL,
                tvd.getCvdGkey(), InventoryBizMetafield.UNIT_DIGITS, ufv.getUfvUnit().getUnitId(),
                InventoryBizMetafield.UNIT_YARD_SLOT, "A01"));

        assertFalse(response.toString(), response.hasError());
        // Discharge leaves the visit in S40_YARD at the given yard slot.
        assertEquals(UfvTransitStateEnum.S40_YARD, ufv.getUfvTransitState());
        assertEquals(LocTypeEnum.YARD, ufv.getUfvLastKnownPosition().getPosLocType());
        assertEquals("A01", ufv.getUfvLastKnownPosition().getPosSlot());
        assertEquals(ufv.getUfvGkey(), result(response, InventoryField.UFV_GKEY));
    }

    /**
     * Calls the facade directly with four ids that each fail a different check, and then checks
     * that the unit on the train was never discharged.
     */
    @Test
    public void dischargeUnitFromRailReportsWhatItCannotDischargeAndDischargesNothingThen() throws BizViolation {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        UnitFacilityVisit onRail = unitOnRailcar(railcar(tvd), "1");
        String unitId = onRail.getUfvUnit().getUnitId();
        UnitFacilityVisit inYard = yardUnit(UnitCategoryEnum.IMPORT);
        // The facade returns its messages rather than a BizResponse with crud results, so each
        // call is checked only for its message.
        IRailBizFacade facade = (IRailBizFacade) Host.bean("railBizFacade");

        // The unit id alone is passed, with no train; the service must find the unit and its train
        // itself.
        assertTrue(facade.dischargeUnitFromRail(Host.user(), uid("NOSUCH"), "A01")
                .containsMessage(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NONE));
        // Part of the unit's id finds it, but only its whole id confirms it is the unit on the train.
        assertTrue(facade.dischargeUnitFromRail(Host.user(), unitId.substring(1), "A01")
                .containsMessage(RailPropertyKeys.RAIL__UNIT_NOT_ON_TRAIN));
        // A yard unit is found but has no train visit, and that is reported as the train visit not
        // being found.
        assertTrue(facade.dischargeUnitFromRail(Host.user(), inYard.getUfvUnit().getUnitId(), "A01")
                .containsMessage(RailPropertyKeys.TRAIN_VISIT_NOT_FOUND));
        // An earlier rail visit of the same unit makes the id ambiguous.
        UnitFacilityVisit earlier = unitOnRailcar(railcar(train(TrainDirectionEnum.INBOUND)), "1");
        // The earlier visit is moved to the same unit and marked departed, so the unit now has two
        // visits that came in by rail.
        earlier.setUfvUnit(onRail.getUfvUnit());
        earlier.setUfvVisitState(UnitVisitStateEnum.DEPARTED);
        assertTrue(facade.dischargeUnitFromRail(Host.user(), unitId, "A01")
                .containsMessage(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_MANY));
        // None of the four calls discharged the unit, which is still S20_INBOUND.
        assertEquals(UfvTransitStateEnum.S20_INBOUND, onRail.getUfvTransitState());
    }

    /**
     * A finder query that receives a container never seen before onto a railcar slot, creating the
     * container with the given ISO type, the unit and its visit.
     */
    @Test
    public void findOrCreateRailUnitReceivesAnOrphanContainerOntoTheRailcarSlot() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        RailcarVisit rcv = railcar(tvd);
        String ctrId = uid("ORPH");

        // The finder is run through CrudDelegate rather than Host.execute; its parameters are set
        // in orphanQuery.
        BizResponse response = CrudDelegate.doFinderQuery(Host.user(), orphanQuery(ctrId, rcv, "2", "22G1"));

        assertFalse(response.toString(), response.hasError());
        // The result carries only the visit gkey, so the visit is loaded by it.
        UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class,
                (Serializable) result(response, UnitField.UFV_GKEY));
        assertEquals(ctrId, ufv.getUfvUnit().getUnitId());
        // The container was created with the ISO type from the query.
        assertEquals("22G1", Container.findContainer(ctrId).getEqEquipType().getEqtypId());
        assertEquals(tvd.getCvdCv(), ufv.getUfvActualIbCv());
        assertEquals(rcv.getRcarvGkey(), ufv.getUfvLastKnownPosition().getPosLocGkey());
        assertEquals("2", ufv.getUfvLastKnownPosition().getPosSlot());
        // The query gives no category or freight kind, yet the unit comes out as an FCL export.
        assertEquals(UnitCategoryEnum.EXPORT, ufv.getUfvUnit().getUnitCategory());
        assertEquals(FreightKindEnum.FCL, ufv.getUfvUnit().getUnitFreightKind());

        // The first argument, the inbound train, is null, so this railcar visit has only an
        // outbound train.
        RailcarVisit outboundOnly = railManager().findOrCreateActiveRailcarVisit(null, train(TrainDirectionEnum.OUTBOUND),
                Railcar.findOrCreateRailcar(uid("UCAR"), carType(), null), null, null, null, 1L);
        String refusedId = uid("ORPH");
        BizResponse refused = CrudDelegate.doFinderQuery(Host.user(), orphanQuery(refusedId, outboundOnly, "1", "22G1"));
        // A railcar visit without inbound train falls back to the generic train, which is no train of this facility.
        assertTrue(refused.toString(), refused.containsMessage(RailPropertyKeys.TRAIN_VISIT_NOT_FOUND));
        // The refused query leaves no container behind.
        assertNull(Container.findContainer(refusedId));
    }

    /**
     * Applies a new platform inventory to a railcar: one unit leaves slot 1 and another unit,
     * sitting on the train, is placed on slot 2.
     */
    @Test
    public void updateRailCarUnitsPositionAppliesThePlatformInventory() throws BizViolation {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        RailcarVisit rcv = railcar(tvd);
        UnitFacilityVisit leaving = unitOnRailcar(rcv, "1");
        // Created on the railcar with no slot, then moved onto the train itself, so it starts out
        // off the railcar.
        UnitFacilityVisit arriving = unitOnRailcar(rcv, null);
        arriving.updatePositionForArrivingUnit(LocPosition.createTrainPosition(tvd.getCvdCv(), null, null, null));
        String left = leaving.getUfvUnit().getUnitId();
        String added = arriving.getUfvUnit().getUnitId();
        // The facade reports into this collector rather than returning a response, so errors are
        // checked on the collector.
        MessageCollector mc = new MessageCollector();

        ((IRailBizFacade) Host.bean("railBizFacade")).updateRailCarUnitsPosition(Host.user(), mc, rcv.getRcarvGkey(),
                platform("1", "", "2", added), platform("1", left, "2", ""), 1L, null);

        assertFalse(mc.toString(), mc.hasError());
        // The unit from the train is now on the railcar at slot 2.
        assertEquals(rcv.getRcarvGkey(), arriving.getUfvLastKnownPosition().getPosLocGkey());
        assertEquals("2", arriving.getUfvLastKnownPosition().getPosSlot());
        // The unit that left slot 1 stays on the same railcar, but with an empty slot.
        assertEquals(rcv.getRcarvGkey(), leaving.getUfvLastKnownPosition().getPosLocGkey());
        assertEquals("", leaving.getUfvLastKnownPosition().getPosSlot());
    }

    /**
     * A yard export planned to slot 1 by a rail-load work instruction is loaded when the platform
     * inventory lists it on that slot.
     */
    @Test
    public void platformInventoryLoadsAYardUnitPlannedToTheRailcar() throws BizViolation {
        TrainVisitDetails outbound = train(TrainDirectionEnum.OUTBOUND);
        // This railcar visit has both an inbound and an outbound train, and the unit's outbound
        // carrier is set to that outbound train.
        RailcarVisit rcv = railManager().findOrCreateActiveRailcarVisit(train(TrainDirectionEnum.INBOUND), outbound,
                Railcar.findOrCreateRailcar(uid("UCAR"), carType(), null), null, null, 1L, 1L);
        UnitFacilityVisit ufv = yardUnit(UnitCategoryEnum.EXPORT);
        ufv.setUfvActualObCv(outbound.getCvdCv());
        // The instruction moves the unit's yard visit to slot 1 of the railcar, and RailLoad marks
        // it as a load to rail.
        WorkInstruction wi = WorkInstruction.createWorkInstructionToPosition(ufv.getUyvForYard(Host.yard()), 1.0, null,
                LocPosition.createRailcarPosition(rcv, "1", null));
        wi.setWiMoveKind(WiMoveKindEnum.RailLoad);
        HibernateApi.getInstance().save(wi);
        MessageCollector mc = new MessageCollector();

        ((IRailBizFacade) Host.bean("railBizFacade")).updateRailCarUnitsPosition(Host.user(), mc, rcv.getRcarvGkey(),
                platform("1", ufv.getUfvUnit().getUnitId()), platform("1", ""), 1L, null);

        assertFalse(mc.toString(), mc.hasError());
        // The inventory update loads the unit (S60_LOADED) at slot 1 and completes the work
        // instruction.
        assertEquals(UfvTransitStateEnum.S60_LOADED, ufv.getUfvTransitState());
        assertEquals(rcv.getRcarvGkey(), ufv.getUfvLastKnownPosition().getPosLocGkey());
        assertEquals("1", ufv.getUfvLastKnownPosition().getPosSlot());
        assertEquals(WiMoveStageEnum.COMPLETE, wi.getWiMoveStage());
    }

    /**
     * Swaps the units on slots 1 and 2, then checks three refusals: an ambiguous entry, a unit
     * that is neither in the yard nor on a train, and a 40-foot unit on a last-slot label.
     */
    @Test
    public void platformInventorySwapsUnitsAndRefusesAmbiguousSlotsAndUnitsNotOnRail() throws BizViolation {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        RailcarVisit rcv = railcar(tvd);
        UnitFacilityVisit first = unitOnRailcar(rcv, "1");
        UnitFacilityVisit second = unitOnRailcar(rcv, "2");
        String one = first.getUfvUnit().getUnitId();
        String two = second.getUfvUnit().getUnitId();
        IRailBizFacade facade = (IRailBizFacade) Host.bean("railBizFacade");
        MessageCollector swap = new MessageCollector();
        // The new inventory holds two on slot 1 and one on slot 2; the old inventory holds the
        // opposite.
        facade.updateRailCarUnitsPosition(Host.user(), swap, rcv.getRcarvGkey(), platform("1", two, "2", one),
                platform("1", one, "2", two), 1L, null);
        assertFalse(swap.toString(), swap.hasError());
        assertEquals("2", first.getUfvLastKnownPosition().getPosSlot());
        assertEquals("1", second.getUfvLastKnownPosition().getPosSlot());

        MessageCollector ambiguous = new MessageCollector();
        // Giving "+2" as the unit entry draws the message asking to pick one of several units.
        facade.updateRailCarUnitsPosition(Host.user(), ambiguous, rcv.getRcarvGkey(), platform("1", "+2"),
                platform("1", "+2"), 1L, null);
        assertTrue(ambiguous.containsMessage(RailPropertyKeys.DISAMBEGUATE_MULTIPLE_UNITS));
        UnitFacilityVisit inYard = yardUnit(UnitCategoryEnum.IMPORT);
        // Both the actual inbound and the actual outbound carriers of this yard unit are the
        // generic visit.
        inYard.setUfvActualIbCv(CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex()));
        inYard.setUfvActualObCv(CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex()));
        MessageCollector notRail = new MessageCollector();
        facade.updateRailCarUnitsPosition(Host.user(), notRail, rcv.getRcarvGkey(),
                platform("1", inYard.getUfvUnit().getUnitId()), platform("1", ""), 1L, null);
        assertTrue(notRail.containsMessage(RailPropertyKeys.ATTEMPT_TO_LOAD_INYARD_UNIT_NOT_IN_YARD_OR_TRAIN));
        // The refused unit is left in the yard.
        assertEquals(LocTypeEnum.YARD, inYard.getUfvLastKnownPosition().getPosLocType());

        // An ISO type of 42G1 and no slot; the unit is used only as input to the last-slot check.
        Unit forty = unitOnRailcar(rcv, null, uid("U40"), "42G1").getUfvUnit();
        // Only the map for platform 1 is passed, with this unit on label "1R", and the check
        // refuses it.
        assertTrue(facade.validateContainerOnLastSlotOfTier(Host.user(), rcv.getRcarvGkey(),
                platform("1R", forty.getUnitId()).get(1L)).containsMessage(
                RailPropertyKeys.CANNOT_INVENTORY_40FOOT_CONTAINER_ON_LAST_SLOT_OF_TIER));
        // The same label holding a unit of type 22G1 passes the check.
        assertFalse(facade.validateContainerOnLastSlotOfTier(Host.user(), rcv.getRcarvGkey(),
                platform("1R", one).get(1L)).hasError());
    }

    /**
     * Sets a railcar's cone status from maps keyed by label, returning one result line per entry.
     */
    @Test
    public void railcarPlatformUfvUpdaterSetsTheConeStatusOfTheBottomTierByLabelOrSequence() throws BizViolation {
        RailcarVisit rcv = railcar(train(TrainDirectionEnum.INBOUND));
        UnitFacilityVisit ufv = unitOnRailcar(rcv, "1");
        String carId = rcv.getRcarvId();

        // The arguments are the railcar id and two maps; here only the second map is filled, and
        // it sets the status of the unit on slot 1.
        List<String> bySequence = new RailcarPlatformUfvUpdater(carId, Collections.<String, String>emptyMap(),
                Collections.singletonMap("1", "LOCKED_CONES")).updateUfvRailConeStatus();
        // The result line is the railcar id and label, then "~", then the outcome.
        assertEquals(Collections.singletonList("railcar-id: " + carId + ", label: 1~result: success"), bySequence);
        assertEquals(RailConeStatusEnum.LOCKED_CONES, ufv.getUfvRailConeStatus());

        List<String> byLabel = new RailcarPlatformUfvUpdater(carId, Collections.singletonMap("1", "NO_SUCH"),
                Collections.<String, String>emptyMap()).updateUfvRailConeStatus();
        // An unknown status name is reported in the line, and the status already set stays
        // LOCKED_CONES.
        assertTrue(byLabel.get(0), byLabel.get(0).contains("Invalid rail-cone-status"));
        assertEquals(RailConeStatusEnum.LOCKED_CONES, ufv.getUfvRailConeStatus());
        // For a railcar id that matches no railcar the line ends with "~ railcar not found".
        List<String> noCar = new RailcarPlatformUfvUpdater(uid("NOCAR"), Collections.singletonMap("1", "UNKNOWN"),
                Collections.<String, String>emptyMap()).updateUfvRailConeStatus();
        assertTrue(noCar.get(0), noCar.get(0).endsWith("~ railcar not found"));
    }

    /**
     * Generates the wagon pin configuration string from the units now on the railcar.
     */
    @Test
    public void generateCurrentPinSettingsDescribesTheUnitsOnTheWagon() throws BizViolation {
        RailcarVisit rcv = railcar(train(TrainDirectionEnum.INBOUND));
        // Every platform's pin geometry is set to ADJUSTABLE before the configuration is
        // generated.
        for (Object platform : rcv.getRcarvRailcar().getRcarPlatforms()) {
            ((RailcarPlatform) platform).getRcarplfRailcarPlatformDetails().setPlfdPinGeometry(RailcarPinModelEnum.ADJUSTABLE);
        }
        RailManagerPea.generateCurrentPinSettings(rcv.getRcarvGkey(), true);
        // With no units on the railcar, the configuration is "--".
        assertEquals("--", rcv.getRcarvWagonPinConfig());

        unitOnRailcar(rcv, "1", uid("U20"), "22G1");
        RailManagerPea.generateCurrentPinSettings(rcv.getRcarvGkey(), false);
        // After a 22G1 unit is placed on slot 1, the configuration becomes "2-".
        assertEquals("2-", rcv.getRcarvWagonPinConfig());
    }

    /**
     * A fresh id from uid, so findOrCreateTestVisit returns a new train visit for each call.
     */
    private static TrainVisitDetails train(TrainDirectionEnum inDirection) {
        return TrainVisitDetails.findOrCreateTestVisit(uid("UTV"), inDirection);
    }

    /**
     * The railcar belongs to the train's railroad, and its active visit has the train as its
     * inbound train and no outbound train.
     */
    private static RailcarVisit railcar(TrainVisitDetails inIbTrain) {
        Railcar railcar = Railcar.findOrCreateRailcar(uid("UCAR"), carType(), inIbTrain.getRvdtlsRR());
        return railManager().findOrCreateActiveRailcarVisit(inIbTrain, null, railcar, null, null, 1L, null);
    }

    /**
     * Each call passes the same type id and arguments, so every railcar in these tests has the
     * same flat type.
     */
    private static RailcarType carType() {
        return RailcarType.createFlatCarType("UORFLAT", 2L, true, true, false);
    }

    /**
     * @return the visit of a new unit advised to this facility on no carrier
     */
    private static UnitFacilityVisit advisedUnit(UnitCategoryEnum inCategory) throws BizViolation {
        // The unit is preadvised with no carrier visit and the USER_LCL data source, as an FCL
        // unit of the given category.
        UnitManager um = (UnitManager) Host.bean("unitManager");
        return um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), uid("UCTR"), null, inCategory,
                FreightKindEnum.FCL, null, null, null, DataSourceEnum.USER_LCL, null, null);
    }

    /**
     * @return the visit of a new unit active in the yard of this facility
     */
    private static UnitFacilityVisit yardUnit(UnitCategoryEnum inCategory) throws BizViolation {
        // Built from an advised unit, then made active, given S40_YARD and placed at yard slot
        // B01, so it looks like a unit sitting in the yard.
        UnitFacilityVisit ufv = advisedUnit(inCategory);
        ufv.makeActive();
        ufv.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
        ufv.setUfvLastKnownPosition(LocPosition.createLocPosition(Host.yard(), "B01", null));
        return ufv;
    }

    /**
     * A unit with a fresh id and ISO type 22G1.
     */
    private static UnitFacilityVisit unitOnRailcar(RailcarVisit inRcv, String inSlot) throws BizViolation {
        return unitOnRailcar(inRcv, inSlot, uid("UCTR"), "22G1");
    }

    /**
     * @return the visit of a new import unit (container of the ISO type) arriving on the railcar's inbound train at
     * the slot
     */
    private static UnitFacilityVisit unitOnRailcar(RailcarVisit inRcv, String inSlot, String inUnitId, String inIso) throws BizViolation {
        // The container is created first with the requested ISO type, so that the preadvised unit
        // uses that equipment.
        try {
            Container.findOrCreateContainer(inUnitId, inIso, DataSourceEnum.USER_LCL);
        } catch (BizViolation bv) {
            // A failure here is rethrown as an AssertionError, which fails the test outright.
            throw new AssertionError(bv);
        }
        UnitManager um = (UnitManager) Host.bean("unitManager");
        // The unit is preadvised as an FCL import on the railcar's inbound carrier visit.
        UnitFacilityVisit ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), inUnitId, null,
                UnitCategoryEnum.IMPORT, FreightKindEnum.FCL, null, inRcv.getInboundCv(), null, DataSourceEnum.USER_LCL,
                null, null);
        // The unit is then positioned on the railcar at the given slot, which may be null.
        ufv.updatePositionForArrivingUnit(LocPosition.createRailcarPosition(inRcv, inSlot, null));
        return ufv;
    }

    /**
     * Query parameters for the orphan finder: the container id, the railcar visit gkey, the slot
     * and the ISO type.
     */
    private static FinderQuery orphanQuery(String inCtrId, RailcarVisit inRcv, String inSlot, String inIso) {
        FinderQuery query = new FinderQuery();
        query.setFinderApiName("ralfindOrCreateRailUnit");
        query.setQueryParameter(InventoryBizMetafield.UNIT_DIGITS.getFieldId(), inCtrId);
        query.setQueryParameter(RailField.RCARV_GKEY.getFieldId(), inRcv.getRcarvGkey());
        query.setQueryParameter(InventoryBizMetafield.UNIT_SLOT.getFieldId(), inSlot);
        query.setQueryParameter(ArgoRefField.EQ_EQUIP_TYPE.getFieldId(), inIso);
        return query;
    }

    /**
     * @return platform 1's units by slot, from pairs of slot and unit id
     */
    private static Map<Long, Map<String, String>> platform(String... inSlotUnitPairs) {
        // LinkedHashMap keeps the slots in the order they are given; for example platform("1", "",
        // "2", "U") gives {1={1=, 2=U}}.
        Map<String, String> slots = new LinkedHashMap<>();
        // The arguments are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException
        // on the last slot.
        for (int i = 0; i < inSlotUnitPairs.length; i += 2) {
            slots.put(inSlotUnitPairs[i], inSlotUnitPairs[i + 1]);
        }
        // Copied into a HashMap because singletonMap cannot be modified; the only key is platform
        // 1.
        return new HashMap<>(Collections.singletonMap(1L, slots));
    }

    /**
     * A routing point with a fresh id, saved so that it has a gkey.
     */
    private static RoutingPoint point() {
        RoutingPoint point = new RoutingPoint();
        point.setPointId(uid("RP"));
        HibernateApi.getInstance().save(point);
        return point;
    }

    /**
     * One point call per point, in the order given; with no points the itinerary is saved empty.
     */
    private static CarrierItinerary itinerary(RoutingPoint... inPoints) {
        CarrierItinerary itinerary = new CarrierItinerary();
        itinerary.setItinId(uid("IT"));
        java.util.List<PointCall> calls = new java.util.ArrayList<>();
        for (RoutingPoint point : inPoints) {
            calls.add(new PointCall(point));
        }
        itinerary.setItinPoints(calls);
        HibernateApi.getInstance().save(itinerary);
        return itinerary;
    }

    /**
     * A map with a single entry, as the parameter map for Host.execute.
     */
    private static Map<String, Serializable> param(String inName, Serializable inValue) {
        return Collections.singletonMap(inName, inValue);
    }

    /**
     * A CREATE operation on the "Unit" entity that carries the given field changes and no primary
     * keys; callers set primary keys afterwards when needed.
     */
    private static CrudOperation create(Object... inIdValuePairs) {
        return new CrudOperation(null, CrudOperation.CREATE, "Unit", changes(inIdValuePairs), null);
    }

    /**
     * Even positions must be MetafieldIds or the cast throws; the value after each id is passed as
     * is, null included.
     */
    private static FieldChanges changes(Object... inIdValuePairs) {
        FieldChanges changes = new FieldChanges();
        for (int i = 0; i < inIdValuePairs.length; i += 2) {
            changes.setFieldChange((MetafieldId) inIdValuePairs[i], inIdValuePairs[i + 1]);
        }
        return changes;
    }

    /**
     * Reads a field from row 0 of the response's query result.
     */
    private static Object result(BizResponse inResponse, MetafieldId inField) {
        return inResponse.getQueryResult().getValue(0, inField);
    }

    private static RailManager railManager() {
        return (RailManager) Host.bean("railManager");
    }

    /**
     * The counter is incremented before use and the id ends in the remainder of nanoTime; for
     * example uid("UTV") with the counter at 4 and a remainder of 12345 gives "UTV5X12345".
     */
    private static String uid(String inPrefix) {
        return inPrefix + (++_sequence) + "X" + (System.nanoTime() % 100000);
    }

    /**
     * Static, so the sequence goes on rising across all tests in the class.
     */
    private static int _sequence;
    /**
     * Compound id for the full equipment id of the unit's equipment, used to name a new container
     * in the advanced create.
     */
    private static final MetafieldId EQ_ID =
            MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_EQUIPMENT, ArgoRefField.EQ_ID_FULL);
}
