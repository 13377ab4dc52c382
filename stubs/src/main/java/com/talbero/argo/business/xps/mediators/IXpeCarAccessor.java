// Stand-in for the platform's XPS car accessor: what the planning-system interface reads of a railcar visit.
package com.talbero.argo.business.xps.mediators;

import com.talbero.argo.business.xps.model.XpeCarPlatformInfo;
import java.util.Collection;

/**
 * A railcar (visit) as the planning system reads it.
 */
public interface IXpeCarAccessor {

    Long getCarGkey();

    Long getCarPkey();

    String getCarId();

    String getCarSlot();

    String getCarType();

    Long getCarPlannedWeight();

    Long getCarGrossWeight();

    Long getCarTareWeight();

    String getCarTrack();

    String getCarInTrain();

    String getCarOutTrain();

    String getCarOrigin();

    String getCarDestination();

    String getCarDischarge();

    String getCarTagStatus();

    Long getCarOrderInBound();

    Long getCarOrderOutBound();

    String getCarOwner();

    Boolean getCarMajorField();

    Boolean getCarConfirmedToHost();

    Boolean getCarDelivered();

    Boolean getCarUpperCarLocked();

    Boolean getCarLowerCarLocked();

    Boolean getCarIdNeedsResolving();

    Boolean getCarIsInspected();

    Boolean getCarIsDamaged();

    Long getCarValidColumns();

    Collection getCarSlotArray();

    Long getCarCreated();

    Long getCarLastDelivered();

    Long getCarTimesDelivered();

    Long getCarOrderOnTrack();

    Long getCarWeightLimit();

    Boolean getCarDirectionFlipped();

    Boolean getCarDisconnectedAtLow();

    Long getCarTrackXCoord();

    String getCarTofcConfig();

    String getCarTrainNotes();

    Long getCarLoadPattern();

    String getCarUser1();

    String getCarUser2();

    String getCarUser3();

    Long getCarSpottingStatus();

    String getCarPlatTransferPoints();

    String getCarInTrainCusName1();

    String getCarInTrainCusName2();

    String getCarOutTrainCusName1();

    String getCarOutTrainCusName2();

    Long getCarFlatCarType();

    Long getCarFullLength();

    Long getCarTiersHigh();

    Long getCarNumPlatforms();

    Long getCarNum20sPerPlatform();

    Boolean getCarIsHighSided();

    Long getCarFloorHeight();

    String getCarCurrentPinSettings();

    String getCarFuturePinSettings();

    Collection<XpeCarPlatformInfo> getCarPlatformInfo();
}
