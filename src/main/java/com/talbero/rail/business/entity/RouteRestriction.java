/*
 * Defines a route restriction record that ties an owner service to a pair of hubs, is audited, and
 * can be made obsolete through its life-cycle state. Uniqueness is checked twice. validateChanges
 * asks for owner service, hub A and hub B to be unique in the class. validateUniqueness queries
 * within the record's scope using the same three ids and leaves out the record itself. The
 * compound key joins the three ids and is reported as the natural-key field.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.Auditable;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.persistence.Scope;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailCompoundField;

import org.apache.commons.lang.StringUtils;

public class RouteRestriction extends RouteRestrictionHbr implements IObsoleteable, Auditable {

    /**
     * New instances start ACTIVE, so the obsoleteable life cycle has a state before the first
     * save.
     */
    public RouteRestriction() {
        setRoutresLifeCycleState(LifeCycleStateEnum.ACTIVE);
    }

    @Override
    public BizViolation validateChanges(FieldChanges inChanges) {
        BizViolation bv = super.validateChanges(inChanges);

        MetafieldIdList metafields = new MetafieldIdList();
        metafields.add(RailField.ROUTRES_OWNER_SERVICE);
        metafields.add(RailField.ROUTRES_HUB_A);
        metafields.add(RailField.ROUTRES_HUB_B);
        // The violation is chained onto whatever the superclass returned. The null field id
        // attaches it to the entity as a whole rather than to one field.
        if (!isUniqueInClass(metafields)) {
            bv = BizViolation.createFieldViolation(RailPropertyKeys.RAIL_NON_UNIQUE_ROUTE_RESTRICTION, bv, null);
        }
        return bv;
    }

    @Override
    public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
        setRoutresLifeCycleState(inLifeCycleState);
    }

    @Override
    public LifeCycleStateEnum getLifeCycleState() {
        return getRoutresLifeCycleState();
    }

    public String getRoutresCompoundKey() {
        // The ids are joined with no separator: service "S1" with hubs "P1" and "P2" gives
        // "S1P1P2". A null service or hub throws NullPointerException here.
        return getRoutresOwnerService().getSrvcId() + getRoutresHubA().getPointId() + getRoutresHubB().getPointId();
    }

    public MetafieldId getNaturalKeyField() {
        return RailBizMetafield.ROUTRES_COMPOUND_KEY;
    }

    protected BizViolation validateUniqueness(FieldChanges inChanges, BizViolation inBizViolation) {

        MetafieldId scopeFieldId = getScopeFieldId();

        MetafieldId naturalKeyId = getNaturalKeyField();

        // The query runs only when the natural key or scope has changed, so unrelated edits skip
        // the database check.
        if (inChanges.hasFieldChange(naturalKeyId) || inChanges.hasFieldChange(scopeFieldId)) {
            // Check to make sure that we have no duplicates in the current scope.
            Scope set = (Scope) getField(scopeFieldId);
            String natkey = getFieldString(naturalKeyId);
            // An empty compound key aborts with a BizFailure instead of returning a violation.
            if (StringUtils.isEmpty(natkey)) {
                // can't tell if there is a duplicate or not...
                throw BizFailure.create("attempt to create reference entity with null/empty id for entity: " +
                    getEntityName());
            }
            // A missing service or hub gives a null id, which is passed on as an
            // equality-with-null predicate.
            String ownerServiceId = getRoutresOwnerService() == null ? null : getRoutresOwnerService().getSrvcId();
            String hubAPointId = getRoutresHubA() == null ? null : getRoutresHubA().getPointId();
            String hubBPointId = getRoutresHubB() == null ? null : getRoutresHubB().getPointId();
            DomainQuery dq = QueryUtils.createDomainQuery(getEntityName())
                .addDqPredicate(PredicateFactory.eq(scopeFieldId, set.getScopeKey()))
                .addDqPredicate(PredicateFactory.eq(RailCompoundField.ROUTRES_OWNER_SERVICE_SERVICE_ID, ownerServiceId))
                .addDqPredicate(PredicateFactory.eq(RailCompoundField.ROUTRES_HUB_A_POINT_ID, hubAPointId))
                .addDqPredicate(PredicateFactory.eq(RailCompoundField.ROUTRES_HUB_B_POINT_ID, hubBPointId));
            // Need to exclude this entity from the search.
            Object pkValue = getPrimaryKey();
            // An unsaved entity has no primary key, so there is nothing to exclude. A saved one
            // must exclude its own row, or it would always match itself.
            if (pkValue != null) {
                dq.addDqPredicate(PredicateFactory.not(PredicateFactory.pkEq(pkValue)));
            }
            // Any match adds a duplicate-natural-key violation carrying the compound key value,
            // chained onto the incoming violation.
            if (HibernateApi.getInstance().existsByDomainQuery(dq)) {
                inBizViolation = BizViolation.createFieldViolation(
                    FrameworkPropertyKeys.CRUD__DUPLICATE_NATURAL_KEY,
                    inBizViolation,
                    naturalKeyId,
                    getFieldValue(naturalKeyId)
                );
            }
        }
        return inBizViolation;
    }

    public MetafieldId getScopeFieldId() {
        return RailField.ROUTRES_SCOPE;
    }

    @Override
    public ScopeEnum getMinimumScope() {
        return ScopeEnum.COMPLEX;
    }

    public AuditEvent vetAuditEvent(AuditEvent inAuditEvent) {
        // Every audit event is passed through unchanged.
        return inAuditEvent;
    }
}
