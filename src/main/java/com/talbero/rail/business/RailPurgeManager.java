/*
 * Builds the named purge queries for rail data: one for inactive railcar visits, one for train
 * visit details, one for archived railcar visits and one for archived railcars. getPurgeQueries
 * calls one private builder per entry and keys each result by a public constant. Each builder
 * pairs a DomainQuery with a description key and the retention settings the purge depends on. The
 * time-based builders get their cutoff from the inherited getCutoffDate, using the current time
 * and a days-to-retain setting. Each "without" condition is a correlated NOT EXISTS subquery that
 * points back to the outer row through OuterQueryMetafieldId.
 */
package com.talbero.rail.business;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.framework.business.model.AbstractPurgeManager;
import com.talbero.framework.business.model.PurgeQuery;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.OuterQueryMetafieldId;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.inventory.InventoryField;
import com.talbero.rail.RailArchiveField;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailCompoundField;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * This class is responsible for defining purge queries for the RAIL entities
 *
 */
public class RailPurgeManager extends AbstractPurgeManager {
    /**
     * These constants are the map keys under which getPurgeQueries returns each query, one key per
     * builder.
     */
    public static final String RAIL_PURGE_RAILCAR_VISIT = "RailPurgeRailcarVisit";
    public static final String RAIL_PURGE_TRAIN_VISIT_DETAILS = "RailPurgeTrainVisitDetails";
    public static final String RAIL_PURGE_ARCHIVE_RAILCAR_VISIT = "RailPurgeArchiveRailcarVisit";
    public static final String RAIL_PURGE_ARCHIVE_RAILCAR = "RailPurgeArchiveRailcar";

    @Override
    public Map<String, PurgeQuery> getPurgeQueries(final UserContext inUc, final long inNowInMilliSeconds) {
        // A LinkedHashMap keeps insertion order, so a caller that iterates the result sees the
        // entries in the order they are put below rather than in hash order.
        Map<String, PurgeQuery> purgeQueries = new LinkedHashMap<>();
        purgeQueries.put(RAIL_PURGE_RAILCAR_VISIT, createRailPurgeQueryRailcarVisit(inUc, inNowInMilliSeconds));
        purgeQueries.put(RAIL_PURGE_TRAIN_VISIT_DETAILS, createRailPurgeQueryTrainVisitDetails(inUc, inNowInMilliSeconds));
        purgeQueries.put(RAIL_PURGE_ARCHIVE_RAILCAR_VISIT, createRailPurgeQueryArchiveRailcarVisit(inUc, inNowInMilliSeconds));
        // Takes no time arguments because the archive railcar query has no date predicate, only
        // the absence of archive visits.
        purgeQueries.put(RAIL_PURGE_ARCHIVE_RAILCAR, createRailPurgeQueryArchiveRailcar());
        return purgeQueries;
    }

    /*
     * Purge Archive Railcar without Archive Railcar Visit
     */
    private PurgeQuery createRailPurgeQueryArchiveRailcar() {
        // Matches archive railcar visits whose railcar reference equals the gkey of the outer
        // archive railcar row.
        final DomainQuery subQuery = QueryUtils.createDomainQuery("ArchiveRailcarVisit").addDqPredicate(PredicateFactory.eqProperty(
                RailArchiveField.AR_RCARV_AR_RAILCAR, OuterQueryMetafieldId.valueOf(RailArchiveField.AR_RCAR_GKEY)));
        // An archive railcar is selected only when that subquery finds no row, whatever its age.
        // It can therefore become eligible once every archive visit pointing to it has been
        // deleted, for example by the archive visit purge.
        DomainQuery dq = QueryUtils.createDomainQuery("ArchiveRailcar")
                .addDqPredicate(PredicateFactoryBase.not(PredicateFactoryBase.subQueryExists(subQuery)));
        // Lists the archived rail visits retention setting even though this query has no cutoff;
        // it is the same setting the archive visit query uses.
        List<Config> settings = Stream.of(ArgoConfig.PURGE_ARCHIVED_RAIL_VISITS_DAYS_TO_RETAIN).collect(Collectors.toList());
        return new PurgeQuery(dq, RailPropertyKeys.PURGE_DESCRIPTION_ARCHIVE_RAILCAR, settings);
    }

    /*
     * Purge Archive Railcar Visit which are old
     */
    private PurgeQuery createRailPurgeQueryArchiveRailcarVisit(final UserContext inUc, final long inNowInMilliSeconds) {
        final Date cutoff = getCutoffDate(inUc, inNowInMilliSeconds, ArgoConfig.PURGE_ARCHIVED_RAIL_VISITS_DAYS_TO_RETAIN);
        // The comparison is strictly less-than, so a visit archived exactly at the cutoff instant
        // is kept.
        DomainQuery dq = QueryUtils.createDomainQuery("ArchiveRailcarVisit")
                .addDqPredicate(PredicateFactory.lt(RailArchiveField.AR_RCARV_ARCHIVE_DATE, cutoff));
        List<Config> settings = Stream.of(ArgoConfig.PURGE_ARCHIVED_RAIL_VISITS_DAYS_TO_RETAIN).collect(Collectors.toList());
        return new PurgeQuery(dq, RailPropertyKeys.PURGE_DESCRIPTION_ARCHIVE_RAILCAR_VISIT, settings);
    }

    /*
     * Purge Train Visit Details without Inbound or Outbound Active Railcar Visits
     */
    private PurgeQuery createRailPurgeQueryTrainVisitDetails(final UserContext inUc, final long inNowInMilliSeconds) {

        // The disjunction matches an active railcar visit that uses the outer train visit as
        // either its inbound or its outbound train, so a link in either direction protects the
        // train visit.
        final DomainQuery subQuery = QueryUtils.createDomainQuery("RailcarVisit")
                .addDqPredicate(PredicateFactory.eq(RailField.RCARV_IS_ACTIVE, Boolean.TRUE))
                .addDqPredicate(PredicateFactoryBase.disjunction()
                        .add(PredicateFactory.eqProperty(RailField.RCARV_TRAIN_VISIT_INBOUND, OuterQueryMetafieldId.valueOf(ArgoField.CVD_GKEY)))
                        .add(PredicateFactory.eqProperty(RailField.RCARV_TRAIN_VISIT_OUTBOUND, OuterQueryMetafieldId.valueOf(ArgoField.CVD_GKEY))));

        // Uses the train visit retention setting, which is separate from the railcar visit and
        // archive settings.
        final Date cutoff = getCutoffDate(inUc, inNowInMilliSeconds, ArgoConfig.PURGE_TRAIN_VISITS_DAYS_TO_RETAIN);

        // The age test uses the creation date of the details row, not an arrival or departure
        // time.
        DomainQuery dq = QueryUtils.createDomainQuery("TrainVisitDetails")
                .addDqPredicate(PredicateFactoryBase.not(PredicateFactoryBase.subQueryExists(subQuery)))
                .addDqPredicate(PredicateFactory.lt(RailField.RVDTLS_CREATED, cutoff));

        List<Config> settings = Stream.of(ArgoConfig.PURGE_TRAIN_VISITS_DAYS_TO_RETAIN).collect(Collectors.toList());
        return new PurgeQuery(dq, RailPropertyKeys.PURGE_DESCRIPTION_TRAIN_VISIT_DETAILS, settings);
    }

    /*
     * Purge inactive Railcar Visits without Current or Arrived Containers whose Outbound Train Visit departed before the cutoff
     */
    @NotNull
    private PurgeQuery createRailPurgeQueryRailcarVisit(final UserContext inUc, final long inNowInMilliSeconds) {

        // The cutoff here comes from the railcar visit retention setting and is compared below
        // with the outbound train's departure time.
        final Date cutoff = getCutoffDate(inUc, inNowInMilliSeconds, ArgoConfig.PURGE_RAIL_CAR_VISITS_DAYS_TO_RETAIN);

        // The base query from getUfvOnRailcarDq already limits positions to railcar locations. The
        // added predicate ties the position's location gkey to this railcar visit, so the subquery
        // finds units still on it.
        final DomainQuery ufvLastKnownPosition = getUfvOnRailcarDq().addDqPredicate(PredicateFactory.eqProperty(MetafieldIdFactory
                .getCompoundMetafieldId(InventoryField.UFV_LAST_KNOWN_POSITION, InventoryField.POS_LOC_GKEY),
                OuterQueryMetafieldId.valueOf(RailField.RCARV_GKEY)));

        // Built inline rather than from getUfvOnRailcarDq because the filter is on the arrival
        // position, both for its railcar type and for its gkey.
        final DomainQuery ufvArrivePosition = QueryUtils.createDomainQuery("UnitFacilityVisit").addDqPredicate(PredicateFactory
                .eq(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_ARRIVE_POSITION, InventoryField.POS_LOC_TYPE),
                        LocTypeEnum.RAILCAR)).addDqPredicate(PredicateFactory.eqProperty(MetafieldIdFactory
                .getCompoundMetafieldId(InventoryField.UFV_ARRIVE_POSITION, InventoryField.POS_LOC_GKEY),
                OuterQueryMetafieldId.valueOf(RailField.RCARV_GKEY)));

        // The isNotNull predicate means a visit with no outbound train visit is never matched.
        // Only inactive visits whose outbound train departed before the cutoff can qualify.
        DomainQuery dq = QueryUtils.createDomainQuery("RailcarVisit").addDqPredicate(PredicateFactoryBase.not(PredicateFactoryBase
                .subQueryExists(ufvLastKnownPosition)))
                .addDqPredicate(PredicateFactoryBase.not(PredicateFactoryBase.subQueryExists(ufvArrivePosition)))
                .addDqPredicate(PredicateFactory.isNotNull(RailField.RCARV_TRAIN_VISIT_OUTBOUND))
                .addDqPredicate(PredicateFactory.lt(RailCompoundField.RCARV_TV_OUTBOUND_A_T_D, cutoff))
                .addDqPredicate(PredicateFactory.eq(RailField.RCARV_IS_ACTIVE, Boolean.FALSE));

        //Do not require a total count of results.
        dq.setRequireTotalCount(false);

        List<Config> settings = Stream.of(ArgoConfig.PURGE_RAIL_CAR_VISITS_DAYS_TO_RETAIN).collect(Collectors.toList());
        return new PurgeQuery(dq, RailPropertyKeys.PURGE_DESCRIPTION_RAILCAR_VISIT, settings);
    }

    /**
     * Base query for unit facility visits whose last known position is of type railcar. Each call
     * creates a new query, so the gkey predicate the caller adds does not share state.
     */
    private DomainQuery getUfvOnRailcarDq() {
        // Each call builds a fresh query object. The caller's gkey predicate therefore stays on
        // that one subquery, and the last-known-position subquery cannot pick up predicates from
        // other callers.
        return QueryUtils.createDomainQuery("UnitFacilityVisit").addDqPredicate(PredicateFactoryBase.conjunction().add(PredicateFactory
                .eq(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_LAST_KNOWN_POSITION, InventoryField.POS_LOC_TYPE),
                        LocTypeEnum.RAILCAR)));
    }
}
