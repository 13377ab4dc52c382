// Stand-in for the platform's XPS train visit mutator: how the planning-system interface writes a train visit update back.
package com.talbero.argo.business.xps.mediators;

import java.util.Date;

/**
 * Takes a train visit update from the planning system.
 */
public interface IXpeTrainVisitMutator {

    void setTrainvisitGkey(Long inGkey);

    void setTrainvisitPkey(Long inPkey);

    void setTrainvisitTrainRef(String inTrainRef);

    void setTrainvisitInBound(Boolean inInBound);

    void setTrainvisitTrack(String inTrack);

    void setTrainvisitDestination(String inDestination);

    void setTrainvisitServiceReference(Long inServiceReference);

    void setTrainvisitServiceGkey(Long inServiceGkey);

    void setTrainvisitLineOp(String inLineOp);

    void setTrainvisitTrainName(String inTrainName);

    void setTrainvisitTrainCusName1(String inTrainCusName1);

    void setTrainvisitTrainCusName2(String inTrainCusName2);

    void setTrainvisitArrivalOffPort(Date inArrivalOffPort);

    void setTrainvisitEta(Date inEta);

    void setTrainvisitStartWork(Date inStartWork);

    void setTrainvisitStopWork(Date inStopWork);

    void setTrainvisitEtd(Date inEtd);

    void setTrainvisitLeaveOffPort(Date inLeaveOffPort);

    void setTrainvisitVisitPhase(Long inVisitPhase);

    void setTrainvisitPeriodicStart(Date inPeriodicStart);

    void setTrainvisitPeriodicEnd(Date inPeriodicEnd);

    void setTrainvisitPeriodicRecur(Long inPeriodicRecur);

    void setTrainvisitEstLoads(Long inEstLoads);

    void setTrainvisitEstDischarges(Long inEstDischarges);

    void setTrainvisitAta(Date inAta);

    void setTrainvisitAtd(Date inAtd);

    void setTrainvisitVisitPhaseComment(Long inVisitPhaseComment);

    void setTrainvisitTrainCusName3(String inTrainCusName3);

    void setTrainvisitTrainMaxWeight(Long inTrainMaxWeight);

    void setTrainvisitTrainMaxLength(Long inTrainMaxLength);

    void setTrainvisitTrainTerminalCode(String inTrainTerminalCode);

    void setTrainvisitHostDeletedThisTrain(Boolean inHostDeletedThisTrain);

    void setTrainvisitTrainUser1(String inTrainUser1);

    void setTrainvisitTrainUser2(String inTrainUser2);

    void setTrainvisitTrainUser3(String inTrainUser3);

    void setTrainvisitTrainUser4(String inTrainUser4);

    void setTrainvisitTrainRailOp(String inTrainRailOp);
}
