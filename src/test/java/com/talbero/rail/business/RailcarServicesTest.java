/*
 * Drives the rail module's railcar services through the host's named APIs, the rail business
 * facade, the rail manager and the platform-facing rail manager bean. Most tests build a train and
 * cars with RailTestData, call one service and then read the resulting entities back, often
 * through the active railcar visit of a car id. Refusals are checked either as message keys on a
 * BizResponse or message collector, or as BizViolation keys through assertViolation. Settings that
 * a test changes are reset in the @After method.
 */
package com.talbero.rail.business;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.host.Host;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailConfig;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.atoms.InspectionStatusEnum;
import com.talbero.rail.business.atoms.SpottingStatusEnum;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.Railcar;
import com.talbero.rail.business.entity.RailcarPlatform;
import com.talbero.rail.business.entity.RailcarType;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.RailManagerPea;
import com.talbero.rail.business.entity.Railroad;
import com.talbero.rail.business.entity.TrainVisitDetails;
import com.talbero.rail.portal.IRailBizFacade;
import org.junit.After;
import org.junit.Test;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.talbero.rail.business.RailTestData.carType;
import static com.talbero.rail.business.RailTestData.railManager;
import static com.talbero.rail.business.RailTestData.railcar;
import static com.talbero.rail.business.RailTestData.train;
import static com.talbero.rail.business.RailTestData.uid;
import static com.talbero.rail.business.RailTestData.yardUtils;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Railcars and railcar visits: adding and removing cars of a train, creating and finding visits, railcar types and
 * their platforms, visit attributes, lookups and the location callbacks the platform asks of the rail module.
 */
public class RailcarServicesTest extends BaseRailHostTest {

    /**
     * Runs after every test, so the default-track and default-type settings never carry over into
     * later tests.
     */
    @After
    public void restoreSettings() {
        Config.setValue(RailConfig.RAIL_POPULATE_DEFAULT_TRACK_POSITION_AND_SLOT.getId(), null);
        Config.setValue(ArgoConfig.RC_USE_DEFAULT_RAILCAR_TYPE.getId(), null);
        // Clears the default track name of the yard model, which one test sets to T2.
        yardUtils().setDefaultTrackName(Host.yard().getYrdBinModel().getAbnGkey(), null);
    }

    // --- job 11: add empty railcars

    @Test
    public void addEmptyRailcarPutsNewCarOnInboundSideOfTrain() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        RailcarType type = carType(2, 2000);
        String carId = uid("RC");

        // Adds one car through the named add-empty-railcars API, using a type gkey.
        BizResponse response = addEmptyRailcar(tvd, carId, type.getRcartypGkey());

        assertFalse(response.toString(), response.hasError());
        // The response's first row describes the new car: its inbound train visit id and its car
        // id.
        ValueHolder result = response.getQueryResult().getValueHolder(0);
        assertEquals(tvd.getRvdtlsId(), result.getFieldValue(RailBizMetafield.UNIT_I_B_RAIL_VISIT));
        assertEquals(carId, result.getFieldValue(RailBizMetafield.UNIT_RAIL_CAR));
        RailcarVisit rcv = activeVisit(carId);
        assertSame(tvd, rcv.getRcarvTrainVisitInbound());
        assertNull(rcv.getRcarvTrainVisitOutbound());
        // Sequence 1 on the inbound side and visit number 1, since the car is new and the train
        // has no other cars.
        assertEquals(Long.valueOf(1), rcv.getRcarvInSeq());
        assertEquals(Long.valueOf(1), rcv.getRcarvVisitNbr());
        assertSame(type, rcv.getRcarvRailcar().getRcarRailcarTemplateType());
        // The car gets one platform per platform of its type, two here.
        assertEquals(2, rcv.getRcarvRailcar().getRcarPlatforms().size());
        // A new visit starts not spotted and not inspected.
        assertEquals(SpottingStatusEnum.NOTSPOTTED, rcv.getRcarvSpottingStatus());
        assertEquals(InspectionStatusEnum.NOT_INSPECTED, rcv.getRcarvInspectionStatus());
    }

    @Test
    public void addEmptyRailcarRefusesMissingInputAndTrainsPastArrival() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        Long typeGkey = carType(1, 2000).getRcartypGkey();

        // Each missing input, whether train, car id or type, is refused with its own message key.
        assertTrue(addEmptyRailcar(null, uid("RC"), typeGkey).containsMessage(RailPropertyKeys.RAIL_ADD_EMPTY_RAILCARS_MISSING_VISIT));
        assertTrue(addEmptyRailcar(tvd, null, typeGkey).containsMessage(RailPropertyKeys.RAIL_ADD_EMPTY_RAILCARS_NO_RAILCAR));
        assertTrue(addEmptyRailcar(tvd, uid("RC"), null).containsMessage(RailPropertyKeys.RAIL_ADD_EMPTY_RAILCARS_NO_RAILCAR_TYPE));
        tvd.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
        // A train that has only ARRIVED still takes new cars.
        assertFalse(addEmptyRailcar(tvd, uid("RC"), typeGkey).hasError());
        for (CarrierVisitPhaseEnum phase : new CarrierVisitPhaseEnum[]{CarrierVisitPhaseEnum.WORKING,
                CarrierVisitPhaseEnum.COMPLETE, CarrierVisitPhaseEnum.DEPARTED}) {
            // The phase is changed on the carrier visit in place, and the same train is reused for
            // each phase.
            tvd.getCvdCv().setCvVisitPhase(phase);
            String carId = uid("RC");
            // The phase key is the assertion message, so a failure names the phase that was
            // wrongly accepted.
            assertTrue(phase.getKey(), addEmptyRailcar(tvd, carId, typeGkey)
                    .containsMessage(RailPropertyKeys.RAIL_ADD_EMPTY_RAILCARS_TO_WRONG_VISIT_PHASE));
            // A refused add leaves no railcar behind.
            assertNull(Railcar.findRailcar(carId));
        }
    }

    @Test
    public void addEmptyRailcarToOutboundTrainUsesOutboundSideAndDefaultTrackWhenSet() {
        // With default track population on and T2 as the yard's default track, added cars are
        // placed on T2.
        Config.setValue(RailConfig.RAIL_POPULATE_DEFAULT_TRACK_POSITION_AND_SLOT.getId(), Boolean.TRUE);
        yardUtils().setDefaultTrackName(Host.yard().getYrdBinModel().getAbnGkey(), "T2");
        TrainVisitDetails tvd = train(TrainDirectionEnum.OUTBOUND);
        Long typeGkey = carType(1, 2000).getRcartypGkey();
        String first = uid("RC");
        String second = uid("RC");

        addEmptyRailcar(tvd, first, typeGkey);
        addEmptyRailcar(tvd, second, typeGkey);

        // The second car is checked because its sequence, 2, shows numbering continues on the
        // outbound side.
        RailcarVisit rcv = activeVisit(second);
        assertNull(rcv.getRcarvTrainVisitInbound());
        assertSame(tvd, rcv.getRcarvTrainVisitOutbound());
        assertEquals(Long.valueOf(2), rcv.getRcarvOutSeq());
        // The default slot is built as track plus outbound sequence: T2-2 for the second car and
        // T2-1 for the first.
        assertEquals("T2-2", rcv.getRcarvPosition().getPosSlot());
        assertEquals("T2", rcv.getRcarvPosition().getPosBin().getAbnName());
        assertEquals("T2-1", activeVisit(first).getRcarvPosition().getPosSlot());
    }

    // --- job 12: remove railcars

    @Test
    public void removeRailcarsDeletesVisitOfCarOnlyOnThisTrain() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        RailcarVisit rcv = railcar(tvd, carType(1, 2000), 1, null);

        // A car on this train only: the removal should delete its visit outright.
        BizResponse response = removeRailcars(tvd, rcv);

        assertFalse(response.toString(), response.hasError());
        // The visit is looked up by key and must be gone, not just unlinked.
        assertNull(HibernateApi.getInstance().get(RailcarVisit.class, rcv.getRcarvGkey()));
        assertTrue(tvd.getRvdtlsInboundRailcarVisits().isEmpty());
    }

    @Test
    public void removeRailcarsDetachesCarOnTwoTrainsAndKeepsCarWithUnitOnBoard() throws BizViolation {
        TrainVisitDetails inbound = train(TrainDirectionEnum.INBOUND);
        TrainVisitDetails outbound = train(TrainDirectionEnum.OUTBOUND);
        RailcarVisit twoTrains = railcar(inbound, carType(1, 2000), 1, null);
        // The car's active visit is found again and also linked to the outbound train at sequence
        // 1, so one visit now serves two trains.
        railManager().findOrCreateActiveRailcarVisit(null, outbound, twoTrains.getRcarvRailcar(), null, null, null, 1L);
        RailcarVisit loaded = railcar(inbound, carType(1, 2000), 2, null);
        // A container stowed on slot 1 of the second car makes it a car with a unit on board.
        unitOnBoard(inbound, loaded, "1");

        // Removing the shared car from the inbound train only unlinks that side.
        assertFalse(removeRailcars(inbound, twoTrains).hasError());
        BizResponse refused = removeRailcars(inbound, loaded);

        // The shared visit survives with its outbound link, and its inbound link is cleared.
        assertNotNull(HibernateApi.getInstance().get(RailcarVisit.class, twoTrains.getRcarvGkey()));
        assertNull(twoTrains.getRcarvTrainVisitInbound());
        assertSame(outbound, twoTrains.getRcarvTrainVisitOutbound());
        // The loaded car is refused with its own message and stays on the inbound train.
        assertTrue(refused.containsMessage(RailPropertyKeys.RCVISIT_CANNOT_BE_DELETED_HAS_UNIT_ONBOARD));
        assertSame(inbound, loaded.getRcarvTrainVisitInbound());
    }

    // --- job 13: railcar visit from the mobile

    @Test
    public void createRailcarVisitCreatesTypedCarAtTrackPositionFlipped() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        RailcarType type = carType(2, 2000);
        String carId = uid("RC");
        MessageCollector mc = new MessageCollector();

        // The car type is given by id, the train by carrier visit gkey, and the spot as a
        // track-slot string; TRUE asks for the car direction flipped.
        RailcarVisit rcv = facade().createRailcarVisit(Host.user(), mc, carId, type.getRcartypId(), tvd.getCvdGkey(),
                "T1-3", Boolean.TRUE);

        assertFalse(mc.toString(), mc.hasError());
        assertSame(rcv, activeVisit(carId));
        assertSame(type, rcv.getRcarvRailcar().getRcarRailcarTemplateType());
        assertSame(tvd, rcv.getRcarvTrainVisitInbound());
        assertEquals("T1-3", rcv.getRcarvPosition().getPosSlot());
        // The track name is split off the spot "T1-3".
        assertEquals("T1", rcv.getRcarvTrack());
        assertEquals(Boolean.TRUE, rcv.getRcarvIsDirFlipped());
        // A wagon pin configuration is created with the visit.
        assertNotNull(rcv.getRcarvWagonPinConfig());
    }

    // --- job 14: find or create railcar visits

    @Test
    public void findOrCreateRailcarVisitByTrainIdsAndNumbersVisitsOfTheCar() throws BizViolation {
        // A through train is expected to hold the car on both its inbound and outbound sides.
        TrainVisitDetails through = train(TrainDirectionEnum.THROUGH);
        Railcar railcar = Railcar.createRailcar(uid("RC"), carType(1, 2000), null);
        RailcarVisit first = (RailcarVisit) argoRailManager().findOrCreateRailcarVisit(through.getRvdtlsId(), null, railcar.getRcarId());
        // Deactivating the first visit makes the next call create a new visit instead of finding
        // this one.
        first.updateRcarvIsActive(Boolean.FALSE);

        RailcarVisit second = (RailcarVisit) argoRailManager().findOrCreateRailcarVisit(through.getRvdtlsId(), null, railcar.getRcarId());

        assertEquals(Long.valueOf(1), first.getRcarvVisitNbr());
        // Visit numbers count the visits of the same car: 1, then 2.
        assertEquals(Long.valueOf(2), second.getRcarvVisitNbr());
        assertSame(through, second.getRcarvTrainVisitInbound());
        assertSame(through, second.getRcarvTrainVisitOutbound());
        // Given only a car id, the lookup returns its active visit.
        assertSame(second, argoRailManager().findRailcarVisit(null, railcar.getRcarId()));
        // Given only a train id, the lookup returns the train's carrier visit, not a railcar
        // visit.
        assertSame(through.getCvdCv(), argoRailManager().findRailcarVisit(through.getRvdtlsId(), null));
        // An unknown train id, an unknown car id and no id at all each raise their own violation
        // key.
        assertViolation(RailPropertyKeys.TRAIN_VISIT_NOT_FOUND, () -> argoRailManager().findOrCreateRailcarVisit(uid("NOTV"), null, railcar.getRcarId()));
        assertViolation(RailPropertyKeys.FAILED_TO_FIND_RCAR, () -> argoRailManager().findOrCreateRailcarVisit(through.getRvdtlsId(), null, uid("NORC")));
        assertViolation(RailPropertyKeys.RAIL_VISIT_OR_RAILCAR_ID_IS_REQUIRED, () -> argoRailManager().findRailcarVisit(null, null));
    }

    @Test
    public void ediFindOrCreateRailcarNeedsKnownTypeOrDefaultTypeSetting() throws BizViolation {
        RailcarType type = carType(1, 2000);
        Railroad owner = Railroad.findOrCreateRailroad(uid("RR"), "owner");
        EdiPostingContext edi = new EdiPostingContext(ContextHelper.getThreadFacility());
        String carId = uid("RC");

        // Without the default-type setting an unknown type id is refused, and no railcar is
        // created.
        assertViolation(RailPropertyKeys.CAN_NOT_RESOLVE_CAR_TYPE, () -> argoRailManager().findOrCreateRailCar(edi, carId, uid("NOTYPE"), owner));
        assertNull(Railcar.findRailcar(carId));
        // A known type id creates the car and returns its id, with the railroad as owner.
        assertEquals(carId, argoRailManager().findOrCreateRailCar(new EdiPostingContext(ContextHelper.getThreadFacility()), carId, type.getRcartypId(), owner));
        assertSame(owner, Railcar.findRailcar(carId).getRcarOwner());
        // With the default-type setting on, the same unknown type id is accepted and the new car
        // still gets a type.
        Config.setValue(ArgoConfig.RC_USE_DEFAULT_RAILCAR_TYPE.getId(), Boolean.TRUE);
        String defaulted = uid("RC");
        assertEquals(defaulted, argoRailManager().findOrCreateRailCar(new EdiPostingContext(ContextHelper.getThreadFacility()), defaulted, uid("NOTYPE"), owner));
        assertNotNull(Railcar.findRailcar(defaulted).getRcarRailcarTemplateType());
    }

    // --- job 15: railcar type lookups and the default type

    @Test
    public void railcarTypeLookupsAndDefaultTypeByApiName() {
        RailcarType type = carType(1, 2000);
        RailcarType other = carType(1, 2000);
        Railcar railcar = Railcar.createRailcar(uid("RC"), type, null);

        // Each named API takes one parameter and answers in the first row of its query result.
        assertEquals(type.getRcartypGkey(), apiResult("ralAdvancedGetRailcarTypeGKeyFromRailcarId",
                RailField.RCAR_ID.toString(), railcar.getRcarId()).getFieldValue(RailField.RCARTYP_GKEY));
        assertEquals(type.getRcartypId(), apiResult("ralAdvancedGetRailcarTypeIdFromRailcarGKey",
                RailField.RCARTYP_GKEY.toString(), type.getRcartypGkey()).getFieldValue(RailField.RCARTYP_ID));
        // Setting other as default, then type, shows that setting one clears the flag on the
        // previous default.
        apiResult("ralAdvancedSetDefaultRailcarTypeById", RailField.RCARTYP_ID.toString(), other.getRcartypId());
        assertEquals(other.getRcartypGkey(), apiResult("ralAdvancedGetDefaultRailcarTypeGKey", null, null).getFieldValue(RailField.RCARTYP_GKEY));
        apiResult("ralAdvancedSetDefaultRailcarTypeById", RailField.RCARTYP_ID.toString(), type.getRcartypId());
        assertEquals(type.getRcartypId(), apiResult("ralAdvancedGetDefaultRailcarTypeId", null, null).getFieldValue(RailField.RCARTYP_ID));
        assertFalse(other.getRcartypIsDefault());
        // For an unknown car id the type gkey comes back null rather than as an error.
        assertNull(apiResult("ralAdvancedGetRailcarTypeGKeyFromRailcarId", RailField.RCAR_ID.toString(), uid("NORC"))
                .getFieldValue(RailField.RCARTYP_GKEY));
        // An unknown type id still clears the current default, so no default type id is left.
        apiResult("ralAdvancedSetDefaultRailcarTypeById", RailField.RCARTYP_ID.toString(), uid("NOTYPE"));
        assertFalse(type.getRcartypIsDefault());
        assertNull(apiResult("ralAdvancedGetDefaultRailcarTypeId", null, null).getFieldValue(RailField.RCARTYP_ID));
    }

    // --- jobs 16, 17: platforms and template type of a railcar

    @Test
    public void cloneRailcarTypePlatformsReplacesPlatformsOfTheRailcar() {
        Railcar railcar = Railcar.createRailcar(uid("RC"), carType(1, 2000), null);
        RailcarType threePlatforms = carType(3, 6000);

        // The three platforms of the new type are copied onto the car, and their gkeys returned.
        Serializable[] platformGkeys = facade().cloneRailcarTypePlatformsToRailcar(Host.user(), new MessageCollector(),
                railcar.getRcarGkey(), threePlatforms.getRcartypGkey());

        assertEquals(3, platformGkeys.length);
        // Three, not four: the car's own platform is replaced, not kept.
        assertEquals(3, railcar.getRcarPlatforms().size());
        // The persisted platform rows agree with the car's collection.
        assertEquals(3, RailcarPlatform.findPlatformsForRailcar(railcar.getRcarGkey()).size());
    }

    @Test
    public void updateRailcarTemplateTypeByIdsOnlyWhenBothAreKnown() {
        Railcar railcar = Railcar.createRailcar(uid("RC"), carType(1, 2000), null);
        RailcarType newType = carType(2, 4000);

        // An unknown type id leaves the car untouched, still with one platform.
        railManager().updateRcarRailcarTemplateType(railcar.getRcarId(), uid("NOTYPE"));
        assertEquals(1, railcar.getRcarPlatforms().size());
        railManager().updateRcarRailcarTemplateType(railcar.getRcarId(), newType.getRcartypId());

        assertSame(newType, railcar.getRcarRailcarTemplateType());
        assertEquals(2, railcar.getRcarPlatforms().size());
        // Details follow the new type too: length becomes 4000.
        assertEquals(Double.valueOf(4000), railcar.getRcarRailcarDetails().getRcdLengthCm());
    }

    // --- jobs 18, 19: visit attributes from the mobile

    @Test
    public void updateRailcarAttributesAppliesTypeTrackSlotFlipDamageAndInspection() {
        RailcarVisit rcv = railcar(train(TrainDirectionEnum.INBOUND), carType(1, 2000), 1, "T1-1");
        RailcarType newType = carType(2, 4000);
        FieldChanges changes = new FieldChanges();
        // The new type is given by id, the track and slot apart, and damage and inspection as
        // flags.
        changes.setFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE, newType.getRcartypId());
        changes.setFieldChange(RailBizMetafield.RCARV_TRACK, "T2");
        changes.setFieldChange(RailBizMetafield.RCARV_TRACK_SLOT, "7");
        changes.setFieldChange(RailField.RCARV_IS_DIR_FLIPPED, Boolean.TRUE);
        changes.setFieldChange(RailCompoundField.RCARV_RAILCAR_IS_DAMAGED, Boolean.TRUE);
        changes.setFieldChange(RailBizMetafield.RCARV_HAS_BEEN_INSPECTED, Boolean.TRUE);
        MessageCollector mc = new MessageCollector();

        // The changes reach the facade in a map under "CHANGED_RAIL_CAR_ATTRIBUTES".
        facade().updateRailCarAtttributes(Host.user(), mc, rcv.getRcarvGkey(), attributes(changes));
        // Disconnected-at-low is set by its own call, on the same collector.
        facade().updateDisconnectedAtLow(Host.user(), mc, rcv.getRcarvGkey(), Boolean.TRUE);

        assertFalse(mc.toString(), mc.hasError());
        assertSame(newType, rcv.getRcarvRailcar().getRcarRailcarTemplateType());
        // Track T2 and slot 7 are combined into the position T2-7 on bin T2.
        assertEquals("T2-7", rcv.getRcarvPosition().getPosSlot());
        assertEquals("T2", rcv.getRcarvPosition().getPosBin().getAbnName());
        assertEquals(Boolean.TRUE, rcv.getRcarvIsDirFlipped());
        assertEquals(Boolean.TRUE, rcv.getRcarvRailcarState().getRcarsttIsDamaged());
        // Marking the car as inspected sets the inspection status to OK.
        assertEquals(InspectionStatusEnum.OK, rcv.getRcarvInspectionStatus());
        assertEquals(Boolean.TRUE, rcv.getRcarvDisconnectedAtLow());
    }

    // --- job 20: lookups for the UI and mobile

    @Test
    public void railcarVisitLookupsFindActiveVisitUnitsOnBoardAndCarsOnSameTrack() throws BizViolation {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        // A fresh track name keeps cars of other tests off this track.
        String track = uid("TR");
        RailcarVisit rcv = railcar(tvd, carType(1, 2000), 1, track + "-1");
        RailcarVisit sameTrack = railcar(tvd, carType(1, 2000), 2, track + "-2");
        // This track name only begins with the same text plus "0", so it is a different track and
        // must not be matched.
        railcar(tvd, carType(1, 2000), 3, track + "0-3");
        UnitFacilityVisit ufv = unitOnBoard(tvd, rcv, "1");

        assertSame(rcv, facade().findRailCarVisitByGKey(Host.user(), rcv.getRcarvGkey()));
        assertEquals(Collections.singletonList(ufv), facade().findUfvsOnRailCarVisit(Host.user(), rcv.getRcarvGkey()));
        Map units = facade().obtainUnitsOnRailCar(Host.user(), new MessageCollector(), rcv.getRcarvGkey());
        // Units are mapped by platform sequence, then by slot name: slot 1 holds the unit's id.
        assertEquals(ufv.getUfvUnit().getUnitId(), ((Map) units.get(1L)).get("1"));
        // An empty slot is listed with an empty string.
        assertEquals("", ((Map) units.get(1L)).get("2"));
        List<Object> onTrack = new ArrayList<>();
        subsequentRailcarVisits(rcv).getQueryResult().getIterator().forEachRemaining(onTrack::add);
        assertEquals(new HashSet<>(Arrays.asList(rcv, sameTrack)), new HashSet<>(onTrack));
        // The set check ignores order, and the size check rules out duplicates: the visit itself
        // plus the other car on its track.
        assertEquals(2, onTrack.size());
        rcv.updateRcarvIsActive(Boolean.FALSE);
        // Once inactive, the visit is no longer found, and the unit lookup gives null rather than
        // an empty list.
        assertNull(facade().findRailCarVisitByGKey(Host.user(), rcv.getRcarvGkey()));
        assertNull(facade().findUfvsOnRailCarVisit(Host.user(), rcv.getRcarvGkey()));
    }

    // --- job 21: location callbacks for inventory

    @Test
    public void locationCallbacksAnswerFromTheVisitPosition() throws BizViolation {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        RailcarVisit rcv = railcar(tvd, carType(1, 2000), 1, "T1-4");
        RailcarVisit neighbour = railcar(tvd, carType(1, 2000), 2, null);
        RailcarVisit elsewhere = railcar(train(TrainDirectionEnum.INBOUND), carType(1, 2000), 1, null);
        // A position on slot 1 of the spotted car, used to compare trains.
        LocPosition onCar = LocPosition.createRailcarPosition(rcv, "1", null);

        // The position is answered as the spot string; an unknown gkey such as -1 gives null.
        assertEquals("T1-4", argoRailManager().getRailcarVisitPosition(rcv.getRcarvGkey()));
        assertNull(argoRailManager().getRailcarVisitPosition(-1L));
        assertEquals("T1", argoRailManager().getRailcarVisitLocPositionBin(rcv.getRcarvGkey()).getAbnName());
        assertSame(rcv, argoRailManager().getRailcarVisitILocation(rcv.getRcarvGkey()));
        // Two cars of the same train share a train visit; a car on another train does not.
        assertTrue(argoRailManager().isSameTrainVisit(onCar, LocPosition.createRailcarPosition(neighbour, "1", null)));
        assertFalse(argoRailManager().isSameTrainVisit(onCar, LocPosition.createRailcarPosition(elsewhere, "1", null)));
        // A null position is answered as incompatible without any lookup.
        assertTrue(argoRailManager().isCarrierIncompatibleForLoad(null, EquipNominalLengthEnum.NOM20));
        LocPosition unknownCar = LocPosition.createRailcarPosition(neighbour, "1", null);
        // Replacing the location id with an unknown car id makes the check fail with a violation.
        unknownCar.setPosLocId(uid("NORC"));
        assertViolation(RailPropertyKeys.FAILED_TO_FIND_RCAR,
                () -> argoRailManager().isCarrierIncompatibleForLoad(unknownCar, EquipNominalLengthEnum.NOM20));
    }

    // --- helpers

    private static BizResponse addEmptyRailcar(TrainVisitDetails inTvd, String inCarId, Long inTypeGkey) {
        // The car id and type gkey travel as field changes of a create operation on RailcarVisit.
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR, inCarId);
        changes.setFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE, inTypeGkey);
        Map<String, Serializable> params = new HashMap<>();
        // A null train is passed as a null gkey, which lets the missing-visit refusal be tested.
        params.put("TrainVisitDetailsGKey", inTvd == null ? null : inTvd.getCvdGkey());
        return Host.execute("ralAdvancedAddEmptyRailcars", params,
                new CrudOperation(null, CrudOperation.CREATE, "RailcarVisit", changes, null));
    }

    private static BizResponse removeRailcars(TrainVisitDetails inTvd, RailcarVisit inRcv) {
        Map<String, Serializable> params = new HashMap<>();
        params.put(ArgoField.CVD_GKEY.toString(), inTvd.getCvdGkey());
        // Visit gkeys go as an array, here with one element.
        params.put(RailField.RCARV_GKEY.toString(), new Serializable[]{inRcv.getRcarvGkey()});
        return Host.execute("ralAdvancedRemoveRailcars", params);
    }

    private static ValueHolder apiResult(String inApiName, String inParam, Serializable inValue) {
        // A null parameter name and value are passed for the APIs that take no input.
        BizResponse response = Host.execute(inApiName, Collections.singletonMap(inParam, inValue));
        assertFalse(response.toString(), response.hasError());
        // Calls that set a value return no query result, so null is returned then.
        return response.getQueryResult() == null ? null : response.getQueryResult().getValueHolder(0);
    }

    private static BizResponse subsequentRailcarVisits(RailcarVisit inRcv) {
        FinderQuery query = new FinderQuery();
        // The finder name is used exactly as written.
        query.setFinderApiName("subsequentRailcarVisists");
        query.setQueryParameter(RailField.RCARV_GKEY.getFieldId(), inRcv.getRcarvGkey());
        return CrudDelegate.doFinderQuery(Host.user(), query);
    }

    /**
     * @return the visit of a new container arriving on the train, at the slot of the railcar
     */
    private static UnitFacilityVisit unitOnBoard(TrainVisitDetails inTvd, RailcarVisit inRcv, String inSlot) throws BizViolation {
        // A fresh container is stowed on the train's carrier visit at the given railcar slot.
        Container ctr = Container.findOrCreateContainer(uid("CTR"), "2200", null);
        return ((UnitManager) Host.bean("unitManager")).findOrCreateStowplanUnit(ctr, inTvd.getCvdCv(), null,
                LocPosition.createRailcarPosition(inRcv, inSlot, null));
    }

    private static Map<String, Object> attributes(FieldChanges inChanges) {
        return Collections.singletonMap("CHANGED_RAIL_CAR_ATTRIBUTES", inChanges);
    }

    private static RailcarVisit activeVisit(String inCarId) {
        // Finds the car's active visit at the thread's facility.
        return railManager().findActiveRailcarVisit(ContextHelper.getThreadFacility(), inCarId);
    }

    private static IRailBizFacade facade() {
        return (IRailBizFacade) Host.bean("railBizFacade");
    }

    /**
     * @return the rail module's manager as the platform holds it ("argoRailManager")
     */
    private static RailManagerPea argoRailManager() {
        // Looked up under "argoRailManager" and cast to the rail module's class, which exposes the
        // platform-facing methods these tests call.
        return (RailManagerPea) Host.bean("argoRailManager");
    }

    /**
     * Lets lambdas that throw the checked BizViolation be passed to assertViolation.
     */
    private interface Call {
        void run() throws BizViolation;
    }

    /**
     * Only a BizViolation is caught and its message key compared; a call that returns normally
     * fails, and any other exception propagates.
     */
    private static void assertViolation(Object inKey, Call inCall) {
        try {
            inCall.run();
            // fail throws an AssertionError, which the catch below does not take, so the test
            // fails here.
            fail("expected " + inKey);
        } catch (BizViolation bv) {
            assertEquals(inKey, bv.getMessageKey());
        }
    }
}
