package com.talbero.rail.external.rail;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.util.BizViolation;
import com.talbero.rail.business.atoms.SpottingStatusEnum;
import com.talbero.rail.business.entity.RailcarVisit;

import java.io.Serializable;

/**
 * Extension callback that spots a railcar visit on a track in a site's own way.
 */
public interface ECustomRailcarSpottingHandler {

    void processRailSpotting(Serializable inRailcarVisitGkey, RailcarVisit inRailcarVisit, String inRailTrack,
                             String inRailSpot, LocPosition inPosition, SpottingStatusEnum inSpottingStatus)
            throws BizViolation;
}
