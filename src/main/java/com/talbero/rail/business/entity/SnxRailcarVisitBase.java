/*
 * Names the element and attributes used for a railcar visit in XML as string constants. Most
 * attributes come in pairs: inbound and outbound train visit, each with its own sequence; origin
 * and destination; current and future pin configuration; and latitude with longitude.
 */
package com.talbero.rail.business.entity;

/**
 * Definition of Railcar Visit XML element and attribute names, as SnxRailcarVisitExporter writes
 * them (railcar visits are exported only).
 */
public interface SnxRailcarVisitBase {

    public static final String E_RAILCAR_VISIT = "railcar-visit";

    /**
     * Uses visit-id, which differs from the plain id attribute used for railcar and railcar type.
     */
    public static final String A_RCARV_VISIT_ID = "visit-id";
    public static final String A_RCARV_INBOUND_TRAIN_VISIT = "inbound-train-visit";
    public static final String A_RCARV_INBOUND_SEQUENCE = "inbound-sequence";
    public static final String A_RCARV_OUTBOUND_TRAIN_VISIT = "outbound-train-visit";
    public static final String A_RCARV_OUTBOUND_SEQUENCE = "outbound-sequence";
    public static final String A_RCARV_ORIGIN = "origin";
    public static final String A_RCARV_DESTINATION = "destination";
    public static final String A_RCARV_ROUTING_POINT = "routing-point";
    public static final String A_RCARV_DIRECTION_FLIPPED = "direction-flipped";
    public static final String A_RCARV_INSPECTION_STATUS = "inspection-status";
    public static final String A_RCARV_DAMAGED = "damaged";
    public static final String A_RCARV_CONNECTOR_STATUS = "connector-status";
    public static final String A_RCARV_SPOTTING_STATUS = "spotting-status";
    /**
     * Current and future pin configuration are two separate attributes, so a visit can carry both
     * values at once.
     */
    public static final String A_RCARV_CURRENT_PIN_CONFIGURATION = "current-pin-configuration";
    public static final String A_RCARV_FUTURE_PIN_CONFIGURATION = "future-pin-configuration";
    public static final String A_RCARV_PLATFORM_TRANSFER_POINT = "platform-transfer-point";
    public static final String A_RCARV_POSITION = "position";
    /**
     * Latitude and longitude are written only as a pair, from the visit's yard position.
     */
    public static final String A_RCARV_LATITUDE = "latitude";
    public static final String A_RCARV_LONGITUDE = "longitude";
    public static final String A_RCARV_ORIENTATION_DEGREES = "orientation-degrees";
}
