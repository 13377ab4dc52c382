package com.talbero.rail.business.entity;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.EdiTvFlexFields;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.internationalization.IMessageTranslatorProvider;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.SpottingStatusEnum;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.util.GeoPoint;
import com.talbero.spatial.util.JTSUtils;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Spotting results are kept in the railcar visit's spotting status: the method used on success,
 * FLD on failure.
 */
public class RailManagerPea extends BaseSessionPea implements RailManager, ArgoRailManager
{
    private static final Logger LOGGER = Logger.getLogger(com.talbero.rail.business.entity.RailManagerPea.class);

    private void postTvFlexFields(TrainVisitDetails inTvd, EdiTvFlexFields inEdiTvFlexFields)
	{
		// Only non-null EDI values are copied, so a null field leaves the visit's existing value
		// in place.
		if (inEdiTvFlexFields.getRvdtlsFlexString01() != null)
			inTvd.setRvdtlsFlexString01(inEdiTvFlexFields.getRvdtlsFlexString01());
		if (inEdiTvFlexFields.getRvdtlsFlexString02() != null)
			inTvd.setRvdtlsFlexString02(inEdiTvFlexFields.getRvdtlsFlexString02());
		if (inEdiTvFlexFields.getRvdtlsFlexString03() != null)
			inTvd.setRvdtlsFlexString03(inEdiTvFlexFields.getRvdtlsFlexString03());
		if (inEdiTvFlexFields.getRvdtlsFlexString04() != null)
			inTvd.setRvdtlsFlexString04(inEdiTvFlexFields.getRvdtlsFlexString04());
		if (inEdiTvFlexFields.getRvdtlsFlexString05() != null)
			inTvd.setRvdtlsFlexString05(inEdiTvFlexFields.getRvdtlsFlexString05());
		if (inEdiTvFlexFields.getRvdtlsFlexString06() != null)
			inTvd.setRvdtlsFlexString06(inEdiTvFlexFields.getRvdtlsFlexString06());
		if (inEdiTvFlexFields.getRvdtlsFlexString07() != null)
			inTvd.setRvdtlsFlexString07(inEdiTvFlexFields.getRvdtlsFlexString07());
		if (inEdiTvFlexFields.getRvdtlsFlexString08() != null)
			inTvd.setRvdtlsFlexString08(inEdiTvFlexFields.getRvdtlsFlexString08());
	}

    /**
     * Returns railcar anchored point
     */
    @Override
    public Point getRailcarCentroid(Serializable inRcVGkey) {
        Point result = null;
        RailcarVisit rcarVisit = RailcarVisit.hydrate(inRcVGkey);
        LocPosition railcarVisitPosition = rcarVisit.getRcarvPosition();
        // Returns null when the visit has no position.
        if (railcarVisitPosition != null) {
            result = railcarVisitPosition.getPosAnchor();
        }
        return result;
    }

    /**
     * Get list of yard rail pre-stage blocks
     */
    @Override
    public List<String> getRailPrestageBlocks(Serializable inRcVGkey) {
        Point result = null;
        RailcarVisit rcarVisit = RailcarVisit.hydrate(inRcVGkey);
        String slot = rcarVisit.getRcarvPosition() != null ? rcarVisit.getRcarvPosition().getPosSlot() : null;
        // The slot is split on "-" and its first part is the track, so "001-2" gives "001".
        // Prestage blocks are then looked up under that track bin's parent.
        String[] railLocation = slot != null ? slot.split("\\-") :null;
        String track = railLocation != null &&  railLocation.length > 0? railLocation[0] : null;
        Facility facility = rcarVisit.getLocFacility();
        Yard yard = null;
        try {
            // A BizViolation from the active-yard lookup is rethrown as an unchecked BizFailure.
            yard = facility.getActiveYard();
        } catch (BizViolation inBizViolation) {
            throw BizFailure.wrap(inBizViolation);
        }
        AbstractBin yardModel = yard.getYrdBinModel();
        AbstractBin trackBin = getYardUtils().findRailTrack(track, yardModel.getAbnGkey());
        return getYardUtils().getRailPrestageBlocks(trackBin.getAbnParentBin().getAbnGkey());
    }

    @Override
    @Nullable
    public Map<Long, Point> getRailcarPlatformsCentroids(Serializable inRcVGkey) {
        RailcarVisit rcarVisit = RailcarVisit.hydrate(inRcVGkey);
        try {
            // On a BizViolation this logs and returns null, so callers must handle a null map.
            return rcarVisit.getRailcarPlatformCentroid();
        } catch (BizViolation inBizViolation) {
            LOGGER.error("Exception occurred when computing railcar platform centroid: " + inBizViolation);
            return null;
        }
    }

    public double getRailcarCentroidOffset(Serializable inRcVGkey, int inPlatformSeqId, double inPlatformOffset) {
        RailcarVisit rcarVisit = RailcarVisit.hydrate(inRcVGkey);
        return rcarVisit.getRailcarCentroidOffset(inPlatformSeqId, inPlatformOffset);
    }


    @Override
    public void updateSpottingStatus(Serializable[] inRailcarGkeys) {
        // A null or empty array does nothing.
        if (inRailcarGkeys != null && inRailcarGkeys.length > 0) {
            Set<String> parsedSegmentSet = new HashSet<String>(inRailcarGkeys.length);

            for (Serializable rcvGkey : inRailcarGkeys) {
                RailcarVisit rcv = RailcarVisit.hydrate(rcvGkey);
                rcv.resetSpottingStatus();

                String segmentId = rcv.getRcarvSegmentId();
                // A segment's same-track railcars are reset only the first time its segment ID is
                // seen in this call, so several gkeys from one segment trigger one extraction. The
                // listed railcar itself is always reset above, and a null segment ID is tracked
                // like any other.
                if (!parsedSegmentSet.contains(segmentId)){
                    List<RailcarVisit> rcvsInSameSegment = rcv.extractRailcarsInSameSegmentSameTrack();

                    for (RailcarVisit rc : rcvsInSameSegment) {
                        rc.resetSpottingStatus();
                    }
                }

                parsedSegmentSet.add(segmentId);
            }
        }
    }

    @Override
    public void resetRailcarPosition(Serializable[] inRailcarVisitGkeys) {

        // A null or empty array does nothing; otherwise each visit's position is reset
        // independently.
        if (inRailcarVisitGkeys != null && inRailcarVisitGkeys.length > 0) {
            for (Serializable rcvGkey : inRailcarVisitGkeys) {
                RailcarVisit rcv = RailcarVisit.hydrate(rcvGkey);
                rcv.resetRailcarPosition();
            }
        }
    }

    /**
     * Locate railcar by Transfer Point.
     *
     * @param inTrack      e.g. "001" or "001-2"
     * @param inPlatformId cartProfileSequence
     */
    @Override
    public void locateByTransferPoint(@NotNull Serializable inRcvGkey, String inTrack, Integer inPlatformId, String inTransferPoint) throws BizViolation {
        // Empty tokens are kept. "001-2" gives track "001" and spot "2", "001" gives no spot, and
        // "-2" gives an empty track. A blank or non-digit spot becomes a null sequence.
        String[] trackWithSpot = inTrack == null ? null : StringUtils.splitPreserveAllTokens(inTrack, "-");
        String track = trackWithSpot == null ? null : trackWithSpot[0];
        String spot = trackWithSpot == null ? null : trackWithSpot.length > 1 ? trackWithSpot[1] : null;
        // A digit-only spot too large for an int makes Integer.valueOf throw
        // NumberFormatException.
        Integer rcSeqOnTrack = StringUtils.isNotBlank(spot) && StringUtils.isNumeric(spot) ? Integer.valueOf(spot) : null;
        locateRailcarBySpottingType(inRcvGkey, track, rcSeqOnTrack, inPlatformId, inTransferPoint, null, null, SpottingStatusEnum.TP);
    }

    private void processRailSpotting(Serializable inRcvGkey, RailcarVisit inRcv, String inTrack, String inSpot, LocPosition inRcarvPosition, SpottingStatusEnum inSpottingStatusEnum)
            throws BizViolation {
        Point rcvPosAnchor = inRcarvPosition != null ? inRcarvPosition.getPosAnchor() : null;

        // A missing or invalid anchor means the railcar does not fit on the track. It is marked
        // FLD and no positions change.
        if(!JTSUtils.isValidPoint(rcvPosAnchor)) {
            recordSpottingFailedServiceEvent(inRcv, RailPropertyKeys.RAILCAR_DOES_NOT_FIT_ON_RAIL_TRACK, new Object[] {inRcv.getRcarvId()});
            return;
        }

        // Spotting needs an all-digit spot on the track. Otherwise the railcar is marked FLD with
        // INVALID_SEQUENCE_ON_TRAIN.
        if (!StringUtils.isBlank(inSpot) && StringUtils.isNumeric(inSpot)) {
            // The old status is read before the update so the RAILCAR_SPOTTED event can record the
            // change from old to new.
            SpottingStatusEnum oldSpottingStatus = inRcv.getRcarvSpottingStatus();
            inRcv.updateRcarvSpottingStatus(inSpottingStatusEnum);
            recordSpottingServiceEvent(inRcv, RailPropertyKeys.RAILCAR_HAS_BEEN_SPOTTED, new Object[] {inRcv.getRcarvId()}, oldSpottingStatus);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(String.format("Spotting RailcarVisit[%s] by spotting method[%s]", inRcv.getRcarvId(), inSpottingStatusEnum));
            }

            List<RailcarVisit> rcvsInSameSegment = inRcv.extractRailcarsInSameSegmentSameTrack();
            // Railcars before this one are collected first, then this railcar's own gkey, then
            // those after it, so the TzPoint pass below runs in that order.
            List<Serializable> updateRailcarsList =  updateRailcarsPosAnchorPoint(inRcv, rcvsInSameSegment, false); // Before
            updateRailcarsList.add(inRcvGkey);
            updateRailcarsList.addAll(updateRailcarsPosAnchorPoint(inRcv, rcvsInSameSegment, true)); // After.
            // Post Updates to DB
            HibernateApi.getInstance().flush();
            // Update TzPoint:
            for (Serializable rcvGkey : updateRailcarsList) {
                // The preceding flush writes the moved anchor points to the database first, so
                // queries made while recomputing TzPoints and track X coordinates see the new
                // positions.
                updateTzPointsAndTrackXCoord(rcvGkey, null); // Update/ Calculates TzPoint
            }
        } else {
            recordSpottingFailedServiceEvent(inRcv, RailPropertyKeys.INVALID_SEQUENCE_ON_TRAIN, new Object[] {inRcv.getRcarvId(), inTrack, inSpot});
        }
    }

    private void recordSpottingFailedServiceEvent(RailcarVisit inRcv, PropertyKey inPropertyKey, Object[] inPropertyParams) throws BizViolation{
        try {
            Locale locale = ContextHelper.getThreadUserContext().getUserLocale();
            IMessageTranslatorProvider translatorProvider = (IMessageTranslatorProvider) PortalApplicationContext.getBean("messageTranslatorProvider");
            MessageTranslator messageTranslator = translatorProvider.getMessageTranslator(locale);
            String message = messageTranslator.getMessage(inPropertyKey, inPropertyParams);
            getServicesManager().recordEvent(EventEnum.RAILCAR_SPOTTING_FAILED, message, null, null, inRcv);
        } catch (BizViolation inBizViolation) {
            //Do not throw here - records to server log
            LOGGER.error("Exception occured when recording RAILCAR_SPOTTING_FAILED event for " + inRcv.getRcarvId() + " : " + inBizViolation);
        }

        // This runs even when recording the event failed: the railcar is always marked FLD and a
        // warning is added to the thread's message collector.
        inRcv.updateRcarvSpottingStatus(SpottingStatusEnum.FLD);
        ContextHelper.getThreadMessageCollector().appendMessage(MessageLevel.WARNING, inPropertyKey, null, inPropertyParams);
    }

    /**
     * Records the status change from inOldValue to the current status, so the status must already
     * be updated when this is called. Event failures are only logged.
     */
    private void recordSpottingServiceEvent(RailcarVisit inRcv, PropertyKey inPropertyKey, Object[] inPropertyParams, SpottingStatusEnum inOldValue) throws BizViolation {
        try {
            Locale locale = ContextHelper.getThreadUserContext().getUserLocale();
            IMessageTranslatorProvider translatorProvider = (IMessageTranslatorProvider) PortalApplicationContext.getBean("messageTranslatorProvider");
            MessageTranslator messageTranslator = translatorProvider.getMessageTranslator(locale);
            String message = messageTranslator.getMessage(inPropertyKey, inPropertyParams);
            FieldChanges changes = new FieldChanges();
            changes.setFieldChange(RailField.RCARV_SPOTTING_STATUS, inOldValue, inRcv.getRcarvSpottingStatus());
            getServicesManager().recordEvent(EventEnum.RAILCAR_SPOTTED, message, null, null, inRcv, changes);
            LOGGER.info(message);
        } catch (BizViolation inBizViolation) {
            //Do not throw here - records to server log
            LOGGER.error("Exception occured when recording RAILCAR_SPOTTED event for " + inRcv.getRcarvId() + " : " + inBizViolation);
        }
    }

    @NotNull
    private static ServicesManager getServicesManager() {
        return (ServicesManager) Roastery.getBean("servicesManager");
    }

    private BizViolation raiseRailSpottingFailedWarning(RailcarVisit inRcv, BizViolation inOutBizViolation) {
        // Sets FLD and flushes it, then returns the same violation object with its severity
        // lowered to WARNING.
        inRcv.updateRcarvSpottingStatus(SpottingStatusEnum.FLD);
        HibernateApi.getInstance().flush();
        inOutBizViolation.setSeverity(MessageLevel.WARNING);
        return inOutBizViolation;
    }

    /**
     * Process ECS spotting data.
     */
    public static void updateSpottingStatusByECS(@NotNull Serializable inRailcarVisitGkey, String inSlotPosition, Point inSlotPoint) {
        // Only railcars already spotted by TP, MARK or GPS are refined with ECS data. Any other
        // status, including null or FLD, returns without change.
        RailcarVisit rCarVisit = RailcarVisit.hydrate(inRailcarVisitGkey);
        // Cases in which we do nothing
        if(rCarVisit==null || rCarVisit.getRcarvSpottingStatus()==null || (!SpottingStatusEnum.TP.equals(rCarVisit.getRcarvSpottingStatus())
                && !SpottingStatusEnum.MARK.equals(rCarVisit.getRcarvSpottingStatus())
                && !SpottingStatusEnum.GPS.equals(rCarVisit.getRcarvSpottingStatus()))){
            return;
        }
        // No slot data to spot with
        if (inSlotPoint == null || inSlotPosition.isEmpty()) {
            return;
        }
        Yard yard;
        yard = ContextHelper.getThreadYard();
        AbstractBin yrdBinModel = yard.getYrdBinModel();
        GeoPoint geoPoint = yrdBinModel.getGeoPointFromXYPoint(inSlotPoint);

        if(geoPoint == null) {
            LOGGER.error("updateSpottingStatusByECS: Cannot obtain GeoPoint from XYPoint.");
            return;
        }

        try {
            // Get RailcarPlatform
            String cntNewCurrentSlot = inSlotPosition;
            Map<String, Object> parseResult = null;
            try {
                parseResult = rCarVisit.getRcarvRailcar().resolveSlotToPlatform(cntNewCurrentSlot);
            } catch (BizViolation inBizViolation) {
                // The slot-resolution failure is wrapped as an unchecked BizFailure, so it escapes
                // the outer catch, which only logs a BizViolation.
                throw BizFailure.wrap(inBizViolation);
            }
            RailcarPlatform rcarPlatform = (RailcarPlatform) parseResult.get("PLATFORM");
            Integer rCarPlatSeqNum = rcarPlatform.getRcarplfRailcarPlatformDetails().getPlfdSequence().intValue();

            // The method is static, so a new instance is needed to reach locateByECS. Track and
            // sequence come from the visit; only the platform and coordinates come from the ECS
            // data.
            RailManagerPea railmanagerPea = new RailManagerPea();
            railmanagerPea.locateByECS(rCarVisit.getRcarvId(),
                    rCarVisit.getRcarvTrack(),
                    rCarVisit.getSeqNbr().intValue(),
                    rCarPlatSeqNum,
                    geoPoint.getLatitude(),
                    geoPoint.getLongitude());
        } catch (BizViolation inBizViolation) {
            LOGGER.warn(inBizViolation);
        }
    }

    /**
     * @see com.talbero.rail.business.entity.RailManagerPea#locateByTransferPoint(Serializable, String, Integer, String)
     */
    @Override
    public void locateByGps(String inRailcarId, String inTrackName, Integer inSeqOnTrack, Integer inPlatformSequence,
                            Double inLatDeg, Double inLongDeg) throws BizViolation {

        Railcar railcar = Railcar.findRailcar(inRailcarId);
        RailcarVisit rcv = RailcarVisit.findActiveRailCarVisit(railcar);
        // With no active visit the caller gets a BizViolation. This is the only failure here that
        // is thrown.
        if (rcv == null) {
            String message = String.format("Unable to find active railcar visit for railcar [%s].", inRailcarId);
            LOGGER.error(message);
            BizViolation bizViolation = BizViolation.create(BizFailure.create(message));
            throw bizViolation;
        }

        Yard yard;
        yard = ContextHelper.getThreadYard();
        // A missing yard or bin model only logs and returns. No failed-spotting event is recorded
        // and the spotting status is left as it was.
        if (yard == null) {
            LOGGER.error("Error in locateByGps: Yard is null.");
            return;
        }
        AbstractBin yardBinModel = yard.getYrdBinModel();
        if (yardBinModel == null) {
            LOGGER.error("Error in locateByGps: YardBinModel is null. No Active Yard found.");
            return;
        }
        Serializable yardBinModelGkey = yardBinModel.getAbnGkey();

        Point xyPoint = null;

        if(inLatDeg != null && inLongDeg != null) {
            xyPoint = getXYPointFromGPSPoint(inLatDeg, inLongDeg, null, null, null, yardBinModelGkey);
        }

        // The distance along the track is rounded to the nearest centimetre, so 1234.6 becomes
        // 1235. Latitude and longitude must both be present. Otherwise, or if no point results, a
        // failed-spotting event is recorded with longitude before latitude.
        if(xyPoint != null && !xyPoint.isEmpty()) {
            //Get Offset in cm for centroid from origin:
            int platformOffsetInCm = (int) Math.round(getYardUtils().getDistanceAlongRailTrack(inTrackName, xyPoint));
            // Locate Railcar by GPS
            locateRailcarBySpottingType(rcv.getRcarvGkey(), inTrackName, inSeqOnTrack, inPlatformSequence, "", null, platformOffsetInCm, SpottingStatusEnum.GPS);
        }
        else {
            recordSpottingFailedServiceEvent(rcv, RailPropertyKeys.INVALID_GPS_COORD_FOR_RAIL_SPOTTING,
                    new Object[] {String.valueOf(inLongDeg), String.valueOf(inLatDeg)});
        }
    }

    /**
     * Spot a railcar by ECS data.
     * @see com.talbero.rail.business.entity.RailManagerPea#locateByTransferPoint(Serializable, String, Integer, String)
     */
    @Override
    public void spotByECS(String inRailcarId, String inPlatformRow, String inSlotColumn, Double inPosLatInDeg,
                          Double inPosLongInDeg, Double inPosCartesianX, Double inPosCartesianY, String inOriginId, Boolean inIs40ftSlot) throws BizViolation {

        Railcar railcar = Railcar.findRailcar(inRailcarId);
        RailcarVisit rcv = RailcarVisit.findActiveRailCarVisit(railcar);
        if (rcv == null) {
            String message = String.format("Unable to find active railcar visit for railcar [%s].", inRailcarId);
            LOGGER.error(message);
            BizViolation bizViolation = BizViolation.create(BizFailure.create(message));
            throw bizViolation;
        }

        Yard yard;
        yard = ContextHelper.getThreadYard();
        // As in locateByGps, a missing yard or bin model returns quietly, leaving the spotting
        // status unchanged.
        if (yard == null) {
            LOGGER.error("Error in spotByECS: Yard is null.");
            return;
        }
        AbstractBin yardBinModel = yard.getYrdBinModel();
        if (yardBinModel == null) {
            LOGGER.error("Error in spotByECS: YardBinModel is null. No Active Yard found.");
            return;
        }
        Serializable yardBinModelGkey = yardBinModel.getAbnGkey();

        Point xyPoint = getXYPointFromGPSPoint(inPosLatInDeg, inPosLongInDeg, inPosCartesianX, inPosCartesianY, inOriginId, yardBinModelGkey);

        if (rcv != null && JTSUtils.isValidPoint(xyPoint)) {

            String trackName = rcv.getRcarvTrack();
            String rcarSeqOnTrain = rcv.getRcarvTrackSlot();
            Integer rcarSeqOnTrainInt = null;
            Integer slotIndex = null;
            if (StringUtils.isNotBlank(rcarSeqOnTrain) && StringUtils.isNumeric(rcarSeqOnTrain)) {
                rcarSeqOnTrainInt = Integer.parseInt(rcarSeqOnTrain);
            }
            if (StringUtils.isNotBlank(inSlotColumn) && StringUtils.isNumeric(inSlotColumn)) {
                slotIndex = Integer.parseInt(inSlotColumn);
            }

            // Get Platform
            Set rcarPlatforms = railcar.getRcarPlatforms();
            if(rcarPlatforms == null || rcarPlatforms.isEmpty()) {
                LOGGER.error("Railcar " + inRailcarId + " badly configured. It has no platforms defined.");
                return;
            }
            Object[] plfArray = rcarPlatforms.toArray();
            Integer platformSeq = null;

            // Get platform Sequence from platform row in Message
            for(Object obj: plfArray) {
                RailcarPlatform rcarPlf = (RailcarPlatform) obj;
                RailcarPlatformDetails rcarPlfDetails = rcarPlf.getRcarplfRailcarPlatformDetails();
                if(inPlatformRow.equals(rcarPlfDetails.getPlfdLabel()) ||
                        inPlatformRow.equals(String.valueOf(rcarPlfDetails.getPlfdSequence()))) {
                    platformSeq = rcarPlfDetails.getPlfdSequence().intValue();
                    break;
                }
            }

            // All four values must be present. If the track slot or slot column is not all digits,
            // or no platform matches, the method returns without spotting and without recording a
            // failure. The int cast truncates the offset, so 1234.9 becomes 1234 cm, where
            // locateByGps rounds instead.
            if (trackName != null && rcarSeqOnTrainInt != null && slotIndex != null && platformSeq != null) {
                //Get Offset that determines the centroid:
                int platformOffsetInCm = (int) getPlatformCentroidOffsetFromSlotCentroidOffsetInCm(slotIndex, rcv, yardBinModelGkey, xyPoint, inIs40ftSlot);
                // Spot by using ECS
                locateRailcarBySpottingType(rcv.getRcarvGkey(), trackName, rcarSeqOnTrainInt, platformSeq, "", null, platformOffsetInCm, SpottingStatusEnum.ECS);
            }
        }
    }

}
