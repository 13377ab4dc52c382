/*
 * Holds the persisted fields of a track priority record: key, target completion time,
 * high-priority flag, yard, track plan, track and train visit, each with a public getter and a
 * protected setter. Identity is by key. equals and hashCode compare the gkey once one is assigned
 * and fall back to object identity before that. getPrimaryKey hands the same gkey to the
 * HibernatingEntity base.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.spatial.business.model.AbstractBin;

import java.io.Serializable;
import java.util.Date;

public abstract class TrackPriorityHbr extends HibernatingEntity implements Serializable {

  public Serializable getPrimaryKey() {
    return getRtrackprtyGkey();
  }

  /**
   * Two records are equal only when they share a non-null gkey; an unsaved record with a null gkey
   * equals nothing but itself, even another new record for the same track.
   */
  public boolean equals(Object other) {
    // first, an identity test
    if (this == other) {
      return true;
    }
    Object id = getRtrackprtyGkey();
    // transient objects with no id aren't equal
    if (id == null) {
      return false;
    }
    if (!(other instanceof TrackPriorityHbr)) {
      return false;
    }
    TrackPriorityHbr that = (TrackPriorityHbr)other;
    return id.equals(that.getRtrackprtyGkey());
  }

  /**
   * Matches equals by using the key's hash once assigned and the identity hash before, so the
   * value differs before and after a key is assigned.
   */
  public int hashCode() {
    Object id = getRtrackprtyGkey();
    return id == null ? System.identityHashCode(this) : id.hashCode();
  }

  public Long getRtrackprtyGkey() {
    return rtrackprtyGkey;
  }

  protected void setRtrackprtyGkey(Long rtrackprtyGkey) {
    this.rtrackprtyGkey = rtrackprtyGkey;
  }

  public Date getRtrackprtyTargetCompletionTime() {
    return rtrackprtyTargetCompletionTime;
  }

  protected void setRtrackprtyTargetCompletionTime(Date rtrackprtyTargetCompletionTime) {
    this.rtrackprtyTargetCompletionTime = rtrackprtyTargetCompletionTime;
  }

  /**
   * A boxed Boolean that stays null until set; TrackPriority unboxes it in validateChanges and
   * preProcessInsertOrUpdate, so it must be set before either runs.
   */
  public Boolean getRtrackprtyIsHighPriority() {
    return rtrackprtyIsHighPriority;
  }

  protected void setRtrackprtyIsHighPriority(Boolean rtrackprtyIsHighPriority) {
    this.rtrackprtyIsHighPriority = rtrackprtyIsHighPriority;
  }

  public Yard getRtrackprtyYard() {
    return rtrackprtyYard;
  }

  protected void setRtrackprtyYard(Yard rtrackprtyYard) {
    this.rtrackprtyYard = rtrackprtyYard;
  }

  public AbstractBin getRtrackprtyTrackPlan() {
    return rtrackprtyTrackPlan;
  }

  protected void setRtrackprtyTrackPlan(AbstractBin rtrackprtyTrackPlan) {
    this.rtrackprtyTrackPlan = rtrackprtyTrackPlan;
  }

  public AbstractBin getRtrackprtyTrack() {
    return rtrackprtyTrack;
  }

  protected void setRtrackprtyTrack(AbstractBin rtrackprtyTrack) {
    this.rtrackprtyTrack = rtrackprtyTrack;
  }

  public TrainVisitDetails getRtrackprtyTrainVisit() {
    return rtrackprtyTrainVisit;
  }

  protected void setRtrackprtyTrainVisit(TrainVisitDetails rtrackprtyTrainVisit) {
    this.rtrackprtyTrainVisit = rtrackprtyTrainVisit;
  }

  /**
   * Null until the record is saved; TrackPriority.saveOrUpdate takes a null key to mean save
   * rather than update.
   */
  private Long rtrackprtyGkey;

  private Date rtrackprtyTargetCompletionTime;

  private Boolean rtrackprtyIsHighPriority;

  private Yard rtrackprtyYard;

  /**
   * TrackPriority's create methods fill either track plan and track, or train visit, never both
   * kinds on one new record.
   */
  private AbstractBin rtrackprtyTrackPlan;

  private AbstractBin rtrackprtyTrack;

  private TrainVisitDetails rtrackprtyTrainVisit;
}
