package com.talbero.rail.business.entity;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.api.ArgoEdiUtils;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.SpottingStatusEnum;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.util.JTSUtils;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unchecked")
public class RailManagerPea extends BaseSessionPea implements RailManager, ArgoRailManager {

	private static final Logger LOGGER = Logger.getLogger(RailManagerPea.class);
    /**
     * Starting from the given railcar, projects the anchor point of each adjacent railcar on the Rail Track Line String,
     * one after another, until a spotted railcar or the end of the list is reached.
     *
     * @param inRcv             - Railcar whose anchor point is used as the starting point
     * @param inRcvsInSameSegment  -List of Railcar Visits(Same Rail Segment) for which GPS/Track/Seq/Platform details are available
     * @param inUpdateNext      - true if the processing should be done for changed railcar and it followers. false if the processing should be done for changed railcar and it predecessors
     * @return -List of Railcar Visit gkeys for which the projected anchor points are mapped and updated on to Rail Track Line String.
     * @throws BizViolation - Biz Violation
     */
    private List<Serializable> updateRailcarsPosAnchorPoint(RailcarVisit inRcv, List<RailcarVisit> inRcvsInSameSegment, boolean inUpdateNext) throws BizViolation {

            List<Serializable> updatedRailcarsList = new ArrayList<Serializable>();
            RailcarVisit currentRailcarVisit = inRcv;
            RailcarVisit adjacentRailcarVisit = null;

            if (inUpdateNext) {
                adjacentRailcarVisit = currentRailcarVisit.getNextRailcar(inRcvsInSameSegment);
            } else {
                adjacentRailcarVisit = currentRailcarVisit.getPreviousRailcar(inRcvsInSameSegment);
            }

            // The walk stops at the first railcar whose status counts as spotted, because that
            // railcar keeps its own anchor and starts its own chain. CALCULATED railcars are not
            // spotted, so they are projected again on every run.
            while (adjacentRailcarVisit != null && !isRailcarVisitSpotted(adjacentRailcarVisit)) {

                LocPosition currentRcPos = currentRailcarVisit.getRcarvPosition();
                // The starting railcar's anchor is the reference for the first step. After that,
                // each newly placed anchor becomes the reference for the next railcar.
                final Point currentRcPosPosAnchor = currentRcPos.getPosAnchor();

                final LocPosition adjacentRailcarPos = adjacentRailcarVisit.getRcarvPosition();
                final AbstractBin adjacentRailcarPosPosBin = adjacentRailcarPos.getPosBin();
                final AbstractBin trackPlan = adjacentRailcarPos.getPosBin()  == null ? null : adjacentRailcarPos.getPosBin().getAbnParentBin();
                String rcarvId = adjacentRailcarVisit.getRcarvId();
                Railcar adjacentRcar = adjacentRailcarVisit.getRcarvRailcar();
                RailcarDetails ajacentRcarDetails = adjacentRcar == null ? null : adjacentRcar.getRcarRailcarDetails();
                double adjacentRailcarLength = ajacentRcarDetails != null && ajacentRcarDetails.getRcdLengthCm() != null ? ajacentRcarDetails.getRcdLengthCm() : 0.0D;

                // Spacing needs both lengths, so a missing or zero length ends the walk with a
                // failure event. The adjacent railcar is checked before the current one.
                if (adjacentRailcarLength == 0.0D) {
                    recordSpottingFailedServiceEvent(adjacentRailcarVisit, RailPropertyKeys.INVALID_RAILCAR_LENGTH, new Object[]{rcarvId});
                    break;
                }

                // The id is reused here so the failure event below names the current railcar, not
                // the adjacent one.
                rcarvId = currentRailcarVisit.getRcarvId();
                Railcar currentRcar = currentRailcarVisit.getRcarvRailcar();
                RailcarDetails currentRcarDetails = currentRcar == null ? null : currentRcar.getRcarRailcarDetails();
                double currentRailcarLength = currentRcarDetails != null && currentRcarDetails.getRcdLengthCm() != null ? currentRcarDetails.getRcdLengthCm() : 0.0D;

                if (currentRailcarLength == 0.0D) {
                    recordSpottingFailedServiceEvent(currentRailcarVisit, RailPropertyKeys.INVALID_RAILCAR_LENGTH, new Object[]{rcarvId});
                    break;
                }

                final String trackPosSlot = adjacentRailcarPos == null ? null : adjacentRailcarPos.getPosSlot();
                // A missing slot, missing track plan, non-numeric spot or missing centerline skips
                // this railcar without a failure event. The walk still advances, so the next
                // railcar is placed from this railcar's anchor as it stands.
                if (trackPosSlot != null && trackPlan != null) {
                    // The slot is read as Track-Spot-..., the layout built by
                    // deriveRailcarPosition. Only the second token must be numeric.
                    String[] railLocation = trackPosSlot.split("\\-");
                    String trackName = railLocation.length > 0 ? railLocation[0] : null;
                    String spotIndex = railLocation.length > 1 ? railLocation[1] : null;
                    if (StringUtils.isNotBlank(spotIndex) && StringUtils.isNumeric(spotIndex)) {

                        LineString centerLine = (LineString) adjacentRailcarPosPosBin.getAbnCenterline();
                        if (centerLine != null) {
                            double d= JTSUtils.getDistanceAlongLineString(centerLine, currentRcPosPosAnchor);
                            double railcarCentroid = 0d;
                            if (inUpdateNext) {
                                // Adjacent centroids are half of each railcar's length apart. For
                                // example, an anchor at 1000 with lengths 1800 and 1600 gives 1000
                                // + 1700 = 2700 going forward and 1000 - 1700 = -700 going back.
                                // Lengths are in cm, so the centerline distance is taken to be in
                                // the same unit.
                                railcarCentroid = d +(currentRailcarLength + adjacentRailcarLength) / 2.0;
                            } else {
                                railcarCentroid = d -(currentRailcarLength + adjacentRailcarLength) / 2.0;
                            }
                            final Point startPoint = centerLine.getStartPoint();
                            final double trackLength = centerLine.getLength();

                            // Only an overrun past the far end is tested here. With track length
                            // 5000, centroid 4300 and adjacent length 1600, 4300 + 800 = 5100
                            // exceeds 5000 and the chain stops. A centroid before the track start
                            // is left to the point check below.
                            if (railcarCentroid + adjacentRailcarLength / 2.0 > trackLength) {
                                //Rail Track is too smaller to accommodate the Railcar
                                LOGGER.error(String.format("Railcar [%s] centroid i.e anchor point could not be projected on the Rail Track [%s]. Track Length [%s] is smaller to accommodate the Railcar at the trackXCoord [%s]",
                                        adjacentRailcarVisit.getRcarvId(), trackName,  trackLength, railcarCentroid));

                                recordSpottingFailedServiceEvent(adjacentRailcarVisit, RailPropertyKeys.RAILCAR_DOES_NOT_FIT_ON_RAIL_TRACK,
                                        new Object[]{adjacentRailcarVisit.getRcarvId()});
                                // Railcars already projected in this walk keep their new anchors.
                                // The returned list names only those railcars.
                                return updatedRailcarsList;
                            }

                            Point adjacentRcPosPosAnchor = JTSUtils.pointAlongLineString(centerLine, startPoint, railcarCentroid);

                            if (!JTSUtils.isValidPoint(adjacentRcPosPosAnchor)) {
                                //Rail Track is too smaller and does not accommodate the Railcar
                                recordSpottingFailedServiceEvent(adjacentRailcarVisit, RailPropertyKeys.RAILCAR_DOES_NOT_FIT_ON_RAIL_TRACK,
                                        new Object[]{adjacentRailcarVisit.getRcarvId()});
                                return updatedRailcarsList;
                            }
                            adjacentRailcarPos.setPosAnchor(adjacentRcPosPosAnchor);

                            // The status is set only after the anchor is stored, so a railcar that
                            // fails the fit checks keeps its previous status.
                            adjacentRailcarVisit.updateRcarvSpottingStatus(SpottingStatusEnum.CALCULATED);
                            updatedRailcarsList.add(adjacentRailcarVisit.getRcarvGkey());
                        }
                    }
                }

                if (inUpdateNext) {
                    currentRailcarVisit = adjacentRailcarVisit;
                    adjacentRailcarVisit = currentRailcarVisit.getNextRailcar(inRcvsInSameSegment);
                } else {
                    currentRailcarVisit = adjacentRailcarVisit;
                    adjacentRailcarVisit = currentRailcarVisit.getPreviousRailcar(inRcvsInSameSegment);
                }

            }

        return updatedRailcarsList;
    }

    /**
     * Only TP, MARK, GPS and ECS count as spotted. CALCULATED and NOTSPOTTED do not.
     */
    private boolean isRailcarVisitSpotted(RailcarVisit inRailcarVisit) {
        return SpottingStatusEnum.TP == inRailcarVisit.getRcarvSpottingStatus() || SpottingStatusEnum.MARK == inRailcarVisit.getRcarvSpottingStatus()||
                SpottingStatusEnum.GPS == inRailcarVisit.getRcarvSpottingStatus() ||SpottingStatusEnum.ECS== inRailcarVisit.getRcarvSpottingStatus();
    }

    /**
     * Updates the platform transfer points and the rail track X coord of the railcar visit.
     *
     * @param inRcvGkey    - Railcar Gkey
     * @param inBlockGkey  - TP key, may be null
     */
   private void updateTzPointsAndTrackXCoord(Serializable inRcvGkey, Serializable inBlockGkey) {
        // Transfer points are written before the X coord. Both are derived from the railcar's
        // current position.
        String platformTransferPoints = null;
        if (inBlockGkey != null) {
            platformTransferPoints = findNearestTzSlotsForRailcarPlatforms(inRcvGkey, inBlockGkey);
        } else {
            platformTransferPoints = findNearestTzSlotsForRailcarPlatforms(inRcvGkey);
        }
        updateRcarvPlatTransferPoints(inRcvGkey, platformTransferPoints);

        long railTrackXCoord = calculateRcarvRailTrackXCoord(inRcvGkey);

        updateRcarvRailTrackXCoord(inRcvGkey, railTrackXCoord);
    }

    /**
     * Finds an existig railcar or creates a new one based on the inRcId and inRcType
     * @param inEdiPostingContext - The context
     * @param inRcId - The id of the railcar
     * @param inRcType - The railcar type
     * @param inRailCarOwner - railcar owner
     * @return the id of the railcar
     */
    @Nullable
    public String findOrCreateRailCar(final EdiPostingContext inEdiPostingContext, final String inRcId,
                                           final String inRcType, final ScopedBizUnit inRailCarOwner) throws BizViolation {
        //resolve and check railcar type
        RailcarType railcarType = RailcarType.findRailcarType(inRcType);
        if (railcarType == null) {
            // The flag is unboxed here, so the config must yield a non-null Boolean.
            Boolean userDefaultCarTypeFlag = (Boolean) ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.RC_USE_DEFAULT_RAILCAR_TYPE);
            if (userDefaultCarTypeFlag) {
                railcarType = RailcarType.getDefaultRailcarType();
            }
        }

        // An unresolved type is added as a violation before any railcar lookup or creation.
        if (railcarType == null) {
            inEdiPostingContext.addViolation(BizViolation.create(RailPropertyKeys.CAN_NOT_RESOLVE_CAR_TYPE,
                    null, inRcType == null ? "" : inRcType, inRcId == null ? "" : inRcId));
            inEdiPostingContext.throwIfAnyViolations();
        }

        Railcar rc = Railcar.findRailcar(inRcId);

        // Create railcar
        if (rc == null && inRailCarOwner != null) {
        	Railroad railCarOwner = Railroad.hydrate(inRailCarOwner.getPrimaryKey());
            rc = Railcar.findOrCreateRailcar(inRcId, railcarType, railCarOwner);
        }
        

        RailManager rManager = (RailManager) Roastery.getBean("railManager");
    	Boolean isUpdateRailcarType = (Boolean) ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.UPDATE_RAILCAR_TYPE);
        
        // This runs whether the railcar was found, created or neither. It passes the raw inRcType,
        // not the resolved or default type.
        if (railcarType != null && isUpdateRailcarType){
		    rManager.updateRcarRailcarTemplateType(inRcId, inRcType);
		}
        
        // Returns null when no railcar exists and no owner was given.
        return rc != null ? rc.getRcarId() : null;
    }

    @Override
    public void locateByMeterMark(final Serializable inRcvGkey, final String inTrack, final Integer inPlatformId, final Integer inMeterMark) throws BizViolation {
            /*
         * Input Track Name is in format Track-Spot. Parse and extract Track and Spot
         * Note: Spot is the Rail Car Sequence on Track.
         */

        String[] trackWithSpot = (inTrack == null) ? null : StringUtils.splitPreserveAllTokens(inTrack, "-");
        // splitPreserveAllTokens keeps empty tokens. "T1-5" gives track T1 and sequence 5. "T1--"
        // or a non-numeric spot gives a null sequence.
        String track = (trackWithSpot == null) ? null : trackWithSpot[0];
        String spot = (trackWithSpot != null && trackWithSpot.length > 1) ? trackWithSpot[1] : null;
        Integer rcSeqOnTrack = (StringUtils.isNotBlank(spot) && StringUtils.isNumeric(spot)) ? Integer.valueOf(spot) : null;
        
        // The transfer point is passed as empty, and the railcar is located with MARK status.
        locateRailcarBySpottingType(inRcvGkey, track, rcSeqOnTrack, inPlatformId ,"", inMeterMark, null, SpottingStatusEnum.MARK);
    }

    /**
     * This API finds the nearest rail prestage slot(RailTZ) for each platform on the railcar.
     * @param inRcvGkey - Railcar Gkey
     * @return comma separated nearest prestage slots, one per platform, or an empty string if they could not be found
     */
    @Override
    public String findNearestTzSlotsForRailcarPlatforms(@NotNull final Serializable inRcvGkey) {
        return findNearestTzSlotsForRailcarPlatforms(inRcvGkey,null);
    }

    @Override
    public String findNearestTzSlotsForRailcarPlatforms(@NotNull final Serializable inRcvGkey, final Serializable inRailTzBlockGkey) {
        // Every early exit below returns an empty string, so callers cannot tell which check
        // failed.
        final StringBuilder sb = new StringBuilder();
        final RailcarVisit rcv = RailcarVisit.hydrate(inRcvGkey);
        final LocPosition position = rcv.getRcarvPosition();
        AbstractBin railTrackBin = null;
        Point railcarCentroid = null;
    	String railcarId = rcv.getRcarvRailcar().getRcarId();

        if (position == null) {
            LOGGER.error(String.format("RailcarVisit Railcar %s loc position is null. Railcar needs to be spotted!", railcarId));
        } else {
            railTrackBin = position.getPosBin();
            railcarCentroid = position.getPosAnchor();

            if (railTrackBin == null) {
                LOGGER.error(String.format("Invalid Rail Track for Railcar %s . Verify Railcar Position Slot(Track-Pos)=%s", railcarId, position.getPosSlot()));
            }
            if (railcarCentroid == null || railcarCentroid.isEmpty()) {
                LOGGER.error(String.format("Railcar %s location on the Rail Track is invalid. Railcar centroid was not mapped on to RailTrack. Railcar Position Slot(Track-Pos)=%s", railcarId, position.getPosSlot()));
            }
            if (railTrackBin != null && railcarCentroid != null) {
                Map<Long, Point> railcarPlatformCentriodsMap;
                try {
                    railcarPlatformCentriodsMap = rcv.getRailcarPlatformCentroid();
                    if (railcarPlatformCentriodsMap == null || railcarPlatformCentriodsMap.isEmpty()) {
                        LOGGER.error("RailcarPlatformCentriodsMap is null or empty. Check Prestage Location(Rail TZ) and Rail Track layout. Rail TZ slot entered might be off the Rail Track boundary.");
                        return "";
                    }
                } catch (BizViolation inBizViolation) {
                    LOGGER.error("Exception occurred when computing railcar platform centroid: " + inBizViolation);
                    return "";
                }
                List<Serializable> railPrestageSlots = null;
                //If TP is specified, only its slots are used, otherwise all Rail prestage slots of the track plan
                if (inRailTzBlockGkey != null) {
                    railPrestageSlots = getYardUtils().getStackBlockSlots(inRailTzBlockGkey);
                } else {
                    // Without a block, every rail prestage slot under the track's parent bin is a
                    // candidate.
                    railPrestageSlots = getYardUtils().getAllRailPrestageSlots(railTrackBin.getAbnParentBin().getAbnGkey());
                }

                if (railPrestageSlots == null || railPrestageSlots.isEmpty()) {
                    LOGGER.error("There are no RailPrestageSlots. Check Prestage Locations(Rail TZ)");
                    return "";
                }
                int i=0;
                // Each platform gets its nearest slot, in the map's iteration order. Three
                // platforms give three comma-separated entries.
                for (Map.Entry rPlatformCentroidEntry : railcarPlatformCentriodsMap.entrySet()) {
                    if (i>0)
                         sb.append(",");
                    sb.append(getYardUtils().findNearestYardStack(railPrestageSlots.toArray(new Serializable[railPrestageSlots.size()]), (Point) rPlatformCentroidEntry.getValue()));
                    i++;
                }
            }
        }
        return sb.toString();
    }

    /**
     * This API calculates the offset/position on the rail track from the start of the track centerline to the railcar anchor/centroid point.
     * @param inRcvGkey - Railcar Gkey
     * @return the offset along the rail track, or 0 if the railcar position, centroid or length is undefined
     */
    @Override
    public long calculateRcarvRailTrackXCoord(@NotNull final Serializable inRcvGkey) {
        long rcarvRailTrackXCoord = 0;
        double railcarCentroidOffset = 0d;
        final RailcarVisit rcv = RailcarVisit.hydrate(inRcvGkey);
        final LocPosition position = rcv.getRcarvPosition();
        AbstractBin railTrackBin = null;
        Point railcarCentroid = null;
    	String railcarId = rcv.getRcarvRailcar().getRcarId();
        if (position == null) {
            LOGGER.error(String.format("RailcarVisit Railcar %s loc position is null. Railcar needs to be spotted!", railcarId));
            return 0;
        } else if(position != null){
        	railTrackBin = position.getPosBin();
            railcarCentroid = position.getPosAnchor();
        }
        
	    if (railcarCentroid == null || railcarCentroid.isEmpty()) {
	    	LOGGER.error(String.format("Railcar %s location on the Rail Track is invalid. Railcar centroid was not mapped on to RailTrack. Railcar Position Slot(Track-Pos)=%s", railcarId, position.getPosSlot()));
	    	return 0;
	    }
	    
	    // A missing track bin or centerline leaves the offset at 0. The length check below still
	    // runs.
	    if (railTrackBin != null && railcarCentroid != null) {
	    	final Geometry g = railTrackBin != null ? railTrackBin.getAbnCenterline() : null;
	        if (g!=null && !g.isEmpty())
	        	railcarCentroidOffset = JTSUtils.getDistanceAlongLineString((LineString) g,railcarCentroid);
	    }
        double railcarLength = 0d;
        if (rcv.getRcarvRailcar().getRcarRailcarDetails() != null
                && rcv.getRcarvRailcar().getRcarRailcarDetails().getRcdLengthCm() != null)
        	railcarLength = rcv.getRcarvRailcar().getRcarRailcarDetails().getRcdLengthCm();
        
        // A missing or zero length returns 0 even when an offset was computed.
        if (railcarLength == 0.0d) {
            LOGGER.error(
                    String.format("RailcarLength of the Railcar [%s] is undefined hence the getRailcarPlatformCentroid calculations are invalid and you can't use the Rail geodetic features",
                            rcv.getRcarvRailcar().getRcarId()));
            return 0;
        }
        // The cast truncates toward zero, so 1234.9 becomes 1234. A result of 0 is returned both
        // for failures and for a railcar at the track start.
        rcarvRailTrackXCoord = (long) railcarCentroidOffset;

        return rcarvRailTrackXCoord;
    }

    /**
     * Updates disconnect at low for the railcar
     * @param inRailcarGkey - Railcar GKey
     * @param inDisconnectAtLow - disconnect at low
     */
    @Override
    public void updateDisconnectAtLow(Serializable inRailcarGkey, Boolean inDisconnectAtLow){
        RailcarVisit rcv = RailcarVisit.hydrate(inRailcarGkey);
        rcv.updateRcarvDisconnectedAtLow(inDisconnectAtLow);
    }

    /**
     * Updates transfer points
     * @param inRailcarGkey - Railcar GKey
     * @param inRcarvPlatTransferPoints - transfer points
     */
    @Override
    public void updateRcarvPlatTransferPoints(Serializable inRailcarGkey, String inRcarvPlatTransferPoints){
         RailcarVisit rcv = RailcarVisit.hydrate(inRailcarGkey);
         rcv.updateRcarvPlatTransferPoints(inRcarvPlatTransferPoints);
    }

    /**
     * Updates rail track position of the railcar
     * @param inRailcarGkey  Railcar GKey
     * @param inRcarvRailTrackXCoord rail track position of railcar
     */
    @Override
    public void updateRcarvRailTrackXCoord(Serializable inRailcarGkey, Long inRcarvRailTrackXCoord){
        RailcarVisit rcv = RailcarVisit.hydrate(inRailcarGkey);
        rcv.updateRcarvRailTrackXCoord(inRcarvRailTrackXCoord);
    }

    /**
     * <p> Generates LocPosition for the railcar
     *
     * @param inRcvGkey                Railcar Gkey for which LocPos needs to be generated
     * @param inTrack                  railcar track
     * @param inSpot                   railcar spot number on the track
     * @param inPlatformSeqNumber      railcar platform sequence
     * @param inTransferPoint          description for transfer tack name
     * @param inMeterMark              designation for railcar meter mark
     * @param inGpsPointOffsetInCm     used for gps spotting. Defines gps coordinate of the target container platform in Cm
     * @return - generated yard model position object
     */
    @Override
    public LocPosition deriveRailcarPosition(Serializable inRcvGkey, String inTrack, String inSpot,
                                             @Nullable Integer inPlatformSeqNumber,
                                             @Nullable String inTransferPoint,
                                             @Nullable Integer inMeterMark,
                                             Integer inGpsPointOffsetInCm) {

        RailcarVisit rcv = RailcarVisit.hydrate(inRcvGkey);
        StringBuilder sb = new StringBuilder();

        // The slot is always Track-Spot-Platform-TransferPoint-MeterMark-GpsOffset. Missing values
        // leave empty fields but keep their hyphens so the fields stay in place. For example,
        // track T1, spot 3 and meter mark 120 give "T1-3---120-". A null track gives an empty
        // slot.
        if (inTrack != null) {
            sb.append(inTrack).append("-");

            if (inSpot != null) {
                sb.append(inSpot);
            }
            sb.append("-");

            if (inPlatformSeqNumber != null) {
                sb.append(inPlatformSeqNumber);
            }
            sb.append("-");

            if (inTransferPoint != null) {
                sb.append(inTransferPoint);
            }
            sb.append("-");

            if (inMeterMark != null) {
                sb.append(inMeterMark);
            }
            sb.append("-");

            if (inGpsPointOffsetInCm != null) {
                sb.append(inGpsPointOffsetInCm);
            }
        }
        LocPosition rcarvTrackPosition = LocPosition.createYardRailTrackPosition(rcv, sb.toString(), false);
        return rcarvTrackPosition;
    }

    /**
     * This method fetches default track name and assigns rcarv track position
     *
     * @param inRailcarVisit - railcar visit entity for which track needs to be assigned
     */
    @Override
    public void assignTrackPosForRailcar(@NotNull RailcarVisit inRailcarVisit) throws BizViolation {

        Yard yard = inRailcarVisit.getLocFacility().getActiveYard();

        if (yard != null) {
            Serializable yardBinGkey = yard.getYrdBinModel().getAbnGkey();
            String defaultTrack = yardBinGkey == null ? null : getYardUtils().getDefaultTrackName(yardBinGkey);

            // Without a default track the position is still assigned, using track "T".
            if (defaultTrack == null){
                LOGGER.error("Default track is not available for yard " + yard.getYrdId() + " you can't use the Rail geodetic features");
                defaultTrack = "T";
            }
            // The visit's sequence number is used as the spot.
            LocPosition rcarvTrackPosition = deriveRailcarPosition(inRailcarVisit.getRcarvGkey(), defaultTrack,
                    String.valueOf(inRailcarVisit.getSeqNbr()), null, null, null, null);

            inRailcarVisit.updateRcarvPosition(rcarvTrackPosition);
         }
    }

    /**
     * Moves railcars to the selected track and resets their transfer points, rail track X coord and spotting status.
     *
     * @param inUserContext - current user context
     * @param inOutMessageCollector. Message collector to provide feedback to user
     * @param inRailcarGkeys -  selected railcar gkeys
     * @param inTrackName   -  Target track
     */
    @Override
    public void assignTrack(UserContext inUserContext, MessageCollector inOutMessageCollector, Serializable[] inRailcarGkeys, String inTrackName) {
         // A null or empty array does nothing.
         if (inRailcarGkeys == null || inRailcarGkeys.length == 0)
             return;

        for (Serializable rcvGkey : inRailcarGkeys) {
            RailcarVisit rcv = RailcarVisit.hydrate(rcvGkey);
            LocPosition rcarvTrackPosition = deriveRailcarPosition(rcv.getRcarvGkey(), inTrackName,
                    String.valueOf(rcv.getSeqNbr()), null, null, null, null);
            rcv.updateRcarvPosition(rcarvTrackPosition);
            // Transfer points, X coord and spotting status were derived from the previous
            // position, so they are cleared when the railcar moves to a new track.
            rcv.updateRcarvPlatTransferPoints(null);
            rcv.updateRcarvRailTrackXCoord(null);
            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.NOTSPOTTED);
       }
   }

   private static IArgoYardUtils getYardUtils() {
        // The bean is looked up on every call rather than held in a field.
        return (IArgoYardUtils) Roastery.getBean("argoYardUtils");
    }

}
