package com.talbero.rail.business.entity;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.unit.LengthUnit;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.SpottingStatusEnum;
import com.talbero.rail.business.util.RailBizUtil;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.util.JTSUtils;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.util.AffineTransformation;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class RailManagerPea extends BaseSessionPea implements RailManager, ArgoRailManager {

	private static final Logger LOGGER = Logger.getLogger(RailManagerPea.class);

	/**
	 * Cartesian X/Y take precedence over lat/long. With an origin id the point is mapped through
	 * the origin transforms; without one it is used as given. Returns null when neither pair is
	 * complete or no transform map exists.
	 */
	private Point getXYPointFromGPSPoint(Double inPosLatInDeg, Double inPosLongInDeg, Double inPosCartesianX, Double inPosCartesianY, String inOriginId, Serializable inYardBinModelGkey) {
		Point result = null;
		if (inPosCartesianX != null && inPosCartesianY != null) {
			if (StringUtils.isNotBlank(inOriginId)) {
				Map<String, AffineTransformation> transformationMap = getYardUtils().getXYShiftAffineTransformation(inYardBinModelGkey, inOriginId);
				if (transformationMap != null) {
					AffineTransformation originRotation = transformationMap.get("rotationAffTrans");
					AffineTransformation originRotationInverse = transformationMap.get("rotationAffTransInverse");
					AffineTransformation translation = transformationMap.get("translationAffTrans");
					AffineTransformation translationInverse = transformationMap.get("translationAffTransInverse");
					// The point is built only when at least one inverse transform is present;
					// otherwise the result stays null even though X and Y were given.
					if (originRotationInverse != null || translationInverse != null) {
						result = new GeometryFactory().createPoint(new Coordinate(inPosCartesianX, inPosCartesianY));
						JTSUtils.transformGeometryInverse(result, originRotation, translation);
					}
				}
			} else {
				result = new GeometryFactory().createPoint(new Coordinate(inPosCartesianX, inPosCartesianY));
			}
		} else if (inPosLatInDeg != null && inPosLongInDeg != null) {
			// Lat/long is converted to map X/Y in cm using two reference points, each paired with
			// its long/lat.
			Map<String, Point> refPointsXYLatLongPointsMap = getYardUtils().getMapReferencePointsXYAndLongLatPoints(inYardBinModelGkey);
			Point mapXY1 = refPointsXYLatLongPointsMap.get("refPoint1MapXYPoint");
			Point longLat1 = refPointsXYLatLongPointsMap.get("refPoint1LongLatPoint");
			Point mapXY2 = refPointsXYLatLongPointsMap.get("refPoint2MapXYPoint");
			Point longLat2 = refPointsXYLatLongPointsMap.get("refPoint2LongLatPoint");
			// A JTS Coordinate is (x, y), so longitude goes first and latitude second.
			Point lonLatPt = new GeometryFactory().createPoint(new Coordinate(inPosLongInDeg, inPosLatInDeg));
			result = JTSUtils.convertLatLongToXYInCm(lonLatPt, mapXY1, mapXY2, longLat1, longLat2);
		}
		return result;
	}
	/**
	 * Returns the platform centroid offset in cm derived from the slot centroid offset of the given point.
	 *
	 * @param inSlotIndex          - slot index
	 * @param inRcv
	 * @param inYardBinModelGkey
	 * @param inXyPoint
	 * @param inIs40ftSlot
	 * @return double
	 */
	public static double getPlatformCentroidOffsetFromSlotCentroidOffsetInCm(final int inSlotIndex, final RailcarVisit inRcv, final Serializable inYardBinModelGkey, final Point inXyPoint, final Boolean inIs40ftSlot) {
		// Stays 0.0 when the track, a valid point or the centerline is missing, so 0 is also
		// returned when no offset could be found.
		double platformOffsetInCm = 0.0D;
		String trackName = inRcv.getRcarvTrack();
		AbstractBin bin = getYardUtils().findRailTrack(trackName, inYardBinModelGkey);
		if (bin != null && JTSUtils.isValidPoint(inXyPoint)) {
			LineString centerLine = (LineString) bin.getAbnCenterline();
			if (centerLine != null) {
				Point point = JTSUtils.getProjectionPoint(centerLine, inXyPoint);
				double slotOffset = JTSUtils.getDistanceAlongLineString(centerLine, point);
				Railcar railcar = inRcv.getRcarvRailcar();
				long max20sPerPlatform = railcar.getRcarRailcarDetails().getRcdMax20sPerPlatform();
				// A null flipped flag counts as not flipped.
				boolean isRcarvDirFlipped = Boolean.TRUE.equals(inRcv.getRcarvIsDirFlipped());
				platformOffsetInCm = RailBizUtil.getPlatformOffsetFromSlotOffsetInCm(isRcarvDirFlipped, inIs40ftSlot, (int) max20sPerPlatform, slotOffset, inSlotIndex);
			}
		}
		return platformOffsetInCm;
	}
	@Override
	public void locateByECS(String inRailcarId, String inTrackName, Integer inSeqOnTrack, Integer inPlatformSequence, Double inLatDeg, Double inLongDeg) throws BizViolation {
		Railcar railcar = Railcar.findRailcar(inRailcarId);
		RailcarVisit rcv = RailcarVisit.findActiveRailCarVisit(railcar);
		if (rcv == null) {
			String message = String.format("Unable to find active railcar visit for railcar [%s].", inRailcarId);
			LOGGER.error(message);
			BizViolation bizViolation = BizViolation.create(BizFailure.create(message));
			throw bizViolation;
		}
		Point xyPoint = null;
		if (inLatDeg != null && inLongDeg != null) {
			xyPoint = getYardUtils().getXYPointFromGeoPoint(inLatDeg, inLongDeg);
		}
		if (xyPoint != null && !xyPoint.isEmpty()) {
			// The distance is rounded to whole cm and then cut to whole meters, and the spotting
			// call multiplies it by 100 again. For example, 12345.6 cm becomes 12346 cm, then 123
			// m, then 12300 cm, so anything below a meter is lost.
			int meterMarkInCm = (int) Math.round(getYardUtils().getDistanceAlongRailTrack(inTrackName, xyPoint));
			int meterMark = (int) UnitUtils.convertTo(meterMarkInCm, LengthUnit.CENTIMETERS, LengthUnit.METERS);
			// An empty transfer point sends the spotting down the meter-mark branch, with no GPS
			// offset.
			locateRailcarBySpottingType(rcv.getRcarvGkey(), inTrackName, inSeqOnTrack, inPlatformSequence, "", meterMark, null, SpottingStatusEnum.ECS);
		}
	}

	@Override
	public void spotRailcar(String inRailcarId, String inTrackName, Integer inSeqOnTrack, Integer inPlatformSequence, Double inLatDeg, Double inLongDeg, Double inMeterMark, String inTransferPoint) throws BizViolation {
		Railcar railcar = Railcar.findRailcar(inRailcarId);
		RailcarVisit rcv = RailcarVisit.findActiveRailCarVisit(railcar);
		String trackPos = getTrackPos(inTrackName, inSeqOnTrack);
		if (inLatDeg != null && inLongDeg != null) {
			locateByGps(inRailcarId, inTrackName, inSeqOnTrack, inPlatformSequence, inLatDeg, inLongDeg);
		} else if (inMeterMark != null) {
			locateByMeterMark(rcv.getRcarvGkey(), trackPos, inPlatformSequence, (inMeterMark.intValue()));
		} else if (inTransferPoint != null) {
			locateByTransferPoint(rcv.getRcarvGkey(), trackPos, inPlatformSequence, inTransferPoint);
		}
	}


	/**
	 * Returns the track name joined with the position on the track.
	 */
	private static String getTrackPos(String inTrackName, Integer inSeqOnTrack) {
		// A null sequence leaves a trailing dash, e.g. "T1-".
		return inTrackName + "-" + (inSeqOnTrack != null ? inSeqOnTrack : "");
	}

	/**
	 * Spots the railcar visit on the given track using a transfer point, a meter mark or a GPS/ECS offset.
	 *
	 * @param inRcvGkey
	 * @param inTrackName
	 * @param inSeqOnTrack
	 * @param inPlatformSequence
	 * @param inTransferPoint
	 * @param inMeterMark
	 * @param inGpsPointOffsetInCm
	 * @param inSpottingStatusEnum
	 */
	@Override
	public void locateRailcarBySpottingType(final Serializable inRcvGkey, final String inTrackName, final Integer inSeqOnTrack, final Integer inPlatformSequence, final String inTransferPoint, final Integer inMeterMark, final Integer inGpsPointOffsetInCm, SpottingStatusEnum inSpottingStatusEnum) throws BizViolation {
		RailcarVisit rcv = RailcarVisit.hydrate(inRcvGkey);
		String railcarId = rcv.getRcarvId();
		// ECS spotting is skipped quietly, without an exception, unless the setting allows it.
		if (inSpottingStatusEnum.equals(SpottingStatusEnum.ECS)) {
			boolean isECSSpottingRequired = doECSRailcarVisitSpotting(ContextHelper.getThreadUserContext());
			if (!isECSSpottingRequired) {
				LOGGER.info("Railcar " + railcarId + " will not be spotted by ECS.  Setting RAIL_ALLOW_ECS_RAILCAR_SPOTTING must be turned on.");
				return;
			}
		}
		if (inPlatformSequence == null) {
			throw BizViolation.create(RailPropertyKeys.INVALID_PLATFORM_SEQUENCE, null, railcarId);
		}
		//Make sure the railcar details record exists, otherwise it cannot be spotted.
		RailcarDetails railcarDetails = rcv.getRcarvRailcar().getRcarRailcarDetails();
		if (railcarDetails == null) {
			throw BizViolation.create(RailPropertyKeys.MISSING_RAILCAR_DETAILS, null, railcarId);
		}
		Double railcarLength = railcarDetails.getRcdLengthCm();
		if (railcarLength == null) {
			throw BizViolation.create(RailPropertyKeys.INVALID_RAILCAR_LENGTH, null, railcarId);
		}
		if (StringUtils.isBlank(inTrackName)) {
			//throw an exception that the track name is required to spot the railcar.
			throw BizViolation.create(RailPropertyKeys.MISSING_INPUT_TRACK_NAME_FOR_SPOTTING, null, railcarId);
		}
		SpottingStatusEnum spottingStatus = rcv.getRcarvSpottingStatus();
		if (!rcv.isTrainVisitPhaseValidForSpotting()) {
			throw BizViolation.create(RailPropertyKeys.INVALID_TRAIN_VISIT_PHASE, null, rcv.getRcarTrainVisitPhase());
		}
		// Spotting that does not come from ECS is allowed only from NOTSPOTTED, CALCULATED or FLD.
		// ECS spotting may re-spot a railcar whatever its current status.
		if (SpottingStatusEnum.ECS != inSpottingStatusEnum && SpottingStatusEnum.NOTSPOTTED != spottingStatus && SpottingStatusEnum.CALCULATED != spottingStatus && SpottingStatusEnum.FLD != spottingStatus) {
			throw BizViolation.create(RailPropertyKeys.INVALID_SPOTTING_STATUS, null, rcv.getRcarvId(), spottingStatus);
		}
		String spot = String.valueOf(inSeqOnTrack);
		String transferPoint = (inTransferPoint != null ? inTransferPoint : "");
		boolean isRailcarWithInTrackRange = false;
		Point spottingPointProjectedOnTrack = null;
		Yard yard = ContextHelper.getThreadYard();
		Serializable yardModelGkey = null;
		if (yard != null) {
			AbstractBin yardBinModel = yard.getYrdBinModel();
			yardModelGkey = yardBinModel != null ? yardBinModel.getAbnGkey() : null;
		}
		// The active yard's bin model is required; this is checked only after the railcar and
		// track inputs pass.
		if (yardModelGkey == null) {
			throw BizViolation.create(RailPropertyKeys.MISSING_ACTIVE_YARD_MODEL, null);
		}
		//first, check to see if a TP was entered.
		if (StringUtils.isNotBlank(transferPoint)) {
			spottingPointProjectedOnTrack = getYardUtils().getProjectedPointOnRailTrackForRailTzSlot(inTrackName, transferPoint, yardModelGkey);
			// An unusable transfer point records a failed-spotting service event and returns
			// normally instead of throwing.
			if (!JTSUtils.isValidPoint(spottingPointProjectedOnTrack)) {
				recordSpottingFailedServiceEvent(rcv, RailPropertyKeys.INVALID_TP_FOR_RAIL_SPOTTING, new Object[]{transferPoint});
				return;
			}
		} else if (inMeterMark != null && inRcvGkey != null && inPlatformSequence != null) {
			// The meter mark is given in meters; convert it to cm.
			Integer meterMarkInCm = inMeterMark * 100;
			spottingPointProjectedOnTrack = getProjectedPointOnRailTrackForMeterMarkInCm(inRcvGkey, inPlatformSequence, inTrackName, meterMarkInCm, yardModelGkey);
			if (!JTSUtils.isValidPoint(spottingPointProjectedOnTrack)) {
				recordSpottingFailedServiceEvent(rcv, RailPropertyKeys.INVALID_MM_FOR_RAIL_SPOTTING, new Object[]{String.valueOf(inMeterMark)});
				return;
			}
		}
		// With neither a transfer point nor a meter mark the projected point is null, so the
		// GPS/ECS offset alone decides the fit.
		isRailcarWithInTrackRange = isRailcarWithInTrackRange(inRcvGkey, inTrackName, inPlatformSequence, railcarLength, yardModelGkey, spottingPointProjectedOnTrack, inGpsPointOffsetInCm, railcarId);
		if (!isRailcarWithInTrackRange) {
			recordSpottingFailedServiceEvent(rcv, RailPropertyKeys.RAILCAR_DOES_NOT_FIT_ON_RAIL_TRACK, new Object[]{railcarId});
			return;
		}
		LocPosition rcarvPosition = deriveRailcarPosition(inRcvGkey, inTrackName, spot, inPlatformSequence, transferPoint, inMeterMark, inGpsPointOffsetInCm);
		LOGGER.info("Attempting to spot Railcar " + railcarId + " Track: " + inTrackName + " Spot: " + spot + " Plat Seq Num: " + inPlatformSequence + " TP: " + transferPoint + " MM: " + inMeterMark + " GPS Pt Offset: " + inGpsPointOffsetInCm);
		// The position is stored on the visit before processRailSpotting, which receives the same
		// position.
		rcv.updateRcarvPosition(rcarvPosition);
		processRailSpotting(inRcvGkey, rcv, inTrackName, spot, rcarvPosition, inSpottingStatusEnum);
	}

	@Override
	public boolean isRailcarWithInTrackRange(final Serializable inRcvGkey, final String inTrackName, final Integer inPlatformSequence, final Double inRailcarLength, final Serializable inYardModelGkey, final Point inProjectedPoint, final Integer inGpsOrECSOffsetInCm, final String inRailcarId) {
		if (inPlatformSequence == null) {
			LOGGER.error(String.format("Invalid platform sequence number. Please provide a valid platform sequence number for spotting the Railcar [%s].", inRailcarId));
			return false;
		}
		AbstractBin bin = null;
		if (StringUtils.isNotBlank(inTrackName)) {
			bin = getYardUtils().findRailTrack(inTrackName, inYardModelGkey);
		}
		if (bin == null) {
			LOGGER.error(String.format("Could not find track [%s] in the Yard Model", inTrackName));
			return false;
		}
		LineString trackCenterLine = (LineString) bin.getAbnCenterline();
		if (trackCenterLine == null) {
			LOGGER.error(String.format("Track[%s] centerline geometry is not defined", inTrackName));
			return false;
		}
		double d = 0;
		// A projected point takes precedence over the offset. With neither, the result is false
		// without a log entry.
		if (inProjectedPoint != null) {
			d = JTSUtils.getDistanceAlongLineString((LineString) bin.getAbnCenterline(), inProjectedPoint);
		} else {
			if (inGpsOrECSOffsetInCm == null) return false;
			else {
				d = inGpsOrECSOffsetInCm;
			}
		}
		// A distance of exactly 0, the very start of the track, is rejected too.
		if (d <= 0) {
			LOGGER.error(String.format("In its current position, railcar [%s] extends beyond the start of the track plan. If the railcar is flipped, verify your spotting point with respect to platform sequence.", inRailcarId));
			return false;
		}
		//Get centroid
		double railcarCentroid = getRailcarCentroidOffset(inRcvGkey, inPlatformSequence, d);
		// The whole railcar must lie within 0 and the centerline length. For example, a centroid
		// at 1000 cm with a length of 1800 cm spans 100 to 1900 cm, so the track must be at least
		// 1900 cm long.
		if (railcarCentroid <= 0 //Centroid before start of track
				|| railcarCentroid - (inRailcarLength / 2) < 0 //Back of railcar before start of track
				|| railcarCentroid + (inRailcarLength / 2) > trackCenterLine.getLength()) { //Front of railcar after end of track
			LOGGER.error(String.format("In its current position, railcar [%s] extends beyond the start or end of the track plan. If the railcar is flipped, verify your spotting point with respect to platform sequence.", inRailcarId));
			return false;
		}
		return true;
	}

	/**
	 * This will return a point on the yard model track that the railcar will be spotted on.
	 * <pre>
	 * 1. Get the rail track, and the track plan.
	 * 2. Get the MMused, which comes from the yard model on the track plan.
	 * 3. Get the track start offset from the rail track.
	 * 4. Take the MM, which is given in cm.
	 * 5. And offset the MM by the MMused in step 2. and also by the track start offset.
	 * 6. Look at the centerline and find a point along the line by looking at the distance along centerline
	 * to the start point and the calculated offset from above.
	 * </pre>
	 * Returns null if the offset lies beyond the end of the track.
	 *
	 * @param inRailcarVisitGkey
	 * @param inPlatformSeq
	 * @param inRailTrackName
	 * @param inMeterMarkInCm
	 * @param inYardModelGkey
	 * @return the projected point
	 */
	@Override
	public Point getProjectedPointOnRailTrackForMeterMarkInCm(@NotNull final Serializable inRailcarVisitGkey, @NotNull final Integer inPlatformSeq, @NotNull final String inRailTrackName, @NotNull final Integer inMeterMarkInCm, @NotNull final Serializable inYardModelGkey) {
		AbstractBin railTrackBin = null;
		Point result = null;
		if (StringUtils.isNotBlank(inRailTrackName)) {
			railTrackBin = getYardUtils().findRailTrack(inRailTrackName, inYardModelGkey);
		}
		if (railTrackBin != null) {
			LineString trackCenterLine = (LineString) railTrackBin.getAbnCenterline();
			AbstractBin trackPlan = railTrackBin.getAbnParentBin(); // Need to get the Track Plan.
			if (trackCenterLine != null && trackPlan != null) {
				// The track plan offset and track start offset are scaled by 100, so they are
				// treated as meters. For example, MM 5000 cm, plan offset 10 m and start offset 20
				// m give 5000 + 1000 - 2000 = 4000 cm along the centerline.
				double meterMarkStartInCm = getYardUtils().getTrackPlanMeterMarkOffset(trackPlan.getAbnGkey()) * 100;
				double railTrackStartOffsetInCm = getYardUtils().getRailTrackStartOffset(railTrackBin.getAbnGkey()) * 100;
				double meterMarkOffsetOnTrackInCm = Math.abs((inMeterMarkInCm + meterMarkStartInCm)) - railTrackStartOffsetInCm;
				// Only the far end is checked here. The returned point is the railcar centroid
				// derived from this offset, not the meter mark itself.
				if (meterMarkOffsetOnTrackInCm > trackCenterLine.getLength()) {
					return null;
				}
				double railcarCentroid = getRailcarCentroidOffset(inRailcarVisitGkey, inPlatformSeq, meterMarkOffsetOnTrackInCm);
				// The centroid offset is measured from the centerline's start point.
				result = JTSUtils.pointAlongLineString(trackCenterLine, trackCenterLine.getStartPoint(), railcarCentroid);
			}
		}
		return result;
	}

}
