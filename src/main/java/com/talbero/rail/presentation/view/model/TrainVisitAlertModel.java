/*
 * Turns an event-alarm ValueHolder into an alert row for a train visit: alarm key, event type id,
 * visit id, translated reason, notes and a numeric alert level. The constructor does all the
 * reading and translation against the given request context, and create simply calls it. Getters
 * expose the stored values unchanged.
 */
package com.talbero.rail.presentation.view.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.EcAlarmPriorityEnum;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.internationalization.MessageTranslatorUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.services.business.api.ServicesCompoundField;

import org.jetbrains.annotations.NotNull;

public class TrainVisitAlertModel {

  private Long _alarmGkey;
  private String _alarmEventName;
  private String _tvdId;
  private int _alertLevel;
  private String _reason;
  private String _notes;

  public TrainVisitAlertModel(@NotNull ValueHolder inEcAlarmValueHolder, RequestContext inRequestContext) {
    _alarmGkey = (Long) inEcAlarmValueHolder.getEntityPrimaryKey();
    _alarmEventName = (String) inEcAlarmValueHolder.getFieldValue(ServicesCompoundField.EVNT_EC_ALARM_EVNT_TYPE_ID);
    String messageKey = (String) inEcAlarmValueHolder.getFieldValue(ArgoField.ECALARM_DESCRIPTION);
    // The description field holds a message key, not text; it is translated with the request's
    // message translator and no arguments.
    _reason = MessageTranslatorUtils.getMessage(inRequestContext.getMessageTranslator(), PropertyKeyFactory.valueOf(messageKey), null);
    _alertLevel = getPriority(inEcAlarmValueHolder);
    String alarmNotes = (String) inEcAlarmValueHolder.getFieldValue(ArgoField.ECALARM_NOTES);
    // Null notes become an empty string, so getNotes never returns null.
    _notes = alarmNotes == null ? "" : alarmNotes;
    _tvdId = (String) inEcAlarmValueHolder.getFieldValue(ArgoField.ECALARM_CARRIER_VISIT_ID);
  }

  public Long getAlarmGkey() {
    return _alarmGkey;
  }

  public String getAlarmEventName() {
    return _alarmEventName;
  }

  public int getAlertLevel() {
    return _alertLevel;
  }

  public String getReason() {
    return _reason;
  }

  public String getNotes() {
    return _notes;
  }

  public String getTvdId() {
    return _tvdId;
  }

  public static TrainVisitAlertModel create(@NotNull ValueHolder inTrainVisitAlertData, @NotNull RequestContext inRequestContext) {
    return new TrainVisitAlertModel(inTrainVisitAlertData, inRequestContext);
  }

  /**
   * Maps the alarm priority to a level where a larger number means higher priority: HIGH gives 3,
   * MEDIUM 2, LOW 1; a null value, any other enum constant or an object of another type gives 0.
   */
  private static int getPriority(ValueHolder inVh) {
    Object prio = inVh.getFieldValue(ArgoField.ECALARM_PRIORITY);
    int priority = 0;
    if (prio instanceof EcAlarmPriorityEnum) {
      EcAlarmPriorityEnum priorityEnum = (EcAlarmPriorityEnum)prio;
      if (EcAlarmPriorityEnum.HIGH.equals(priorityEnum)) {
        priority = 3;
      }
      else if (EcAlarmPriorityEnum.MEDIUM.equals(priorityEnum)) {
        priority = 2;
      }
      else if (EcAlarmPriorityEnum.LOW.equals(priorityEnum)) {
        priority = 1;
      }
    }
    return priority;
  }
}
