/*
 * Captures a train visit's key, id, direction, phase, work start and end times, and estimated and
 * actual arrival and departure times from a ValueHolder in one constructor pass; create is a plain
 * wrapper around it. Only the visit id has a getter.
 */
package com.talbero.rail.presentation.view.model;

import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.framework.util.ValueHolder;
import com.talbero.rail.RailField;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.atoms.TrainDirectionEnum;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class TrainVisitDetailModel {

  private final Long _tvdGkey;
  private final String _trainVisitId;
  private final String _tvdDirection;
  private final Date _tvdStartWork;
  private final Date _tvdEndWork;
  private final String _tvdPhase;
  private final Date _tvdETD;
  private final Date _tvdETA;
  private final Date _tvdATA;
  private final Date _tvdATD;


  public TrainVisitDetailModel(@NotNull ValueHolder inTrainVisitData) {
    _tvdGkey = (Long) inTrainVisitData.getFieldValue(RailCompoundField.RVDTLS_GKEY);
    _trainVisitId = (String) inTrainVisitData.getFieldValue(RailCompoundField.CVD_CV_ID);
    TrainDirectionEnum trainDirection = (TrainDirectionEnum)inTrainVisitData.getFieldValue(RailField.RVDTLSD_DIRECTION);
    // Direction is kept as the enum name, or null when not set.
    _tvdDirection = trainDirection != null ? trainDirection.getName() : null;
    _tvdStartWork = (Date)inTrainVisitData.getFieldValue(RailField.RVDTLS_TIME_START_WORK);
    _tvdEndWork = (Date)inTrainVisitData.getFieldValue(RailField.RVDTLS_TIME_END_WORK);
    // Phase is required: a missing phase makes requireNonNull throw NullPointerException, so the
    // model is not built. The phase is stored by its key, not its name.
    _tvdPhase = Objects.requireNonNull((CarrierVisitPhaseEnum) inTrainVisitData.getFieldValue(RailCompoundField.CVD_CV_PHASE)).getKey();
    _tvdETD = (Date)inTrainVisitData.getFieldValue(RailCompoundField.RVDTLS_E_T_D);
    _tvdETA = (Date)inTrainVisitData.getFieldValue(RailCompoundField.RVDTLS_E_T_A);
    _tvdATA = (Date)inTrainVisitData.getFieldValue(RailCompoundField.RVDTLS_A_T_A);
    _tvdATD = (Date)inTrainVisitData.getFieldValue(RailCompoundField.RVDTLS_A_T_D);
  }

  public String getTrainVisitId() {
    return _trainVisitId;
  }

  public static TrainVisitDetailModel create(@NotNull ValueHolder inTrainVisitData) {
    return new TrainVisitDetailModel(inTrainVisitData);
  }
}
