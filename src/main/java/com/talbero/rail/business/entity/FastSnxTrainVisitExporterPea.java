/*
 * Turns each row of a scalar query over train visit details into a train-visit XML element and
 * nests that visit's railcar visits under it. createScalarQuery lists the fields that
 * createOneEntityElement later reads back with getProperty. The car visit gkey from the row then
 * drives two railcar-visit queries, inbound first and outbound second, and each of their rows
 * becomes an inbound-railcar or outbound-railcar child. The same gkey is used to hydrate the
 * entity that is passed to appendFlagsElement last. Phase is written as a fixed text, and
 * direction also gets a description in the current user's locale.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.internationalization.IMessageTranslatorProvider;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.rail.RailField;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.atoms.TrainDirectionEnum;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * This is designed to export a single TrainVisitDetails object, together with its inbound and outbound railcars.
 *
  */
public class FastSnxTrainVisitExporterPea extends AbstractSnxXmlExporter implements SnxTrainVisitBase {


	// ------------------------------------------------------------------------
	// Construction
	// ------------------------------------------------------------------------

	/**
	 * Normal constructor.
	 */
	public FastSnxTrainVisitExporterPea() {
		super(null, null);
	}


	// ------------------------------------------------------------------------
	// Overrides
	// ------------------------------------------------------------------------

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected DomainQuery createScalarQuery() {
		// Every field that createOneEntityElement reads through getProperty must be listed here,
		// CVD_GKEY included, because it is needed later to load the railcars and the flags entity.
		DomainQuery dq =
			QueryUtils.createDomainQuery(TrainVisitDetails.class.getSimpleName())
			.addDqField(ArgoField.CVD_GKEY)
			.addDqField(RailCompoundField.CVD_CV_ID)
			.addDqField(RailCompoundField.CVD_CV_PHASE)
			.addDqField(RailCompoundField.RVDTLS_SERVICE_ID)
			.addDqField(RailCompoundField.RVDTLS_SERVICE_NAME)
			.addDqField(RailCompoundField.RVDTLS_IN_CALL_NUMBER)
			.addDqField(RailCompoundField.RVDTLS_OUT_CALL_NUMBER)
			.addDqField(RailCompoundField.RVDTLS_RR_ID)
			.addDqField(RailField.RVDTLS_VISIT_PHASE_COMMENT)
			.addDqField(RailField.RVDTLSD_DIRECTION)
			.addDqField(RailField.RVDTLS_IS_DRAY_OFF)
			.addDqField(RailField.RVDTLS_NOTES)
			.addDqField(RailField.RVDTLS_TIME_BEGIN_RECEIVE)
			.addDqField(RailField.RVDTLSD_DESTINATION)
			.addDqField(RailField.RVDTLS_VISIT_PHASE_COMMENT)
			.addDqField(RailField.RVDTLS_TIME_END_WORK)
			.addDqField(RailField.RVDTLS_TIME_START_WORK)
			.addDqField(RailCompoundField.RVDTLS_FACILITY_ID)
			.addDqField(RailCompoundField.RVDTLS_NEXT_FACILITY_ID)
			.addDqField(RailCompoundField.RVDTLS_E_T_A)
			.addDqField(RailCompoundField.RVDTLS_E_T_D)
			.addDqField(RailCompoundField.RVDTLS_A_T_A)
			.addDqField(RailCompoundField.RVDTLS_A_T_D)
			.addDqField(RailCompoundField.RVDTLS_ESTMC_BBKDISCH)
			.addDqField(RailCompoundField.RVDTLS_ESTMC_BBKLOAD)
			.addDqField(RailCompoundField.RVDTLS_ESTMC_DISCHARGE)
			.addDqField(RailCompoundField.RVDTLS_ESTMC_LOAD)
			.setFullLeftOuterJoin(true)
		;

		return dq;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Element createOneEntityElement() {
		// Attributes are added in a fixed order, followed by the est-move-count child, notes, the
		// railcar children and finally the flags.
		final Element tvElement = createElement("train-visit");

		setAttributeFromField(tvElement, "id", RailCompoundField.CVD_CV_ID);
		// The phase is passed as text from visitPhase2Str, not as the raw field value, so a phase
		// outside its list is written as "???".
		setAttribute(tvElement, "visit-phase", visitPhase2Str(getProperty(RailCompoundField.CVD_CV_PHASE)));
		setAttributeFromField(tvElement, "service-id", RailCompoundField.RVDTLS_SERVICE_ID);
		setOptionalAttributeFromField(tvElement, "service-name", RailCompoundField.RVDTLS_SERVICE_NAME);
		setOptionalAttributeFromField(tvElement, "in-call-number", RailCompoundField.RVDTLS_IN_CALL_NUMBER);
		setOptionalAttributeFromField(tvElement, "out-call-number", RailCompoundField.RVDTLS_OUT_CALL_NUMBER);
		setOptionalAttributeFromField(tvElement, "visit-phase-comment", RailField.RVDTLS_VISIT_PHASE_COMMENT);
		setAttributeFromField(tvElement, "rr-id", RailCompoundField.RVDTLS_RR_ID);

		// The raw direction value is written first, and a localized description is added after it
		// when a direction exists.
		setAttributeFromField(tvElement, "direction", RailField.RVDTLSD_DIRECTION);
		// The translator is looked up again for every exported visit, in the locale of the user
		// bound to the current thread.
		final MessageTranslator translator = getTranslator();
		Object object = getProperty(RailField.RVDTLSD_DIRECTION);
		// The cast expects the row value to be a TrainDirectionEnum or null, and any other type
		// throws ClassCastException.
		final TrainDirectionEnum trainDirectionEnum = (TrainDirectionEnum) object;
		// With no direction the direction-description attribute is left off, and the translator
		// goes unused.
		if (trainDirectionEnum != null)
		{
			final PropertyKey propertyKey = trainDirectionEnum.getDescriptionPropertyKey();
			final String message = translator.getMessage(propertyKey);
			setAttribute(tvElement, "direction-description", message);
		}
		
		setOptionalAttributeFromField(tvElement, "is-dray-off", RailField.RVDTLS_IS_DRAY_OFF);
		setOptionalAttributeFromField(tvElement, "facility", RailCompoundField.RVDTLS_FACILITY_ID);
		setOptionalAttributeFromField(tvElement, "next-facility", RailCompoundField.RVDTLS_NEXT_FACILITY_ID);

		setOptionalAttributeFromField(tvElement, "time-begin-receive", RailField.RVDTLS_TIME_BEGIN_RECEIVE);
		setOptionalAttributeFromField(tvElement, "ETA", RailCompoundField.RVDTLS_E_T_A);
		setOptionalAttributeFromField(tvElement, "ETD", RailCompoundField.RVDTLS_E_T_D);
		setOptionalAttributeFromField(tvElement, "ATA", RailCompoundField.RVDTLS_A_T_A);
		setOptionalAttributeFromField(tvElement, "ATD", RailCompoundField.RVDTLS_A_T_D);

		setOptionalAttributeFromField(tvElement, "time-start-work", RailField.RVDTLS_TIME_START_WORK);
		setOptionalAttributeFromField(tvElement, "time-end-work", RailField.RVDTLS_TIME_END_WORK);

		// The move counts go on an est-move-count child, where the importer reads them.
		final Element moveCountElement = createElement("est-move-count");
		setOptionalAttributeFromField(moveCountElement, "bbk-discharge", RailCompoundField.RVDTLS_ESTMC_BBKDISCH);
		setOptionalAttributeFromField(moveCountElement, "bbk-load", RailCompoundField.RVDTLS_ESTMC_BBKLOAD);
		setOptionalAttributeFromField(moveCountElement, "discharge", RailCompoundField.RVDTLS_ESTMC_DISCHARGE);
		setOptionalAttributeFromField(moveCountElement, "load", RailCompoundField.RVDTLS_ESTMC_LOAD);
		// The child is attached even when all four counts are absent, so an empty est-move-count
		// element can appear.
		tvElement.addContent(moveCountElement);

		setOptionalAttributeFromField(tvElement, "notes", RailField.RVDTLS_NOTES);
		
		// The railcars are appended before the flags, so inbound and outbound railcar elements
		// come before the flags content.
		appendRailcarsElement(tvElement);
		
		Serializable cvdGkey = (Serializable) getProperty(ArgoField.CVD_GKEY);
		// The entity is hydrated from the same gkey that appendRailcarsElement used, and the
		// result is passed to appendFlagsElement.
		TrainVisitDetails tv = TrainVisitDetails.hydrate(cvdGkey);
		appendFlagsElement(tvElement,tv);

		return tvElement;
	}


	/**
	 * Each phase is compared with the enum constant's equals, so a null or unknown phase fails
	 * every test and falls through. For example, WORKING returns "WORKING" and null returns "???".
	 */
	private static String visitPhase2Str(Object inCarrierVisitPhase) {
		if (CarrierVisitPhaseEnum.ARCHIVED.equals(inCarrierVisitPhase)) return "ARCHIVED";
		if (CarrierVisitPhaseEnum.ARRIVED. equals(inCarrierVisitPhase)) return "ARRIVED";
		if (CarrierVisitPhaseEnum.CANCELED.equals(inCarrierVisitPhase)) return "CANCELED";
		if (CarrierVisitPhaseEnum.CLOSED.  equals(inCarrierVisitPhase)) return "CLOSED";
		if (CarrierVisitPhaseEnum.COMPLETE.equals(inCarrierVisitPhase)) return "COMPLETE";
		if (CarrierVisitPhaseEnum.CREATED. equals(inCarrierVisitPhase)) return "CREATED";
		if (CarrierVisitPhaseEnum.DEPARTED.equals(inCarrierVisitPhase)) return "DEPARTED";
		if (CarrierVisitPhaseEnum.INBOUND. equals(inCarrierVisitPhase)) return "INBOUND";
		if (CarrierVisitPhaseEnum.WORKING. equals(inCarrierVisitPhase)) return "WORKING";
		return "???";
	}


	private static MessageTranslator getTranslator() {
		// Looks up the provider by the bean name "messageTranslatorProvider" in the portal
		// application context and casts it to IMessageTranslatorProvider.
		IMessageTranslatorProvider translatorProvider = (IMessageTranslatorProvider) PortalApplicationContext.getBean("messageTranslatorProvider");

		// This needs a user context on the current thread, because its locale selects the
		// translator.
		MessageTranslator translator = translatorProvider.getMessageTranslator(ContextHelper.getThreadUserContext().getUserLocale());
		return translator;
	}
	
	/**
	 * Adds one child per railcar visit tied to this train visit: inbound ones from the first
	 * query, then outbound ones from the second.
	 */
	private void appendRailcarsElement(Element inTvElement) {
		Serializable tvGkey = (Serializable) getProperty(ArgoField.CVD_GKEY);
		// With no gkey in the current row, no railcar children are added and only a warning is
		// logged.
		if (tvGkey == null || inTvElement == null) {
			LOGGER.warn("appendRailcarsElement called with null args");
			return;
		}
		
		// The entity is loaded only so its inbound and outbound collections can be checked for
		// emptiness, which skips a query when a side has no railcars.
		TrainVisitDetails tvdtls = (TrainVisitDetails)HibernateApi.getInstance().load(TrainVisitDetails.class, tvGkey);
		
		Set inboundRailcars = tvdtls.getRvdtlsInboundRailcarVisits();
		if (inboundRailcars.isEmpty()) {
			LOGGER.warn("there are no associated inbound railcars");
		} else {
			// The flag picks the element name in constructRailcarXml: true gives inbound-railcar
			// and false gives outbound-railcar.
			Boolean isIbRailcar = true;
			DomainQuery dq = createDomainQuery();
			// Selects the railcar visits whose inbound train visit equals this gkey, and each call
			// builds a fresh query, so the predicate is never added twice.
			dq.addDqPredicate(PredicateFactory.eq(RailField.RCARV_TRAIN_VISIT_INBOUND, tvGkey));
			QueryResult queryResult = HibernateApi.getInstance().findValuesByDomainQuery(dq);
			// A non-empty collection can still yield no rows here; that case only logs a warning
			// and adds no children.
			if(queryResult == null || queryResult.getTotalResultCount() == 0) {
				LOGGER.warn("there are no fields to be exported");				
			} else {
				constructRailcarXml(inTvElement, queryResult, isIbRailcar);
			}
		}
		
		// The outbound side repeats the inbound steps with the outbound collection, predicate and
		// element name.
		Set outboundRailcars = tvdtls.getRvdtlsOutboundRailcarVisits();
		if (outboundRailcars.isEmpty()) {
			LOGGER.warn("there are no associated outbound railcars");
		} else {
			Boolean isIbRailcar = false;
			DomainQuery dq = createDomainQuery();
			dq.addDqPredicate(PredicateFactory.eq(RailField.RCARV_TRAIN_VISIT_OUTBOUND, tvGkey));
			QueryResult queryResult = HibernateApi.getInstance().findValuesByDomainQuery(dq);
			if(queryResult == null || queryResult.getTotalResultCount() == 0) {
				LOGGER.warn("there are no fields to be exported");				
			} else {
				constructRailcarXml(inTvElement, queryResult, isIbRailcar);
			}
		}
	}
	
	/**
	 * The order of these fields defines the positions read in constructRailcarXml: RCARV_ID is
	 * v[0] and RCARV_DISCONNECTED_AT_LOW is v[28], 29 columns in all. Inserting, removing or
	 * reordering a field shifts every index after it.
	 */
	private static DomainQuery createDomainQuery() {
		// RCARTYP_ID, at position 7, is a compound path from the railcar visit through its railcar
		// and template type to the type id.
		DomainQuery dq =
			QueryUtils.createDomainQuery("RailcarVisit")
			.addDqField(RailField.RCARV_ID)
			.addDqField(RailField.RCARV_VISIT_NBR)
			.addDqField(RailField.RCARV_IS_ACTIVE)
			.addDqField(RailField.RCARV_IN_SEQ)
			.addDqField(RailField.RCARV_OUT_SEQ)
			.addDqField(RailField.RCARV_ORIGIN)
			.addDqField(RailField.RCARV_DESTINATION)
			.addDqField(RCARTYP_ID)
			.addDqField(RailCompoundField.RCARV_RAILCAR_OWNER_ID)
			.addDqField(RailField.RCARV_INSPECTION_STATUS)
			.addDqField(RailCompoundField.RCARV_TV_INBOUND_ID)
			.addDqField(RailCompoundField.RCARV_TV_OUTBOUND_ID)
			.addDqField(RailCompoundField.RCARV_DISCHARGE_POINT_ID)
			.addDqField(RailCompoundField.RCARV_RAILCAR_ID)
			.addDqField(RailField.RCARV_POSITION)
			.addDqField(RailField.RCARV_IS_DIR_FLIPPED)
			.addDqField(RailCompoundField.RCARV_MAX20S_PER_PLATFORM)
			.addDqField(RailField.RCARV_RAIL_TRACK_X_COORD)
			.addDqField(RailField.RCARV_CONVERTIBLE_CAR_CONFIG)
			.addDqField(RailField.RCARV_WAGON_PIN_CONFIG)
			.addDqField(RailCompoundField.RCARV_FACILITY_ID)
			.addDqField(RailField.RCARV_CREATOR)
			.addDqField(RailField.RCARV_CREATED)
			.addDqField(RailField.RCARV_CHANGER)
			.addDqField(RailField.RCARV_CHANGED)
			.addDqField(RailCompoundField.RCARV_RAILCAR_IS_DAMAGED)
			.addDqField(RailCompoundField.RCARV_CONNECTOR_STATUS)
			.addDqField(RailCompoundField.RCARV_SPOTTING_STATUS)
			.addDqField(RailCompoundField.RCARV_DISCONNECTED_AT_LOW)
			.setFullLeftOuterJoin(true)
		;
		return dq;
	}
		
	/**
	 * Adds one child element to inTvElement for each result row, in the order the iterator returns
	 * them.
	 */
	private void constructRailcarXml(Element inTvElement, QueryResult inQueryResult, Boolean inIsIbRailcar) {
		// inIsIbRailcar is unboxed for every row, so a null flag throws NullPointerException on
		// the first row. Both callers pass true or false.
		for (Iterator iterator = inQueryResult.getIterator(); iterator.hasNext(); ) {
			// Each row is an array of values indexed in the field order of createDomainQuery, for
			// example v[7] is the template type id and v[13] the railcar id.
			Object[] v = (Object[]) iterator.next();
			
			Object visitId = v[0];
			Object visitNbr = v[1];
			Object isActive = v[2];
			Object inSeq = v[3];
			Object outSeq = v[4];
			Object origin = v[5];
			Object destination = v[6];
			Object railcarType = v[7];
			Object ownerId = v[8];
			Object inspectionStatus = v[9];
			Object tvInboundId = v[10];
			Object tvOutboundId = v[11];
			Object dischargePoint = v[12];
			Object railcar = v[13];
			Object positionSlot = v[14];
			Object isDirFlipped = v[15];
			Object max20sPerPlatform = v[16];
			Object railTrackXCoord = v[17];
			Object conCarConfig = v[18];
			Object wagonPinConfig = v[19];
			Object facility = v[20];
			Object createdBy = v[21];
			Object createdDate = v[22];
			Object changedBy = v[23];
			Object changedDate = v[24];
			Object isDamaged = v[25];
			Object connectorStatus = v[26];
			Object spottingStatus = v[27];
			Object disconnectedAtLow = v[28];
			
			// Inbound and outbound rows carry the same attributes and differ only in the element
			// name.
			Element railcarElement;
			if (inIsIbRailcar) 
				railcarElement = createElement("inbound-railcar");
			else
				railcarElement = createElement("outbound-railcar");
			
			// visit-id is set with setAttribute, and every other column uses the optional setter.
			setAttribute(railcarElement, "visit-id", visitId);
			setOptionalAttribute(railcarElement, "visit-nbr", visitNbr);
			setOptionalAttribute(railcarElement, "active", isActive);
			setOptionalAttribute(railcarElement, "in-seq", inSeq);
			setOptionalAttribute(railcarElement, "out-seq", outSeq);
			setOptionalAttribute(railcarElement, "origin", origin);
			setOptionalAttribute(railcarElement, "destination", destination);
			setOptionalAttribute(railcarElement, "template-type-id", railcarType);
			setOptionalAttribute(railcarElement, "railcar-owner-id", ownerId);
			setOptionalAttribute(railcarElement, "inspection-status", inspectionStatus);
			setOptionalAttribute(railcarElement, "trainvisit-inbound", tvInboundId);
			setOptionalAttribute(railcarElement, "trainvisit-outbound", tvOutboundId);
			setOptionalAttribute(railcarElement, "discharge-point", dischargePoint);
			setOptionalAttribute(railcarElement, "railcar-id", railcar);
			setOptionalAttribute(railcarElement, "position-slot", positionSlot);
			setOptionalAttribute(railcarElement, "direction-flipped", isDirFlipped);
			setOptionalAttribute(railcarElement, "max-20s-per-platform", max20sPerPlatform);
			setOptionalAttribute(railcarElement, "track-x-coordinate", railTrackXCoord);
			setOptionalAttribute(railcarElement, "convertible-car-config", conCarConfig);
			setOptionalAttribute(railcarElement, "platform-pin-configuration", wagonPinConfig);
			setOptionalAttribute(railcarElement, "facility", facility);
			setOptionalAttribute(railcarElement, "created-by", createdBy);
			setOptionalAttribute(railcarElement, "created-date", createdDate);
			setOptionalAttribute(railcarElement, "modified-by", changedBy);
			setOptionalAttribute(railcarElement, "modified-date", changedDate);
			setOptionalAttribute(railcarElement, "is-damaged", isDamaged);
			setOptionalAttribute(railcarElement, "connector-status", connectorStatus);
			setOptionalAttribute(railcarElement, "spotting-status", spottingStatus);
			setOptionalAttribute(railcarElement, "is-disconnected-at-low", disconnectedAtLow);
			
			// The element is added straight under the train-visit element, so several railcar
			// elements sit side by side with the est-move-count child.
			inTvElement.addContent(railcarElement);
		}
	}


	private static final Logger LOGGER = Logger.getLogger(FastSnxTrainVisitExporterPea.class);
	/**
	 * A compound path from the railcar visit through its railcar to that railcar's template type,
	 * used only to build RCARTYP_ID.
	 */
	public static final MetafieldId RCARV_TEMP_TYPE = MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARV_RAILCAR, RailField.RCAR_RAILCAR_TEMPLATE_TYPE);
	/**
	 * Static fields are initialized in source order, so RCARV_TEMP_TYPE has to stay declared above
	 * this line. If the two were swapped, it would still be null when this path is built.
	 */
	public static final MetafieldId RCARTYP_ID = MetafieldIdFactory.getCompoundMetafieldId(RCARV_TEMP_TYPE, RailField.RCARTYP_ID);
}
