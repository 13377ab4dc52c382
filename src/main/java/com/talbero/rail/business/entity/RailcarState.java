package com.talbero.rail.business.entity;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IEventType;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.Operator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.Auditable;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.rail.RailField;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * This class represents the current state (i.e., DAMAGED or not),
 * of a railcar as maintained by a rail operator.
 */
public class RailcarState
        extends RailcarStateHbr
        implements Auditable {

    /**
     * The flag starts false, so a new state never holds a null flag.
     */
    public RailcarState() {
        // always start out with isDamaged = FALSE.

        updateRcarsttIsDamaged(false);
    }


    //*****  Auditable implementation ******//

    @Override
    // For auditing, consider just the damaged field.
    public AuditEvent vetAuditEvent(AuditEvent inAuditEvent) {
        // Only changes touching the damaged flag are passed on. Every other event, including one
        // with no field changes, returns null.
        if (inAuditEvent.getFieldChanges() != null) {
            if (inAuditEvent.getFieldChanges().hasFieldChange(RailField.RCARSTT_IS_DAMAGED)) {
                return inAuditEvent;
            }
        }
        return null;
    }

    /**
     * Retrieves the particular railcar-state instance for a given Railcar+Operator combination.
     *
     * @param inRcar
     * @param inOpr
     * @return null if not found, else the single railcar-state object matching.
     */
    @Nullable
    public static RailcarState findRailcarState(
            Railcar inRcar,
            Operator inOpr) {
        // Query by railcar and by operator.
        DomainQuery query = QueryUtils.createDomainQuery("RailcarState")
                .addDqPredicate(PredicateFactory.eq(RailField.RCARSTT_OPERATOR, inOpr.getOprGkey()))
                .addDqPredicate(PredicateFactory.eq(RailField.RCARSTT_RAILCAR, inRcar.getRcarGkey()));
        // Both railcar and operator must be non-null, since their gkeys are read. The result is
        // null when no state exists for the pair.
        Entity rcState = HibernateApi.getInstance().getUniqueEntityByDomainQuery(query);
        return (RailcarState) rcState;
    }


    /**
     * Find a particular railcar state for a given Railcar+Operator combination, or create one
     * if doesn't already exist.
     *
     * @param inRcar
     * @param inOpr
     * @return the found or created RailcarState object
     */
    public static RailcarState findOrCreateRailcarState(
            Railcar inRcar,
            Operator inOpr) {

        // A second call with the same railcar and operator returns the existing state instead of
        // creating another.
        RailcarState rcarState = findRailcarState(inRcar, inOpr);
        if (rcarState == null) {
            rcarState = createRailcarState(inRcar, inOpr);
        }
        return rcarState;
    }

    /**
     * Create a particular "railcar-state" instance for a given Railcar+Operator combination.
     *
     * @param inRcar
     * @param inOpr
     * @return the created RailcarState object
     */
    public static RailcarState createRailcarState(
            Railcar inRcar,
            Operator inOpr) {
        RailcarState rcarState = new RailcarState();
        rcarState.setRcarsttOperator(inOpr);
        rcarState.setRcarsttRailcar(inRcar);

        // always start out with isDamaged = FALSE.
        rcarState.updateRcarsttIsDamaged(false);

        HibernateApi.getInstance().save(rcarState);

        return rcarState;
    }


    @Override
    public void preProcessInsert(FieldChanges inOutMoreChanges) {
        // Base insert processing runs before the operator default is applied.
        super.preProcessInsert(inOutMoreChanges);

        // Fall back to the thread operator if the calling code did not set an operator.
        if (getRcarsttOperator() == null) {
            // The default goes through the extra field changes so the insert carries it.
            setSelfAndFieldChange(RailField.RCARSTT_OPERATOR, ContextHelper.getThreadOperator(), inOutMoreChanges);
        }
    }

    @Override
    public void preProcessUpdate(FieldChanges inChanges, FieldChanges inOutMoreChanges) {
        // check if we need to record a DAMAGED or REPAIRED event.

        super.preProcessUpdate(inChanges, inOutMoreChanges);

        // Events fire only when this update changed the damaged flag, and the flag must be
        // non-null here. The current value tells a new damage from a repair.
        if (inChanges.hasFieldChange(RailField.RCARSTT_IS_DAMAGED)) {
            if (getRcarsttIsDamaged()) {
                recordEvent(EventEnum.RAILCAR_DAMAGED);
            } else {
                recordEvent(EventEnum.RAILCAR_REPAIRED);
            }
        }
    }

    private void recordEvent(IEventType inEventType) {
        // Record the event against the active railcar visit, if any.

        try {
            // Failures are logged and swallowed so recording an event never fails the update. With
            // no active visit, no event is recorded.
            RailcarVisit rcarv = findActiveRailcarVisit();
            if (rcarv != null) {
                ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
                srvcMgr.recordEvent(inEventType, null, null, null, rcarv);
            }
        } catch (Exception e) {
            // ignore errors
            LOGGER.error("problem recording event of type " + inEventType.getId() + " on " + this + " : " + e + " (ignored)");
        }
    }

    public RailcarVisit findActiveRailcarVisit() {
        return RailcarVisit.findActiveRailCarVisit(getRcarsttRailcar());
    }

    /**
     * Public entry to the protected setter.
     */
    public void updateRcarsttIsDamaged(Boolean inRcarsttIsDamaged) {
        super.setRcarsttIsDamaged(inRcarsttIsDamaged);
    }


    //*******  Class Variables ******//


    private static final Logger LOGGER = Logger.getLogger(RailcarState.class);

}
