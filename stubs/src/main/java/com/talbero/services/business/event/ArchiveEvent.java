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

    public void setArEvntGkey(Long inArEvntGkey) {
        arEvntGkey = inArEvntGkey;
    }

    public Long getArEvntOriginalGkey() {
        return arEvntOriginalGkey;
    }

    public void setArEvntOriginalGkey(Long inArEvntOriginalGkey) {
        arEvntOriginalGkey = inArEvntOriginalGkey;
    }

    public String getArEvntEventTypeId() {
        return arEvntEventTypeId;
    }

    public void setArEvntEventTypeId(String inArEvntEventTypeId) {
        arEvntEventTypeId = inArEvntEventTypeId;
    }

    public String getArEvntAppliedToClass() {
        return arEvntAppliedToClass;
    }

    public void setArEvntAppliedToClass(String inArEvntAppliedToClass) {
        arEvntAppliedToClass = inArEvntAppliedToClass;
    }

    public Long getArEvntAppliedToPrimaryKey() {
        return arEvntAppliedToPrimaryKey;
    }

    public void setArEvntAppliedToPrimaryKey(Long inArEvntAppliedToPrimaryKey) {
        arEvntAppliedToPrimaryKey = inArEvntAppliedToPrimaryKey;
    }

    public String getArEvntAppliedToNaturalKey() {
        return arEvntAppliedToNaturalKey;
    }

    public void setArEvntAppliedToNaturalKey(String inArEvntAppliedToNaturalKey) {
        arEvntAppliedToNaturalKey = inArEvntAppliedToNaturalKey;
    }

    public String getArEvntNote() {
        return arEvntNote;
    }

    public void setArEvntNote(String inArEvntNote) {
        arEvntNote = inArEvntNote;
    }

    public Date getArEvntAppliedDate() {
        return arEvntAppliedDate;
    }

    public void setArEvntAppliedDate(Date inArEvntAppliedDate) {
        arEvntAppliedDate = inArEvntAppliedDate;
    }

    public String getArEvntAppliedBy() {
        return arEvntAppliedBy;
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
