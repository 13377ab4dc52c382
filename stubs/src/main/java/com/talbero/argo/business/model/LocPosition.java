// Stand-in for the platform's position: where a unit or railcar is, a location (type, key, id) and a slot in it.
package com.talbero.argo.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingComponent;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.util.JTSUtils;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import org.apache.log4j.Logger;

import java.io.Serializable;
import java.util.Objects;

/**
 * A position: the location it is in (type, gkey, id), the slot and orientation there, and for a yard track the bin,
 * anchor point and operational position id. Positions are equal when location and slot are.
 */
public class LocPosition extends HibernatingComponent implements IArchiveable, Serializable {

    /**
     * @return a position in the location at the slot
     */
    public static LocPosition createLocPosition(ILocation inLocation, String inSlot, String inOrientation) {
        LocPosition position = new LocPosition();
        position.setPosLocType(inLocation.getLocType());
        Serializable gkey = inLocation.getLocGkey();
        position.setPosLocGkey(gkey instanceof Number ? ((Number) gkey).longValue() : null);
        position.setPosLocId(inLocation.getLocId());
        position.setPosSlot(inSlot);
        position.setPosOrientation(inOrientation);
        return position;
    }

    /**
     * @return a position on the railcar visit at the slot
     */
    public static LocPosition createRailcarPosition(IRailcarVisitLocation inRailcarVisit, String inSlot,
                                                    String inOrientation) {
        return createLocPosition(inRailcarVisit, inSlot, inOrientation);
    }

    /**
     * @return a position on the train visit: on the railcar of the id at the slot given, joined as "railcar.slot"
     * (an empty or null part is left out; neither given: no slot)
     */
    public static LocPosition createTrainPosition(CarrierVisit inTrainVisit, String inRailcarId, String inSlot,
                                                  String inOrientation) {
        StringBuilder slot = new StringBuilder();
        if (inRailcarId != null && !inRailcarId.isEmpty()) {
            slot.append(inRailcarId);
        }
        if (inSlot != null && !inSlot.isEmpty()) {
            slot.append(slot.length() > 0 ? TRAIN_SLOT_SEPARATOR : "").append(inSlot);
        }
        return createLocPosition(inTrainVisit, slot.length() == 0 ? null : slot.toString(), inOrientation);
    }

    /**
     * @return a position in the yard at the slot, the orientation being the door direction. The basic length of the
     * equipment and the flag are settings of the platform's yard slots that nothing here reads.
     */
    public static LocPosition createYardPosition(Yard inYard, String inSlot, String inDoorDirection,
                                                 EquipBasicLengthEnum inBasicLength, boolean inFlag) throws BizViolation {
        return createLocPosition(inYard, inSlot, inDoorDirection);
    }

    /**
     * @return a position on a rail track of the yard of the railcar visit's facility (else of the thread), from a
     * position text "track-spot[-platform-transferPoint-meterMark-gpsOffset]" (empty fields allowed): the slot is
     * "track-spot", the operational position id the whole text, the bin the track of that name in the yard's model.
     * Where a platform sequence is given with a transfer point, a meter mark (m) or a GPS offset (cm), in that order of
     * precedence, the anchor is the railcar's centre on the track's centerline, with that platform at the transfer
     * point's projection on the track, at the meter mark (after the track plan's meter mark offset and the track's
     * start offset) or at the offset. The flag is a setting of the platform's that nothing here reads.
     */
    public static LocPosition createYardRailTrackPosition(IRailcarVisitLocation inRailcarVisit, String inPosition,
                                                          boolean inFlag) {
        Yard yard = activeYardOf(inRailcarVisit.getLocFacility());
        String[] fields = inPosition == null ? new String[0] : inPosition.split(FIELD_SEPARATOR, -1);
        String slot = fields.length >= 2 ? fields[0] + FIELD_SEPARATOR + fields[1] : inPosition;
        LocPosition position = yard != null ? createLocPosition(yard, slot, null) : new LocPosition();
        position.setPosLocType(LocTypeEnum.YARD);
        position.setPosSlot(slot);
        position.setPosOperationalPosId(inPosition);
        AbstractBin model = yard == null ? null : yard.getYrdBinModel();
        if (model == null || fields.length == 0) {
            return position;
        }
        IArgoYardUtils yardUtils = (IArgoYardUtils) Roastery.getBean(ARGO_YARD_UTILS);
        AbstractBin track = yardUtils.findRailTrack(fields[0].trim(), model.getAbnGkey());
        position.setPosBin(track);
        Geometry centerline = track == null ? null : track.getAbnCenterline();
        Integer platformSeq = fields.length > 2 ? toInteger(fields[2]) : null;
        if (!(centerline instanceof LineString) || platformSeq == null) {
            return position;
        }
        LineString line = (LineString) centerline;
        Double platformOffset = null;
        if (fields.length > 3 && !fields[3].trim().isEmpty()) {
            Point tpPoint = yardUtils.getProjectedPointOnRailTrackForRailTzSlot(fields[0].trim(), fields[3].trim(),
                    model.getAbnGkey());
            platformOffset = tpPoint == null ? null : JTSUtils.getDistanceAlongLineString(line, tpPoint);
        } else if (fields.length > 4 && toInteger(fields[4]) != null) {
            Double planOffset = track.getAbnParentBin() == null ? null
                    : yardUtils.getTrackPlanMeterMarkOffset(track.getAbnParentBin().getAbnGkey());
            double planOffsetCm = planOffset == null ? 0.0 : planOffset * CM_PER_M;
            platformOffset = Math.abs(toInteger(fields[4]) * CM_PER_M + planOffsetCm)
                    - yardUtils.getRailTrackStartOffset(track.getAbnGkey()) * CM_PER_M;
        } else if (fields.length > 5 && toInteger(fields[5]) != null) {
            platformOffset = (double) toInteger(fields[5]);
        }
        if (platformOffset != null) {
            double centre = inRailcarVisit.getRailcarCentroidOffset(platformSeq, platformOffset);
            position.setPosAnchor(JTSUtils.pointAlongLineString(line, line.getStartPoint(), centre));
        }
        return position;
    }

    /**
     * @return a position on a rail track of the yard from a position text "track-spot": the slot is "track-spot", the
     * operational position id the whole text, the bin the track of that name in the yard's model (the fields after
     * the spot place a railcar, which is not given here). The flag is as above.
     */
    public static LocPosition createYardRailTrackPosition(Yard inYard, String inPosition, boolean inFlag) {
        String[] fields = inPosition == null ? new String[0] : inPosition.split(FIELD_SEPARATOR, -1);
        LocPosition position = createLocPosition(inYard,
                fields.length >= 2 ? fields[0] + FIELD_SEPARATOR + fields[1] : inPosition, null);
        position.setPosOperationalPosId(inPosition);
        AbstractBin model = inYard.getYrdBinModel();
        if (model != null && fields.length > 0) {
            IArgoYardUtils yardUtils = (IArgoYardUtils) Roastery.getBean(ARGO_YARD_UTILS);
            position.setPosBin(yardUtils.findRailTrack(fields[0].trim(), model.getAbnGkey()));
        }
        return position;
    }

    /**
     * @return a position on the truck visit at the slot
     */
    public static LocPosition createTruckPosition(CarrierVisit inTruckVisit, String inSlot, String inOrientation) {
        return createLocPosition(inTruckVisit, inSlot, inOrientation);
    }

    /**
     * @return a position on the vessel visit at the slot (its stow position)
     */
    public static LocPosition createVesselPosition(CarrierVisit inVesselVisit, String inSlot, String inOrientation) {
        return createLocPosition(inVesselVisit, inSlot, inOrientation);
    }

    /**
     * @return the position on a rail track of the yard a railcar visit takes at "track-spot", as
     * createYardRailTrackPosition makes it
     */
    public static LocPosition resolveYardRailPosition(IRailcarVisitLocation inRailcarVisit, String inTrackAndSpot,
                                                      boolean inFlag) {
        return createYardRailTrackPosition(inRailcarVisit, inTrackAndSpot, inFlag);
    }

    /**
     * @return a new position in no known location
     */
    public static LocPosition getUnknownPosition() {
        LocPosition position = new LocPosition();
        position.setPosLocType(LocTypeEnum.UNKNOWN);
        position.setPosLocId(UNKNOWN_ID);
        return position;
    }

    /**
     * @return the location the position is in, found by its gkey; null where it is not a stored location
     */
    public ILocation resolveLocation() {
        if (posLocGkey == null) {
            return null;
        }
        Object location = HibernateApi.getInstance().get(Object.class, posLocGkey);
        return location instanceof ILocation ? (ILocation) location : null;
    }

    /**
     * @return the carrier visit that takes away what is at the position; null in a location that is no carrier
     */
    public CarrierVisit resolveOutboundCarrierVisit() {
        ILocation location = resolveLocation();
        return location == null ? null : location.getOutboundCv();
    }

    /**
     * @return true for a position on a train or a railcar
     */
    /**
     * @return the position at the slot of the location: the facility's active yard for a yard location, else the
     * facility's carrier visit of the mode and id
     * @throws BizViolation where the location is not found
     */
    public static LocPosition resolvePosition(Facility inFacility, LocTypeEnum inLocType, String inLocId, String inSlot,
                                              String inOrientation, EquipBasicLengthEnum inBasicLength) throws BizViolation {
        if (LocTypeEnum.YARD.equals(inLocType)) {
            return createYardPosition(inFacility.getActiveYard(), inSlot, inOrientation, inBasicLength, false);
        }
        CarrierVisit cv = CarrierVisit.findCarrierVisit(inFacility, inLocType, inLocId);
        if (cv == null) {
            throw BizViolation.create(com.talbero.argo.ArgoPropertyKeys.MISSING_REQD_PARM, null, inLocType, inLocId);
        }
        return createLocPosition(cv, inSlot, inOrientation);
    }

    /**
     * @return true where the other is the same position
     */
    public boolean isSamePosition(LocPosition inOther) {
        return equals(inOther);
    }

    public boolean isRailPosition() {
        return LocTypeEnum.TRAIN.equals(posLocType) || LocTypeEnum.RAILCAR.equals(posLocType);
    }

    public boolean isYardPosition() {
        return LocTypeEnum.YARD.equals(posLocType);
    }

    /**
     * @return true for a position on a train, vessel, truck or railcar
     */
    public boolean isCarrierPosition() {
        return LocTypeEnum.TRAIN.equals(posLocType) || LocTypeEnum.VESSEL.equals(posLocType)
                || LocTypeEnum.TRUCK.equals(posLocType) || LocTypeEnum.RAILCAR.equals(posLocType);
    }

    /**
     * @return the position as shown: location type, location id and slot, e.g. "RAILCAR-RC7-1B2"
     */
    public String getPosName() {
        StringBuilder name = new StringBuilder(posLocType == null ? "" : posLocType.getKey());
        if (posLocId != null) {
            name.append(NAME_SEPARATOR).append(posLocId);
        }
        if (posSlot != null) {
            name.append(NAME_SEPARATOR).append(posSlot);
        }
        return name.toString();
    }

    public void updateRailcarPosSlot(String inSlot) {
        setPosSlot(inSlot);
    }

    public void updatePosTrainSlot(String inSlot) {
        setPosSlot(inSlot);
    }

    public void updatePosOperationalPosId(String inOperationalPosId) {
        setPosOperationalPosId(inOperationalPosId);
    }

    @Override
    public Class getArchiveClass() {
        return ArchiveLocPosition.class;
    }

    @Override
    public boolean doArchive() {
        return true;
    }

    public LocTypeEnum getPosLocType() {
        return posLocType;
    }

    public void setPosLocType(LocTypeEnum inPosLocType) {
        posLocType = inPosLocType;
    }

    public String getPosLocId() {
        return posLocId;
    }

    public void setPosLocId(String inPosLocId) {
        posLocId = inPosLocId;
    }

    public Long getPosLocGkey() {
        return posLocGkey;
    }

    public void setPosLocGkey(Long inPosLocGkey) {
        posLocGkey = inPosLocGkey;
    }

    public String getPosSlot() {
        return posSlot;
    }

    public void setPosSlot(String inPosSlot) {
        posSlot = inPosSlot;
    }

    public String getPosOrientation() {
        return posOrientation;
    }

    public void setPosOrientation(String inPosOrientation) {
        posOrientation = inPosOrientation;
    }

    public String getPosOperationalPosId() {
        return posOperationalPosId;
    }

    public void setPosOperationalPosId(String inPosOperationalPosId) {
        posOperationalPosId = inPosOperationalPosId;
    }

    public AbstractBin getPosBin() {
        return posBin;
    }

    public void setPosBin(AbstractBin inPosBin) {
        posBin = inPosBin;
    }

    public Point getPosAnchor() {
        return posAnchor;
    }

    public void setPosAnchor(Point inPosAnchor) {
        posAnchor = inPosAnchor;
    }

    public Double getPosOrientationDegrees() {
        return posOrientationDegrees;
    }

    public void setPosOrientationDegrees(Double inPosOrientationDegrees) {
        posOrientationDegrees = inPosOrientationDegrees;
    }

    public Double getPosGeometryOrientationDegrees() {
        return posGeometryOrientationDegrees;
    }

    public void setPosGeometryOrientationDegrees(Double inPosGeometryOrientationDegrees) {
        posGeometryOrientationDegrees = inPosGeometryOrientationDegrees;
    }

    @Override
    public boolean equals(Object inOther) {
        if (!(inOther instanceof LocPosition)) {
            return false;
        }
        LocPosition other = (LocPosition) inOther;
        return Objects.equals(posLocType, other.posLocType) && Objects.equals(posLocGkey, other.posLocGkey)
                && Objects.equals(posLocId, other.posLocId) && Objects.equals(posSlot, other.posSlot);
    }

    @Override
    public int hashCode() {
        return Objects.hash(posLocType, posLocGkey, posLocId, posSlot);
    }

    @Override
    public String toString() {
        return getPosName();
    }

    private LocTypeEnum posLocType;
    private String posLocId;
    private Long posLocGkey;
    private String posSlot;
    private String posOrientation;
    private String posOperationalPosId;
    private AbstractBin posBin;
    private Point posAnchor;
    private Double posOrientationDegrees;
    private Double posGeometryOrientationDegrees;

    private static Yard activeYardOf(Facility inFacility) {
        Yard yard = null;
        try {
            yard = inFacility == null ? null : inFacility.getActiveYard();
        } catch (BizViolation bv) {
            LOGGER.warn("facility " + inFacility.getFcyId() + " has several active yards, the thread's is taken");
        }
        return yard != null ? yard : ContextHelper.getThreadYard();
    }

    private static Integer toInteger(String inText) {
        String text = inText == null ? "" : inText.trim();
        return text.matches("-?\\d+") ? Integer.valueOf(text) : null;
    }

    private static final String UNKNOWN_ID = "UNKNOWN";
    private static final String TRAIN_SLOT_SEPARATOR = ".";
    private static final String FIELD_SEPARATOR = "-";
    private static final String ARGO_YARD_UTILS = "argoYardUtils";
    private static final double CM_PER_M = 100.0;
    private static final Logger LOGGER = Logger.getLogger(LocPosition.class);
    private static final String NAME_SEPARATOR = "-";
}
