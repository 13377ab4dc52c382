// Stand-in for the platform's archived event entity: the copy of an event kept when its entity is purged.
package com.talbero.services.business.event;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * A copy of an event, with the event type by id and the original event's key.
 */
public class ArchiveEvent extends HibernatingEntity {

    /**
     * Copies the event's values into this archive copy.
     */
    public void copyFrom(Event inEvent) {
        setArEvntOriginalGkey(inEvent.getEvntGkey());
        setArEvntEventTypeId(inEvent.getEvntEventType() == null ? null : inEvent.getEvntEventType().getEvnttypeId());
        setArEvntAppliedToClass(inEvent.getEvntAppliedToClass());
        setArEvntAppliedToPrimaryKey(inEvent.getEvntAppliedToPrimaryKey());
        setArEvntAppliedToNaturalKey(inEvent.getEvntAppliedToNaturalKey());
        setArEvntNote(inEvent.getEvntNote());
        setArEvntAppliedDate(inEvent.getEvntAppliedDate());
        setArEvntAppliedBy(inEvent.getEvntAppliedBy());
    }

    @Override
    public Serializable getPrimaryKey() {
        return getArEvntGkey();
    }

    public Long getArEvntGkey() {
        return arEvntGkey;
    }

    public void setArEvntOriginalGkey(Long inArEvntOriginalGkey) {
        arEvntOriginalGkey = inArEvntOriginalGkey;
    }

    public void setArEvntEventTypeId(String inArEvntEventTypeId) {
        arEvntEventTypeId = inArEvntEventTypeId;
    }

    public void setArEvntAppliedToClass(String inArEvntAppliedToClass) {
        arEvntAppliedToClass = inArEvntAppliedToClass;
    }

    public void setArEvntAppliedToPrimaryKey(Long inArEvntAppliedToPrimaryKey) {
        arEvntAppliedToPrimaryKey = inArEvntAppliedToPrimaryKey;
    }

    public void setArEvntAppliedToNaturalKey(String inArEvntAppliedToNaturalKey) {
        arEvntAppliedToNaturalKey = inArEvntAppliedToNaturalKey;
    }

    public void setArEvntNote(String inArEvntNote) {
        arEvntNote = inArEvntNote;
    }

    public void setArEvntAppliedDate(Date inArEvntAppliedDate) {
        arEvntAppliedDate = inArEvntAppliedDate;
    }

    public void setArEvntAppliedBy(String inArEvntAppliedBy) {
        arEvntAppliedBy = inArEvntAppliedBy;
    }

    private Long arEvntGkey;
    private Long arEvntOriginalGkey;
    private String arEvntEventTypeId;
    private String arEvntAppliedToClass;
    private Long arEvntAppliedToPrimaryKey;
    private String arEvntAppliedToNaturalKey;
    private String arEvntNote;
    private Date arEvntAppliedDate;
    private String arEvntAppliedBy;
}
