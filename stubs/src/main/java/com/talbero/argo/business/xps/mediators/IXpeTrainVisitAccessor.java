// Stand-in for the platform's XPS train visit accessor: what the planning-system interface reads of a train visit.
package com.talbero.argo.business.xps.mediators;

import java.util.Date;

/**
 * A train visit as the planning system reads it.
 */
public interface IXpeTrainVisitAccessor {

    Long getTrainvisitGkey();

    Long getTrainvisitPkey();

    String getTrainvisitTrainRef();

    Boolean getTrainvisitInBound();

    String getTrainvisitTrack();

    String getTrainvisitDestination();

    Long getTrainvisitServiceReference();

    Long getTrainvisitServiceGkey();

    String getTrainvisitLineOp();

    String getTrainvisitTrainName();

    String getTrainvisitTrainCusName1();

    String getTrainvisitTrainCusName2();

    Date getTrainvisitArrivalOffPort();

    Date getTrainvisitEta();

    Date getTrainvisitStartWork();

    Date getTrainvisitStopWork();

    Date getTrainvisitEtd();

    Date getTrainvisitLeaveOffPort();

    Long getTrainvisitVisitPhase();

    Date getTrainvisitPeriodicStart();

    Date getTrainvisitPeriodicEnd();

    Long getTrainvisitPeriodicRecur();

    Long getTrainvisitEstLoads();

    Long getTrainvisitEstDischarges();

    Date getTrainvisitAta();

    Date getTrainvisitAtd();

    Long getTrainvisitVisitPhaseComment();

    String getTrainvisitTrainCusName3();

    Long getTrainvisitTrainMaxWeight();

    Long getTrainvisitTrainMaxLength();

    String getTrainvisitTrainTerminalCode();

    Boolean getTrainvisitHostDeletedThisTrain();

    String getTrainvisitTrainUser1();

    String getTrainvisitTrainUser2();

    String getTrainvisitTrainUser3();

    String getTrainvisitTrainUser4();

    String getTrainvisitTrainRailOp();
}
