/*
 * Controls a track priority form. It refuses to open unless the user context yields a yard key,
 * and it keeps the target completion time field's enabled state tied to the high-priority flag.
 * After values are loaded, afterValuesAssigned disables both priority fields when no track is set.
 * Otherwise it applies the high-priority rule and records the entity key. Listeners added during
 * configure apply the same rule when the user edits the flag, and reset both fields whenever the
 * track changes.
 */
package com.talbero.rail.presentation.controller;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.presentation.controller.AbstractMessageFieldFormController;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.ui.event.listener.ICarinaFormValueListener;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.util.ValueHolder;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.web.RailGuiMetafield;

import java.io.Serializable;

/**
 * Form controller for displaying/updating a track priority.
 * 
 */
 public class TrackPriorityFormController extends AbstractMessageFieldFormController {

    public TrackPriorityFormController(){
        super();
    }

     /**
      *
      * {@inheritDoc}
      */
     @Override
     public boolean initForm() {
         final UserContext userContext = getRequestContext().getUserContext();
         // A null yard key means the user is not working in a yard scope, and a track priority
         // cannot be shown there.
         Serializable yardGkey = ContextHelper.getYardKey(userContext);
         if(yardGkey == null){
             // Returning false skips super.initForm, so the form is not initialized; the user only
             // sees the information dialog.
             OptionDialog.showInformation(RailPropertyKeys.INVALID_TRACK_PRIORITY_SCOPE,
                     RailPropertyKeys.INVALID_TRACK_PRIORITY_SCOPE_LABEL);
             return false;
         }
         return super.initForm();
     }

     /**
     * {@inheritDoc}
     */
     @Override
     protected void configure() {
         // The base configuration runs before the listeners are created, so the form widgets can
         // be looked up. Any widget that is missing simply gets no listener.
         super.configure();
         createTrackPrioritryListener();
     }

     @Override
     protected void afterValuesAssigned(){
         ValueHolder vh = getValues();
         ICarinaWidget trackPriorityTCT = getFormWidget(RailGuiMetafield.RTRACKPRTY_TARGET_COMPLETION_TIME);
         ICarinaWidget trackHighPriority = getFormWidget(RailGuiMetafield.RTRACKPRTY_IS_HIGH_PRIORITY);
         // Both fields are locked when there is no value holder, the holder is empty, or no track
         // is assigned, so a priority cannot be edited before a track exists.
         if (vh == null || vh.getFieldCount() == 0 || vh.getFieldValue(RailGuiMetafield.RTRACKPRTY_TRACK) == null) {
             if(trackPriorityTCT != null) {
                 trackPriorityTCT.setEnabled(false);
             }
             if (trackHighPriority != null) {
                 trackHighPriority.setEnabled(false);
             }
         } else {
             // A null flag leaves the completion time widget's enabled state as it was.
             if (vh.getFieldValue(RailGuiMetafield.RTRACKPRTY_IS_HIGH_PRIORITY) != null && trackPriorityTCT != null) {
                Boolean isHighPriority = (Boolean) vh.getFieldValue(RailGuiMetafield.RTRACKPRTY_IS_HIGH_PRIORITY);
                 // For example, a stored flag of true disables the completion time and shows the
                 // translated high-priority notice; false re-enables it and leaves any message
                 // unchanged.
                 if (isHighPriority) {
                     trackPriorityTCT.setEnabled(false);
                     setSuccessMessage(FrameworkPresentationUtils.getTranslation(RailPropertyKeys.TRACK_HIGH_PRIORITY_IS_SET, null));
                 }
                 else {
                     trackPriorityTCT.setEnabled(true);
                 }
             }
             // The holder's primary key becomes the form's entity key; a null key keeps whatever
             // key the form already had.
             Serializable gKey = vh.getEntityPrimaryKey();
             if (gKey != null) {
                 this.setEntityGkey(gKey);
             }
         }
     }

     /**
      * Attaches two listeners: one on the high-priority checkbox and one on the track widget. Each
      * is added only if its widget is on the form.
      */
     private void createTrackPrioritryListener() {
         ICarinaWidget highPriorityWidget = getFormWidget(RailGuiMetafield.RTRACKPRTY_IS_HIGH_PRIORITY);
         if (highPriorityWidget != null) {
             highPriorityWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                 // Stores whatever listener setListener receives and returns it from getListener;
                 // nothing else here reads it.
                 private ICarinaFormValueListener _listener;

                 @Override
                 protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                     // A null checkbox value is ignored, so the completion time keeps its current
                     // state.
                     if (highPriorityWidget.getValue() != null) {
                         ICarinaWidget trackPriorityTCT = getFormWidget(RailGuiMetafield.RTRACKPRTY_TARGET_COMPLETION_TIME);

                        if (trackPriorityTCT != null) {
                            Boolean isHighPriority = (Boolean)highPriorityWidget.getValue();
                            // Same rule as afterValuesAssigned, but unchecking also clears the
                            // success message, so the high-priority notice does not linger.
                            if (isHighPriority) {
                                trackPriorityTCT.setEnabled(false);
                             setSuccessMessage(FrameworkPresentationUtils.getTranslation(RailPropertyKeys.TRACK_HIGH_PRIORITY_IS_SET, null));
                             }
                            else {
                                trackPriorityTCT.setEnabled(true);
                             setSuccessMessage(null);
                             }
                         }
                     }
                 }

                 @Override
                 public ICarinaFormValueListener getListener() {
                     return _listener;
                 }

                 @Override
                 public void setListener(ICarinaFormValueListener inListener) {
                     _listener = inListener;
                 }
             });
         }

         ICarinaWidget trackWidget = getFormWidget(RailField.RTRACKPRTY_TRACK);
         if (trackWidget != null){
             trackWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                 private ICarinaFormValueListener _listener;

                 @Override
                 protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                     // Choosing a different track resets the form to a non-priority state: the
                     // completion time is enabled and cleared, and the high-priority box is
                     // enabled and set to false.
                     ICarinaWidget tctWidget = getFormWidget(RailGuiMetafield.RTRACKPRTY_TARGET_COMPLETION_TIME);
                     if (tctWidget != null) {
                         tctWidget.setEnabled(true);
                         tctWidget.setValue(null);
                    }

                     ICarinaWidget highPriorityWidget = getFormWidget(RailGuiMetafield.RTRACKPRTY_IS_HIGH_PRIORITY);
                     if (highPriorityWidget != null) {
                         highPriorityWidget.setEnabled(true);
                         highPriorityWidget.setValue(false);
                     }
                 }

                 @Override
                 public ICarinaFormValueListener getListener() {
                     return _listener;
                 }

                 @Override
                 public void setListener(ICarinaFormValueListener inListener) {
                     _listener = inListener;
                 }
             });
         }
     }
 }
