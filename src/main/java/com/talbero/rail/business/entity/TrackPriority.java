package com.talbero.rail.business.entity;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.util.BizViolation;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.spatial.business.model.AbstractBin;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *  This entity is used to track the track plan high priority flag and/or due date.
 */
public class TrackPriority extends TrackPriorityHbr {

  /**
   * Collects every broken rule into one chained BizViolation and returns null when none apply. The
   * past-time rule checks only the incoming change. The required rule checks the entity's current
   * values.
   */
  @Nullable
  public BizViolation validateChanges(FieldChanges inChanges) {
    BizViolation bv = super.validateChanges(inChanges);

    // TargetCompletionTime must not be in the past
    if (inChanges.hasFieldChange(RailField.RTRACKPRTY_TARGET_COMPLETION_TIME)) {
      Date newDate = (Date)inChanges.getFieldChange(RailField.RTRACKPRTY_TARGET_COMPLETION_TIME).getNewValue();
      if (newDate != null) {
        Instant newInstant = Instant.ofEpochMilli(newDate.getTime());
        // A 60-second grace period. A time 30 seconds ago passes, while one 2 minutes ago gives
        // INVALID_TARGET_COMPLETION_TIME.
        if (newInstant.isBefore(Instant.now().minusSeconds(60))) {  // a minute buffer
          bv = BizViolation.create(RailPropertyKeys.INVALID_TARGET_COMPLETION_TIME, bv);
        }
      }

    }
    // TargetCompletionTime is required if IsHighPriority flag is false
    if (!getRtrackprtyIsHighPriority() && getRtrackprtyTargetCompletionTime() == null) {
      bv = BizViolation.create(RailPropertyKeys.NULL_TARGET_COMPLETION_TIME, bv);
    }

    return bv;
  }


  /**
   * Clearing the time when the flag is set keeps a high-priority record from carrying a deadline.
   * Recording it in inOutMoreChanges makes the clear part of the saved changes.
   */
  public void preProcessInsertOrUpdate(FieldChanges inOutMoreChanges) {
    // When IsHighPriority (aka PRP Flag) is set to true,
    // TargetCompletionTime must be reset to null
    if (getRtrackprtyIsHighPriority()) {
      setSelfAndFieldChange(RailField.RTRACKPRTY_TARGET_COMPLETION_TIME, null, inOutMoreChanges);
    }
  }

  /**
   * Returns null when no active record exists for the plan. Obsolete records are filtered out, and
   * when several active records exist for the plan the first one found is returned.
   */
  @Nullable
  public static TrackPriority findTrackPriorityForTrackPlan(Long inTrackPlanGkey) {

    DomainQuery dq = QueryUtils
        .createDomainQuery(TrackPriority.class.getSimpleName())
        .addDqPredicate(PredicateFactory.eq(RailField.RTRACKPRTY_TRACK_PLAN, inTrackPlanGkey));

    dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

    List<TrackPriority> found = (List<TrackPriority>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    return found.isEmpty() ? null : found.get(0);

  }

  /**
   * An existing record keeps its yard and plan, and only the flag and track change. A stored
   * completion time is cleared by preProcessInsertOrUpdate, not here.
   */
  public static void updateOrCreateHighPriorityForTrackPlan(@NotNull AbstractBin inTrackPlan, @NotNull Yard inYard,
                                                               @NotNull AbstractBin inRailTrackBin) {
    TrackPriority tp = TrackPriority.findTrackPriorityForTrackPlan(inTrackPlan.getAbnGkey());
    if (tp != null) {
      tp.setRtrackprtyIsHighPriority(true);
      tp.setRtrackprtyTrack(inRailTrackBin);
      Roastery.getHibernateApi().update(tp);
    }
    else {
      tp = new TrackPriority();
      tp.setRtrackprtyIsHighPriority(true);
      tp.setRtrackprtyYard(inYard);
      tp.setRtrackprtyTrack(inRailTrackBin);
      tp.setRtrackprtyTrackPlan(inTrackPlan);
      Roastery.getHibernateApi().save(tp);
    }
  }

  /**
   * Passing a null inTctDate leaves a non-high-priority record without a time, which
   * validateChanges reports as NULL_TARGET_COMPLETION_TIME.
   */
  public static void updateOrCreateTctPriorityForTrackPlan(@NotNull AbstractBin inTrackPlan, @NotNull Yard inYard,
                                                           @NotNull AbstractBin inRailTrackBin, Date inTctDate) {
    TrackPriority tp = TrackPriority.findTrackPriorityForTrackPlan(inTrackPlan.getAbnGkey());
    if (tp != null) {
      tp.setRtrackprtyIsHighPriority(false);
      tp.setRtrackprtyTrack(inRailTrackBin);
      tp.setRtrackprtyTargetCompletionTime(inTctDate);
      Roastery.getHibernateApi().update(tp);
    }
    else {
      tp = new TrackPriority();
      tp.setRtrackprtyIsHighPriority(false);
      tp.setRtrackprtyYard(inYard);
      tp.setRtrackprtyTrack(inRailTrackBin);
      tp.setRtrackprtyTrackPlan(inTrackPlan);
      tp.setRtrackprtyTargetCompletionTime(inTctDate);
      Roastery.getHibernateApi().save(tp);
    }
  }

  /**
   * The priorities given track by track for the plan, one a track.
   */
  @NotNull
  public static List<TrackPriority> findTrackPrioritiesForTrackPlan(@NotNull Long inTrackPlanGkey) {
    return findTrackPriorities(PredicateFactory.eq(RailField.RTRACKPRTY_TRACK_PLAN, inTrackPlanGkey));
  }

  /**
   * All the priorities given by train visit (those with no track plan).
   */
  @NotNull
  public static List<TrackPriority> findTrackPrioritiesForTrainVisits() {
    return findTrackPriorities(PredicateFactory.isNotNull(RailField.RTRACKPRTY_TRAIN_VISIT));
  }

  /**
   * All the priorities given for tracks of any track plan.
   */
  @NotNull
  public static List<TrackPriority> findTrackPrioritiesForTrackPlans() {
    return findTrackPriorities(PredicateFactory.isNotNull(RailField.RTRACKPRTY_TRACK_PLAN));
  }

  /**
   * One high priority record a track of the plan; an existing record of the track is updated.
   */
  @NotNull
  public static List<TrackPriority> updateOrCreateHighPriorityForTracks(@NotNull AbstractBin inTrackPlan, @NotNull Yard inYard,
                                                                        @NotNull List<AbstractBin> inRailTrackBins) {
    return updateOrCreatePriorityForTracks(inTrackPlan, inYard, inRailTrackBins, true, null);
  }

  /**
   * One record a track of the plan, due at inTctDate; an existing record of the track is updated.
   */
  @NotNull
  public static List<TrackPriority> updateOrCreateTctPriorityForTracks(@NotNull AbstractBin inTrackPlan, @NotNull Yard inYard,
                                                                       @NotNull List<AbstractBin> inRailTrackBins, Date inTctDate) {
    return updateOrCreatePriorityForTracks(inTrackPlan, inYard, inRailTrackBins, false, inTctDate);
  }

  /**
   * One high priority record a train visit, with no track plan; an existing record of the visit is updated.
   */
  @NotNull
  public static List<TrackPriority> updateOrCreateHighPriorityForTrainVisits(@NotNull Yard inYard,
                                                                             @NotNull List<TrainVisitDetails> inTrainVisits) {
    return updateOrCreatePriorityForTrainVisits(inYard, inTrainVisits, true, null);
  }

  /**
   * One record a train visit, due at inTctDate, with no track plan; an existing record of the visit is updated.
   */
  @NotNull
  public static List<TrackPriority> updateOrCreateTctPriorityForTrainVisits(@NotNull Yard inYard, @NotNull List<TrainVisitDetails> inTrainVisits,
                                                                            Date inTctDate) {
    return updateOrCreatePriorityForTrainVisits(inYard, inTrainVisits, false, inTctDate);
  }

  /**
   * Deletes every track priority.
   */
  public static void purgeTrackPriority() {
    Roastery.getHibernateApi().deleteByDomainQuery(QueryUtils.createDomainQuery(TrackPriority.class.getSimpleName()));
  }

  @NotNull
  private static List<TrackPriority> updateOrCreatePriorityForTracks(@NotNull AbstractBin inTrackPlan, @NotNull Yard inYard,
                                                                     @NotNull List<AbstractBin> inRailTrackBins, boolean inIsHigh,
                                                                     @Nullable Date inTctDate) {
    List<TrackPriority> priorities = new ArrayList<TrackPriority>();
    List<TrackPriority> existing = findTrackPrioritiesForTrackPlan(inTrackPlan.getAbnGkey());
    for (AbstractBin track : inRailTrackBins) {
      TrackPriority tp = null;
      for (TrackPriority candidate : existing) {
        if (track.equals(candidate.getRtrackprtyTrack())) {
          tp = candidate;
        }
      }
      if (tp == null) {
        tp = new TrackPriority();
        tp.setRtrackprtyYard(inYard);
        tp.setRtrackprtyTrackPlan(inTrackPlan);
        tp.setRtrackprtyTrack(track);
      }
      priorities.add(saveOrUpdate(tp, inIsHigh, inTctDate));
    }
    return priorities;
  }

  @NotNull
  private static List<TrackPriority> updateOrCreatePriorityForTrainVisits(@NotNull Yard inYard, @NotNull List<TrainVisitDetails> inTrainVisits,
                                                                          boolean inIsHigh, @Nullable Date inTctDate) {
    List<TrackPriority> priorities = new ArrayList<TrackPriority>();
    for (TrainVisitDetails tv : inTrainVisits) {
      List<TrackPriority> existing = findTrackPriorities(PredicateFactory.eq(RailField.RTRACKPRTY_TRAIN_VISIT, tv.getCvdGkey()));
      TrackPriority tp = existing.isEmpty() ? null : existing.get(0);
      if (tp == null) {
        tp = new TrackPriority();
        tp.setRtrackprtyYard(inYard);
        tp.setRtrackprtyTrainVisit(tv);
      }
      priorities.add(saveOrUpdate(tp, inIsHigh, inTctDate));
    }
    return priorities;
  }

  /**
   * A high priority record carries no completion time.
   */
  @NotNull
  private static TrackPriority saveOrUpdate(@NotNull TrackPriority inTp, boolean inIsHigh, @Nullable Date inTctDate) {
    inTp.setRtrackprtyIsHighPriority(inIsHigh);
    inTp.setRtrackprtyTargetCompletionTime(inIsHigh ? null : inTctDate);
    if (inTp.getRtrackprtyGkey() == null) {
      Roastery.getHibernateApi().save(inTp);
    } else {
      Roastery.getHibernateApi().update(inTp);
    }
    return inTp;
  }

  @NotNull
  private static List<TrackPriority> findTrackPriorities(@NotNull PredicateIntf inPredicate) {
    DomainQuery dq = QueryUtils.createDomainQuery(TrackPriority.class.getSimpleName()).addDqPredicate(inPredicate);
    return (List<TrackPriority>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
  }
}
