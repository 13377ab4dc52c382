// Stand-in for the platform's event entity: something that happened to an entity, recorded with its type and time.
package com.talbero.services.business.event;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.business.api.IEvent;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.ValueObject;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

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

    /**
     * @return when the event was recorded
     */
    public Date getEventCreated() {
        return evntCreated;
    }

    @Override
    public List<ValueObject> getEventFieldChanges() {
        List<ValueObject> changes = new ArrayList<>();
        if (evntFieldChanges != null) {
            for (Iterator it = evntFieldChanges.getIterator(); it.hasNext(); ) {
                FieldChange change = (FieldChange) it.next();
                ValueObject vao = new ValueObject("EventFieldChange");
                vao.setFieldValue(ArgoBizMetafield.EVENT_FIELD_CHANGE_METAFIELD_ID, change.getMetafieldId());
                vao.setFieldValue(ArgoBizMetafield.EVENT_FIELD_CHANGE_PREV_VALUE, change.getPriorValue());
                vao.setFieldValue(ArgoBizMetafield.EVENT_FIELD_CHANGE_NEW_VALUE, change.getNewValue());
                changes.add(vao);
            }
        }
        return changes;
    }

    /**
     * Keeps the field changes that caused the event.
     */
    public void setEvntFieldChanges(FieldChanges inEvntFieldChanges) {
        evntFieldChanges = inEvntFieldChanges;
    }

    public void setEvntCreated(Date inEvntCreated) {
        evntCreated = inEvntCreated;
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
    private Date evntCreated;
    private FieldChanges evntFieldChanges;
}
