/*
 * Builds the rail pick lists on demand. fetchLov compares the requested key with each of the
 * eleven LovKey constants in turn and builds a new query-backed Lov for the first match; any other
 * key yields null. Most branches create a DomainQuery over one entity with filters, display fields
 * and an ascending sort, then wrap it in DomainQueryLov or ObsoleteFilteredDomainQueryLov. The
 * train-visit lists are scoped to the facility key taken from the request context. The general
 * rail-visit list is scoped to the complex key and built with QueryLovUtils as a large obsoletable
 * list.
 */
package com.talbero.rail.presentation;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.OuterQueryMetafieldId;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovFactory;
import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.lovs.list.DomainQueryLov;
import com.talbero.framework.presentation.lovs.list.ObsoleteFilteredDomainQueryLov;
import com.talbero.framework.presentation.lovs.list.QueryLovUtils;
import com.talbero.framework.presentation.lovs.list.ValueHolderBackedLov;
import com.talbero.rail.RailField;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.services.ServicesField;

import org.apache.commons.lang.ObjectUtils;

/**
 * This is a bean that knows how to construct all Rail LOVs
 */
public class RailLovFactory implements LovFactory {

    /**
     * fetchLov recognises a key only when it is equal, under ObjectUtils.equals, to one of these
     * constants. Adding a constant without a matching branch makes that list resolve to null.
     */
    public static final LovKey INBOUND_TRAIN_VISITS = LovKeyFactory.valueOf("railLov.inboundTrainVisits");
    public static final LovKey INBOUND_ALL_TRAIN_VISITS = LovKeyFactory.valueOf("railLov.inboundAllTrainVisits");
    public static final LovKey OUTBOUND_TRAIN_VISITS = LovKeyFactory.valueOf("railLov.outboundTrainVisits");
    public static final LovKey OUTBOUND_ALL_TRAIN_VISITS = LovKeyFactory.valueOf("railLov.outboundAllTrainVisits");
    public static final LovKey RAIL_ROAD = LovKeyFactory.valueOf("railLov.railRoad");
    public static final LovKey RAILCAR_TYPE = LovKeyFactory.valueOf("railLov.railcarType");
    public static final LovKey RAILCAR_ID = LovKeyFactory.valueOf("railLov.railcarId");
    public static final LovKey RVSO_EVENT_TYPE = LovKeyFactory.valueOf("railLov.rvsoEventType");
    public static final LovKey RELAY_RAIL_VISITS = LovKeyFactory.valueOf("railLov.relayRailVisits");
    public static final LovKey ACTIVE_RAILCAR_VISITS = LovKeyFactory.valueOf("railLov.activeRailcarVisits");
    public static final LovKey RAIL_VISITS = LovKeyFactory.valueOf("railLov.railVisit");

    /**
     * Creates the Lovs corresponding to each lovKey
     * @param lovKey - lov key for the lov to construct
     * @param context - request context
     * @return lov corresponding to the key, or null if the key is unknown
     */
    @Override
    public Lov fetchLov(final LovKey lovKey, final RequestContext context) {

        // ObjectUtils.equals is null-safe, so a null lovKey fails every comparison and falls
        // through to the final null return.
        if (ObjectUtils.equals(INBOUND_TRAIN_VISITS, lovKey)) {

            // Both ids navigate from the visit details row to its carrier visit. fcy is used for
            // facility scoping, and visitId is both the first display field and the sort key.
            MetafieldId fcy  = MetafieldIdFactory.getCompoundMetafieldId(ArgoField.CVD_CV, ArgoField.CV_FACILITY);
            MetafieldId visitId = MetafieldIdFactory.getCompoundMetafieldId(ArgoField.CVD_CV, ArgoField.CV_ID);

            // THROUGH is accepted alongside INBOUND, so a through train appears in both the
            // inbound and the outbound lists. Only visits in CREATED, INBOUND, WORKING or ARRIVED
            // are offered.
            final DomainQuery dq = QueryUtils.createDomainQuery("TrainVisitDetails")
                    .addDqPredicate(PredicateFactory.eq(fcy, ContextHelper.getFacilityKey(context)))
                    .addDqPredicate(PredicateFactory.in(RailField.RVDTLSD_DIRECTION, new TrainDirectionEnum[]{TrainDirectionEnum.INBOUND, TrainDirectionEnum.THROUGH}))
                    .addDqPredicate(PredicateFactory.in(RailCompoundField.CVD_CV_PHASE, new Object[]{CarrierVisitPhaseEnum.CREATED, CarrierVisitPhaseEnum.INBOUND, CarrierVisitPhaseEnum.WORKING, CarrierVisitPhaseEnum.ARRIVED}))
                    .addDqField(visitId)
                    .addDqField(ArgoField.CVD_GKEY)
                    .addDqOrdering(Ordering.asc(visitId));
            return new DomainQueryLov(dq, Style.STYLE_DEFAULT);
        } else if (ObjectUtils.equals(INBOUND_ALL_TRAIN_VISITS, lovKey)) {

            MetafieldId fcy  = MetafieldIdFactory.getCompoundMetafieldId(ArgoField.CVD_CV, ArgoField.CV_FACILITY);
            MetafieldId visitId = MetafieldIdFactory.getCompoundMetafieldId(ArgoField.CVD_CV, ArgoField.CV_ID);

            // Same filter as the inbound list, but COMPLETE, DEPARTED and CLOSED are added to the
            // phases. For example, a DEPARTED inbound visit appears here but not in
            // INBOUND_TRAIN_VISITS.
            final DomainQuery dq = QueryUtils.createDomainQuery("TrainVisitDetails")
                    .addDqPredicate(PredicateFactory.eq(fcy, ContextHelper.getFacilityKey(context)))
                    .addDqPredicate(PredicateFactory.in(RailField.RVDTLSD_DIRECTION, new TrainDirectionEnum[] { TrainDirectionEnum.INBOUND, TrainDirectionEnum.THROUGH }))
                    .addDqPredicate(PredicateFactory.in(RailCompoundField.CVD_CV_PHASE, new Object[]{
                        CarrierVisitPhaseEnum.CREATED,
                        CarrierVisitPhaseEnum.INBOUND,
                        CarrierVisitPhaseEnum.WORKING,
                        CarrierVisitPhaseEnum.ARRIVED,
                        CarrierVisitPhaseEnum.COMPLETE,
                        CarrierVisitPhaseEnum.DEPARTED,
                        CarrierVisitPhaseEnum.CLOSED}))
                    .addDqField(visitId)
                    .addDqField(ArgoField.CVD_GKEY)
                            .addDqOrdering(Ordering.asc(visitId));
            return new DomainQueryLov(dq, Style.STYLE_DEFAULT);
        } else if (ObjectUtils.equals(OUTBOUND_TRAIN_VISITS, lovKey)) {

            MetafieldId fcy  = MetafieldIdFactory.getCompoundMetafieldId(ArgoField.CVD_CV, ArgoField.CV_FACILITY);
            MetafieldId visitId = MetafieldIdFactory.getCompoundMetafieldId(ArgoField.CVD_CV, ArgoField.CV_ID);

            // Outbound or through visits in CREATED, WORKING or ARRIVED. Unlike the inbound list,
            // the INBOUND phase is not among the accepted phases.
            final DomainQuery dq = QueryUtils.createDomainQuery("TrainVisitDetails")
                    .addDqPredicate(PredicateFactory.eq(fcy, ContextHelper.getFacilityKey(context)))
                    .addDqPredicate(PredicateFactory.in(RailField.RVDTLSD_DIRECTION, new TrainDirectionEnum[]{TrainDirectionEnum.OUTBOUND, TrainDirectionEnum.THROUGH}))
                    .addDqPredicate(PredicateFactory.in(RailCompoundField.CVD_CV_PHASE, new Object[]{
                            CarrierVisitPhaseEnum.CREATED,
                            CarrierVisitPhaseEnum.WORKING,
                            CarrierVisitPhaseEnum.ARRIVED}))
                    .addDqField(visitId)
                    .addDqField(ArgoField.CVD_GKEY)
                    .addDqOrdering(Ordering.asc(visitId));
            return new DomainQueryLov(dq, Style.STYLE_DEFAULT);
        } else if (ObjectUtils.equals(OUTBOUND_ALL_TRAIN_VISITS, lovKey)) {

            MetafieldId fcy  = MetafieldIdFactory.getCompoundMetafieldId(ArgoField.CVD_CV, ArgoField.CV_FACILITY);
            MetafieldId visitId = MetafieldIdFactory.getCompoundMetafieldId(ArgoField.CVD_CV, ArgoField.CV_ID);

            // Extends the outbound list with COMPLETE, DEPARTED and CLOSED, following the same
            // pattern as the inbound "all" variant.
            final DomainQuery dq = QueryUtils.createDomainQuery("TrainVisitDetails")
                    .addDqPredicate(PredicateFactory.eq(fcy, ContextHelper.getFacilityKey(context)))
                    .addDqPredicate(PredicateFactory.in(RailField.RVDTLSD_DIRECTION, new TrainDirectionEnum[] { TrainDirectionEnum.OUTBOUND, TrainDirectionEnum.THROUGH }))
                    .addDqPredicate(PredicateFactory.in(RailCompoundField.CVD_CV_PHASE, new Object[]{
                            CarrierVisitPhaseEnum.CREATED,
                            CarrierVisitPhaseEnum.WORKING,
                            CarrierVisitPhaseEnum.ARRIVED,
                            CarrierVisitPhaseEnum.COMPLETE,
                            CarrierVisitPhaseEnum.DEPARTED,
                            CarrierVisitPhaseEnum.CLOSED}))
                    .addDqField(visitId)
                    .addDqField(ArgoField.CVD_GKEY)
                    .addDqOrdering(Ordering.asc(visitId));
            return new DomainQueryLov(dq, Style.STYLE_DEFAULT);
        } else if (ObjectUtils.equals(RAIL_ROAD, lovKey)) {

            // Every railroad is queried with its id and name, sorted by id. The obsolete-filtering
            // Lov receives null as its filter argument, whereas the event-type list passes the
            // key's filter.
            final DomainQuery dq = QueryUtils.createDomainQuery("Railroad")
                    .addDqField(ArgoRefField.BZU_ID)
                    .addDqField(ArgoRefField.BZU_NAME).addDqOrdering(Ordering.asc(ArgoRefField.BZU_ID));

            return new ObsoleteFilteredDomainQueryLov(dq, Style.LABEL_ONLY, null);
        } else if (ObjectUtils.equals(RAILCAR_TYPE, lovKey)) {

            // This is a correlated subquery: a platform row matches when its railcar type equals
            // the gkey of the outer RailcarType row. The disjunction has one member, so it is
            // equivalent to that single comparison.
            final DomainQuery dqSubQuery = QueryUtils
                    .createDomainQuery("RailcarTypePlatform")
                    .addDqPredicate(PredicateFactory.disjunction()
                            .add(PredicateFactory.eqProperty(RailField.RCARTYPLF_RAILCAR_TYPE, OuterQueryMetafieldId.valueOf(RailField.RCARTYP_GKEY))));

            // subQueryExists keeps only railcar types that have at least one RailcarTypePlatform
            // row; types without platforms never appear. Id and name are the two display fields,
            // in that order.
            final DomainQuery dq = QueryUtils.createDomainQuery("RailcarType")
                    .addDqField(RailField.RCARTYP_ID)
                    .addDqField(RailField.RCARTYP_NAME)
                    .addDqPredicate(PredicateFactory.subQueryExists(dqSubQuery))
                    .addDqOrdering(Ordering.asc(RailField.RCARTYP_ID));
            return new ObsoleteFilteredDomainQueryLov(dq, Style.LABEL1_PAREN_LABEL2, null);
        } else if (ObjectUtils.equals(RAILCAR_ID, lovKey)) {

            final DomainQuery dq = QueryUtils.createDomainQuery("Railcar")
                    .addDqField(RailField.RCAR_ID)
                    .addDqOrdering(Ordering.asc(RailField.RCAR_ID));
            // The key field is set to the railcar id, which is also the only display field, so the
            // selected value is the id itself. The cast to Lov below is needed because the
            // variable is declared as ValueHolderBackedLov.
            ValueHolderBackedLov lov = new ObsoleteFilteredDomainQueryLov(dq, Style.LABEL_ONLY, null);
            lov.setKeyFieldId(RailField.RCAR_ID);
            return (Lov) lov;

        } else if (ObjectUtils.equals(RELAY_RAIL_VISITS, lovKey)) {

            // Selects visit details whose RVDTLS_ID is null and shows that same field.
            final DomainQuery dq = QueryUtils.createDomainQuery("TrainVisitDetails")
                    .addDqPredicate(PredicateFactory.isNull(RailField.RVDTLS_ID)).addDqField(RailField.RVDTLS_ID);
            return new DomainQueryLov(dq, Style.STYLE_DEFAULT);
        } else if (ObjectUtils.equals(RVSO_EVENT_TYPE, lovKey)) {
            // RV is the only logical entity accepted in the applies-to filter. Only event types
            // that are also ACTIVE and flagged as facility services are kept.
            final LogicalEntityEnum[] allowedEntities = {LogicalEntityEnum.RV};
            final DomainQuery dq = QueryUtils.createDomainQuery("EventType")
                    .addDqPredicate(PredicateFactory.eq(ServicesField.EVNTTYPE_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE))
                    .addDqPredicate(PredicateFactory.eq(ServicesField.EVNTTYPE_IS_FACILITY_SERVICE, Boolean.TRUE))
                    .addDqPredicate(PredicateFactory.in(ServicesField.EVNTTYPE_APPLIES_TO, allowedEntities))
                    .addDqField(ServicesField.EVNTTYPE_ID)
                    .addDqOrdering(Ordering.asc(ServicesField.EVNTTYPE_ID));
            // Unlike the railroad, railcar type and railcar id lists, this list passes the key's
            // own filter through to the Lov.
            return new ObsoleteFilteredDomainQueryLov(dq, Style.LABEL_ONLY, lovKey.getFilter());
        } else if (ObjectUtils.equals(ACTIVE_RAILCAR_VISITS, lovKey)) {

            // Shows the railcar id reached through each active visit, using the compound
            // RCARV_RCAR_ID. That static field is declared below but is initialised when the class
            // loads, before any call to fetchLov. No ordering is applied, unlike most other lists.
            final DomainQuery dq = QueryUtils.createDomainQuery("RailcarVisit")
                    .addDqField(RCARV_RCAR_ID)
                    .addDqPredicate(PredicateFactory.eq(RailField.RCARV_IS_ACTIVE, Boolean.TRUE));
            return new DomainQueryLov(dq, Style.STYLE_DEFAULT);
        } else if (ObjectUtils.equals(RAIL_VISITS, lovKey)) {
            // Any train carrier visit in the user's complex qualifies unless its phase is
            // CANCELED, CLOSED or ARCHIVED. Scoping uses the complex key from the user context
            // rather than the facility key used by the train-visit-details lists.
            CarrierVisitPhaseEnum[] disallowedPhases = new CarrierVisitPhaseEnum[]{CarrierVisitPhaseEnum.CANCELED, CarrierVisitPhaseEnum.CLOSED, CarrierVisitPhaseEnum.ARCHIVED};
            final DomainQuery cvdq = QueryUtils.createDomainQuery("CarrierVisit").addDqPredicate(
                    PredicateFactory.eq(
                            ArgoField.CV_CARRIER_MODE,
                            LocTypeEnum.TRAIN)).addDqPredicate(
                                    PredicateFactory.not(PredicateFactory.in(
                                            ArgoField.CV_VISIT_PHASE, disallowedPhases))).addDqPredicate(
                    PredicateFactory.eq(ArgoField.CV_COMPLEX, ContextHelper.getComplexKey(context.getUserContext())))
                    .addDqField(ArgoField.CV_ID).addDqOrdering(Ordering.asc(ArgoField.CV_ID));
            return QueryLovUtils.getLargeObsoletableLov(cvdq, Style.STYLE_DEFAULT, lovKey.getFilter());
        }
        // Reached for any key not matched above, including null; callers must handle a null Lov.
        return null;
    }
    /**
     * Compound path from a railcar visit to its railcar's id, used as the display field of
     * ACTIVE_RAILCAR_VISITS.
     */
    private final static MetafieldId RCARV_RCAR_ID = MetafieldIdFactory.getCompoundMetafieldId (RailField.RCARV_RAILCAR, RailField.RCAR_ID);
}
