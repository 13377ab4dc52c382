// Stand-in for the platform's event type entity: the kinds of event that can be recorded.
package com.talbero.services.business.rules;

import com.talbero.argo.business.api.IEventType;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.services.ServicesField;

import java.io.Serializable;

/**
 * An event type, known by its id. The built-in types (the platform's event enumeration) always exist: resolving one
 * that is not stored yet stores it.
 */
public class EventType extends HibernatingEntity implements IObsoleteable, IEventType {

    public EventType() {
        setEvnttypeLifeCycleState(LifeCycleStateEnum.ACTIVE);
        setEvnttypeIsFacilityService(Boolean.FALSE);
    }

    /**
     * @return the stored event type with the id of the given built-in type, stored first where it is missing
     */
    public static EventType resolveIEventType(IEventType inEventType) {
        DomainQuery dq = QueryUtils.createDomainQuery("EventType")
                .addDqPredicate(PredicateFactory.eq(ServicesField.EVNTTYPE_ID, inEventType.getId()));
        EventType eventType = (EventType) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
        if (eventType == null) {
            eventType = new EventType();
            eventType.setEvnttypeId(inEventType.getId());
            HibernateApi.getInstance().save(eventType);
        }
        return eventType;
    }

    /**
     * @return the stored event type of the id, else a new one of the id, description, entity kind and facility-service
     * flag (null for not a facility service), stored
     */
    public static EventType findOrCreateEventType(String inId, String inDescription, LogicalEntityEnum inAppliesTo,
                                                  Boolean inIsFacilityService) {
        DomainQuery dq = QueryUtils.createDomainQuery("EventType")
                .addDqPredicate(PredicateFactory.eq(ServicesField.EVNTTYPE_ID, inId));
        EventType eventType = (EventType) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
        if (eventType == null) {
            eventType = new EventType();
            eventType.setEvnttypeId(inId);
            eventType.setEvnttypeDescription(inDescription);
            eventType.setEvnttypeAppliesTo(inAppliesTo);
            if (inIsFacilityService != null) {
                eventType.setEvnttypeIsFacilityService(inIsFacilityService);
            }
            HibernateApi.getInstance().save(eventType);
        }
        return eventType;
    }

    /**
     * @return the event type of the key, or null where there is none
     */
    public static EventType hydrate(Serializable inPrimaryKey) {
        return (EventType) HibernateApi.getInstance().get(EventType.class, inPrimaryKey);
    }

    /**
     * @return the stored event type of the id, or null where there is none
     */
    public static EventType findEventType(String inId) {
        DomainQuery dq = QueryUtils.createDomainQuery("EventType")
                .addDqPredicate(PredicateFactory.eq(ServicesField.EVNTTYPE_ID, inId));
        return (EventType) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    }

    /**
     * @return the event type's id
     */
    @Override
    public String getId() {
        return getEvnttypeId();
    }

    @Override
    public Serializable getPrimaryKey() {
        return getEvnttypeGkey();
    }

    @Override
    public LifeCycleStateEnum getLifeCycleState() {
        return getEvnttypeLifeCycleState();
    }

    @Override
    public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
        setEvnttypeLifeCycleState(inLifeCycleState);
    }

    public Long getEvnttypeGkey() {
        return evnttypeGkey;
    }

    public String getEvnttypeId() {
        return evnttypeId;
    }

    public void setEvnttypeId(String inEvnttypeId) {
        evnttypeId = inEvnttypeId;
    }

    public String getEvnttypeDescription() {
        return evnttypeDescription;
    }

    public void setEvnttypeDescription(String inEvnttypeDescription) {
        evnttypeDescription = inEvnttypeDescription;
    }

    public LifeCycleStateEnum getEvnttypeLifeCycleState() {
        return evnttypeLifeCycleState;
    }

    public void setEvnttypeLifeCycleState(LifeCycleStateEnum inEvnttypeLifeCycleState) {
        evnttypeLifeCycleState = inEvnttypeLifeCycleState;
    }

    public Boolean getEvnttypeIsFacilityService() {
        return evnttypeIsFacilityService;
    }

    public void setEvnttypeIsFacilityService(Boolean inEvnttypeIsFacilityService) {
        evnttypeIsFacilityService = inEvnttypeIsFacilityService;
    }

    public LogicalEntityEnum getEvnttypeAppliesTo() {
        return evnttypeAppliesTo;
    }

    public void setEvnttypeAppliesTo(LogicalEntityEnum inEvnttypeAppliesTo) {
        evnttypeAppliesTo = inEvnttypeAppliesTo;
    }

    private Long evnttypeGkey;
    private String evnttypeId;
    private String evnttypeDescription;
    private LifeCycleStateEnum evnttypeLifeCycleState;
    private Boolean evnttypeIsFacilityService;
    private LogicalEntityEnum evnttypeAppliesTo;
}
