/*
 * Holds a track plan's key and name, read from the BinField gkey and name values of a ValueHolder;
 * only the name has a getter.
 */
package com.talbero.rail.presentation.view.model;

import com.talbero.framework.util.ValueHolder;
import com.talbero.spatial.BinField;

import org.jetbrains.annotations.NotNull;

public class TrackPlanModel {
  private final Long _trackPlanGkey;
  private final String _trackPlanName;

  public TrackPlanModel(@NotNull ValueHolder inTrackPlanData) {
    _trackPlanGkey = (Long)inTrackPlanData.getFieldValue(BinField.ABN_GKEY);
    _trackPlanName = (String)inTrackPlanData.getFieldValue(BinField.ABN_NAME);
  }

  public String getTrackPlanName() {
    return _trackPlanName;
  }
}
