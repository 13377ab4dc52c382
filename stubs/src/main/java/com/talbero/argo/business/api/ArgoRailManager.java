// Stand-in for the platform's rail manager contract: what the core asks of the rail module (bean "argoRailManager").
package com.talbero.argo.business.api;

import com.talbero.argo.EdiTvFlexFields;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.rest.beans.Railcars;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.util.BizViolation;
import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;
import java.util.Date;

/**
 * The rail services the core and its REST resources use; the rail module implements it.
 */
public interface ArgoRailManager {

    /**
     * @return the carrier visit, given train visit details (at the facility, with the ETA) where it had none
     */
    CarrierVisit createOrUpdateTrainVisitDetails(Facility inFacility, CarrierVisit inCarrierVisit, Date inTrainETA);

    /**
     * As the three-argument form, for an EDI message: with the railroad of the key (else the generic one) and the
     * direction's key (IN, OUT, THRU) where given.
     */
    CarrierVisit createOrUpdateTrainVisitDetails(Facility inFacility, Serializable inRailroadGkey,
                                                 CarrierVisit inCarrierVisit, Date inTrainETA, String inTrainDirection);

    /**
     * Copies the flex values an EDI message gives onto the train visit details.
     */
    void updateTrainVisitFlexFields(VisitDetails inVisitDetails, EdiTvFlexFields inEdiTvFlexFields);

    /**
     * @return why the carrier visit may not move to another facility, as a chain of violations; null where it may
     */
    BizViolation validateFacilityChange(CarrierVisit inCv);

    /**
     * Shows or hides the visit's railcars to the planning system after a change of the visit's phase.
     */
    void updateRailcarVisibilityInSPARCSOnVisitPhaseChange(CarrierVisit inCarrierVisit);

    /**
     * @return the condition a unit meets when it is on board the train visit of the key; null where there is none
     */
    Junction getUnitsOnBoardTvQueryJunction(Serializable inCvGkey);

    /**
     * @return the railcar on the named track that the circle cuts, with the platforms and slots it cuts
     */
    Railcars getRailcarPlatformSlotNamesForIntersectingCircle(String inRailTrackName, Geometry inCircle, Double inRadius,
                                                              Geometry inRailTrackCenterLine);

    /**
     * @return the railcars of the train visit, track or railcar visit (ids) with their platforms and slots placed on the
     * yard, shifted to the yard origin of the id where one is given
     */
    Railcars getRailcarPlatformSlotsGeometry(String inTrainVisitId, String inRailTrackName, String inRailcarVisitId,
                                             String inYardOriginId);
}
