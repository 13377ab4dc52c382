// Stand-in for the platform's services manager bean: records events on entities in the entity store and reads them back.
package com.talbero.argo.business.api;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;
import org.apache.log4j.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Records events (services Event entities) on serviceable entities and answers their history. Flags (holds and
 * permissions) are not kept by this stand-in: no entity has impediments.
 */
public class ServicesManager {

    /**
     * Records an event of the type on the entity, unless the entity skips event recording.
     *
     * @param inNote     the event's note, may be null
     * @param inQuantity a quantity for the event, not kept
     * @param inQuantityUnit the quantity's unit, not kept
     */
    public void recordEvent(IEventType inEventType, String inNote, Double inQuantity, String inQuantityUnit,
                            Serviceable inServiceable) throws BizViolation {
        recordEvent(inEventType, inNote, inQuantity, inQuantityUnit, inServiceable, null);
    }

    /**
     * Records an event of the type on the entity, unless the entity skips event recording. The field changes that
     * caused the event are kept on it.
     */
    public void recordEvent(IEventType inEventType, String inNote, Double inQuantity, String inQuantityUnit,
                            Serviceable inServiceable, FieldChanges inFieldChanges) throws BizViolation {
        if (inEventType == null || inServiceable == null) {
            throw BizViolation.create(ArgoPropertyKeys.MISSING_REQD_PARM, null, inEventType,
                    inServiceable);
        }
        if (Boolean.TRUE.equals(inServiceable.skipEventRecording())) {
            return;
        }
        Event event = new Event();
        event.setEvntEventType(EventType.resolveIEventType(inEventType));
        event.setEvntAppliedToClass(inServiceable.getEntityName());
        event.setEvntAppliedToPrimaryKey(toLong(inServiceable.getPrimaryKey()));
        event.setEvntAppliedToNaturalKey(inServiceable.getLogEntityId());
        event.setEvntNote(inNote);
        event.setEvntAppliedDate(new Date());
        event.setEvntCreated(event.getEvntAppliedDate());
        event.setEvntAppliedBy(threadUserId());
        event.setEvntFieldChanges(inFieldChanges);
        HibernateApi.getInstance().save(event);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("recorded " + inEventType.getId() + " on " + inServiceable.getHumanReadableKey()
                    + (inFieldChanges == null ? "" : " " + inFieldChanges));
        }
    }

    /**
     * @return the events recorded on the entity, oldest first
     */
    public List getEventHistory(Serviceable inServiceable) {
        List events = new ArrayList(HibernateApi.getInstance().findEntitiesByDomainQuery(eventsOf(inServiceable)));
        events.sort((inA, inB) -> ((Event) inA).getEvntGkey().compareTo(((Event) inB).getEvntGkey()));
        return events;
    }

    /**
     * @return true where an event of the type is recorded on the entity
     */
    public boolean hasEventTypeBeenRecorded(IEventType inEventType, Serviceable inServiceable) {
        for (Object event : getEventHistory(inServiceable)) {
            EventType type = ((Event) event).getEvntEventType();
            if (type != null && inEventType.getId().equals(type.getEvnttypeId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the latest event of the type recorded on the entity; null where there is none
     */
    public IEvent getMostRecentEvent(IEventType inEventType, Serviceable inServiceable) {
        IEvent recent = null;
        for (Object event : getEventHistory(inServiceable)) {
            EventType type = ((Event) event).getEvntEventType();
            if (type != null && inEventType.getId().equals(type.getEvnttypeId())) {
                recent = (IEvent) event;
            }
        }
        return recent;
    }

    /**
     * Deletes every event recorded on the entity.
     */
    public void purgeEventAndFlagHistory(Serviceable inServiceable) {
        HibernateApi.getInstance().deleteByDomainQuery(eventsOf(inServiceable));
    }

    /**
     * @return the holds and permissions in force on the entity: none, as this stand-in keeps no flags
     */
    public Collection getImpedimentsForEntity(LogicalEntity inLogicalEntity) {
        return new ArrayList();
    }

    private static DomainQuery eventsOf(Entity inEntity) {
        return QueryUtils.createDomainQuery("Event")
                .addDqPredicate(PredicateFactory.eq(EVNT_APPLIED_TO_CLASS, inEntity.getEntityName()))
                .addDqPredicate(PredicateFactory.eq(EVNT_APPLIED_TO_PRIMARY_KEY, toLong(inEntity.getPrimaryKey())));
    }

    private static Long toLong(Serializable inKey) {
        return inKey instanceof Number ? ((Number) inKey).longValue() : null;
    }

    private static String threadUserId() {
        UserContext uc = TransactionParms.isBound() ? TransactionParms.getBoundParms().getUserContext() : null;
        return uc == null ? null : uc.getUserId();
    }

    private static final MetafieldId EVNT_APPLIED_TO_CLASS =
            MetafieldIdFactory.valueOf("evntAppliedToClass");
    private static final MetafieldId EVNT_APPLIED_TO_PRIMARY_KEY =
            MetafieldIdFactory.valueOf("evntAppliedToPrimaryKey");
    private static final Logger LOGGER = Logger.getLogger(ServicesManager.class);
}
