/*
 * Builds framework domain queries for rail operations: unit facility visits on or bound for
 * railcar platforms, the platforms of a railcar, active railcar visits, open rail load and
 * discharge work instructions, and train visits. Each method creates a new query from an entity
 * name with QueryUtils.createDomainQuery, adds the fields to fetch and the predicates to filter
 * on, and returns it to the caller. The class has no fields, so no state is shared between calls.
 * Several methods read the facility from ContextHelper.getThreadFacilityKey() while the query is
 * built, so they need the calling thread's facility context set first; the others take the
 * facility key as a parameter. Where a unit must have a pending work instruction, a correlated
 * WorkInstruction subquery is tied to the outer unit through OuterQueryMetafieldId and tested with
 * subQueryExists.
 */
package com.talbero.rail.portal;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.OuterQueryMetafieldId;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailField;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.atoms.SpottingStatusEnum;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * With no instance fields, one instance can serve any number of callers, and every call returns a
 * query object of its own.
 */
public class RailQueryProvider implements IRailQueryProvider {


    /**
     * Selects the unit visits now positioned on the given railcar visit whose slot begins with the
     * platform id. The slot test is a prefix match, so a platform id of 1 also takes in slots such
     * as 10 or 1A.
     */
    @Override
    public DomainQuery getUfvsOnRcvPlatformQuery(@NotNull Long inRcarvGkey, @NotNull String inPlfId) {
        // Three ANDed predicates pin the unit to the railcar location type, to this railcar
        // visit's key and to the platform prefix. Rows are ordered by slot ascending, so units
        // come back grouped by slot. Besides the current position, the last known position and the
        // planned final position and slot are fetched for comparison.
        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
                .addDqField(UnitField.UFV_GKEY)
                .addDqField(UnitField.UFV_UNIT_ID)
                .addDqField(UnitField.UFV_UNIT_EQ_ISO_CODE)
                .addDqField(UnitField.UFV_PRIMARY_EQ_NOMINAL_LENGTH)
                .addDqField(UnitField.UFV_RAIL_CONE_STATUS)
                .addDqField(UnitField.UFV_CARRIER_INCOMPATIBLE_REASON)
                .addDqField(UnitField.UFV_LAST_KNOWN_POSITION)
                .addDqField(UnitField.UFV_POS_NAME)
                .addDqField(UnitField.UFV_POS_SLOT)
                .addDqField(UnitField.UFV_TRANSIT_STATE)
                .addDqField(UnitField.UFV_CATEGORY)
                .addDqField(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL)
                .addDqField(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL_POS_SLOT)
                .addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.RAILCAR))
                .addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_GKEY, inRcarvGkey))
                .addDqPredicate(PredicateFactory.like(UnitField.UFV_POS_SLOT, inPlfId + "%"))
                .addDqOrdering(Ordering.asc(UnitField.UFV_POS_SLOT));
        return dq;
    }

    /**
     * Returns the units for one platform of a railcar visit in two ways ORed together: units
     * already sitting on that platform, and active units still in the yard or on an outbound truck
     * that have an unfinished rail load instruction targeting that same platform. A unit meeting
     * both conditions still appears once, as one unit facility visit row.
     */
    @Override
    public DomainQuery getOutboundUfvsForRcvPlatform(@NotNull Long inRcarvGkey, @NotNull String inPlfId,
                                                     @NotNull Serializable inFcyGkey) {
        // Correlated subquery: a work instruction counts only if it belongs to the outer row's
        // unit, targets a railcar position with this railcar visit's key and a slot beginning with
        // the platform id, is a RailLoad move and has not reached the COMPLETE stage.
        DomainQuery subQuery = QueryUtils.createDomainQuery("WorkInstruction")
                .addDqPredicate(PredicateFactory.eqProperty(MovesCompoundField.WI_UYV_UFV_UNIT_GKEY,
                        OuterQueryMetafieldId.valueOf(UnitField.UFV_UNIT_GKEY)))
                .addDqPredicate(PredicateFactory.eq(UnitField.WI_POS_LOC_TYPE, LocTypeEnum.RAILCAR))
                .addDqPredicate(PredicateFactory.ne(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.COMPLETE))
                .addDqPredicate(PredicateFactory.eq(MovesCompoundField.WI_POS_LOC_GKEY, inRcarvGkey))
                .addDqPredicate(PredicateFactory.like(MovesCompoundField.WI_POS_SLOT, inPlfId + "%"))
                .addDqPredicate(PredicateFactory.eq(MovesField.WI_MOVE_KIND, WiMoveKindEnum.RailLoad));

        // Same field list as the on-platform query without the last known position. No ordering is
        // set here, so callers that need slot order must sort the rows.
        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
                .addDqField(UnitField.UFV_GKEY)
                .addDqField(UnitField.UFV_UNIT_ID)
                .addDqField(UnitField.UFV_UNIT_EQ_ISO_CODE)
                .addDqField(UnitField.UFV_PRIMARY_EQ_NOMINAL_LENGTH)
                .addDqField(UnitField.UFV_RAIL_CONE_STATUS)
                .addDqField(UnitField.UFV_CARRIER_INCOMPATIBLE_REASON)
                .addDqField(UnitField.UFV_POS_NAME)
                .addDqField(UnitField.UFV_POS_SLOT)
                .addDqField(UnitField.UFV_TRANSIT_STATE)
                .addDqField(UnitField.UFV_CATEGORY)
                .addDqField(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL)
                .addDqField(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL_POS_SLOT);

        // The first conjunction repeats the on-platform filter; the second picks active visits in
        // the given facility in transit state S40_YARD or S50_ECOUT that have at least one
        // matching instruction. For example, a yard unit with an open RailLoad instruction to slot
        // A2 of this railcar visit is returned when inPlfId is A.
        Junction junction = PredicateFactoryBase.disjunction().add(
                PredicateFactoryBase.conjunction().add(
                        PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.RAILCAR))
                        .add(PredicateFactory.eq(UnitField.UFV_POS_LOC_GKEY, inRcarvGkey))
                        .add(PredicateFactory.like(UnitField.UFV_POS_SLOT, inPlfId + "%"))

        ).add(PredicateFactoryBase.conjunction().add(
                PredicateFactory.eq(UnitField.UFV_FACILITY, inFcyGkey))
                .add(PredicateFactory.eq(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE))
                .add(PredicateFactory.in(UnitField.UFV_TRANSIT_STATE, new UfvTransitStateEnum[]{UfvTransitStateEnum.S40_YARD, UfvTransitStateEnum.S50_ECOUT}))
                .add(PredicateFactoryBase.subQueryExists(subQuery))

        );

        // The whole junction goes in as one predicate. Adding the two conjunctions separately
        // would AND them and return only units that meet both.
        dq.addDqPredicate(junction);
        return dq;
    }


    /**
     * Fetches the platform rows of one railcar, keyed by the railcar itself rather than a railcar
     * visit. The fields give each platform's sequence, label, tare and floor height, weight limits
     * for 20 and 40 foot loads, door direction flags, and lower and upper tier flags per equipment
     * length and for reefers. No ordering is set, so callers that need platform sequence order
     * must sort on RCAR_PLF_SEQUENCE themselves.
     */
    @Override
    public DomainQuery getRailcarPlatformQuery(@NotNull Long inRcarGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("RailcarPlatform")
                .addDqField(RailField.RCARPLF_GKEY)
                .addDqField(RailCompoundField.RCAR_PLF_SEQUENCE)
                .addDqField(RailCompoundField.RCAR_PLF_LABEL)
                .addDqField(RailCompoundField.RCAR_PLF_TARE_WEIGHT)
                .addDqField(RailCompoundField.RCAR_PLF_FLOOR_HEIGHT)
                .addDqField(RailCompoundField.RCAR_PLF_WEIGHT_MAX20)
                .addDqField(RailCompoundField.RCAR_PLF_WEIGHT_MAX40)
                .addDqField(RailCompoundField.RCAR_PLF_CENTER_WEIGHT_LIMIT20)
                .addDqField(RailCompoundField.RCAR_PLF_CENTER_WEIGHT_LIMIT40)
                .addDqField(RailCompoundField.RCAR_PLF_IS_FWD_TRAILER_DOOR_FWD)
                .addDqField(RailCompoundField.RCAR_PLF_IS_AFT_TRAILER_DOOR_FWD)
                .addDqField(RailCompoundField.RCAR_PLF_IS_LOWER20)
                .addDqField(RailCompoundField.RCAR_PLF_IS_LOWER40)
                .addDqField(RailCompoundField.RCAR_PLF_IS_LOWER45)
                .addDqField(RailCompoundField.RCAR_PLF_IS_LOWER48)
                .addDqField(RailCompoundField.RCAR_PLF_IS_LOWER53)
                .addDqField(RailCompoundField.RCAR_PLF_IS_LOWER_REEFER)
                .addDqField(RailCompoundField.RCAR_PLF_IS_UPPER20)
                .addDqField(RailCompoundField.RCAR_PLF_IS_UPPER40)
                .addDqField(RailCompoundField.RCAR_PLF_IS_UPPER45)
                .addDqField(RailCompoundField.RCAR_PLF_IS_UPPER48)
                .addDqField(RailCompoundField.RCAR_PLF_IS_UPPER53)
                .addDqField(RailCompoundField.RCAR_PLF_IS_UPPER_REEFER)
                .addDqField(RailCompoundField.RCAR_PLF_PIN_GEOMETRY)
                .addDqField(RailCompoundField.RCAR_PLF_CONES_REQ)
                .addDqPredicate(PredicateFactory.eq(RailField.RCARPLF_RAILCAR, inRcarGkey));
        return dq;
    }

    /**
     * Lists railcar visits in the given facility that are active, flagged visible, and have any
     * spotting status other than NOTSPOTTED. Fields cover the inbound and outbound train visits,
     * the track position, railcar length, damage, tier limit and pin configuration, plus the
     * computed pins-matched flag.
     */
    @Override
    public DomainQuery getActiveRcvQuery(@Nullable String inTrackId, @NotNull Serializable inFcyKey) {
        DomainQuery dq = QueryUtils.createDomainQuery("RailcarVisit")
                .addDqField(RailField.RCARV_GKEY)
                .addDqField(RailField.RCARV_ID)
                .addDqField(RailField.RCARV_VISIT_NBR)
                .addDqField(RailField.RCARV_IN_SEQ)
                .addDqField(RailField.RCARV_OUT_SEQ)
                .addDqField(RailField.RCARV_TRAIN_VISIT_INBOUND)
                .addDqField(RailCompoundField.RCARV_TV_IB_ID)
                .addDqField(RailField.RCARV_TRAIN_VISIT_OUTBOUND)
                .addDqField(RailCompoundField.RCARV_TV_OB_ID)
                .addDqField(RailField.RCARV_INSPECTION_STATUS)
                .addDqField(RailField.RCARV_IS_DIR_FLIPPED)
                .addDqField(RailField.RCARV_RAIL_TRACK_X_COORD)
                .addDqField(RailField.RCARV_ORIGIN)
                .addDqField(RailField.RCARV_DESTINATION)
                .addDqField(RailField.RCARV_FACILITY)
                .addDqField(RailField.RCARV_IS_ACTIVE)
                .addDqField(RailField.RCARV_VISIBLE_IN_SPARCS)
                .addDqField(RailCompoundField.RCARV_POS_BIN)
                .addDqField(RailCompoundField.RCARV_POS_SLOT)
                .addDqField(RailCompoundField.RCARV_RCAR_RCD_LENGTH_CM)
                .addDqField(RailCompoundField.RCARV_RAILCAR_IS_DAMAGED)
                .addDqField(RailCompoundField.RCARV_RAILCAR_DAMAGE_NOTES)
                .addDqField(RailCompoundField.RCARV_RAILCAR_GKEY)
                .addDqField(RailField.RCARV_SPOTTING_STATUS)
                .addDqField(RailCompoundField.RCARV_RCAR_RCD_MAX_TIERS_PER_PLATFORM)
                .addDqField(RailCompoundField.RCARV_WAGON_PIN_CONFIG)
                .addDqField(RailCompoundField.RCARV_WAGON_FUTURE_PIN_CONFIG)
                .addDqField(RailBizMetafield.RCARV_ARE_PINS_MATCHED)
                .addDqPredicate(PredicateFactory.eq(RailField.RCARV_FACILITY, inFcyKey))
                .addDqPredicate(PredicateFactory.eq(RailField.RCARV_IS_ACTIVE, true))
                .addDqPredicate(PredicateFactory.eq(RailField.RCARV_VISIBLE_IN_SPARCS, true))
                .addDqPredicate(PredicateFactory.ne(RailField.RCARV_SPOTTING_STATUS, SpottingStatusEnum.NOTSPOTTED))
                .setFullLeftOuterJoin(true);

        // A null track id leaves the query facility-wide. Otherwise the position slot must begin
        // with the track id, so a track id of T1 also matches slots on a track named T10.
        if (inTrackId != null) {
            dq.addDqPredicate(PredicateFactory.like(RailCompoundField.RCARV_POS_SLOT, inTrackId + "%"));
        }

        return dq;
    }

    /**
     * Selects unfinished RailDisch instructions in the thread's facility whose unit is currently
     * positioned on a railcar. The railcar test is on the unit's position, not on the
     * instruction's target position, because a discharge moves the unit off the railcar.
     */
    @Override
    public DomainQuery getRailDischargeWiQuery() {
        // The facility key is read from the thread context here, at build time, not when the query
        // later runs.
        DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
                .addDqField(MovesField.WI_GKEY)
                .addDqField(MovesCompoundField.WI_POS_LOC_GKEY)
                .addDqField(MovesCompoundField.WI_WQ_NAME)
                .addDqField(MovesField.WI_SEQUENCE)
                .addDqField(MovesCompoundField.WI_UYV_UFV)
                .addDqField(MovesCompoundField.WI_UYV_UFV_UNIT_ID)
                .addDqField(MovesField.WI_CARRIER_LOC_ID)
                .addDqField(MovesField.WI_MOVE_KIND)
                .addDqField(MovesCompoundField.WI_UYV_UFV_POS_NAME)
                .addDqField(MovesCompoundField.WI_POS_NAME)
                .addDqField(MovesField.WI_ESTIMATED_MOVE_TIME)
                .addDqField(MovesField.WI_PAIR_WITH)
                .addDqField(MovesField.WI_NOMINATED_CHE)
                .addDqField(MovesCompoundField.WI_POS_LOC_ID)
                .addDqField(MovesCompoundField.WI_POS_SLOT)
                .addDqField(MovesCompoundField.WI_UYV_POS_LOC_ID)
                .addDqField(MovesCompoundField.WI_UYV_POS_SLOT)
                .addDqPredicate(PredicateFactory.eq(UnitField.WI_FACILITY, ContextHelper.getThreadFacilityKey()))
                .addDqPredicate(PredicateFactory.eq(UnitField.WI_UFV_POS_LOC_TYPE, LocTypeEnum.RAILCAR))
                .addDqPredicate(PredicateFactory.ne(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.COMPLETE))
                .addDqPredicate(PredicateFactory.eq(MovesField.WI_MOVE_KIND, WiMoveKindEnum.RailDisch));

        return dq;
    }

    /**
     * Selects unfinished RailLoad instructions in the thread's facility whose own target position
     * is a railcar, which is the reverse side of the discharge query. It fetches the same fields
     * as the discharge query plus the short name of the nominated CHE.
     */
    @Override
    public DomainQuery getRailLoadWiQuery() {
        DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
                .addDqField(MovesField.WI_GKEY)
                .addDqField(MovesCompoundField.WI_POS_LOC_GKEY)
                .addDqField(MovesCompoundField.WI_WQ_NAME)
                .addDqField(MovesField.WI_SEQUENCE)
                .addDqField(MovesCompoundField.WI_UYV_UFV)
                .addDqField(MovesCompoundField.WI_UYV_UFV_UNIT_ID)
                .addDqField(MovesField.WI_CARRIER_LOC_ID)
                .addDqField(MovesField.WI_MOVE_KIND)
                .addDqField(MovesCompoundField.WI_UYV_UFV_POS_NAME)
                .addDqField(MovesCompoundField.WI_POS_NAME)
                .addDqField(MovesField.WI_ESTIMATED_MOVE_TIME)
                .addDqField(MovesField.WI_PAIR_WITH)
                .addDqField(MovesField.WI_NOMINATED_CHE)
                .addDqField(MovesCompoundField.WI_NOMINATED_CHE_SHORT_NAME)
                .addDqField(MovesCompoundField.WI_POS_LOC_ID)
                .addDqField(MovesCompoundField.WI_POS_SLOT)
                .addDqField(MovesCompoundField.WI_UYV_POS_LOC_ID)
                .addDqField(MovesCompoundField.WI_UYV_POS_SLOT)
                .addDqPredicate(PredicateFactory.eq(UnitField.WI_FACILITY, ContextHelper.getThreadFacilityKey()))
                .addDqPredicate(PredicateFactory.eq(MovesCompoundField.WI_POS_LOC_TYPE, LocTypeEnum.RAILCAR))
                .addDqPredicate(PredicateFactory.ne(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.COMPLETE))
                .addDqPredicate(PredicateFactory.eq(MovesField.WI_MOVE_KIND, WiMoveKindEnum.RailLoad))
                .setFullLeftOuterJoin(true);

        return dq;
    }

    /**
     * Returns active unit visits in the thread's facility, in state S40_YARD, S60_LOADED or
     * S30_ECIN, that have an unfinished RailLoad instruction whose target location type is one of
     * inLocTypes. For example, passing only RAILCAR selects units with a pending load to a
     * railcar.
     */
    @Override
    public DomainQuery getUnitsPlannedToRailcarQuery(LocTypeEnum[] inLocTypes) {
        // The subquery is correlated on the unit key, so each outer unit is kept only if at least
        // one such instruction exists for it.
        DomainQuery subQuery = QueryUtils.createDomainQuery("WorkInstruction")
                .addDqPredicate(PredicateFactory.eqProperty(MovesCompoundField.WI_UYV_UFV_UNIT_GKEY,
                        OuterQueryMetafieldId.valueOf(UnitField.UFV_UNIT_GKEY)))
                .addDqPredicate(PredicateFactory.in(UnitField.WI_POS_LOC_TYPE, inLocTypes))
                .addDqPredicate(PredicateFactory.ne(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.COMPLETE))
                .addDqPredicate(PredicateFactory.eq(MovesField.WI_MOVE_KIND, WiMoveKindEnum.RailLoad));

        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
                .addDqField(UnitField.UFV_UNIT)
                .addDqField(UnitField.UFV_UNIT_ID)
                .addDqField(UnitField.UFV_PRIMARY_EQTYPE_ID)
                .addDqField(UnitField.UFV_GOODS_AND_CTR_WT_KG)
                .addDqField(UnitField.UFV_ACTUAL_INBOUND_CV_OPERATOR)
                .addDqField(UnitField.UFV_ACTUAL_OUTBOUND_CV_OPERATOR)
                .addDqField(UnitField.UFV_POS_NAME)
                .addDqField(UnitField.UFV_TRANSIT_STATE)
                .addDqPredicate(PredicateFactory.eq(UnitField.UFV_FACILITY, ContextHelper.getThreadFacilityKey()))
                .addDqPredicate(PredicateFactory.eq(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE))
                .addDqPredicate(PredicateFactory.in(UnitField.UFV_TRANSIT_STATE, new UfvTransitStateEnum[]{UfvTransitStateEnum.S40_YARD, UfvTransitStateEnum.S60_LOADED, UfvTransitStateEnum.S30_ECIN}))
                .addDqPredicate(PredicateFactoryBase.subQueryExists(subQuery));
        return dq;
    }

    /**
     * Returns active unit visits in the thread's facility whose current position is any railcar,
     * in state S40_YARD, S60_LOADED or S20_INBOUND. No railcar or train is named, so the result
     * covers every railcar in the facility. It fetches the same fields as the planned-to-railcar
     * query, so callers can handle rows from both in the same way.
     */
    @Override
    public DomainQuery getUnitsOnRailcarQuery() {
        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
                .addDqField(UnitField.UFV_UNIT)
                .addDqField(UnitField.UFV_UNIT_ID)
                .addDqField(UnitField.UFV_PRIMARY_EQTYPE_ID)
                .addDqField(UnitField.UFV_GOODS_AND_CTR_WT_KG)
                .addDqField(UnitField.UFV_ACTUAL_INBOUND_CV_OPERATOR)
                .addDqField(UnitField.UFV_ACTUAL_OUTBOUND_CV_OPERATOR)
                .addDqField(UnitField.UFV_POS_NAME)
                .addDqField(UnitField.UFV_TRANSIT_STATE)
                .addDqPredicate(PredicateFactory.eq(UnitField.UFV_FACILITY, ContextHelper.getThreadFacilityKey()))
                .addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.RAILCAR))
                .addDqPredicate(PredicateFactory.eq(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE))
                .addDqPredicate(PredicateFactory.in(UnitField.UFV_TRANSIT_STATE, new UfvTransitStateEnum[]{UfvTransitStateEnum.S40_YARD, UfvTransitStateEnum.S60_LOADED, UfvTransitStateEnum.S20_INBOUND}));
        return dq;
    }


    /**
     * Returns train visits that are past CREATED and not CANCELED, CLOSED or ARCHIVED, and that
     * have at least one active railcar visit in the thread's facility linked to them as the
     * inbound or the outbound train.
     */
    @Override
    public DomainQuery getActiveTrainVisitQuery() {

        // The disjunction matches a railcar visit on either train link, so a train visit with only
        // outbound railcars still counts.
        DomainQuery subQuery = QueryUtils.createDomainQuery("RailcarVisit")
                .addDqPredicate(PredicateFactory.eq(RailField.RCARV_FACILITY, ContextHelper.getThreadFacilityKey()))
                .addDqPredicate(PredicateFactory.eq(RailField.RCARV_IS_ACTIVE, true))
                .addDqPredicate(PredicateFactoryBase.disjunction().add(
                        PredicateFactory.eqProperty(RailField.RCARV_TRAIN_VISIT_INBOUND,
                                OuterQueryMetafieldId.valueOf(ArgoField.CVD_GKEY))).add(
                        PredicateFactory.eqProperty(RailField.RCARV_TRAIN_VISIT_OUTBOUND,
                                OuterQueryMetafieldId.valueOf(ArgoField.CVD_GKEY))));

        // Phases listed here are excluded. A train visit in any phase not listed passes the phase
        // test.
        CarrierVisitPhaseEnum ignoredPhases[] = {
                CarrierVisitPhaseEnum.CREATED,
                CarrierVisitPhaseEnum.CANCELED,
                CarrierVisitPhaseEnum.CLOSED,
                CarrierVisitPhaseEnum.ARCHIVED
        };

        // The phase filter is written as NOT IN over the excluded list. A new phase added to
        // CarrierVisitPhaseEnum is therefore included unless it is also added to that list.
        DomainQuery dq = QueryUtils.createDomainQuery("TrainVisitDetails")
                .addDqField(ArgoField.CVD_GKEY)
                .addDqField(RailCompoundField.CVD_CV_ID)
                .addDqField(RailField.RVDTLSD_DIRECTION)
                .addDqField(RailField.RVDTLS_TIME_START_WORK)
                .addDqField(RailField.RVDTLS_TIME_END_WORK)
                .addDqField(RailCompoundField.CVD_CV_PHASE)
                .addDqField(RailCompoundField.RVDTLS_E_T_D)
                .addDqField(RailCompoundField.RVDTLS_E_T_A)
                .addDqField(RailCompoundField.RVDTLS_A_T_A)
                .addDqField(RailCompoundField.RVDTLS_A_T_D)
                .addDqPredicate(PredicateFactoryBase.not(PredicateFactory.in(RailCompoundField.CVD_CV_PHASE, ignoredPhases)))
                .addDqPredicate(PredicateFactoryBase.subQueryExists(subQuery));
        return dq;
    }

    /**
     * Fetches one train visit's details by key, with the same fields as the active train visit
     * query. No phase, facility or railcar test is applied, so a closed or archived train visit is
     * still returned.
     */
    @Override
    public DomainQuery getTrainVisitDetailsQuery(Long inTvdGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("TrainVisitDetails")
                .addDqField(ArgoField.CVD_GKEY)
                .addDqField(RailCompoundField.CVD_CV_ID)
                .addDqField(RailField.RVDTLSD_DIRECTION)
                .addDqField(RailField.RVDTLS_TIME_START_WORK)
                .addDqField(RailField.RVDTLS_TIME_END_WORK)
                .addDqField(RailCompoundField.CVD_CV_PHASE)
                .addDqField(RailCompoundField.RVDTLS_E_T_D)
                .addDqField(RailCompoundField.RVDTLS_E_T_A)
                .addDqField(RailCompoundField.RVDTLS_A_T_A)
                .addDqField(RailCompoundField.RVDTLS_A_T_D)
                .addDqPredicate(PredicateFactory.eq(RailCompoundField.RVDTLS_GKEY, inTvdGkey));

        return dq;
    }

    /**
     * Returns the unfinished instructions whose carrier location id equals inTvId, limited to the
     * facility given by inFcyGkey. Moves of every kind are included, not only rail ones.
     */
    @Override
    public DomainQuery getAllActiveWisForTrainQuery(@NotNull String inTvId, @NotNull Serializable inFcyGkey) {
        // Unlike the rail load and discharge queries, this one also fetches the unit visit key,
        // leaves out the pair, CHE and unit position name fields, and takes the facility from the
        // parameter instead of the thread context.
        DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
                .addDqField(MovesField.WI_GKEY)
                .addDqField(MovesCompoundField.WI_POS_LOC_GKEY)
                .addDqField(MovesCompoundField.WI_WQ_NAME)
                .addDqField(MovesField.WI_SEQUENCE)
                .addDqField(MovesCompoundField.WI_UYV_UFV)
                .addDqField(MovesCompoundField.WI_UYV_UFV_GKEY)
                .addDqField(MovesCompoundField.WI_UYV_UFV_UNIT_ID)
                .addDqField(MovesField.WI_CARRIER_LOC_ID)
                .addDqField(MovesField.WI_MOVE_KIND)
                .addDqField(MovesCompoundField.WI_POS_NAME)
                .addDqField(MovesField.WI_ESTIMATED_MOVE_TIME)
                .addDqField(MovesCompoundField.WI_POS_SLOT)
                .addDqField(MovesCompoundField.WI_UYV_POS_SLOT)
                .addDqPredicate(PredicateFactory.eq(UnitField.WI_FACILITY, inFcyGkey))
                .addDqPredicate(PredicateFactory.ne(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.COMPLETE))
                .addDqPredicate(PredicateFactory.eq(MovesCompoundField.WI_CARRIER_LOC_ID, inTvId));

        return dq;
    }
}
