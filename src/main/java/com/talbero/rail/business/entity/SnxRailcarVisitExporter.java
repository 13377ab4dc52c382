/*
 * Builds the SNX XML element for one railcar visit row and declares the query that supplies its
 * columns. createScalarQuery selects the fields, and createOneEntityElement is then called for
 * each row. Each call copies each selected field into an optional attribute of a "railcar-visit"
 * element. Before it builds the element, it loads the visit entity by its gkey. It then turns the
 * stored position anchor into latitude and longitude through the current thread's yard bin model,
 * so those two attributes appear only when the visit has a position with an anchor point.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.rail.RailField;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.util.GeoPoint;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.Map;

import junit.framework.Assert;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.Nullable;

public class SnxRailcarVisitExporter extends AbstractSnxXmlExporter implements SnxRailcarVisitBase {

    /**
     * Logger used only to report why a visit is exported without latitude and longitude.
     */
    private static final Logger LOGGER = Logger.getLogger(SnxRailcarVisitExporter.class);

    /**
     * The no-argument form passes null translations and a null namespace up to the superclass.
     */
    protected SnxRailcarVisitExporter() {
        this(null, null);
    }

    protected SnxRailcarVisitExporter(Map inTranslations, Namespace inNamespace) {
        super(inTranslations, inNamespace);
    }

    /**
     * The coordinates are resolved first, so a missing gkey or visit fails through the assertions
     * before any element is created. Each setOptionalAttributeFromField call maps one query field
     * to one attribute name, and attributes are added in the order written here.
     */
    @Nullable
    @Override
    protected Element createOneEntityElement() {
        Double latitude = null;
        Double longtitude = null;
        GeoPoint geoPoint = getRailCarVisitGeoPoint();
        if (geoPoint != null) {
            latitude = geoPoint.getLatitude();
            longtitude = geoPoint.getLongitude();
        }
        Element railcarVisit = createElement("railcar-visit");
        setOptionalAttributeFromField(railcarVisit, "visit-id", RailField.RCARV_ID);
        setOptionalAttributeFromField(railcarVisit, "inbound-train-visit", RailField.RCARV_TRAIN_VISIT_INBOUND);
        setOptionalAttributeFromField(railcarVisit, "inbound-sequence", RailField.RCARV_IN_SEQ);
        setOptionalAttributeFromField(railcarVisit, "outbound-train-visit", RailField.RCARV_TRAIN_VISIT_OUTBOUND);
        setOptionalAttributeFromField(railcarVisit, "outbound-sequence", RailField.RCARV_OUT_SEQ);
        setOptionalAttributeFromField(railcarVisit, "origin", RailField.RCARV_ORIGIN);
        setOptionalAttributeFromField(railcarVisit, "destination", RailField.RCARV_DESTINATION);
        setOptionalAttributeFromField(railcarVisit, "routing-point", RailField.RCARV_DISCHARGE_POINT);
        setOptionalAttributeFromField(railcarVisit, "direction-flipped", RailField.RCARV_IS_DIR_FLIPPED);
        setOptionalAttributeFromField(railcarVisit, "inspection-status", RailField.RCARV_INSPECTION_STATUS);
        setOptionalAttributeFromField(railcarVisit, "damaged", RailCompoundField.RCARV_RAILCAR_IS_DAMAGED);
        setOptionalAttributeFromField(railcarVisit, "connector-status", RailField.RCARV_CONNECTOR_STATUS);
        setOptionalAttributeFromField(railcarVisit, "spotting-status", RailField.RCARV_SPOTTING_STATUS);
        setOptionalAttributeFromField(railcarVisit, "current-pin-configuration", RailField.RCARV_WAGON_PIN_CONFIG);
        setOptionalAttributeFromField(railcarVisit, "future-pin-configuration", RailField.RCARV_WAGON_FUTURE_PIN_CONFIG);
        setOptionalAttributeFromField(railcarVisit, "platform-transfer-point", RailField.RCARV_PLAT_TRANSFER_POINTS);
        setOptionalAttributeFromField(railcarVisit, "position", RailCompoundField.RCARV_POS_ANCHOR);
        // Latitude and longitude are written together or not at all. With no position or no anchor
        // the geo point stays null and both are left out. The "position" attribute above comes
        // from the anchor field through its own call and does not depend on this check.
        if (latitude != null && longtitude != null) {
            setOptionalAttribute(railcarVisit, "latitude", latitude);
            setOptionalAttribute(railcarVisit, "longitude", longtitude);
        }
        // Set Orientation fields
        setOptionalAttributeFromField(railcarVisit, "orientation-degrees", RailCompoundField.RCARV_POS_ORIENTATION_DEGREES);

        return railcarVisit;
    }

    /**
     * Resolves the visit's map coordinates. It reads the gkey from the current row, loads the
     * visit, takes its position's anchor point and converts that yard XY point with the bin model
     * of the yard bound to the current thread. It returns null, after logging an error, when the
     * visit has no position or the position has no anchor.
     */
    @Nullable
    private GeoPoint getRailCarVisitGeoPoint() {
        Serializable rcarVisitGKey = (Serializable) getProperty(RailField.RCARV_GKEY);
        GeoPoint geoPoint = null;
        // junit Assert throws AssertionFailedError, an Error, so a row without a gkey, or with no
        // visit for that gkey, throws out of createOneEntityElement instead of yielding null
        // coordinates.
        Assert.assertNotNull("RailcarVisit gkey cannot be null.", rcarVisitGKey);

        RailcarVisit rcarv = RailcarVisit.hydrate(rcarVisitGKey);
        Assert.assertNotNull("No railcarVisit found for gkey: " + rcarVisitGKey, rcarv);
        LocPosition locPosition = null;
        Point point = null;
        AbstractBin yrdBinModel = null;
        locPosition = rcarv.getRcarvPosition();
        if (locPosition != null) {
            point = locPosition.getPosAnchor();
            if (point != null) {
                // The yard comes from the thread context, not from the visit. The caller must run
                // with the right yard set on the thread, or the XY point is converted with another
                // yard's bin model.
                Yard yard = ContextHelper.getThreadYard();
                yrdBinModel = yard.getYrdBinModel();
                geoPoint = yrdBinModel.getGeoPointFromXYPoint(point);
            }
            else {
                LOGGER.error("SNX will not contain latiitude an longtitude coordinate because RcarvPosition posAnchor was null. ");
            }

        }
        else {
            LOGGER.error("SNX will not contain latiitude longtitude coordinate because RcarvPosition is null. ");
        }
        return geoPoint;
    }

    /**
     * The gkey is selected so that getRailCarVisitGeoPoint can load the entity.
     * createOneEntityElement does not write it as an attribute.
     */
    @Override
    protected DomainQuery createScalarQuery() {
        // Selects every field that createOneEntityElement reads, including the orientation fields,
        // and the gkey that getRailCarVisitGeoPoint reads.
        DomainQuery dq = QueryUtils.createDomainQuery("RailcarVisit")
                .addDqField(RailField.RCARV_GKEY)
                .addDqField(RailField.RCARV_ID)
                .addDqField(RailField.RCARV_TRAIN_VISIT_INBOUND)
                .addDqField(RailField.RCARV_IN_SEQ)
                .addDqField(RailField.RCARV_TRAIN_VISIT_OUTBOUND)
                .addDqField(RailField.RCARV_OUT_SEQ)
                .addDqField(RailField.RCARV_ORIGIN)
                .addDqField(RailField.RCARV_DESTINATION)
                .addDqField(RailField.RCARV_DISCHARGE_POINT)
                .addDqField(RailField.RCARV_IS_DIR_FLIPPED)
                .addDqField(RailField.RCARV_INSPECTION_STATUS)
                .addDqField(RailCompoundField.RCARV_RAILCAR_IS_DAMAGED)
                .addDqField(RailField.RCARV_CONNECTOR_STATUS)
                .addDqField(RailField.RCARV_SPOTTING_STATUS)
                .addDqField(RailField.RCARV_WAGON_PIN_CONFIG)
                .addDqField(RailField.RCARV_WAGON_FUTURE_PIN_CONFIG)
                .addDqField(RailField.RCARV_PLAT_TRANSFER_POINTS)
                .addDqField(RailCompoundField.RCARV_POS_ANCHOR)
                // Orientation related fields
                .addDqField(RailCompoundField.RCARV_POS_ORIENTATION_DEGREES)
                .addDqField(RailCompoundField.RCARV_POS_GEOMETRY_ORIENTATION_DEGREES);
        return dq;
    }
}
