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
public class EventType extends HibernatingEntity implements IObsoleteable {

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
    private LifeCycleStateEnum evnttypeLifeCycleState;
    private Boolean evnttypeIsFacilityService;
    private LogicalEntityEnum evnttypeAppliesTo;
}
