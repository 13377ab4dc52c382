/*
 * Declares the rail requests as methods of one shape: each reads its input from a BizRequest and
 * writes its result into the passed-in BizResponse, returning nothing itself. All but one may
 * throw BizViolation, so callers must handle it for those.
 */
package com.talbero.rail.business.model;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.util.BizViolation;

/**
 * The rail module's business requests: each takes the request and fills the response. The platform runs them by API
 * name.
 */
public interface RailFacade {

    /**
     * createOutboundRailCtr, createAdvancedInboundRailCtr and createInboundRailCtr are three
     * separate requests with the same signature, so picking the wrong one still compiles.
     */
    void createOutboundRailCtr(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void createAdvancedInboundRailCtr(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * This and getRailcarTypeIdFromRailcarGKey go opposite ways: here a railcar id goes in and a
     * type gkey comes out, and there a railcar gkey goes in and a type id comes out.
     */
    void getRailcarTypeGKeyFromRailcarId(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void getExistingEquipmentFields(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void addEmptyRailcars(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void removeRailcars(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void getRailcarTypeIdFromRailcarGKey(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * Three calls cover the default railcar type: reading it as a gkey, reading it as an id, and
     * setting it by id.
     */
    void getDefaultRailcarTypeGKey(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void getDefaultRailcarTypeId(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void setDefaultRailcarTypeById(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void getRoutingPointGKeysFromServiceGKey(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void getOurRoutingPointGKey(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void createInboundRailCtr(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void recallTrain(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void flipTrain(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void advanceRailVisit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void loadToRail(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * The only method here without throws BizViolation, so an implementation cannot throw that
     * checked exception from it.
     */
    void findSubsequentRailcarVisists(BizRequest inRequest, BizResponse inOutResponse);

    void rerouteTrainVisit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void revertCancelledTrainVisitPreReroute(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void editTrainVisitDetails(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void findOrCreateRailUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void locateByTransferPoint(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void locateByMeterMark(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void dischargeFromRail(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void bulkAssignToIbTrain(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void createServiceOrderThroughRv(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;
}
