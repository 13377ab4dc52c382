/*
 * Turns each railcar type into a "railcar-type" XML element whose nested "platforms" list comes
 * from a second query per type. createScalarQuery picks the type columns that the base exporter
 * loads. createOneEntityElement copies those columns into attributes and then calls parsePlatform.
 * parsePlatform reads the current type's gkey through getProperty, queries that type's platform
 * rows and adds one "platform" element per row, each with a "restrictions" child. The gkey column
 * is selected only so this second query can be filtered; no attribute is written from it.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.rail.RailField;
import com.talbero.rail.business.api.RailCompoundField;

import java.io.Serializable;
import java.util.Map;

import org.jdom.Element;
import org.jdom.Namespace;


public class SnxRailcarTypeExporter
        extends AbstractSnxXmlExporter
        implements SnxRailCarTypeBase {


    /**
     * Delegates with null translations and a null namespace; both are handed to the base exporter
     * unchanged.
     */
    protected SnxRailcarTypeExporter() {
        this(null, null);
    }


    /**
     * Both arguments go straight to the base exporter, which owns them; createElement calls in
     * this class use whatever namespace it holds.
     */
    protected SnxRailcarTypeExporter(Map inTranslations, Namespace inNamespace) {
        super(inTranslations, inNamespace);
    }


    /**
     * Columns listed here are the only type columns that createOneEntityElement and parsePlatform
     * can read through the field helpers and getProperty, so a new attribute needs its field added
     * here too.
     */
    protected DomainQuery createScalarQuery() {


        // RCARTYP_GKEY is in the list only so parsePlatform can read it to filter platforms.
        DomainQuery dq = QueryUtils.createDomainQuery("RailcarType")
                .addDqField(RailField.RCARTYP_GKEY)
                .addDqField(RailField.RCARTYP_ID)
                .addDqField(RailField.RCARTYP_NAME)
                .addDqField(RailCompoundField.RCARTYP_FLAT_CAR_TYPE)
                .addDqField(RailCompoundField.RCARTYP_HEIGHT)
                .addDqField(RailCompoundField.RCARTYP_IS_HIGH_SIDE)
                .addDqField(RailCompoundField.RCARTYP_LENGTH)
                .addDqField(RailCompoundField.RCARTYP_MAX20S_PER_PLATFORM)
                .addDqField(RailCompoundField.RCARTYP_MAX_TIERS_PER_PLATFORM)
                .addDqField(RailCompoundField.RCARTYP_SAFE_WEIGHT)
                .addDqField(RailCompoundField.RCARTYP_TARE_WEIGHT);


        return dq;
    }


    protected Element createOneEntityElement() {

        // Each attribute names its unit where one applies (cm, kg), and the importer reads the
        // same attribute names back.
        Element rcartypElement = createElement("railcar-type");

        // id, flat-car-type, is-high-side and the two per-platform limits use the plain helper;
        // name, length, height and both weights use the optional one.
        setAttributeFromField(rcartypElement, "id", RailField.RCARTYP_ID);
        setOptionalAttributeFromField(rcartypElement, "name", RailField.RCARTYP_NAME);
        setAttributeFromField(rcartypElement, "flat-car-type", RailCompoundField.RCARTYP_FLAT_CAR_TYPE);
        setOptionalAttributeFromField(rcartypElement, "length-cm", RailCompoundField.RCARTYP_LENGTH);
        setOptionalAttributeFromField(rcartypElement, "height-cm", RailCompoundField.RCARTYP_HEIGHT);
        setAttributeFromField(rcartypElement, "is-high-side", RailCompoundField.RCARTYP_IS_HIGH_SIDE);
        setAttributeFromField(rcartypElement, "max20s-per-platform", RailCompoundField.RCARTYP_MAX20S_PER_PLATFORM);
        setAttributeFromField(rcartypElement, "max-tiers-per-platform", RailCompoundField.RCARTYP_MAX_TIERS_PER_PLATFORM);
        setOptionalAttributeFromField(rcartypElement, "safe-weight-kg", RailCompoundField.RCARTYP_SAFE_WEIGHT);
        setOptionalAttributeFromField(rcartypElement, "tare-weight-kg", RailCompoundField.RCARTYP_TARE_WEIGHT);


        // Runs after the type's attributes are set, so the "platforms" child comes after them, and
        // it must run while the current row's gkey is still readable through getProperty.
        parsePlatform(rcartypElement);


        return rcartypElement;
    }


    /**
     * Supplies the compound field that holds the railcar type's life-cycle state.
     */
    protected MetafieldId getLifeCycleStateField() {
        return RailCompoundField.RCARTYP_LIFE_CYCLE_STATE;
    }


    /**
     * Builds the "platforms" subtree for the railcar type whose row is current, running one
     * platform query for each exported type.
     */
    private void parsePlatform(Element inRcartypElement) {


        // Gets the key of the current type row; every platform is matched to its type through this
        // value.
        Serializable rcartypGkey = (Serializable) getProperty(RailField.RCARTYP_GKEY);


        // The predicate keeps only platforms whose RCARTYPLF_RAILCAR_TYPE equals the current
        // type's gkey, so a type with no platforms gives zero rows.
        DomainQuery dq = QueryUtils.createDomainQuery("RailcarTypePlatform")
                .addDqField(RailCompoundField.RCARTYP_PLF_CENTER_WEIGHT_LIMIT20)
                .addDqField(RailCompoundField.RCARTYP_PLF_CENTER_WEIGHT_LIMIT40)
                .addDqField(RailCompoundField.RCARTYP_PLF_FLOOR_HEIGHT)
                .addDqField(RailCompoundField.RCARTYP_PLF_IS_AFT_TRAILER_DOOR_FWD)
                .addDqField(RailCompoundField.RCARTYP_PLF_IS_FWD_TRAILER_DOOR_FWD)
                .addDqField(RailCompoundField.RCARTYP_PLF_IS_LOWER20)
                .addDqField(RailCompoundField.RCARTYP_PLF_IS_LOWER40)
                .addDqField(RailCompoundField.RCARTYP_PLF_IS_LOWER45)
                .addDqField(RailCompoundField.RCARTYP_PLF_IS_LOWER48)
                .addDqField(RailCompoundField.RCARTYP_PLF_IS_LOWER53)
                .addDqField(RailCompoundField.RCARTYP_PLF_IS_LOWER_REEFER)
                .addDqField(RailCompoundField.RCARTYP_PLF_IS_UPPER20)
                .addDqField(RailCompoundField.RCARTYP_PLF_IS_UPPER40)
                .addDqField(RailCompoundField.RCARTYP_PLF_IS_UPPER45)
                .addDqField(RailCompoundField.RCARTYP_PLF_IS_UPPER48)
                .addDqField(RailCompoundField.RCARTYP_PLF_IS_UPPER53)
                .addDqField(RailCompoundField.RCARTYP_PLF_IS_UPPER_REEFER)
                .addDqField(RailCompoundField.RCARTYP_PLF_LABEL)
                .addDqField(RailCompoundField.RCARTYP_PLF_SEQUENCE)
                .addDqField(RailCompoundField.RCARTYP_PLF_TARE_WEIGHT)
                .addDqField(RailCompoundField.RCARTYP_PLF_WEIGHT_MAX20)
                .addDqField(RailCompoundField.RCARTYP_PLF_WEIGHT_MAX40)
                .addDqField(RailCompoundField.RCARTYP_PLF_PIN_GEOMETRY)
                .addDqField(RailCompoundField.RCARTYP_PLF_IS_CONES_REQ)
                .addDqPredicate(PredicateFactory.eq(RailField.RCARTYPLF_RAILCAR_TYPE, rcartypGkey));

        QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);


        // The container is attached before the empty check, so every railcar-type element has a
        // "platforms" child, left empty when the query returns null or zero rows.
        Element platformsElement = createElement("platforms");
        inRcartypElement.addContent(platformsElement);
        if (qr == null || qr.getTotalResultCount() == 0) {
            return;
        }


        // One "platform" element per result row, in the order the rows come back; for example, 3
        // rows give 3 platform children.
        for (int i = 0; i < qr.getTotalResultCount(); i++) {
            Element plfElement = createElement("platform");
            platformsElement.addContent(plfElement);

            Object seq = qr.getValue(i, RailCompoundField.RCARTYP_PLF_SEQUENCE);
            Object label = qr.getValue(i, RailCompoundField.RCARTYP_PLF_LABEL);
            Object tareWeight = qr.getValue(i, RailCompoundField.RCARTYP_PLF_TARE_WEIGHT);
            Object floorHeight = qr.getValue(i, RailCompoundField.RCARTYP_PLF_FLOOR_HEIGHT);
            Object weightMax20 = qr.getValue(i, RailCompoundField.RCARTYP_PLF_WEIGHT_MAX20);
            Object weightMax40 = qr.getValue(i, RailCompoundField.RCARTYP_PLF_WEIGHT_MAX40);
            Object centerWeight20 = qr.getValue(i, RailCompoundField.RCARTYP_PLF_CENTER_WEIGHT_LIMIT20);
            Object centerWeight40 = qr.getValue(i, RailCompoundField.RCARTYP_PLF_CENTER_WEIGHT_LIMIT40);
            Object pinGeometry = qr.getValue(i, RailCompoundField.RCARTYP_PLF_PIN_GEOMETRY);
            Object conesReq = qr.getValue(i, RailCompoundField.RCARTYP_PLF_IS_CONES_REQ);

            // sequence and label use the plain setAttribute; every other platform value goes
            // through setOptionalAttribute.
            setAttribute(plfElement, "sequence", seq);
            setAttribute(plfElement, "label", label);
            setOptionalAttribute(plfElement, "tare-weight-kg", tareWeight);
            setOptionalAttribute(plfElement, "floor-height-cm", floorHeight);
            setOptionalAttribute(plfElement, "weight-max-20-kg", weightMax20);
            setOptionalAttribute(plfElement, "weight-max-40-kg", weightMax40);
            setOptionalAttribute(plfElement, "center-weight-limit-20-kg", centerWeight20);
            setOptionalAttribute(plfElement, "center-weight-limit-40-kg", centerWeight40);
            setOptionalAttribute(plfElement, "pin-geometry", pinGeometry);
            setOptionalAttribute(plfElement, "is-cones-required", conesReq);


            // restrictions, lower-tier and upper-tier are created for every platform even when no
            // flag is set, with lower-tier always first.
            Element restrElement = createElement("restrictions");
            plfElement.addContent(restrElement);
            Element lowerTierElement = createElement("lower-tier");
            Element upperTierElement = createElement("upper-tier");
            restrElement.addContent(lowerTierElement);
            restrElement.addContent(upperTierElement);


            // The six lower-tier flags cover lengths 20, 40, 45, 48 and 53 plus reefer, and each
            // is written with setAttribute.
            Object isLower20 = qr.getValue(i, RailCompoundField.RCARTYP_PLF_IS_LOWER20);
            Object isLower40 = qr.getValue(i, RailCompoundField.RCARTYP_PLF_IS_LOWER40);
            Object isLower45 = qr.getValue(i, RailCompoundField.RCARTYP_PLF_IS_LOWER45);
            Object isLower48 = qr.getValue(i, RailCompoundField.RCARTYP_PLF_IS_LOWER48);
            Object isLower53 = qr.getValue(i, RailCompoundField.RCARTYP_PLF_IS_LOWER53);
            Object isLowerRfr = qr.getValue(i, RailCompoundField.RCARTYP_PLF_IS_LOWER_REEFER);

            setAttribute(lowerTierElement, "is-lower-20", isLower20);
            setAttribute(lowerTierElement, "is-lower-40", isLower40);
            setAttribute(lowerTierElement, "is-lower-45", isLower45);
            setAttribute(lowerTierElement, "is-lower-48", isLower48);
            setAttribute(lowerTierElement, "is-lower-53", isLower53);
            setAttribute(lowerTierElement, "is-lower-reefer", isLowerRfr);

            // The upper tier repeats the same six flags from the upper-tier columns under
            // attribute names with the "is-upper-" prefix.
            Object isUpper20 = qr.getValue(i, RailCompoundField.RCARTYP_PLF_IS_UPPER20);
            Object isUpper40 = qr.getValue(i, RailCompoundField.RCARTYP_PLF_IS_UPPER40);
            Object isUpper45 = qr.getValue(i, RailCompoundField.RCARTYP_PLF_IS_UPPER45);
            Object isUpper48 = qr.getValue(i, RailCompoundField.RCARTYP_PLF_IS_UPPER48);
            Object isUpper53 = qr.getValue(i, RailCompoundField.RCARTYP_PLF_IS_UPPER53);
            Object isUpperRfr = qr.getValue(i, RailCompoundField.RCARTYP_PLF_IS_UPPER_REEFER);

            setAttribute(upperTierElement, "is-upper-20", isUpper20);
            setAttribute(upperTierElement, "is-upper-40", isUpper40);
            setAttribute(upperTierElement, "is-upper-45", isUpper45);
            setAttribute(upperTierElement, "is-upper-48", isUpper48);
            setAttribute(upperTierElement, "is-upper-53", isUpper53);
            setAttribute(upperTierElement, "is-upper-reefer", isUpperRfr);


        }

    }


}
