// Stand-in for the platform's XPS car mutator: how the planning-system interface writes a railcar update back.
package com.talbero.argo.business.xps.mediators;

import java.util.Collection;

/**
 * Takes a railcar update from the planning system: the setters, then finishUpdate once all values are set.
 */
public interface IXpeCarMutator {

    void setCarGkey(Long inGkey);

    void setCarPkey(Long inPkey);

    void setCarId(String inCarId);

    void setCarSlot(String inSlot);

    void setCarType(String inCarType);

    void setCarPlannedWeight(Long inPlannedWeight);

    void setCarGrossWeight(Long inGrossWeight);

    void setCarTareWeight(Long inTareWeight);

    void setCarTrack(String inTrack);

    void setCarInTrain(String inInTrain);

    void setCarOutTrain(String inOutTrain);

    void setCarOrigin(String inOrigin);

    void setCarDestination(String inDestination);

    void setCarDischarge(String inDischarge);

    void setCarTagStatus(String inTagStatus);

    void setCarOrderInBound(Long inOrderInBound);

    void setCarOrderOutBound(Long inOrderOutBound);

    void setCarOwner(String inCarOwner);

    void setCarFlatCarType(Long inFlatCarType);

    void setCarFullLength(Long inFullLength);

    void setCarTiersHigh(Long inTiersHigh);

    void setCarNumPlatforms(Long inNumPlatforms);

    void setCarDisconnectedAtLow(Boolean inDisconnectedAtLow);

    void setCarSpottingStatus(Long inSpottingStatus);

    void setCarPlatTransferPoints(String inPlatTransferPoints);

    void setCarNum20sPerPlatform(Long inNum20sPerPlatform);

    void setCarIsHighSided(Boolean inCarIsHighSided);

    void setCarFloorHeight(Long inFloorHeight);

    void setCarCurrentPinSettings(String inCarCurrentPinSettings);

    void setCarFuturePinSettings(String inCarFuturePinSettings);

    void setCarPlatformInfo(Collection inPlatformInfo);

    void setCarMajorField(Boolean inMajorField);

    void setCarConfirmedToHost(Boolean inConfirmedToHost);

    void setCarDelivered(Boolean inDelivered);

    void setCarUpperCarLocked(Boolean inUpperCarLocked);

    void setCarLowerCarLocked(Boolean inLowerCarLocked);

    void setCarIdNeedsResolving(Boolean inIdNeedsResolving);

    void setCarIsInspected(Boolean inIsInspected);

    void setCarIsDamaged(Boolean inIsDamaged);

    void setCarValidColumns(Long inValidColumns);

    void setCarSlotArray(Collection inSlotArray);

    void setCarCreated(Long inCreated);

    void setCarLastDelivered(Long inLastDelivered);

    void setCarTimesDelivered(Long inTimesDelivered);

    void setCarOrderOnTrack(Long inOrderOnTrack);

    void setCarWeightLimit(Long inWeightLimit);

    void setCarDirectionFlipped(Boolean inDirectionFlipped);

    void setCarTrackXCoord(Long inTrackXCoord);

    void setCarTofcConfig(String inTofcConfig);

    void setCarInTrainCusName1(String inInTrainCusName1);

    void setCarInTrainCusName2(String inInTrainCusName2);

    void setCarOutTrainCusName1(String inOutTrainCusName1);

    void setCarOutTrainCusName2(String inOutTrainCusName2);

    void setCarTrainNotes(String inTrainNotes);

    void setCarLoadPattern(Long inCarLoadPattern);

    void setCarUser1(String inCarUser1);

    void setCarUser2(String inCarUser2);

    void setCarUser3(String inCarUser3);

    void finishUpdate();
}
