/*
 * Holds the element and attribute names used when train visits and their railcars are written as
 * XML, as plain string constants: E_ names for elements and A_ names for attributes. The exporter
 * implements this interface so it can use the names unqualified. A few attribute strings are
 * shared by two constants, so a name seen in the XML does not tell by itself which constant
 * produced it.
 */
package com.talbero.rail.business.entity;

/**
 * Definition of Train Visit XML element and attribute names.
 */
public interface SnxTrainVisitBase {

    /*
      Top level element
    */
    public static final String E_TRAIN_VISIT = "train-visit";
    /**
     * The exporter maps the estimated move count field to this element name.
     */
    public static final String E_MOVECOUNT = "est-move-count";
    /**
     * Wrapper names for the railcar collections; the exporter in this package refers only to the
     * singular forms on the next two lines.
     */
    public static final String E_INBOUND_RAILCARS = "inbound-railcars";
    public static final String E_OUTBOUND_RAILCARS = "outbound-railcars";
    /**
     * Per-railcar elements; the exporter rewrites their in-seq and out-seq attributes so an
     * inbound car keeps only in-seq and an outbound car keeps only out-seq.
     */
    public static final String E_INBOUND_RAILCAR = "inbound-railcar";
    public static final String E_OUTBOUND_RAILCAR = "outbound-railcar";

    public static final String A_ID = "id";
    
    /*
      Train visit attributes
     */
    public static final String A_TVD_VISIT_NBR = "visit-nbr";
    /**
     * Phase, call numbers, phase comment and work times are filled from the exporter's field map.
     */
    public static final String A_TVD_VISIT_PHASE = "visit-phase";
    public static final String A_TVD_ATA = "ATA";
    public static final String A_TVD_ATD = "ATD";
    public static final String A_TVD_ETA = "ETA";
    public static final String A_TVD_ETD = "ETD";
    public static final String A_TVD_SERVICE_ID = "service-id";
    /**
     * Not in the exporter's field map; postProcessElement sets it from the visit's service.
     */
    public static final String A_TVD_SERVICE_NAME = "service-name";
    public static final String A_TVD_ITINERARY_ID = "itinerary-id";
    public static final String A_TVD_IN_CALL_NBR = "in-call-number";
    public static final String A_TVD_OUT_CALL_NBR = "out-call-number";
    public static final String A_TVD_VISIT_PHASE_COMMENT = "visit-phase-comment";
    public static final String A_TVD_DIRECTION = "direction";
    public static final String A_TVD_DIRECTION_DESCRIPTION = "direction-description";
    public static final String A_TVD_RR = "rr-id";
    public static final String A_TVD_TIME_START_WORK = "time-start-work";
    public static final String A_TVD_TIME_END_WORK = "time-end-work";
    public static final String A_TVD_IS_DRAY_OFF = "is-dray-off";
    public static final String A_TVD_TIME_BEGIN_RECEIVE = "time-begin-receive";
    public static final String A_TVD_NOTES = "notes";
    /**
     * Same string as A_RAILCAR_FACILITY_ID; the two are told apart only by the element that
     * carries them.
     */
    public static final String A_TVD_FACILITY_ID = "facility";
    public static final String A_TVD_NEXT_FACILITY_ID = "next-facility";
    /**
     * Move-count attribute names; of these, only the two breakbulk ones appear in the exporter's
     * field map.
     */
    public static final String A_MOVECOUNT_LOAD = "load";
    public static final String A_MOVECOUNT_DISCHARGE = "discharge";
    public static final String A_MOVECOUNT_BREAKBULK_LOAD = "bbk-load";
    public static final String A_MOVECOUNT_BREAKBULK_DISCHARGE = "bbk-discharge";
    public static final String A_RAILCAR_VISIT_ID = "visit-id";
    /**
     * Same string as A_TVD_VISIT_NBR, so train-level and railcar-level visit numbers share one
     * attribute name.
     */
    public static final String A_RAILCAR_VISIT_NBR = "visit-nbr";
    public static final String A_RAILCAR_IS_ACTIVE = "active";
    public static final String A_RAILCAR_RAILCAR_ID = "railcar-id";
    /**
     * A car's position in the inbound and outbound train; the exporter's postProcessElement moves
     * one into the other depending on the railcar element.
     */
    public static final String A_RAILCAR_IN_SEQ = "in-seq";
    public static final String A_RAILCAR_OUT_SEQ = "out-seq";
    public static final String A_RAILCAR_ORIGIN = "origin";
    public static final String A_RAILCAR_DESTINATION = "destination";
    public static final String A_RAILCAR_TEMPLATE_TYPE = "template-type-id";
    public static final String A_RAILCAR_OWNER_ID = "railcar-owner-id";
    public static final String A_RAILCAR_INSPECTION_STATUS = "inspection-status";
    public static final String A_RAILCAR_TV_INBOUND_ID = "trainvisit-inbound";
    public static final String A_RAILCAR_TV_OUTBOUND_ID = "trainvisit-outbound";
    public static final String A_RAILCAR_DISCHARGE_POINT = "discharge-point";
    public static final String A_RAILCAR_POSITION_SLOT = "position-slot";
    public static final String A_RAILCAR_DIRECTION_FLIPPED = "direction-flipped";
	public static final String A_RAILCAR_MAX_20S_PER_PLATFORM = "max-20s-per-platform";
    public static final String A_RAILCAR_TRACK_X_COORD = "track-x-coordinate";
    public static final String A_RAILCAR_CONVERTIBLE_CAR_CONFIG = "convertible-car-config";
    public static final String A_RAILCAR_WAGON_PIN_CONFIGURATION = "platform-pin-configuration";
    public static final String A_RAILCAR_IS_DAMAGED = "is-damaged";
    public static final String A_RAILCAR_FACILITY_ID = "facility";
    public static final String A_RAILCAR_CONNECTOR_STATUS = "connector-status";
    public static final String A_RAILCAR_SPOTTING_STATUS = "spotting-status";
	public static final String A_RAILCAR_DISCONNNECTED_AT_LOW = "is-disconnected-at-low";
    public static final String A_RAILCAR_CREATED_BY = "created-by";
    public static final String A_RAILCAR_CREATED_DATE = "created-date";
    public static final String A_RAILCAR_CHANGED_BY = "modified-by";
    public static final String A_RAILCAR_CHANGED_DATE = "modified-date";

    public static final String A_TVD_PHASE_ALLOWED_TO_VALIDATE = "validate-phase";
}
