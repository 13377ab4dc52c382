package com.talbero.rail.business.entity;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.rest.beans.GeoCartPointType;
import com.talbero.argo.rest.beans.RailPlatformType;
import com.talbero.argo.rest.beans.RailSlotType;
import com.talbero.argo.rest.beans.SlotPositionType;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.RailConfig;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailManager;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.util.JTSUtils;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.util.AffineTransformation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import org.apache.log4j.Logger;

/**
 * Manager for Rail Entity Operations. Responsible for creating, finding, manipulating, and deleting entities associated with Rail.
 * Also provides support functions for rail processes.
 *
 */
public class RailManagerPea extends BaseSessionPea implements RailManager, ArgoRailManager {

    /**
     * Adds a slot element, with its slot position and (if available) spatial position, to the given rail platform.
     */
    private static void addSlotElement(
            LineString inRailTrackCenterLine,
            Point inStartPoint,
            String inRcarId,
            RailPlatformType inRailPlatformType,
            String inPlatformDisplayLabel,
            int inSlotNumber,
            double inSlotCentroidDistance,
            String inEquipmentBasicLength,
            boolean inTransform,
            AffineTransformation inOriginRotation,
            AffineTransformation inTranslation,
            Point inMapXY1,
            Point inMapXY2,
            Point inLongLat1,
            Point inLongLat2
    ) {
        Point slotCentroidPoint = JTSUtils.pointAlongLineString(inRailTrackCenterLine, inStartPoint, inSlotCentroidDistance);
        RailSlotType railSlotType = new RailSlotType();

        SlotPositionType slotPositionType = new SlotPositionType();
        slotPositionType.setLocType(LOC_TYPE);
        slotPositionType.setBlock(inRcarId);
        slotPositionType.setRow(inPlatformDisplayLabel);
        slotPositionType.setColumn(String.valueOf(inSlotNumber));
        //populate the Basic length of the Equipment on the Slot if it's available.
        slotPositionType.setBasicLength(inEquipmentBasicLength);
        railSlotType.setSlotPosition(slotPositionType);

        if (slotCentroidPoint != null && !slotCentroidPoint.isEmpty()) {

            GeoCartPointType slotGeoCartPoint = new GeoCartPointType();
            Point longLatPoint = JTSUtils.convertXYInCmToLatLong(slotCentroidPoint, inMapXY1, inMapXY2, inLongLat1, inLongLat2);

            // If the conversion yields null, latitude and longitude stay unset, but the Cartesian
            // values are still filled in.
            if (longLatPoint != null) {
                slotGeoCartPoint.setLatitude( longLatPoint.getY());
                slotGeoCartPoint.setLongitude(longLatPoint.getX());
            }

            // Order matters here. The lat/long conversion above gets the point before
            // transformGeometry is called, and the Cartesian X/Y below are read after it.
            if (inTransform) {
                JTSUtils.transformGeometry(slotCentroidPoint, inOriginRotation, inTranslation);
            }
            // Cartesian coordinates are rounded to DECIMAL_DIGITS (2) places.
            slotGeoCartPoint.setCartesianX(ArgoUtils.roundDecimalDigits(slotCentroidPoint.getX(),DECIMAL_DIGITS));
            slotGeoCartPoint.setCartesianY(ArgoUtils.roundDecimalDigits(slotCentroidPoint.getY(),DECIMAL_DIGITS));
            railSlotType.setSpatialPosition(slotGeoCartPoint);
        } else {
            // The slot still gets its slot position and is added to the platform below, just
            // without a spatial position.
            LOGGER.error(String.format("Railcar [%s] Platform [%s] Slot [%s] Centroid pt is null or empty", inRcarId, inPlatformDisplayLabel, inSlotNumber));
        }
        inRailPlatformType.getPlatformSlot().add(railSlotType);
    }

    @Override
    public void updateRcarRailcarTemplateType(String inCarId, String inRcarType) {
        Railcar railcar = Railcar.findRailcar(inCarId);
        RailcarType railcarType = RailcarType.findRailcarType(inRcarType);
        // If either the railcar or the template type is not found, nothing is changed.
        if (railcar != null && railcarType != null) {
            railcar.updateRcarRailcarTemplateType(railcarType);
        }
    }

    /**
     * Creates a Point calculating the centroid of a slot in the 1D length of the track and adds it to the Map
     */
    private void addSlotAndCentroidPointToMap(LineString inRailTrackCenterLine, Map<Integer, Point> inSlotCentroidMap, double inSlotStart,
                                              int inI, Point inRailTractStartingPoint) {
        // The centroid sits half a 20-foot length (305 cm) past the slot start. For example, a
        // start of 1220 cm puts the centroid at 1525 cm along the center line.
        double slotCentroidOffset = inSlotStart + LENGTH_20_FEET_IN_CM / 2;
        Point slotCentroidPoint = JTSUtils.pointAlongLineString(inRailTrackCenterLine, inRailTractStartingPoint,
                slotCentroidOffset);
        // A slot number already in the map has its point replaced.
        inSlotCentroidMap.put(inI, slotCentroidPoint);
    }

    /**
     * Determines if a location on a rail track of length 1D (along track center line length) has a spotted railcarvisit. Returns it if one exists, otherwise null
     */
    private RailcarVisit getIntersectingRailcarVisit(String inRailTrackName, double inIntersectingPoint1Offset1d, double inIntersectingPoint2Offset1d) {
        Collection rcvCollection = RailcarVisit.findSpottedRailcarsOnTrack(inRailTrackName);
        RailcarVisit intersectingRailcarVisit = null;

        for (Iterator iterator = rcvCollection.iterator(); iterator.hasNext(); ) {
            RailcarVisit railcarVisit = (RailcarVisit) iterator.next();
            Railcar rcar = railcarVisit.getRcarvRailcar();
            String rcarId = rcar.getRcarId();
            //This is a cartesian coordinate of a point on the track center line that marks the location of a railcar on the track
            Long trackX = railcarVisit.getRcarvRailTrackXCoord();
            // Visits with no track X coordinate cannot be placed on the track, so they are logged
            // and can never match.
            if (trackX == null) {
                LOGGER.error(String.format("Railcar %s Track X Coordinate is null. RailcarVisit should be located first using TP or Meter Mark.", rcarId));
                continue;
            }
            double railcarLength = rcar.getRcarRailcarDetails().getRcdLengthCm();
            // A spotted railcar spans its track X coordinate plus or minus half its length. For
            // example, X = 5000 cm and length 2000 cm give 4000..6000 cm, and both ends count as
            // inside.
            double railcarStart1dOffset = trackX - (railcarLength / 2);
            double railcarEnd1dOffset = trackX + (railcarLength / 2);
            // A visit matches when either offset falls inside its span. The first match in the
            // order the collection returns is used, and the loop stops.
            if ((inIntersectingPoint1Offset1d >= railcarStart1dOffset && inIntersectingPoint1Offset1d <= railcarEnd1dOffset) ||
                    (inIntersectingPoint2Offset1d >= railcarStart1dOffset && inIntersectingPoint2Offset1d <= railcarEnd1dOffset)) {
                intersectingRailcarVisit = railcarVisit;
                break;
            }
        }
        // Returns null when no spotted railcar covers either offset.
        if (intersectingRailcarVisit == null) {
            LOGGER.error("No intersecting RailcarVisit found!");
            return null;
        }

        return intersectingRailcarVisit;
    }

    @Override
    public AbstractBin getTzSlotAssociatedWithPlatform(RailcarVisit inRailcarVisit, Long inPlatformSequence, AbstractBin inBin) {
        // All three arguments are required; any null yields null.
        if (!(inRailcarVisit != null && inBin != null && inPlatformSequence != null)) {
            //Cannot find without all args being available
            return null;
        }
        Pattern pattern = Pattern.compile(",");
        String platformTransferPoints = inRailcarVisit.getRcarvPlatTransferPoints();
        if (platformTransferPoints != null) {
            String[] tzSlot = pattern.split(platformTransferPoints);
            if (tzSlot == null) {
                return null;
            }
            // Platform sequence is 1-based while the array is 0-based, so the comma-separated
            // transfer points hold one entry per platform in sequence order. For example, with
            // "A1,B2" and sequence 2, the slot string is "B2".
            String slot = tzSlot[(inPlatformSequence.intValue() - 1)];
            AbstractBin tzBin = inBin.findDescendantBinFromInternalSlotString(slot, BinContext.findBinContext("STOWAGE_CONTAINERS"));
            return tzBin;
        } else {
            return null;
        }
    }

    @Override
    public MessageCollector validateContainerOnLastSlotOfTier(UserContext inUserContext, Serializable inRcarVisitGkey, Map inUnits) {
        MessageCollector msgCollector = new BizResponse();
        RailcarVisit railcarVisit = RailcarVisit.hydrate(inRcarVisitGkey);
        Railcar railcar = railcarVisit.getRcarvRailcar();
        Long max20sPerPlatform = railcar.getRcarRailcarDetails().getRcdMax20sPerPlatform();

        Set platformSet = railcar.getRcarPlatforms();
        List lastSlotIds = new ArrayList();

        for (Iterator itr = platformSet.iterator(); itr.hasNext(); ) {
            RailcarPlatform railcarPlatform = (RailcarPlatform) itr.next();
            String platformLabel = railcarPlatform.getRcarplfRailcarPlatformDetails().getPlfdLabel();
            Long platformSeq = railcarPlatform.getRcarplfRailcarPlatformDetails().getPlfdSequence();

            // UPSP and WAGON build two last-slot ids per platform, bottom and top tier, ending in
            // the maximum 20s per platform. For example, label "A" with a max of 2 gives "AB2" and
            // "AT2". Any other convention yields one id ending in "R", e.g. sequence 1 gives "1R".
            if (RailConfig.RAIL_RCAR_SLOT_NAMING_CONVENTION.isSetTo("UPSP", inUserContext) ||
                    RailConfig.RAIL_RCAR_SLOT_NAMING_CONVENTION.isSetTo("WAGON", inUserContext)) {
                // The prefix is the platform label when this setting is on, otherwise the platform
                // sequence number.
                if (RailConfig.RAIL_PLATFORM_LABEL_FOR_SLOT.isOn(inUserContext)) {
                    lastSlotIds.add(platformLabel + UPSP_BOTTOM_POSITION + max20sPerPlatform);
                    lastSlotIds.add(platformLabel + UPSP_TOP_POSITION + max20sPerPlatform);
                } else {
                    lastSlotIds.add(platformSeq + UPSP_BOTTOM_POSITION + max20sPerPlatform);
                    lastSlotIds.add(platformSeq + UPSP_TOP_POSITION + max20sPerPlatform);
                }
            } else {
                if (RailConfig.RAIL_PLATFORM_LABEL_FOR_SLOT.isOn(inUserContext)) {
                    lastSlotIds.add(platformLabel + TBFR_REAR_POSITION);
                } else {
                    lastSlotIds.add(platformSeq + TBFR_REAR_POSITION);
                }
            }
        }

        for (Iterator iterator = inUnits.entrySet().iterator(); iterator.hasNext(); ) {

            // The map keys are slot ids and the values are unit ids.
            Map.Entry<String, String> slotUnits = (Map.Entry) iterator.next();
            String bottomTierLastSlotUnitId = slotUnits.getValue();
            String slotId = slotUnits.getKey();
            // Only a 40-foot basic-length unit in a last slot raises a SEVERE message. Unknown
            // unit ids are skipped, and the collector is returned empty when nothing is found.
            if (lastSlotIds.contains(slotId)) {
                Equipment equipment = Equipment.findEquipment(bottomTierLastSlotUnitId);
                if (equipment != null) {
                    EquipBasicLengthEnum eqtypBasicLength = equipment.getEqEquipType().getEqtypBasicLength();
                    if (EquipBasicLengthEnum.BASIC40.equals(eqtypBasicLength)) {
                        msgCollector.appendMessage(MessageLevel.SEVERE,
                                RailPropertyKeys.CANNOT_INVENTORY_40FOOT_CONTAINER_ON_LAST_SLOT_OF_TIER, null,
                                new Object[]{bottomTierLastSlotUnitId, slotId});
                    }
                }
            }
        }
        return msgCollector;
    }


    /**
     * Checks to ensure that a given date value is not null.  If an inBvs exists, a child BV will be added to it
     * for the null inDatevalue.  If no inBvs exists, a new BV will be created.
     * @param inDateValue The date value to be checked.
     * @param inFieldId   The field of the date value for the BV to add.
     * @param inBvs       The BizViolation to attach the date value error to.
     * @return            BizViolation containing errors.
     */
    private BizViolation ensureTimestamp(Date inDateValue, MetafieldId inFieldId, BizViolation inBvs) {
        BizViolation bv = inBvs;
        if (inDateValue == null) {
            // When the date is null, a new field violation is created and chained to inBvs.
            // Otherwise inBvs is returned unchanged, which may be null.
            bv = BizViolation.createFieldViolation(RailPropertyKeys.ADVANCE_REQUIRES_FIELD_RAIL, inBvs, inFieldId);
        }
        return bv;
    }

    @SuppressWarnings("unchecked")
    private void verifyUnitsOnBoard(CarrierVisit inCarrierVisit, Date inCvATD) {
        // Finds units on the carrier visit passed and sets their time out

        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
                .addDqField(UnitField.UFV_GKEY);

        LocTypeEnum carrierMode = inCarrierVisit.getCvCarrierMode();
        // Train visits match units positioned on a RAILCAR or on the TRAIN. The restriction to
        // this visit comes from the junction supplied by argoRailManager.
        if (LocTypeEnum.TRAIN.equals(carrierMode)) {
            dq.addDqPredicate(PredicateFactoryBase.disjunction().add(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.RAILCAR)).
                    add(
                    PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.TRAIN)));

            ArgoRailManager argoRailManager = (ArgoRailManager)Roastery.getBean("argoRailManager");
            Junction junction = argoRailManager.getUnitsOnBoardTvQueryJunction(inCarrierVisit.getCvGkey());
            if (junction != null) {
                dq.addDqPredicate(junction);
            }
        } else {
            // For other modes, units must be positioned on this exact carrier visit, matched by
            // mode and gkey.
            dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, carrierMode));
            dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_GKEY, inCarrierVisit.getCvGkey()));

        }

        // Only primary keys are fetched, and each visit is hydrated one at a time to set its time
        // out.
        Serializable[] unitFacilityVisits = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
        for (int row = 0; row < unitFacilityVisits.length; row++) {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(unitFacilityVisits[row]);
            ufv.setFieldValue(InventoryField.UFV_TIME_OUT, inCvATD);
        }
    }

    /**
     * True only for INBOUND, ARRIVED, WORKING, DEPARTED and COMPLETE. Any other phase, or null,
     * gives false.
     */
    private boolean areUnitsActive(CarrierVisitPhaseEnum inPhase) {
        return (CarrierVisitPhaseEnum.INBOUND.equals(inPhase) ||
                CarrierVisitPhaseEnum.ARRIVED.equals(inPhase) ||
                CarrierVisitPhaseEnum.WORKING.equals(inPhase) ||
                CarrierVisitPhaseEnum.DEPARTED.equals(inPhase) ||
                CarrierVisitPhaseEnum.COMPLETE.equals(inPhase));
    }

    public static final Double DEFAULT_ZERO = 0.0;
    public static final String MULTIPLE_CONTAINER_PER_SLOT_MARKER = "+2";
    private static final String SPLIT_PATTERN = "\\,";
    private static final int DECIMAL_DIGITS = 2;
    private static final String LOC_TYPE = "RAILCAR";
    private static final String YES = "Y";
    private static final String NO = "N";
    private static final String TEST_IB_VISIT = "GEN_IB_VISIT";
    private static final String DEFAULT_TRACK = "T";
    /**
     * 20 ft is 609.6 cm, rounded here to 610 cm.
     */
    private static final double LENGTH_20_FEET_IN_CM = 610;
    private static final int CONVERSION_FACTOR_M_TO_CM = 100;
    
    private static final Logger LOGGER = Logger.getLogger(RailManagerPea.class);

    /**
     * TBFR slot ids end in this rear marker. UPSP and WAGON ids use the bottom and top markers
     * below.
     */
    private static final String TBFR_REAR_POSITION = "R";
    private static final String UPSP_BOTTOM_POSITION = "B";
    private static final String UPSP_TOP_POSITION = "T";
    private static final String  EDI = "EDI";


}
