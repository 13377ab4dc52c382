/*
 * Adapts an XPS train-visit import to a rail TrainVisitDetails record by implementing the
 * IXpeTrainVisitMutator setter interface over one wrapped instance. Of all the setters, only the
 * track setter writes anything: it passes its value straight to the wrapped details. Every other
 * setter accepts its argument and ignores it. So calls may come in any order, and a train-visit
 * import through this class changes nothing on the record except its track.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.xps.mediators.IXpeTrainVisitMutator;

import java.util.Date;

/**
 *
 *
 * Mediator class for using XPS TrainVisit import through the Railcar functional context  
 *
 *
 */
public class XpwTrainVisit implements IXpeTrainVisitMutator {

	/**
	 * The record that every track update is written to; fixed at construction, so one instance
	 * always targets the same train visit.
	 */
	private final TrainVisitDetails _tvd;
	
	/**
	 * The argument is stored as given; it must be non-null before setTrainvisitTrack is called, or
	 * that call throws a NullPointerException.
	 */
	public XpwTrainVisit(TrainVisitDetails inTvd) {
		_tvd = inTvd;
	}

	public void setTrainvisitGkey(Long inGkey) {
	}

	public void setTrainvisitPkey(Long inPkey) {
	}

	public void setTrainvisitTrainRef(String inTrainRef) {
	}

	public void setTrainvisitInBound(Boolean inInBound) {
	}

	/**
	 * Passes the value through unchanged, so a null or empty track is written to the details as
	 * is.
	 */
	public void setTrainvisitTrack(String inTrack) {
		_tvd.setRvdtlsTrack(inTrack);
	}

	public void setTrainvisitDestination(String inDestination) {
	}

	public void setTrainvisitServiceReference(Long inServiceReference) {
	}

	public void setTrainvisitServiceGkey(Long inServiceGkey) {
	}

	public void setTrainvisitLineOp(String inLineOp) {
	}

	public void setTrainvisitTrainName(String inTrainName) {
	}

	public void setTrainvisitTrainCusName1(String inTrainCusName1) {
	}

	public void setTrainvisitTrainCusName2(String inTrainCusName2) {
	}

	public void setTrainvisitArrivalOffPort(Date inArrivalOffPort) {
	}

	public void setTrainvisitEta(Date inEta) {
	}

	public void setTrainvisitStartWork(Date inStartWork) {
	}

	public void setTrainvisitStopWork(Date inStopWork) {
	}

	public void setTrainvisitEtd(Date inEtd) {
	}

	public void setTrainvisitLeaveOffPort(Date inLeaveOffPort) {
	}

	public void setTrainvisitVisitPhase(Long inVisitPhase) {
	}

	public void setTrainvisitPeriodicStart(Date inPeriodicStart) {
	}

	public void setTrainvisitPeriodicEnd(Date inPeriodicEnd) {
	}

	public void setTrainvisitPeriodicRecur(Long inPeriodicRecur) {
	}

	public void setTrainvisitEstLoads(Long inEstLoads) {
	}

	public void setTrainvisitEstDischarges(Long inEstDischarges) {
	}

	public void setTrainvisitAta(Date inAta) {
	}

	public void setTrainvisitAtd(Date inAtd) {
	}

	public void setTrainvisitVisitPhaseComment(Long inVisitPhaseComment) {
	}

	public void setTrainvisitTrainCusName3(String inTrainCusName3) {
	}

	public void setTrainvisitTrainMaxWeight(Long inTrainMaxWeight) {
	}

	public void setTrainvisitTrainMaxLength(Long inTrainMaxLength) {
	}

	public void setTrainvisitTrainTerminalCode(String inTrainTerminalCode) {
	}

	public void setTrainvisitHostDeletedThisTrain(Boolean inHostDeletedThisTrain) {
	}

	public void setTrainvisitTrainUser1(String inTrainUser1) {
	}

	public void setTrainvisitTrainUser2(String inTrainUser2) {
	}

	public void setTrainvisitTrainUser3(String inTrainUser3) {
	}

	public void setTrainvisitTrainUser4(String inTrainUser4) {
	}

	public void setTrainvisitTrainRailOp(String inTrainRailOp) {
	}

}
