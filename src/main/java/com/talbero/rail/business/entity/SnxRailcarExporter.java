/*
 * Builds the XML for railcars: one railcar element per row of a railcar query, each carrying a
 * platforms list built from a second query. createScalarQuery selects the railcar columns,
 * including the key that is never written out but is read back by parsePlatform.
 * createOneEntityElement then writes the current row's values as attributes. It calls
 * parsePlatform last, which queries that railcar's platforms by key and adds one platform element
 * per row, each with lower-tier and upper-tier restriction flags. getLifeCycleStateField tells the
 * base exporter which field holds the railcar's life-cycle state.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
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

public class SnxRailcarExporter extends AbstractSnxXmlExporter implements SnxRailCarBase {
	/**
	 * Compound path from the railcar's owner to that owner's ArgoRefField.BZU_ID. One constant is
	 * shared by the query and by the owner attribute, so the column selected and the column read
	 * always match.
	 */
	private static final MetafieldId OWNER = MetafieldIdFactory.getCompoundMetafieldId(RailField.RCAR_OWNER, ArgoRefField.BZU_ID);

	/**
	 * Passes null translations and namespace to the two-argument constructor.
	 */
	protected SnxRailcarExporter() {
		this(null, null);
	}

	protected SnxRailcarExporter(Map inTranslations, Namespace inNamespace) {
		super(inTranslations, inNamespace);
	}

	/**
	 * Every field that createOneEntityElement reads must be added here. The key is selected only
	 * so that parsePlatform can find this railcar's platforms.
	 */
	protected DomainQuery createScalarQuery() {
		DomainQuery dq = QueryUtils.createDomainQuery("Railcar")
				.addDqField(RailField.RCAR_GKEY)
				.addDqField(RailField.RCAR_ID)
				.addDqField(OWNER)
				.addDqField(RailCompoundField.RCAR_MAX_TIERS_PER_PLATFORM)
				.addDqField(RailCompoundField.RCAR_MAX20S_PER_PLATFORM)
				.addDqField(RailCompoundField.RCAR_HEIGHT)
				.addDqField(RailCompoundField.RCAR_LENGTH)
				.addDqField(RailCompoundField.RCAR_TARE_WEIGHT)
				.addDqField(RailCompoundField.RCAR_SAFE_WEIGHT)
				.addDqField(RailCompoundField.RCAR_IS_HIGH_SIDE)
				.addDqField(RailField.RCAR_NOTES)
				.addDqField(RailCompoundField.RCAR_FLAT_CAR_TYPE)
				.addDqField(RailCompoundField.RCARTYP_ID)
				.setFullLeftOuterJoin(true);
		return dq;
	}

	protected Element createOneEntityElement() {
		// Only id and owner use the plain attribute setter; every other attribute goes through the
		// optional variant.
		Element railcar = createElement("railcar");
		setAttributeFromField(railcar,"id", RailField.RCAR_ID);
		setAttributeFromField(railcar,"owner", OWNER);
		setOptionalAttributeFromField(railcar,"template-type", RailCompoundField.RCARTYP_ID);
		setOptionalAttributeFromField(railcar,"flat-car-type", RailCompoundField.RCAR_FLAT_CAR_TYPE);
		setOptionalAttributeFromField(railcar,"description", RailField.RCAR_NOTES);
		setOptionalAttributeFromField(railcar,"max-tiers-per-platform", RailCompoundField.RCAR_MAX_TIERS_PER_PLATFORM);
		setOptionalAttributeFromField(railcar,"max20s-per-platform", RailCompoundField.RCAR_MAX20S_PER_PLATFORM);
		setOptionalAttributeFromField(railcar,"height-cm", RailCompoundField.RCAR_HEIGHT);
		setOptionalAttributeFromField(railcar,"length-cm", RailCompoundField.RCAR_LENGTH);
		setOptionalAttributeFromField(railcar,"tare-weight-kg", RailCompoundField.RCAR_TARE_WEIGHT);
		setOptionalAttributeFromField(railcar,"safe-weight-kg", RailCompoundField.RCAR_SAFE_WEIGHT);
		setOptionalAttributeFromField(railcar,"is-high-side", RailCompoundField.RCAR_IS_HIGH_SIDE);
		// Runs after the attributes are set, so the platforms child follows them. It also needs
		// the current row, because it reads the key from it.
		parsePlatform(railcar);
		return railcar;
	}

	@Override
	protected MetafieldId getLifeCycleStateField() {
		return RailCompoundField.RCAR_LIFE_CYCLE_STATE;
	}

	private void parsePlatform(Element inRcartypElement) {
		// Key of the railcar currently being exported, cast to Serializable for the equality
		// predicate below.
		Serializable rcarGkey = (Serializable) getProperty(RailField.RCAR_GKEY);
		DomainQuery dq = QueryUtils.createDomainQuery("RailcarPlatform")
				.addDqField(RailCompoundField.RCAR_PLF_SEQUENCE)
				.addDqField(RailCompoundField.RCAR_PLF_LABEL)
				.addDqField(RailCompoundField.RCAR_PLF_TARE_WEIGHT)
				.addDqField(RailCompoundField.RCAR_PLF_FLOOR_HEIGHT)
				.addDqField(RailCompoundField.RCAR_PLF_WEIGHT_MAX20)
				.addDqField(RailCompoundField.RCAR_PLF_WEIGHT_MAX40)
				.addDqField(RailCompoundField.RCAR_PLF_CENTER_WEIGHT_LIMIT20)
				.addDqField(RailCompoundField.RCAR_PLF_CENTER_WEIGHT_LIMIT40)
				.addDqField(RailCompoundField.RCAR_PLF_IS_FWD_TRAILER_DOOR_FWD)
				.addDqField(RailCompoundField.RCAR_PLF_IS_AFT_TRAILER_DOOR_FWD)
				.addDqField(RailCompoundField.RCAR_PLF_IS_LOWER20)
				.addDqField(RailCompoundField.RCAR_PLF_IS_LOWER40)
				.addDqField(RailCompoundField.RCAR_PLF_IS_LOWER45)
				.addDqField(RailCompoundField.RCAR_PLF_IS_LOWER48)
				.addDqField(RailCompoundField.RCAR_PLF_IS_LOWER53)
				.addDqField(RailCompoundField.RCAR_PLF_IS_LOWER_REEFER)
				.addDqField(RailCompoundField.RCAR_PLF_IS_UPPER20)
				.addDqField(RailCompoundField.RCAR_PLF_IS_UPPER40)
				.addDqField(RailCompoundField.RCAR_PLF_IS_UPPER45)
				.addDqField(RailCompoundField.RCAR_PLF_IS_UPPER48)
				.addDqField(RailCompoundField.RCAR_PLF_IS_UPPER53)
				.addDqField(RailCompoundField.RCAR_PLF_IS_UPPER_REEFER)
				.addDqField(RailCompoundField.RCAR_PLF_PIN_GEOMETRY)
				.addDqField(RailCompoundField.RCAR_PLF_CONES_REQ)
				.addDqPredicate(PredicateFactory.eq(RailField.RCARPLF_RAILCAR, rcarGkey));
		// One database query runs per exported railcar, filtered to platforms whose railcar
		// reference equals the key read above.
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);

		// Created before the empty check, but it is attached only when at least one platform row
		// exists.
		Element platformsElement = createElement("platforms");
		// With a null or empty result the method returns early and adds nothing. A railcar without
		// platforms therefore has no platforms child at all, rather than an empty one.
		if (qr == null || qr.getTotalResultCount() == 0) {
			return;
		} else {
			// One platform element per result row. No sort is added to the query, so platforms
			// come out in whatever order the query returns them, not ordered by sequence.
			for (int i = 0; i < qr.getTotalResultCount(); i++) {
				Element plfElement = createElement("platform");
				Object seq = qr.getValue(i, RailCompoundField.RCAR_PLF_SEQUENCE);
				Object label = qr.getValue(i, RailCompoundField.RCAR_PLF_LABEL);
				Object tareWeight = qr.getValue(i, RailCompoundField.RCAR_PLF_TARE_WEIGHT);
				Object floorHeight = qr.getValue(i, RailCompoundField.RCAR_PLF_FLOOR_HEIGHT);
				Object weightMax20 = qr.getValue(i, RailCompoundField.RCAR_PLF_WEIGHT_MAX20);
				Object weightMax40 = qr.getValue(i, RailCompoundField.RCAR_PLF_WEIGHT_MAX40);
				Object centerWeight20 = qr.getValue(i, RailCompoundField.RCAR_PLF_CENTER_WEIGHT_LIMIT20);
				Object centerWeight40 = qr.getValue(i, RailCompoundField.RCAR_PLF_CENTER_WEIGHT_LIMIT40);
				Object isFwdTrailerDoorFwd = qr.getValue(i, RailCompoundField.RCAR_PLF_IS_FWD_TRAILER_DOOR_FWD);
				Object isAftTrailerDoorFwd = qr.getValue(i, RailCompoundField.RCAR_PLF_IS_AFT_TRAILER_DOOR_FWD);
				Object pinGeometry = qr.getValue(i, RailCompoundField.RCAR_PLF_PIN_GEOMETRY);
				Object conesReq = qr.getValue(i, RailCompoundField.RCAR_PLF_CONES_REQ);

				// Sequence and label go through the plain setter; every other platform measure
				// uses the optional variant.
				setAttribute(plfElement, "sequence", seq);
				setAttribute(plfElement, "label", label);
				setOptionalAttribute(plfElement, "tare-weight-kg", tareWeight);
				setOptionalAttribute(plfElement, "floor-height-cm", floorHeight);
				setOptionalAttribute(plfElement, "weight-max-20-kg", weightMax20);
				setOptionalAttribute(plfElement, "weight-max-40-kg", weightMax40);
				setOptionalAttribute(plfElement, "center-weight-limit-20-kg", centerWeight20);
				setOptionalAttribute(plfElement, "center-weight-limit-40-kg", centerWeight40);
				setOptionalAttribute(plfElement, "is-fwd-trailer-door-fwd", isFwdTrailerDoorFwd);
				setOptionalAttribute(plfElement, "is-aft-trailer-door-fwd", isAftTrailerDoorFwd);
				setOptionalAttribute(plfElement, "pin-geometry", pinGeometry);
				setOptionalAttribute(plfElement, "is-cones-required", conesReq);

				//restrictions
				Element restrElement = createElement("restrictions");
				// Both tier elements are always created and attached, even when the row holds no
				// flags for them.
				Element lowerTierElement = createElement("lower-tier");
				Element upperTierElement = createElement("upper-tier");
				restrElement.addContent(lowerTierElement);
				restrElement.addContent(upperTierElement);

				// The six lower-tier flags cover 20, 40, 45, 48 and 53 sizes plus reefer. They are
				// written with the plain setter, as are the six upper-tier flags below.
				Object isLower20 = qr.getValue(i, RailCompoundField.RCAR_PLF_IS_LOWER20);
				Object isLower40 = qr.getValue(i, RailCompoundField.RCAR_PLF_IS_LOWER40);
				Object isLower45 = qr.getValue(i, RailCompoundField.RCAR_PLF_IS_LOWER45);
				Object isLower48 = qr.getValue(i, RailCompoundField.RCAR_PLF_IS_LOWER48);
				Object isLower53 = qr.getValue(i, RailCompoundField.RCAR_PLF_IS_LOWER53);
				Object isLowerRfr = qr.getValue(i, RailCompoundField.RCAR_PLF_IS_LOWER_REEFER);
				setAttribute(lowerTierElement, "is-lower-20", isLower20);
				setAttribute(lowerTierElement, "is-lower-40", isLower40);
				setAttribute(lowerTierElement, "is-lower-45", isLower45);
				setAttribute(lowerTierElement, "is-lower-48", isLower48);
				setAttribute(lowerTierElement, "is-lower-53", isLower53);
				setAttribute(lowerTierElement, "is-lower-reefer", isLowerRfr);

				Object isUpper20 = qr.getValue(i, RailCompoundField.RCAR_PLF_IS_UPPER20);
				Object isUpper40 = qr.getValue(i, RailCompoundField.RCAR_PLF_IS_UPPER40);
				Object isUpper45 = qr.getValue(i, RailCompoundField.RCAR_PLF_IS_UPPER45);
				Object isUpper48 = qr.getValue(i, RailCompoundField.RCAR_PLF_IS_UPPER48);
				Object isUpper53 = qr.getValue(i, RailCompoundField.RCAR_PLF_IS_UPPER53);
				Object isUpperRfr = qr.getValue(i, RailCompoundField.RCAR_PLF_IS_UPPER_REEFER);
				setAttribute(upperTierElement, "is-upper-20", isUpper20);
				setAttribute(upperTierElement, "is-upper-40", isUpper40);
				setAttribute(upperTierElement, "is-upper-45", isUpper45);
				setAttribute(upperTierElement, "is-upper-48", isUpper48);
				setAttribute(upperTierElement, "is-upper-53", isUpper53);
				setAttribute(upperTierElement, "is-upper-reefer", isUpperRfr);

				// Restrictions are added after the platform attributes, then the platform is
				// appended to the shared list in row order.
				plfElement.addContent(restrElement);
				platformsElement.addContent(plfElement);
			}
			// The whole list is attached to the railcar once, after every row has been processed.
			inRcartypElement.addContent(platformsElement);
		}
	}
}
