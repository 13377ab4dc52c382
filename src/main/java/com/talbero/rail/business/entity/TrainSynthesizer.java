/*
 * Supplies the derived current railcar count of a train visit. It reads the visit gkey from the
 * value source, loads that visit and counts its railcar visits. Any other field id is logged as an
 * error and yields null.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ArgoField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.ValueSource;
import com.talbero.framework.util.synthesizer.AbstractFieldSynthesizer;
import com.talbero.rail.RailBizMetafield;

import java.io.Serializable;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 *  Field synthesizer for train visit fields.
 */

public class TrainSynthesizer extends AbstractFieldSynthesizer {


  /**
   *  Synthesizes the current railcar count of a train visit.
   */
  public Object synthesizeFieldValue(MetafieldId inMetafieldId, MetafieldIdList inDependentFields, ValueSource inValues) {

    // This is the only field id handled.
    if(RailBizMetafield.CVD_CURRENT_RAILCAR_COUNT.equals(inMetafieldId)){
      return getCurrentNumberOfRailcars(inValues);
    }

    // All else fails
    LOGGER.error(inMetafieldId + " not handled by TrainSynthesizer");
    return null;
  }

  @Nullable
  protected static Object getCurrentNumberOfRailcars(ValueSource inValues) {
    int numberOfRailcars = 0;

    // The value source must hold the visit gkey as a Long, or the cast fails.
    Serializable gkey = (Long) inValues.getFieldValue(ArgoField.CVD_GKEY);

    TrainVisitDetails tvd = TrainVisitDetails.hydrate(gkey);

    Set<RailcarVisit> visits = tvd.getRcarVisits();

    // A null railcar visit set counts as zero, so an empty visit returns 0 rather than null.
    if(visits != null){
      numberOfRailcars = visits.size();
    }

    return numberOfRailcars;
  }




  private static final Logger LOGGER = Logger.getLogger(TrainSynthesizer.class);
}
