/*
 * Takes car attributes from XPS through the car mutator interface and applies them to one railcar
 * visit in a yard. Some setters write straight to the visit or its railcar (origin, destination,
 * inspection, damage, direction, flex strings, notes), others only hold values in fields, and many
 * ignore their input. finishUpdate must be called after the setters: it resolves the held train
 * names to train visits through the yard's facility and complex, attaches the discharge routing
 * point, clears the outbound train when its name is empty, moves the car only when track or slot
 * differ, and then writes the pin settings. With a null visit nothing is written.
 */
package com.talbero.rail.business.schedule;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.xps.mediators.IXpeCarMutator;
import com.talbero.rail.RailField;
import com.talbero.rail.business.atoms.InspectionStatusEnum;
import com.talbero.rail.business.entity.Railcar;
import com.talbero.rail.business.entity.RailcarState;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrainVisitDetails;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class XpwCar implements IXpeCarMutator {
	//The following values are held by the setters and applied in finishUpdate().
	private String _inTrainRef;
	/**
	 * Primitive, so it is 0 when setCarOrderInBound is never called; that 0 is then passed as the
	 * inbound sequence.
	 */
	private long _inboundOrder;
	/**
	 * Held name of the outbound train; an empty or null value makes finishUpdate clear the visit's
	 * outbound train.
	 */
	private String _outTrainRef;
	private long _outboundOrder;
	/**
	 * Raw routing point name, resolved to a RoutingPoint only inside the train updates, so it is
	 * applied only when at least one train name is non-empty.
	 */
	private String _dischargePoint;
	/**
	 * Track and slot are compared with the visit's stored values and joined as "track-slot" to
	 * resolve a new position.
	 */
	private String _track;
	private String _slot;
	/**
	 * May be null; every write below checks it first, so a null visit turns this mutator into a
	 * no-op.
	 */
	private final RailcarVisit _railcarVisit;
	/**
	 * Source of the facility and complex used to look up train visits; may be null, in which case
	 * null facility and complex are passed to the lookup.
	 */
	private final Yard _yard;
	/**
	 * Both pin settings are written together by finishUpdate, as null when their setters were not
	 * called.
	 */
	private String _currentPinSettings;
	private String _futurePinSettings;
	
	/**
	 * Constructor to create an updater which updates a railcar.
	 * 
	 * @param inRailcarVisit
	 *            - a RailcarVisit railcar which is to be updated.
	 */
	public XpwCar(Yard inYard, RailcarVisit inRailcarVisit) {
		_yard = inYard;
		_railcarVisit = inRailcarVisit;
	}

	// --------------------------------------------------------------------------------
	/**
	 * XPS Mutator interface methods
	 */
	// --------------------------------------------------------------------------------
	public void setCarGkey(Long inGkey) {
	}

	// --------------------------------------------------------------------------------
	public void setCarPkey(Long inPkey) {
	}

	// --------------------------------------------------------------------------------
	public void setCarId(String inCarId) {
	}

	// --------------------------------------------------------------------------------
	public void setCarSlot(String inSlot) {
		// Held only; has no effect until finishUpdate compares it with the visit's current slot.
		_slot =  inSlot;
	}

	// --------------------------------------------------------------------------------
	public void setCarType(String inCarType) {
	}

	// --------------------------------------------------------------------------------
	public void setCarPlannedWeight(Long inPlannedWeight) {
	}

	// --------------------------------------------------------------------------------
	public void setCarGrossWeight(Long inGrossWeight) {
	}

	// --------------------------------------------------------------------------------
	public void setCarTareWeight(Long inTareWeight) {
	}

	// --------------------------------------------------------------------------------
	public void setCarTrack(String inTrack) {
		_track =  inTrack;
	}

	// --------------------------------------------------------------------------------
	public void setCarInTrain(String inInTrain) {
		// Held for finishUpdate; an empty value leaves the inbound train as it is, unlike the
		// outbound one.
		_inTrainRef = inInTrain;
	}

	// --------------------------------------------------------------------------------
	public void setCarOutTrain(String inOutTrain) {
		// Held for finishUpdate, where an empty value clears the outbound train rather than
		// leaving it.
		_outTrainRef  = inOutTrain;
	}

	// --------------------------------------------------------------------------------
	public void setCarOrigin(String inOrigin) {
		if (_railcarVisit != null) {
			// Written at once, unlike the train and position values, so it does not depend on
			// finishUpdate being called.
			_railcarVisit.updateRcarvOrigin(inOrigin);
		}
	}

	// --------------------------------------------------------------------------------
	public void setCarDestination(String inDestination) {
		if (_railcarVisit != null) {
			_railcarVisit.updateRcarvDestination(inDestination);
		}
	}

	// --------------------------------------------------------------------------------
	public void setCarDischarge(String inDischarge) {
		_dischargePoint = inDischarge;
		// Only a null or empty discharge point clears the stored value here. A non-empty name is held and
		// resolved in finishUpdate, where it goes with the train updates.
		if (StringUtils.isEmpty(_dischargePoint) && _railcarVisit != null) {
			_railcarVisit.updateRcarvDischargePoint(null);
		}
	}

	// --------------------------------------------------------------------------------
	public void setCarTagStatus(String inTagStatus) {
	}

	// --------------------------------------------------------------------------------
	public void setCarOrderInBound(Long inOrderInBound) {
		// The Long is unboxed into a primitive field, so a null argument throws
		// NullPointerException.
		_inboundOrder = inOrderInBound;
	}

	// --------------------------------------------------------------------------------
	public void setCarOrderOutBound(Long inOrderOutBound) {
		// Same unboxing as the inbound order: a null argument throws NullPointerException.
		_outboundOrder = inOrderOutBound;
	}

	// --------------------------------------------------------------------------------
	public void setCarOwner(String inCarOwner) {
	}

	// --------------------------------------------------------------------------------
	public void setCarFlatCarType(Long inFlatCarType) {
	}

	// --------------------------------------------------------------------------------
	public void setCarFullLength(Long inFullLength) {
	}

	// --------------------------------------------------------------------------------
	public void setCarTiersHigh(Long inTiersHigh) {
	}

	// --------------------------------------------------------------------------------
	public void setCarNumPlatforms(Long inNumPlatforms) {
	}

	// --------------------------------------------------------------------------------
	public void setCarDisconnectedAtLow(Boolean inDisconnectedAtLow) {
	}

	// --------------------------------------------------------------------------------
	public void setCarSpottingStatus(Long inSpottingStatus) {
	}

	// --------------------------------------------------------------------------------
	public void setCarPlatTransferPoints(String inPlatTransferPoints) {
	}

	// --------------------------------------------------------------------------------
	public void setCarNum20sPerPlatform(Long inNum20sPerPlatform) {
	}

	// --------------------------------------------------------------------------------
	public void setCarIsHighSided(Boolean inCarIsHighSided) {
	}

	// --------------------------------------------------------------------------------
	public void setCarFloorHeight(Long inFloorHeight) {
	}

	// --------------------------------------------------------------------------------
	public void setCarCurrentPinSettings(String inCarCurrentPinSettings) {
		// Held until finishUpdate, which passes current and future settings in one call.
		_currentPinSettings = inCarCurrentPinSettings;
	}

	// --------------------------------------------------------------------------------
	public void setCarFuturePinSettings(String inCarFuturePinSettings) {
		_futurePinSettings = inCarFuturePinSettings;
	}

	// --------------------------------------------------------------------------------
	public void setCarPlatformInfo(Collection inPlatformInfo) {
	}

	// --------------------------------------------------------------------------------
	public void setCarMajorField(Boolean inMajorField) {
	}

	// --------------------------------------------------------------------------------
	public void setCarConfirmedToHost(Boolean inConfirmedToHost) {
	}

	// --------------------------------------------------------------------------------
	public void setCarDelivered(Boolean inDelivered) {
	}

	// --------------------------------------------------------------------------------
	public void setCarUpperCarLocked(Boolean inUpperCarLocked) {
	}

	// --------------------------------------------------------------------------------
	public void setCarLowerCarLocked(Boolean inLowerCarLocked) {
	}

	// --------------------------------------------------------------------------------
	public void setCarIdNeedsResolving(Boolean inIdNeedsResolving) {
	}

	// --------------------------------------------------------------------------------
	public void setCarIsInspected(Boolean inIsInspected) {
		if (_railcarVisit != null) {
			InspectionStatusEnum ise;
			// Unboxing the Boolean means null throws; true maps to OK and false to NOT_INSPECTED,
			// the only two statuses set here.
			if (inIsInspected) {
				ise = InspectionStatusEnum.OK;
			} else {
				ise = InspectionStatusEnum.NOT_INSPECTED;
			}
			_railcarVisit.updateRcarvInspectionStatus(ise);
		}
	}

	// --------------------------------------------------------------------------------
	public void setCarIsDamaged(Boolean inIsDamaged) {
		if (_railcarVisit != null) {
			// The damage flag lives on the railcar state, not the visit; if the visit has no state
			// the value is dropped without a log.
			RailcarState rcarState = _railcarVisit.getRcarvRailcarState();
			if (rcarState != null) {
				rcarState.updateRcarsttIsDamaged(inIsDamaged);
			}
		}
	}

	// --------------------------------------------------------------------------------
	public void setCarValidColumns(Long inValidColumns) {
	}

	// --------------------------------------------------------------------------------
	public void setCarSlotArray(Collection inSlotArray) {
	}

	// --------------------------------------------------------------------------------
	public void setCarCreated(Long inCreated) {
	}

	// --------------------------------------------------------------------------------
	public void setCarLastDelivered(Long inLastDelivered) {
	}

	// --------------------------------------------------------------------------------
	public void setCarTimesDelivered(Long inTimesDelivered) {
	}

	// --------------------------------------------------------------------------------
	public void setCarOrderOnTrack(Long inOrderOnTrack) {
	}

	// --------------------------------------------------------------------------------
	public void setCarWeightLimit(Long inWeightLimit) {
	}

	// --------------------------------------------------------------------------------
	public void setCarDirectionFlipped(Boolean inDirectionFlipped) {
		if (_railcarVisit != null) {
			// Written at once; the Boolean is passed on as is, so a null reaches the visit
			// unchanged.
			_railcarVisit.updateRcarvIsDirFlipped(inDirectionFlipped);
		}
	}

	// --------------------------------------------------------------------------------
	public void setCarTrackXCoord(Long inTrackXCoord) {
	}

	// --------------------------------------------------------------------------------
	public void setCarTofcConfig(String inTofcConfig) {
	}

	// --------------------------------------------------------------------------------
	public void setCarInTrainCusName1(String inInTrainCusName1) {
		if (_railcarVisit != null) {
			// Customer names share the visit's flex strings: inbound names take 04 and 05,
			// outbound names 06 and 07, and the user fields below take 01 to 03.
			_railcarVisit.updateRcarvFlexString04(inInTrainCusName1);
		}
	}

	// --------------------------------------------------------------------------------
	public void setCarInTrainCusName2(String inInTrainCusName2) {
		if (_railcarVisit != null) {
			_railcarVisit.updateRcarvFlexString05(inInTrainCusName2);
		}
	}

	// --------------------------------------------------------------------------------
	public void setCarOutTrainCusName1(String inOutTrainCusName1) {
		if (_railcarVisit != null) {
			_railcarVisit.updateRcarvFlexString06(inOutTrainCusName1);
		}
	}

	// --------------------------------------------------------------------------------
	public void setCarOutTrainCusName2(String inOutTrainCusName2) {
		if (_railcarVisit != null) {
			_railcarVisit.updateRcarvFlexString07(inOutTrainCusName2);
		}
	}

	// --------------------------------------------------------------------------------
	public void setCarTrainNotes(String inTrainNotes) {
		if (_railcarVisit != null) {
			Railcar railcar = _railcarVisit.getRcarvRailcar();
			if (railcar != null) {
				// Notes go on the railcar entity through its generic field setter, not on the
				// visit; a visit without a railcar drops them.
				railcar.setFieldValue(RailField.RCAR_NOTES, inTrainNotes);
			}
		}
	}

	// --------------------------------------------------------------------------------
	public void setCarLoadPattern(Long inCarLoadPattern) {
	}

	// --------------------------------------------------------------------------------
	public void setCarUser1(String inCarUser1) {
		if (_railcarVisit != null) {
			// User field 1 maps to flex string 01; keep this mapping apart from the 04 to 07 used
			// for train customer names.
			_railcarVisit.updateRcarvFlexString01(inCarUser1);
		}
	}

	// --------------------------------------------------------------------------------
	public void setCarUser2(String inCarUser2) {
		if (_railcarVisit != null) {
			_railcarVisit.updateRcarvFlexString02(inCarUser2);
		}
	}

	// --------------------------------------------------------------------------------
	public void setCarUser3(String inCarUser3) {
		if (_railcarVisit != null) {
			_railcarVisit.updateRcarvFlexString03(inCarUser3);
		}
	}

	// --------------------------------------------------------------------------------
	/**
	 * Applies the values held by the setters (trains, track, slot and pin settings) to the railcar visit.
	 */
	public void finishUpdate() {
		// Order matters: trains first, so the held discharge point goes with them, then position,
		// then pin settings.
		if (_railcarVisit != null) {
			//Sets Inbound Train details
			if (!StringUtils.isEmpty(_inTrainRef)) {
				// Sequence is the held inbound order, 0 if no order was set.
				updateInboundTrainVisitAndSequence(_inTrainRef, _inboundOrder);
			}

			//Sets Outbound Train details
			if (!StringUtils.isEmpty(_outTrainRef)) {
				// A non-empty name that fails to resolve is logged and leaves the outbound train
				// as it was; only an empty name clears it.
				updateOutboundTrainVisitAndSequence(_outTrainRef, _outboundOrder);
			} else {
				//a blank OB train ref clears the outbound train reference
				_railcarVisit.clearObTrainVisitReference();
			}

			// Current track and slot are read before any change so the comparison reflects what
			// the visit holds now.
			String railTrack = _railcarVisit.getRcarvTrack();
			String trackSlot = _railcarVisit.getRcarvTrackSlot();
			if (StringUtils.isBlank(_track)) {
				// Blank track or slot is only logged; the update goes on and the comparison below
				// still uses the blank value.
				LOGGER.error("XPS Railcar update for Railcar Visit (" + _railcarVisit.getRcarvId() + ") has null or empty Track");
			}

			if (StringUtils.isBlank(_slot)) {
				LOGGER.error("XPS Railcar update for Railcar Visit (" + _railcarVisit.getRcarvId() + ") has null or empty Spot");
			}

			// Each result states whether the XPS value differs from the stored one; either being
			// true triggers a move.
			boolean isTrackChanged = ArgoUtils.isFieldValueChanged(_track, railTrack);
			boolean isSlotChanged = ArgoUtils.isFieldValueChanged(_slot, trackSlot);
			//Set Railcar position if it has changed between XPS and Argo
			if (isTrackChanged || isSlotChanged) {
				// Example: visit on track "T1" slot "05", XPS sends "T1" and "06"; only the slot
				// changed, so the position is resolved from "T1-06".
				updateRailcarPosition();
			}
			
			// Runs on every finishUpdate whether or not anything else changed.
			_railcarVisit.updatePinSettings(_currentPinSettings, _futurePinSettings);
		}
	}
	
	/**
	 * Updates the inbound train and sequence of the railcarVisit.
	 */
	private void updateInboundTrainVisitAndSequence(String inTrainId, long inNewSequence) {
		LOGGER.debug("XPS attempted to change the inbound train of Railcar Visit (" + _railcarVisit.getRcarvId() + ") to (" + inTrainId);
		
		// Null here means no train visit with that name was found for this yard's facility and
		// complex.
		TrainVisitDetails newInboundTrain = getTrainVisitDetails(inTrainId);
		if (newInboundTrain != null) {
			// The discharge point is resolved anew on each call; if it is empty or unknown, null
			// is passed with the train.
			_railcarVisit.updateInboundTrain(newInboundTrain, resolveCarDischargeRP(), inNewSequence);
			LOGGER.debug("XPS changed the inbound train of Railcar Visit (" + _railcarVisit.getRcarvId() + ") to ("
					+ inTrainId);
		} else {
			LOGGER.error("Discarded inbound train update for Railcar Visit (" + _railcarVisit.getRcarvId() + "). "
					+ "Failed to find TrainVisitDetails for (" + inTrainId + ")");
		}
	}

	/**
	 * Updates the outbound train and sequence of the railcarVisit.
	 */
	private void updateOutboundTrainVisitAndSequence(String inTrainId, long inNewSequence) {
		LOGGER.debug("XPS attempted to change the outbound train of Railcar Visit (" + _railcarVisit.getRcarvId() + ") to ("
				+ inTrainId);
		
		// Same lookup as the inbound path; a miss discards the outbound update with an error log.
		TrainVisitDetails newOutboundTrain = getTrainVisitDetails(inTrainId);
		if (newOutboundTrain != null) {
			// When both train names are set, the discharge name is looked up twice, and an unknown
			// name is logged twice.
			_railcarVisit.updateOutboundTrain(newOutboundTrain, resolveCarDischargeRP(), inNewSequence);
			LOGGER.debug("XPS changed the outbound train of Railcar Visit (" + _railcarVisit.getRcarvId() + ") to ("
					+ inTrainId);
		} else {
			LOGGER.error("Discarded outbound train update for Railcar Visit (" + _railcarVisit.getRcarvId() + "). "
					+ "Failed to find TrainVisitDetails for (" + inTrainId + ")");
		}
	}
	
	/**
	 * If the value for the Discharge Point is empty, null is returned.
	 * @return The RoutingPoint by the name _dischargePoint
	 */
	private RoutingPoint resolveCarDischargeRP() {
		RoutingPoint rp = null;
		// Empty name returns null at once, with no lookup and no log.
		if (StringUtils.isEmpty(_dischargePoint)) {
			return rp;
		}
		
		// Lookup by name; on failure the error is logged and null is returned, so the caller still
		// updates the train with a null routing point.
		rp = RoutingPoint.findRoutingPoint(_dischargePoint);
		if (rp == null) {
			LOGGER.error("Discarded update to DischargePoint from XPS because (" + _dischargePoint
					+ ") failed to resolve to a valid Routing Point");
		}
		return rp;
	}
	
	/**
	 * Returns TrainVisitDetails which correlate to the specified trainId name.
	 * @param inTrainId Id of a TrainVisitDetails (CarrierVisit)
	 * @return If TrainVisitDetails exist for the specified name they are returned, otherwise this method returns <code>null</code>.
	 */
	private TrainVisitDetails getTrainVisitDetails(String inTrainId) {
		// Facility and complex come from the yard chain and may both be null when no yard was
		// given.
		CarrierVisit cv = CarrierVisit.findTrainVisit(getThisComplex(), getThisFacility(), inTrainId);
		if (cv != null) {
			// Converts the found carrier visit into its train visit details; the caller treats a
			// null result like a missing train.
			return TrainVisitDetails.resolveTvdFromCv(cv);
		}
		return null;
	}
	
	/*
	 * This method is to update the Railcar position as per the change in slot/track information.
	 */
	private void updateRailcarPosition() {
		// Joined as track, hyphen, slot, for example "T1" and "06" give "T1-06".
		final String posStr = _track + "-" + _slot;
		String locId = null;
		Yard yard = getThisYard();
		if (yard != null) {
			locId = yard.getYrdId();
		}
		// The position is resolved against this visit from the combined string and written back to
		// the visit.
		LocPosition rcarPosition = LocPosition.resolveYardRailPosition(_railcarVisit, posStr, false);
		_railcarVisit.updateRcarvPosition(rcarPosition);
	}
	
	/**
	 * Null when no yard was given; otherwise the yard's own facility.
	 */
	@Nullable
	private Facility getThisFacility() {
		Yard yard = getThisYard();
		if (yard != null) {
			return yard.getYrdFacility();
		}
		return null;
	}
	
	/**
	 * Walks yard to facility to complex; any missing link yields null.
	 */
	@Nullable
	private Complex getThisComplex() {
		Facility facility = getThisFacility();
		if (facility != null) {
			return facility.getFcyComplex();
		}
		return null;
	}
	
	/**
	 * Single access point to the yard used by the facility, complex and position helpers.
	 */
	private Yard getThisYard() {
		return _yard;
	}
	
	/**
	 * Shared by all instances; used for the debug trail of train changes and error logs of
	 * discarded updates.
	 */
	private static final Logger LOGGER = Logger.getLogger(XpwCar.class);
}
