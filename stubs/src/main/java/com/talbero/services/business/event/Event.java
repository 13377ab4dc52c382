// Stand-in for the platform's event entity: something that happened to an entity, recorded with its type and time.
package com.talbero.services.business.event;

import com.talbero.argo.business.api.IEvent;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.Date;

/**
 * A recorded event: its type, the entity it applies to (entity name, primary key, natural key), a note, when and by whom.
 */
public class Event extends HibernatingEntity implements IEvent {

    @Override
    public Serializable getPrimaryKey() {
        return getEvntGkey();
    }

    public Long getEvntGkey() {
        return evntGkey;
    }

    public void setEvntGkey(Long inEvntGkey) {
        evntGkey = inEvntGkey;
    }

    public EventType getEvntEventType() {
        return evntEventType;
    }

    /**
     * @return the id of the event's type, or null
     */
    public String getEventTypeId() {
        return evntEventType == null ? null : evntEventType.getEvnttypeId();
    }

    public void setEvntEventType(EventType inEvntEventType) {
        evntEventType = inEvntEventType;
    }

    public String getEvntAppliedToClass() {
        return evntAppliedToClass;
    }

    public void setEvntAppliedToClass(String inEvntAppliedToClass) {
        evntAppliedToClass = inEvntAppliedToClass;
    }

    public Long getEvntAppliedToPrimaryKey() {
        return evntAppliedToPrimaryKey;
    }

    public void setEvntAppliedToPrimaryKey(Long inEvntAppliedToPrimaryKey) {
        evntAppliedToPrimaryKey = inEvntAppliedToPrimaryKey;
    }

    public String getEvntAppliedToNaturalKey() {
        return evntAppliedToNaturalKey;
    }

    public void setEvntAppliedToNaturalKey(String inEvntAppliedToNaturalKey) {
        evntAppliedToNaturalKey = inEvntAppliedToNaturalKey;
    }

    public String getEvntNote() {
        return evntNote;
    }

    public void setEvntNote(String inEvntNote) {
        evntNote = inEvntNote;
    }

    /**
     * @return when the event happened: the time it was applied
     */
    public Date getEventTime() {
        return getEvntAppliedDate();
    }

    public Date getEvntAppliedDate() {
        return evntAppliedDate;
    }

    public void setEvntAppliedDate(Date inEvntAppliedDate) {
        evntAppliedDate = inEvntAppliedDate;
    }

    public String getEvntAppliedBy() {
        return evntAppliedBy;
    }

    public void setEvntAppliedBy(String inEvntAppliedBy) {
        evntAppliedBy = inEvntAppliedBy;
    }

    private Long evntGkey;
    private EventType evntEventType;
    private String evntAppliedToClass;
    private Long evntAppliedToPrimaryKey;
    private String evntAppliedToNaturalKey;
    private String evntNote;
    private Date evntAppliedDate;
    private String evntAppliedBy;
}
