/*
 * Exposes one railcar visit, and the railcar it belongs to, through the IXpeCarAccessor getters,
 * turning entity values into plain Long, String and Boolean results. The constructor resolves the
 * railcar once. Visit-level getters then read _railcarVisit, while car-level getters read
 * _railcar, either directly or through getRcarDetails. When a source object is missing, getters
 * return null or a fixed default instead of throwing, and several getters return constants without
 * reading anything. getCarPlatformInfo builds one platform record per platform through
 * convertToXpeCarPlatformInfo and getLongFromDouble, and getCarSpottingStatus can write a default
 * value back to the visit.
 */
package com.talbero.rail.business.schedule;

import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.xps.mediators.IXpeCarAccessor;
import com.talbero.argo.business.xps.model.XpeCarPlatformInfo;
import com.talbero.rail.business.atoms.FlatCarTypeEnum;
import com.talbero.rail.business.atoms.InspectionStatusEnum;
import com.talbero.rail.business.atoms.RailcarPinModelEnum;
import com.talbero.rail.business.atoms.SpottingStatusEnum;
import com.talbero.rail.business.entity.Railcar;
import com.talbero.rail.business.entity.RailcarDetails;
import com.talbero.rail.business.entity.RailcarPlatform;
import com.talbero.rail.business.entity.RailcarPlatformDetails;
import com.talbero.rail.business.entity.RailcarState;
import com.talbero.rail.business.entity.RailcarType;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.Railroad;
import com.talbero.rail.business.entity.TrainVisitDetails;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class XprCar implements IXpeCarAccessor {
	/**
	 * The railcar is resolved from the visit only here, so later changes to the visit's railcar
	 * are not seen. A null visit, or a visit with no railcar, is logged as an error but does not
	 * throw, and the fields stay null so the getters fall back to null or their defaults.
	 */
	public XprCar(RailcarVisit inRailcarVisit) {
		_railcarVisit = inRailcarVisit;
		_railcar = null;
		if (_railcarVisit != null) {
			_railcar = _railcarVisit.getRcarvRailcar();
			if (_railcar == null) {
				LOGGER.error("Failed to resolve Railcar for Visit:"
						+ _railcarVisit.getRcarvId());
			}
		} else {
			LOGGER.error("Null RailcarVisit passed to XprCar");
		}
	}

	@Nullable
	public Long getCarGkey() {
		Long gkey = null;
		if (_railcarVisit != null) {
			gkey = _railcarVisit.getRcarvGkey();
		}
		return gkey;
	}

	/**
	 * Returns zero on every call, whatever visit is wrapped.
	 */
	public Long getCarPkey() {
		return new Long(0);
	}

	@Nullable
	public String getCarId() {
		String carId = null;
		if (_railcarVisit != null) {
			carId = _railcarVisit.getRcarvId();
		}
		return carId;
	}

	@Nullable
	public String getCarSlot() {
		if (_railcarVisit != null) {
			return _railcarVisit.getRcarvTrackSlot();
		}
		return null;
	}

	/**
	 * Reads the id of the railcar's template type, and gives null when either the railcar or its
	 * type is missing.
	 */
	@Nullable
	public String getCarType() {
		String carType = null;
		if (_railcar != null) {
			RailcarType theType = null;
			theType = _railcar.getRcarRailcarTemplateType();
			if (theType != null) {
				carType = theType.getRcartypId();
			}
		}
		return carType;
	}

	@Nullable
	public Long getCarPlannedWeight() {
		return null;
	}

	@Nullable
	public Long getCarGrossWeight() {
		return null;
	}

	/**
	 * The stored kilogram value is truncated by longValue, not rounded, so 21850.9 kg is returned
	 * as 21850.
	 */
	@Nullable
	public Long getCarTareWeight() {
		Long result = null;
		RailcarDetails rcarDetails = getRcarDetails();
		if (rcarDetails != null && rcarDetails.getRcdTareWeightKg() != null) {
			result = Long.valueOf(rcarDetails.getRcdTareWeightKg().longValue());
		}
		return result;
	}

	@Nullable
	public String getCarTrack() {
		if (_railcarVisit != null) {
			return _railcarVisit.getRcarvTrack();
		}
		return null;
	}

	/**
	 * Returns the id of the inbound train visit details, or null when the visit has no inbound
	 * train.
	 */
	@Nullable
	public String getCarInTrain() {
		String carInTrain = null;
		if (_railcarVisit != null) {
			TrainVisitDetails tvd = _railcarVisit.getRcarvTrainVisitInbound();
			if (tvd != null) {
				carInTrain = tvd.getRvdtlsId();
			}
		}
		return carInTrain;
	}

	/**
	 * Same as getCarInTrain, but for the outbound train visit details.
	 */
	@Nullable
	public String getCarOutTrain() {
		String carOutTrain = null;
		if (_railcarVisit != null) {
			TrainVisitDetails tvd = _railcarVisit.getRcarvTrainVisitOutbound();
			if (tvd != null) {
				carOutTrain = tvd.getRvdtlsId();
			}
		}
		return carOutTrain;
	}

	@Nullable
	public String getCarOrigin() {
		String carOrigin = null;
		if (_railcarVisit != null) {
			carOrigin = _railcarVisit.getRcarvOrigin();
		}
		return carOrigin;
	}

	@Nullable
	public String getCarDestination() {
		String carDest = null;
		if (_railcarVisit != null) {
			carDest = _railcarVisit.getRcarvDestination();
		}
		return carDest;
	}

	/**
	 * Returns the point id of the visit's discharge routing point, or null when none is set.
	 */
	@Nullable
	public String getCarDischarge() {
		String carDischarge = null;
		if (_railcarVisit != null) {
			RoutingPoint routPoint = _railcarVisit.getRcarvDischargePoint();
			if (routPoint != null) {
				carDischarge = routPoint.getPointId();
			}
		}
		return carDischarge;
	}

	@Nullable
	public String getCarTagStatus() {
		return null;
	}

	@Nullable
	public Long getCarOrderInBound() {
		Long inboundOrder = null;
		if (_railcarVisit != null) {
			inboundOrder = _railcarVisit.getRcarvInSeq();
		}
		return inboundOrder;
	}

	@Nullable
	public Long getCarOrderOutBound() {
		Long outboundOrder = null;
		if (_railcarVisit != null) {
			outboundOrder = _railcarVisit.getRcarvOutSeq();
		}
		return outboundOrder;
	}

	/**
	 * Reports the owning railroad by its id, not by the railroad object.
	 */
	@Nullable
	public String getCarOwner() {
		String carOwner = null;
		if (_railcar != null) {
			Railroad owner = _railcar.getRcarOwner();
			if (owner != null) {
				carOwner = owner.getBzuId();
			}
		}
		return carOwner;
	}

	@Nullable
	public Boolean getCarMajorField() {
		return null;
	}

	@Nullable
	public Boolean getCarConfirmedToHost() {
		return null;
	}

	/**
	 * True only when a visit exists and is no longer active, so an absent visit reports not
	 * delivered.
	 */
	public Boolean getCarDelivered() {
		return _railcarVisit != null && !_railcarVisit.getRcarvIsActive() ? Boolean.TRUE : Boolean.FALSE;
	}

	public Boolean getCarUpperCarLocked() {
		return Boolean.FALSE;
	}

	public Boolean getCarLowerCarLocked() {
		return Boolean.FALSE;
	}

	public Boolean getCarIdNeedsResolving() {
		return Boolean.FALSE;
	}

	/**
	 * Any status other than NOT_INSPECTED counts as inspected, and that includes a null status.
	 * With no visit the result is FALSE.
	 */
	public Boolean getCarIsInspected() {
		Boolean inspected = Boolean.FALSE;
		if (_railcarVisit != null && _railcarVisit.getRcarvInspectionStatus() != InspectionStatusEnum.NOT_INSPECTED) {
			inspected = Boolean.TRUE;
		}
		return inspected;
	}

	public Boolean getCarIsDamaged() {
		Boolean damaged = Boolean.FALSE;
		if (_railcarVisit != null) {
			RailcarState rcarState = _railcarVisit.getRcarvRailcarState();
			if (rcarState != null) {
				// The stored flag is returned as it is, so the result is whatever the railcar
				// state holds.
				damaged = rcarState.getRcarsttIsDamaged();
			}
		}
		return damaged;
	}

	@Nullable
	public Long getCarValidColumns() {
		return null;
	}

	/**
	 * Returns a new empty raw list on each call, so callers may change it without affecting later
	 * calls.
	 */
	@SuppressWarnings("rawtypes")
	public Collection getCarSlotArray() {
		return new ArrayList();
	}

	@Nullable
	public Long getCarCreated() {
		return null;
	}

	@Nullable
	public Long getCarLastDelivered() {
		return null;
	}

	@Nullable
	public Long getCarTimesDelivered() {
		return null;
	}

	@Nullable
	public Long getCarOrderOnTrack() {
		return null;
	}

	/**
	 * Uses the safe weight from the railcar details and truncates it like the tare weight. Null
	 * when the railcar, its details or the value is missing.
	 */
	@Nullable
	public Long getCarWeightLimit() {
		Long result = null;
		RailcarDetails rcarDetails = getRcarDetails();
		if (rcarDetails != null && rcarDetails.getRcdSafeWeightKg() != null) {
			result = Long.valueOf(rcarDetails.getRcdSafeWeightKg().longValue());
		}
		return result;
	}

	public Boolean getCarDirectionFlipped() {
		Boolean flipped = Boolean.FALSE;
		if (_railcarVisit != null) {
			// Unlike getCarDisconnectedAtLow, the stored value is passed through without a null
			// check.
			flipped = _railcarVisit.getRcarvIsDirFlipped();
		}
		return flipped;
	}

	public Boolean getCarDisconnectedAtLow() {
		Boolean disconnected = Boolean.FALSE;
		// A stored null falls back to FALSE, so the result is non-null whenever the visit holds
		// null.
		if (_railcarVisit != null && _railcarVisit.getRcarvDisconnectedAtLow() != null) {
			disconnected = _railcarVisit.getRcarvDisconnectedAtLow();
		}
		return disconnected;
	}

	@Nullable
	public Long getCarTrackXCoord() {
		Long xCoOrd = null;
		if (_railcarVisit != null) {
			xCoOrd = _railcarVisit.getRcarvRailTrackXCoord();
		}
		return xCoOrd;
	}

	@Nullable
	public String getCarTofcConfig() {
		String tofcStr = null;
		if (_railcarVisit != null) {
			RailcarState rcarState = _railcarVisit.getRcarvRailcarState();
			if (rcarState != null) {
				// The result is the convertible car configuration held on the railcar state, or
				// null when the visit or state is missing.
				tofcStr = rcarState.getRcarsttConvertibleCarConfig();
			}
		}
		return tofcStr;
	}

	@Nullable
	public String getCarTrainNotes() {
		String carNotes = null;
		if (_railcar != null) {
			carNotes = _railcar.getRcarNotes();
		}
		return carNotes;
	}

	@Nullable
	public Long getCarLoadPattern() {
		return null;
	}

	@Nullable
	public String getCarUser1() {
		String carUser1 = null;
		if (_railcarVisit != null) {
			carUser1 = _railcarVisit.getRcarvFlexString01();
		}
		return carUser1;
	}

	@Nullable
	public String getCarUser2() {
		String carUser2 = null;
		if (_railcarVisit != null) {
			carUser2 = _railcarVisit.getRcarvFlexString02();
		}
		return carUser2;
	}

	@Nullable
	public String getCarUser3() {
		String carUser3 = null;
		if (_railcarVisit != null) {
			carUser3 = _railcarVisit.getRcarvFlexString03();
		}
		return carUser3;
	}

	/**
	 * Maps the visit's spotting status to a numeric code: NOTSPOTTED 0, CALCULATED 1, MARK 2, GPS
	 * 3, TP 4, ECS 5, FLD 6. GPS therefore yields 3. A status not in this list, or no visit at
	 * all, falls through to 0.
	 */
	public Long getCarSpottingStatus() {
		if (_railcarVisit != null) {
			SpottingStatusEnum kind = _railcarVisit.getRcarvSpottingStatus();
			if (kind == null) {
				// a missing status is stored as not spotted
				_railcarVisit.updateRcarvSpottingStatus(SpottingStatusEnum.NOTSPOTTED);
				return new Long(0);
			} else {
				if (kind.equals(SpottingStatusEnum.NOTSPOTTED))
					return new Long(0);
				else if (kind.equals(SpottingStatusEnum.CALCULATED))
					return new Long(1);
				else if (kind.equals(SpottingStatusEnum.MARK))
					return new Long(2);
				else if (kind.equals(SpottingStatusEnum.GPS))
					return new Long(3);
				else if (kind.equals(SpottingStatusEnum.TP))
					return new Long(4);
				else if (kind.equals(SpottingStatusEnum.ECS))
					return new Long(5);
				else if (kind.equals(SpottingStatusEnum.FLD))
					return new Long(6);
			}
		}
		return new Long(0);
	}

	public String getCarPlatTransferPoints() {
		String transferPoint = null;
		if (_railcarVisit != null) {
			transferPoint = _railcarVisit.getRcarvPlatTransferPoints();
		}
		return transferPoint;
	}

	/**
	 * The customer name getters read the visit's flex strings 04 to 07, in the order inbound name
	 * 1, inbound name 2, outbound name 1, outbound name 2.
	 */
	@Nullable
	public String getCarInTrainCusName1() {
		String carInTrainCusName1 = null;
		if (_railcarVisit != null) {
			carInTrainCusName1 = _railcarVisit.getRcarvFlexString04();
		}
		return carInTrainCusName1;
	}

	@Nullable
	public String getCarInTrainCusName2() {
		String carInTrainCusName2 = null;
		if (_railcarVisit != null) {
			carInTrainCusName2 = _railcarVisit.getRcarvFlexString05();
		}
		return carInTrainCusName2;
	}

	@Nullable
	public String getCarOutTrainCusName1() {
		String carOutTrainCusName1 = null;
		if (_railcarVisit != null) {
			carOutTrainCusName1 = _railcarVisit.getRcarvFlexString06();
		}
		return carOutTrainCusName1;
	}
	
	@Nullable
	public String getCarOutTrainCusName2() {
		String carOutTrainCusName2 = null;
		if (_railcarVisit != null) {
			carOutTrainCusName2 = _railcarVisit.getRcarvFlexString07();
		}
		return carOutTrainCusName2;
	}

	@Nullable
	public Long getCarFlatCarType() {
		Long result = null;
		RailcarDetails rcarDetails = getRcarDetails();
		if (rcarDetails != null) {
			// The details' flat car type enum is converted to the 1, 2 or 3 code through
			// getSPARCSFlatCarType.
			int sparcsFlatcarType = getSPARCSFlatCarType(rcarDetails.getRcdFlatCarType());
			result = Long.valueOf(sparcsFlatcarType);
		}
		return result;
	}

	@Nullable
	public Long getCarFullLength() {
		Long result = null;
		RailcarDetails rcarDetails = getRcarDetails();
		Double lengthInCm = null;
		if (rcarDetails != null) {
			// The length stays in centimetres and is truncated, so 1875.6 cm yields 1875.
			lengthInCm = rcarDetails.getRcdLengthCm();
		}
		if (lengthInCm != null) {
			result = Long.valueOf(lengthInCm.longValue());
		}
		return result;
	}

	@Nullable
	public Long getCarTiersHigh() {
		Long result = null;
		RailcarDetails rcarDetails = getRcarDetails();
		if (rcarDetails != null) {
			result = rcarDetails.getRcdMaxTiersPerPlatform();
		}
		return result;
	}

	@Nullable
	public Long getCarNumPlatforms() {
		Long result = null;
		// A railcar without a platform set reports 0 platforms, while a missing railcar reports
		// null.
		if (_railcar != null) {
			Set platforms = _railcar.getRcarPlatforms();
			int setSize = 0;
			if (platforms != null) {
				setSize = platforms.size();
			}
			result = Long.valueOf(setSize);

		}
		return result;
	}

	@Nullable
	public Long getCarNum20sPerPlatform() {
		Long result = null;
		RailcarDetails rcarDetails = getRcarDetails();
		if (rcarDetails != null) {
			result = rcarDetails.getRcdMax20sPerPlatform();
		}
		return result;
	}

	public Boolean getCarIsHighSided() {
		Boolean result = Boolean.FALSE;
		RailcarDetails rcarDetails = getRcarDetails();
		if (rcarDetails != null) {
			// The details' high-side flag is passed through as stored. FALSE is used only when no
			// details exist.
			result = rcarDetails.getRcdIsHighSide();
		}
		return result;
	}

	@Nullable
	public Long getCarFloorHeight() {
		Long result = null;
		RailcarDetails rcarDetails = getRcarDetails();
		if (rcarDetails != null) {
			if (rcarDetails.getRcdFloorHeightCm() != null) {
				// Truncates the floor height in centimetres the same way as the length.
				result = Long.valueOf(rcarDetails.getRcdFloorHeightCm().longValue());
			}
		}
		return result;
	}

	@Nullable
	public String getCarCurrentPinSettings() {
		String currentPinSettings = null;
		if (_railcarVisit != null) {
			currentPinSettings = _railcarVisit.getRcarvWagonPinConfig();
		}
		return currentPinSettings;
	}

	@Nullable
	public String getCarFuturePinSettings() {
		String futurePinSettings = null;
		if (_railcarVisit != null) {
			futurePinSettings = _railcarVisit.getRcarvWagonFuturePinConfig();
		}
		return futurePinSettings;
	}

	/**
	 * Builds a list ordered by platform sequence. Platforms without details, or whose conversion
	 * gives null, are skipped.
	 */
	public Collection<XpeCarPlatformInfo> getCarPlatformInfo() {
		Vector<XpeCarPlatformInfo> platformInfo = new Vector<XpeCarPlatformInfo>();
		if (_railcar != null) {
			Set platformSet = _railcar.getRcarPlatforms();
			if (platformSet != null) {
				int plfCount = platformSet.size();
				// Pre-sizing fills the vector with plfCount null slots, so set() can place
				// platforms by sequence in any iteration order. Any slot left unfilled stays null
				// in the result.
				platformInfo.setSize(plfCount);
				int index;
				// The raw Set is iterated as RailcarPlatform, so its elements must be of that type
				// or next() throws ClassCastException.
				Iterator<RailcarPlatform> itr = platformSet.iterator();
				while (itr.hasNext()) {
					RailcarPlatform rcarPlatform = itr.next();
					if (rcarPlatform != null) {
						RailcarPlatformDetails platformDetails =
								rcarPlatform.getRcarplfRailcarPlatformDetails();
						if (platformDetails != null) {
							XpeCarPlatformInfo xpePlfInfo =
									convertToXpeCarPlatformInfo(platformDetails);
							if (xpePlfInfo != null) {
								// Example with three platforms whose sequences are 2, 1 and null:
								// the first goes to index 1, the second to index 0, and the third
								// is appended at index 3. The result is [seq1, seq2, null,
								// unsequenced]. If two platforms share a sequence, the one
								// iterated later replaces the earlier one.
								if (platformDetails.getPlfdSequence() != null
										&& platformDetails.getPlfdSequence().intValue() >= 1
										&& platformDetails.getPlfdSequence().intValue() <= plfCount) {
									// platform sequence numbers start at 1
									index = platformDetails.getPlfdSequence().intValue();
									platformInfo.set(index-1, xpePlfInfo);
								}
								else {
									// A platform without a sequence, or with one outside 1 to
									// plfCount, is appended after the pre-sized slots rather
									// than filling an empty one.
									platformInfo.add(xpePlfInfo);
								}
							}
						}
					}
				}
			}
		}
		return platformInfo;
	}

	/**
	 * @param inPlatformDetails RailcarPlatformDetails input.
	 * @return XpeCarPlatformInfo
	 */
	@Nullable
	private static XpeCarPlatformInfo convertToXpeCarPlatformInfo(RailcarPlatformDetails inPlatformDetails) {
		if (inPlatformDetails == null) {
			return null;
		}
		XpeCarPlatformInfo xpePlfInfo = new XpeCarPlatformInfo();

		String plfLabel = inPlatformDetails.getPlfdLabel();
		// Only the first character of the label is kept, so "A1" becomes 'A'. A null or empty
		// label is stored as '?'.
		if (StringUtils.isNotEmpty(plfLabel) && !plfLabel.isEmpty()) {
			xpePlfInfo.setCarplatforminfoPlatformLabel(plfLabel.charAt(0));

		} else {
			xpePlfInfo.setCarplatforminfoPlatformLabel('?');
		}
		// A null weight or height becomes 0 through getLongFromDouble, so a missing limit cannot
		// be told apart from a zero limit.
		xpePlfInfo.setCarplatforminfoPlatformTare(getLongFromDouble(inPlatformDetails.getPlfdTareWeightKg()));
		xpePlfInfo.setCarplatforminfoWeight20Limit(getLongFromDouble(inPlatformDetails.getPlfdWeightMax20InKg()));
		xpePlfInfo.setCarplatforminfoWeight40Limit(getLongFromDouble(inPlatformDetails.getPlfdWeightMax40InKg()));
		xpePlfInfo.setCarplatforminfoCenterWeightLimit20(getLongFromDouble(inPlatformDetails.getPlfdCenterWeightLimit20InKg()));
		xpePlfInfo.setCarplatforminfoCenterWeightLimit40(getLongFromDouble(inPlatformDetails.getPlfdCenterWeightLimit40InKg()));
		xpePlfInfo.setCarplatforminfoPlatformHeight(getLongFromDouble(inPlatformDetails.getPlfdFloorHeightCm()));

		xpePlfInfo.setCarplatforminfoAllowLower20(inPlatformDetails.getPlfdIsLower20());
		xpePlfInfo.setCarplatforminfoAllowLower40(inPlatformDetails.getPlfdIsLower40());
		xpePlfInfo.setCarplatforminfoAllowLower45(inPlatformDetails.getPlfdIsLower45());
		xpePlfInfo.setCarplatforminfoAllowLower48(inPlatformDetails.getPlfdIsLower48());
		xpePlfInfo.setCarplatforminfoAllowLower53(inPlatformDetails.getPlfdIsLower53());
		xpePlfInfo.setCarplatforminfoAllowLowerReefer(inPlatformDetails.getPlfdIsLowerReefer());

		xpePlfInfo.setCarplatforminfoAllowUpper20(inPlatformDetails.getPlfdIsUpper20());
		xpePlfInfo.setCarplatforminfoAllowUpper40(inPlatformDetails.getPlfdIsUpper40());
		xpePlfInfo.setCarplatforminfoAllowUpper45(inPlatformDetails.getPlfdIsUpper45());
		xpePlfInfo.setCarplatforminfoAllowUpper48(inPlatformDetails.getPlfdIsUpper48());
		xpePlfInfo.setCarplatforminfoAllowUpper53(inPlatformDetails.getPlfdIsUpper53());
		xpePlfInfo.setCarplatforminfoAllowUpperReefer(inPlatformDetails.getPlfdIsUpperReefer());

		// 0 = no pin configuration, 1 = no pins, 2 = fixed pins, 3 = adjustable pins
		Long pinGeometry = new Long(0);
		RailcarPinModelEnum pinModel = inPlatformDetails.getPlfdPinGeometry();
		// A null pin model, or one other than the three named values, keeps the code 0.
		if (pinModel != null) {
			if (pinModel.equals(RailcarPinModelEnum.NOPINS)) {
				pinGeometry = new Long(1);
			} else if (pinModel.equals(RailcarPinModelEnum.FIXED)) {
				pinGeometry = new Long(2);
			} else if (pinModel.equals(RailcarPinModelEnum.ADJUSTABLE)) {
				pinGeometry = new Long(3);
			}
		}

		xpePlfInfo.setCarplatforminfoPlatformPinGeometry(pinGeometry);
		// Cones are treated as required unless the details explicitly store a value.
		boolean isConesRequired = true;
		if (inPlatformDetails.getPlfdConesReq() != null) {
			isConesRequired = inPlatformDetails.getPlfdConesReq().booleanValue();
		}
		xpePlfInfo.setCarplatforminfoPlatformConesRequired(isConesRequired);

		return xpePlfInfo;
	}

	/**
	 * Truncates toward zero, so 3.9 gives 3 and -2.7 gives -2. A null input gives 0.
	 */
	private static long getLongFromDouble(Double inDouble) {
		long result = 0;
		if (inDouble != null) {
			result = inDouble.longValue();
		}
		return result;
	}

	/**
	 * Shared by every getter that reads car details. It returns null when the railcar was not
	 * resolved, which is how those getters detect a missing railcar.
	 */
	@Nullable
	private RailcarDetails getRcarDetails() {
		RailcarDetails rcarDetails = null;
		rcarDetails = _railcar != null ? _railcar.getRcarRailcarDetails() : null;
		return rcarDetails;
	}

	private final RailcarVisit _railcarVisit;
	/**
	 * Set only in the constructor, and null when the visit is null or has no railcar.
	 */
	private Railcar _railcar;
	/**
	 * These are the codes returned by getSPARCSFlatCarType and passed on by getCarFlatCarType.
	 */
	public static final int SPARCS_TOFC_FLAT_CAR = 1;
	public static final int SPARCS_COFC_FLAT_CAR = 2;
	public static final int SPARCS_CONVERTIBLE_FLAT_CAR = 3;

	/**
	 * TOFC maps to 1 and CONV maps to 3. COFC and any other value map to 2. The argument must not
	 * be null, because equals is called on it.
	 */
	public static int getSPARCSFlatCarType(FlatCarTypeEnum inFlatcarEnum) {
		int result = SPARCS_COFC_FLAT_CAR;
		if (inFlatcarEnum.equals(FlatCarTypeEnum.TOFC)) {
			result = SPARCS_TOFC_FLAT_CAR;
		} else if (inFlatcarEnum.equals(FlatCarTypeEnum.CONV)) {
			result = SPARCS_CONVERTIBLE_FLAT_CAR;
		}
		return result;
	}

	/**
	 * Used only by the constructor, to report a visit or railcar that could not be resolved.
	 */
	private static final Logger LOGGER = Logger.getLogger(XprCar.class);

}
