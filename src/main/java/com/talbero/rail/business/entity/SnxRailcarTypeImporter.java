/*
 * Reads one "railcar-type" XML element and creates or updates the railcar type that has the same
 * id. A type found in the OBSOLETE state is set back to ACTIVE first, and each optional attribute
 * then overwrites its property only through the setOptional helpers. The platforms are matched by
 * sequence within the type and then updated or created. Their tier restrictions come from a nested
 * "restrictions" element, and custom flex fields come last.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.rail.RailField;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.atoms.RailcarPinModelEnum;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Element;


public class SnxRailcarTypeImporter
        extends AbstractSnxEntityImporter
        implements SnxRailCarTypeBase {


    @Override
    public void parseElement(Element inElement) throws BizViolation {


        // The id is recorded before any lookup or update, ahead of the required-attribute read on
        // the next line.
        recordIdentifier(inElement, "id");
        String rcartypId = getRequiredAttributeStringValue(inElement, "id");
        // A null result means no type has this id, so a new one is created under that id;
        // otherwise the existing row is updated in place.
        RailcarType rcarType = RailcarType.findRailcarType(rcartypId);
        boolean isCreating = rcarType == null;
        if (isCreating) {
            rcarType = RailcarType.createRailcarType(rcartypId);

        } else if (LifeCycleStateEnum.OBSOLETE.equals(rcarType.getLifeCycleState())) {
            // Reactivation happens before the "life-cycle-state" attribute is applied, so an
            // explicit state in the element still wins over ACTIVE.
            rcarType.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
        }
        setOptionalProperty(inElement, "life-cycle-state", rcarType, RailField.RCARTYP_LIFE_CYCLE_STATE, LifeCycleStateEnum.class);
        setOptionalStringProperty(inElement, "name", rcarType, RailField.RCARTYP_NAME);
        setOptionalProperty(inElement, "flat-car-type", rcarType, RailCompoundField.RCARTYP_FLAT_CAR_TYPE);
        setOptionalProperty(inElement, "length-cm", rcarType, RailCompoundField.RCARTYP_LENGTH);
        setOptionalProperty(inElement, "height-cm", rcarType, RailCompoundField.RCARTYP_HEIGHT);
        setOptionalProperty(inElement, "is-high-side", rcarType, RailCompoundField.RCARTYP_IS_HIGH_SIDE);
        setOptionalProperty(inElement, "max20s-per-platform", rcarType, RailCompoundField.RCARTYP_MAX20S_PER_PLATFORM);
        setOptionalProperty(inElement, "max-tiers-per-platform", rcarType, RailCompoundField.RCARTYP_MAX_TIERS_PER_PLATFORM);
        setOptionalProperty(inElement, "safe-weight-kg", rcarType, RailCompoundField.RCARTYP_SAFE_WEIGHT);
        setOptionalProperty(inElement, "tare-weight-kg", rcarType, RailCompoundField.RCARTYP_TARE_WEIGHT);

        // JDOM returns null when the child is absent; a "railcar-type" element without a
        // "platforms" child leaves the type's platforms as they are.
        Element platformsElement = inElement.getChild("platforms", inElement.getNamespace());
        if (platformsElement != null) {
            parsePlatformElement(platformsElement, rcarType);
        }

        // Runs after every standard property and the platforms, on the same railcar type whether
        // it was found or created.
        parseCustomDynamicFlexFields(rcarType, inElement);
    }


    /**
     * Matches each "platform" child to a platform of the given type by its sequence, and collects
     * every platform touched into a set so replace mode can compare it with the type's existing
     * platforms.
     */
    private void parsePlatformElement(Element inPlatformsElement, RailcarType inRcarType) throws BizViolation {

        List inPlatformElementList = inPlatformsElement.getChildren("platform", inPlatformsElement.getNamespace());
        Set<RailcarTypePlatform> referencedrcartyplfSet = new HashSet();


        // A type with a null platform collection gets an empty set here, so the replace call below
        // always has a collection to reconcile.
        if (inRcarType.getRcartypPlatforms() == null) {
            inRcarType.setRcartypPlatforms(new HashSet<RailcarTypePlatform>());
        }

        for (Object anInPlatformElementList : inPlatformElementList) {
            Element platformElement = (Element) anInPlatformElementList;
            // The sequence is required and read as a Long; together with the type it is the lookup
            // key, so two "platform" children with the same sequence update the same platform.
            Long plfSequence = (Long) getRequiredAttributeValue(platformElement, "sequence", Long.class);
            RailcarTypePlatform rcarTypePlf = RailcarTypePlatform.findRailcarTypePlatform(plfSequence, inRcarType);
            boolean create = rcarTypePlf == null;
            if (create) {
                // A new platform gets the type, the sequence and Boolean.FALSE for three more
                // arguments; the attributes below are then applied as for an existing platform.
                rcarTypePlf = RailcarTypePlatform.createRailcarTypePlatform(inRcarType, plfSequence, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
            }

            // label is the only required platform attribute, and the rest are set only through
            // setOptionalProperty.
            setRequiredProperty(platformElement, "label", rcarTypePlf, RailCompoundField.RCARTYP_PLF_LABEL);
            setOptionalProperty(platformElement, "tare-weight-kg", rcarTypePlf, RailCompoundField.RCARTYP_PLF_TARE_WEIGHT);
            setOptionalProperty(platformElement, "floor-height-cm", rcarTypePlf, RailCompoundField.RCARTYP_PLF_FLOOR_HEIGHT);
            setOptionalProperty(platformElement, "weight-max-20-kg", rcarTypePlf, RailCompoundField.RCARTYP_PLF_WEIGHT_MAX20);
            setOptionalProperty(platformElement, "weight-max-40-kg", rcarTypePlf, RailCompoundField.RCARTYP_PLF_WEIGHT_MAX40);
            setOptionalProperty(platformElement, "center-weight-limit-40-kg", rcarTypePlf, RailCompoundField.RCARTYP_PLF_CENTER_WEIGHT_LIMIT40);
            setOptionalProperty(platformElement, "center-weight-limit-20-kg", rcarTypePlf, RailCompoundField.RCARTYP_PLF_CENTER_WEIGHT_LIMIT20);
            setOptionalProperty(platformElement, "pin-geometry", rcarTypePlf, RailCompoundField.RCARTYP_PLF_PIN_GEOMETRY, RailcarPinModelEnum.class);
            setOptionalProperty(platformElement, "is-cones-required", rcarTypePlf, RailCompoundField.RCARTYP_PLF_IS_CONES_REQ);
            // Without a "restrictions" child the platform's tier flags are left unchanged.
            Element restrictionsElement = platformElement.getChild("restrictions", platformElement.getNamespace());
            if (restrictionsElement != null) {
                parseRestrictionsElement(restrictionsElement, rcarTypePlf);
            }

            // The set holds each platform only once, even when two elements name the same
            // sequence.
            referencedrcartyplfSet.add(rcarTypePlf);

        }

        // Only in replace mode are the type's platforms checked against those named in this
        // element; in any other mode, platforms not listed are left as they are.
        if (updateModeIsReplace(inPlatformsElement)) {
            replace(inRcarType.getRcartypPlatforms(), referencedrcartyplfSet);
        }
    }


    /**
     * Reads "lower-tier" and then "upper-tier", each in the restrictions element's namespace, and
     * applies the six length and reefer flags from each tier as optional properties.
     */
    private void parseRestrictionsElement(Element inRestrictionsElement, RailcarTypePlatform inRcarTypePlf) throws BizViolation {
        Element lowerTierElement = (inRestrictionsElement.getChild("lower-tier", inRestrictionsElement.getNamespace()));
        setOptionalProperty(lowerTierElement, "is-lower-20", inRcarTypePlf, RailCompoundField.RCARTYP_PLF_IS_LOWER20);
        setOptionalProperty(lowerTierElement, "is-lower-40", inRcarTypePlf, RailCompoundField.RCARTYP_PLF_IS_LOWER40);
        setOptionalProperty(lowerTierElement, "is-lower-45", inRcarTypePlf, RailCompoundField.RCARTYP_PLF_IS_LOWER45);
        setOptionalProperty(lowerTierElement, "is-lower-48", inRcarTypePlf, RailCompoundField.RCARTYP_PLF_IS_LOWER48);
        setOptionalProperty(lowerTierElement, "is-lower-53", inRcarTypePlf, RailCompoundField.RCARTYP_PLF_IS_LOWER53);
        setOptionalProperty(lowerTierElement, "is-lower-reefer", inRcarTypePlf, RailCompoundField.RCARTYP_PLF_IS_LOWER_REEFER);

        Element upperTierElement = (inRestrictionsElement.getChild("upper-tier", inRestrictionsElement.getNamespace()));
        setOptionalProperty(upperTierElement, "is-upper-20", inRcarTypePlf, RailCompoundField.RCARTYP_PLF_IS_UPPER20);
        setOptionalProperty(upperTierElement, "is-upper-40", inRcarTypePlf, RailCompoundField.RCARTYP_PLF_IS_UPPER40);
        setOptionalProperty(upperTierElement, "is-upper-45", inRcarTypePlf, RailCompoundField.RCARTYP_PLF_IS_UPPER45);
        setOptionalProperty(upperTierElement, "is-upper-48", inRcarTypePlf, RailCompoundField.RCARTYP_PLF_IS_UPPER48);
        setOptionalProperty(upperTierElement, "is-upper-53", inRcarTypePlf, RailCompoundField.RCARTYP_PLF_IS_UPPER53);
        setOptionalProperty(upperTierElement, "is-upper-reefer", inRcarTypePlf, RailCompoundField.RCARTYP_PLF_IS_UPPER_REEFER);

    }
}
