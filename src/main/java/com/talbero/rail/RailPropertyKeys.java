/*
 * Declares the rail module's PropertyKey constants as fields of an interface, each built by
 * PropertyKeyFactory.valueOf from a string that equals the field's own name. Interface fields are
 * implicitly public, static and final, so callers read them by qualified name, and any class
 * implementing the interface can name them unqualified. There are no methods and nothing mutable
 * here. The only shared state is the set of key objects created when the interface is first
 * initialized, with the initializers run top to bottom. Code that uses a constant is bound to the
 * field name when it compiles, while the factory receives the string only at run time.
 */
package com.talbero.rail;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/**
 * Rail-specific properties
 */

public interface RailPropertyKeys {
	/**
	 * Because its value comes from a method call, this is not a compile-time constant. The first
	 * read of any field here therefore initializes the whole interface and runs every valueOf call
	 * below, in textual order. If one of those calls throws a RuntimeException, that first read
	 * fails with ExceptionInInitializerError, and later reads fail with NoClassDefFoundError.
	 */
	public PropertyKey RAIL_INSPECTOR_GENERAL_TITLE = PropertyKeyFactory.valueOf("RAIL_INSPECTOR_GENERAL_TITLE");

	/**
	 * Every field passes a string equal to its own name, and that match is kept by hand. The
	 * compiler only checks that field names are unique, so renaming a field alone leaves the old
	 * string in place, and editing the string alone changes what the factory receives.
	 */
	public PropertyKey RAIL_INSPECTOR_SPECIFIC_TITLE = PropertyKeyFactory.valueOf("RAIL_INSPECTOR_SPECIFIC_TITLE");
	/**
	 * INSPECT_RAIL and STOW_RAIL are distinct from RAIL__STOW_TRAIN further down, which uses a
	 * different word order and a double underscore, so each of the three passes its own string.
	 */
	public PropertyKey INSPECT_RAIL = PropertyKeyFactory.valueOf("INSPECT_RAIL");
	public PropertyKey STOW_RAIL = PropertyKeyFactory.valueOf("STOW_RAIL");

	/**
	 * Four RVDTLS_ keys start here. Five more with the same prefix come after
	 * TRAIN_OUTBOUND_RAILCARS, so a search by prefix has to cover both runs.
	 */
	public PropertyKey RVDTLS_RAIL = PropertyKeyFactory.valueOf("RVDTLS_RAIL");
	public PropertyKey RVDTLS_RAIL_CAR = PropertyKeyFactory.valueOf("RVDTLS_RAIL_CAR");
	public PropertyKey RVDTLS_VISIT = PropertyKeyFactory.valueOf("RVDTLS_VISIT");
	public PropertyKey RVDTLS_STATUS = PropertyKeyFactory.valueOf("RVDTLS_STATUS");
	public PropertyKey EDIT_RAIL_VISIT = PropertyKeyFactory.valueOf("EDIT_RAIL_VISIT");
	public PropertyKey EDIT_RAIL_ITINERARY = PropertyKeyFactory.valueOf("EDIT_RAIL_ITINERARY");
	public PropertyKey TRAIN_RECALL = PropertyKeyFactory.valueOf("TRAIN_RECALL");
    public PropertyKey ASSIGN_TO_INBOUND_TRAIN = PropertyKeyFactory.valueOf("ASSIGN_TO_INBOUND_TRAIN");
    /**
     * SET_DEFAULT_RAILCAR_MSG, _TITLE and _CANCEL share one prefix, with
     * DELETE_DEFAULT_RAILCAR_TYPE between them. SET_RAILCAR_TYPE_DEFAULT further down orders its
     * words differently, so its string never equals any of these.
     */
    public PropertyKey SET_DEFAULT_RAILCAR_MSG = PropertyKeyFactory.valueOf("SET_DEFAULT_RAILCAR_MSG");
    public PropertyKey SET_DEFAULT_RAILCAR_TITLE = PropertyKeyFactory.valueOf("SET_DEFAULT_RAILCAR_TITLE");
    public PropertyKey DELETE_DEFAULT_RAILCAR_TYPE = PropertyKeyFactory.valueOf("DELETE_DEFAULT_RAILCAR_TYPE");
    public PropertyKey SET_DEFAULT_RAILCAR_CANCEL = PropertyKeyFactory.valueOf("SET_DEFAULT_RAILCAR_CANCEL");
    public PropertyKey ADVANCE_RAIL_VISIT = PropertyKeyFactory.valueOf("ADVANCE_RAIL_VISIT");
    public PropertyKey SET_PRIORITY_WORK = PropertyKeyFactory.valueOf("SET_PRIORITY_WORK");
    public PropertyKey SHOW_RAIL_DISCH_LIST = PropertyKeyFactory.valueOf("SHOW_RAIL_DISCH_LIST");
    public PropertyKey SHOW_RAIL_LOAD_LIST = PropertyKeyFactory.valueOf("SHOW_RAIL_LOAD_LIST");

    /**
     * The RCARV_ and INSPECT_RCARV keys have ARCHIVED counterparts further down. There the word
     * ARCHIVED sits at the front of one name and in the middle of another, so look each one up by
     * its full name rather than by pattern.
     */
    public PropertyKey RCARV_INSPECTOR_SPECIFIC_TITLE = PropertyKeyFactory.valueOf("RCARV_INSPECTOR_SPECIFIC_TITLE");

    public PropertyKey INSPECT_RCARV = PropertyKeyFactory.valueOf("INSPECT_RCARV");
    public PropertyKey REMOVE_RAILCAR_FROM_TRAIN = PropertyKeyFactory.valueOf("REMOVE_RAILCAR_FROM_TRAIN");

    /**
     * Inbound and outbound pairs like this one differ only in one word, so swapping the field
     * chosen at a call site still compiles and gives no error.
     */
    public PropertyKey TRAIN_INBOUND_RAILCARS = PropertyKeyFactory.valueOf("TRAIN_INBOUND_RAILCARS");
    public PropertyKey TRAIN_OUTBOUND_RAILCARS = PropertyKeyFactory.valueOf("TRAIN_OUTBOUND_RAILCARS");

    /**
     * These continue the RVDTLS_ prefix begun above with RVDTLS_RAIL. RVDTLS_ARCHIVED_RAIL_CAR and
     * ARCHIVED_RVDTLS_RAIL further down use the same word in two different positions.
     */
    public PropertyKey RVDTLS_REQUIRED = PropertyKeyFactory.valueOf("RVDTLS_REQUIRED");
	public PropertyKey RVDTLS_SCHEDULE = PropertyKeyFactory.valueOf("RVDTLS_SCHEDULE");
	public PropertyKey RVDTLS_NOTES = PropertyKeyFactory.valueOf("RVDTLS_NOTES");
	public PropertyKey RVDTLS_LIMITS = PropertyKeyFactory.valueOf("RVDTLS_LIMITS");
	public PropertyKey RVDTLS_ESTIMATES = PropertyKeyFactory.valueOf("RVDTLS_ESTIMATES");

    public PropertyKey PLATFORM_LOWER_TIER_DETAILS = PropertyKeyFactory.valueOf("PLATFORM_LOWER_TIER_DETAILS");
    public PropertyKey PLATFORM_UPPER_TIER_DETAILS = PropertyKeyFactory.valueOf("PLATFORM_UPPER_TIER_DETAILS");
    /**
     * PLATFORMS begins with PLATFORM but has no underscore after it. A prefix match on PLATFORM_
     * finds the two tier keys above and misses this one.
     */
    public PropertyKey PLATFORMS = PropertyKeyFactory.valueOf("PLATFORMS");

    public PropertyKey OVERRIDE_CARTYPE_INFO_TITLE = PropertyKeyFactory.valueOf("OVERRIDE_CARTYPE_INFO_TITLE");

    public PropertyKey REMOVE_RAILCAR = PropertyKeyFactory.valueOf("REMOVE_RAILCAR");
    public PropertyKey RAILCAR_OWNER_NOT_FOUND = PropertyKeyFactory.valueOf("RAILCAR_OWNER_NOT_FOUND");
    /**
     * From here on, names mix RAIL__ with a double underscore and RAIL_ with one. Both underscores
     * are part of the string, so RAIL__STOW_TRAIN and a name written RAIL_STOW_TRAIN would be two
     * different strings passed to the factory.
     */
    public PropertyKey RAIL__ERROR_REMOVING_RAILCAR = PropertyKeyFactory.valueOf("RAIL__ERROR_REMOVING_RAILCAR");
    public PropertyKey RAIL__NO_ACTIVE_UNIT_FOUND = PropertyKeyFactory.valueOf("RAIL__NO_ACTIVE_UNIT_FOUND");
    public PropertyKey RAIL__CTR_NOT_AVAILABLE_ON_TV = PropertyKeyFactory.valueOf("RAIL__CTR_NOT_AVAILABLE_ON_TV");

    /**
     * Three RAIL__ keys cover train direction: inbound only, outbound only, and the relay-facility
     * case. Each still passes exactly its own field name.
     */
    public PropertyKey RAIL__CANNOT_DEPART_INBOUND_ONLY_TRAIN = PropertyKeyFactory.valueOf("RAIL__CANNOT_DEPART_INBOUND_ONLY_TRAIN");
    public PropertyKey RAIL__CANNOT_ARRIVE_OUTBOUND_ONLY_TRAIN = PropertyKeyFactory.valueOf("RAIL__CANNOT_ARRIVE_OUTBOUND_ONLY_TRAIN");
    public PropertyKey RAIL__RELAY_FACILITY_TRAIN_VISIT_CANNOT_BE_OUTBOUND_ONLY_TRAIN = PropertyKeyFactory.valueOf("RAIL__RELAY_FACILITY_TRAIN_VISIT_CANNOT_BE_OUTBOUND_ONLY_TRAIN");

    public PropertyKey TRAIN_ID_CONTAINS_BLANK_SPACE = PropertyKeyFactory.valueOf("TRAIN_ID_CONTAINS_BLANK_SPACE");
    /**
     * ALREADY_ARRIVED and ALREADY_DEPARTED form a pair that differs only in the last word, so
     * choosing the wrong one at a call site still compiles.
     */
    public PropertyKey RAIL__TRAIN_ALREADY_ARRIVED = PropertyKeyFactory.valueOf("RAIL__TRAIN_ALREADY_ARRIVED");
    public PropertyKey RAIL__TRAIN_ALREADY_DEPARTED = PropertyKeyFactory.valueOf("RAIL__TRAIN_ALREADY_DEPARTED");
    public PropertyKey RAIL__STOW_TRAIN = PropertyKeyFactory.valueOf("RAIL__STOW_TRAIN");
    /**
     * Four RAIL__CAR_TYPE_ keys follow: last-platform delete, platform limit, unique label and
     * unique sequence number. A search on RAIL__CAR_TYPE_ finds all four, and finds neither
     * CAN_NOT_RESOLVE_CAR_TYPE nor OVERRIDE_CARTYPE_INFO_TITLE, since both lack that prefix.
     */
    public PropertyKey RAIL__CAR_TYPE_LAST_PLATFORM_DELETE = PropertyKeyFactory.valueOf("RAIL__CAR_TYPE_LAST_PLATFORM_DELETE");
    public PropertyKey RAIL__CAR_TYPE_PLATFORM_LIMIT = PropertyKeyFactory.valueOf("RAIL__CAR_TYPE_PLATFORM_LIMIT");
    public PropertyKey RAIL__CAR_TYPE_UNIQUE_PLATFORM_LABEL = PropertyKeyFactory.valueOf("RAIL__CAR_TYPE_UNIQUE_PLATFORM_LABEL");
    public PropertyKey RAIL__CAR_TYPE_UNIQUE_SEQUENCE_NUMBER = PropertyKeyFactory.valueOf("RAIL__CAR_TYPE_UNIQUE_SEQUENCE_NUMBER");
    /**
     * These two RAIL_VISIT_ keys use a single underscore, unlike the RAIL__ names just above. A
     * search for RAIL__ does not find them.
     */
    public PropertyKey RAIL_VISIT_USE_DEFAULT_ITINERARY = PropertyKeyFactory.valueOf("RAIL_VISIT_USE_DEFAULT_ITINERARY");
    public PropertyKey RAIL_VISIT_HAS_DEVIANT_ITINERARY = PropertyKeyFactory.valueOf("RAIL_VISIT_HAS_DEVIANT_ITINERARY");

	public PropertyKey RAILROAD_TITLE = PropertyKeyFactory.valueOf("RAILROAD_TITLE");
	public PropertyKey ADVANCE_REQUIRES_FIELD_RAIL = PropertyKeyFactory.valueOf("ADVANCE_REQUIRES_FIELD_RAIL");
	public PropertyKey ADVANCE_ILLEGAL = PropertyKeyFactory.valueOf("ADVANCE_ILLEGAL");
    public PropertyKey UNIT_STOWED_TO_RAIL = PropertyKeyFactory.valueOf("UNIT_STOWED_TO_RAIL");
    public PropertyKey UNIT_DISCHARGED_FROM_RAIL_TO_YARD = PropertyKeyFactory.valueOf("UNIT_DISCHARGED_FROM_RAIL_TO_YARD");
    /**
     * CANNOT_ here is written as one word, while the resolve keys further down are written
     * CAN_NOT_. A search for either spelling misses the other.
     * CANNOT_RESOLVE_CATEGORY_FACILITY_REQUIRED also uses the joined form.
     */
    public PropertyKey CANNOT_RECALL_TRAIN = PropertyKeyFactory.valueOf("CANNOT_RECALL_TRAIN");
    public PropertyKey NO_OF_DAYS_EXCEEDED = PropertyKeyFactory.valueOf("NO_OF_DAYS_EXCEEDED");
    public PropertyKey TRAIN_ALREADY_CANCELLED =PropertyKeyFactory.valueOf("TRAIN_ALREADY_CANCELLED");
    public PropertyKey RECALL_TRAIN_FAILED = PropertyKeyFactory.valueOf("RECALL_TRAIN_FAILED");
    public PropertyKey RAILROAD_NOT_ACTIVE = PropertyKeyFactory.valueOf("RAILROAD_NOT_ACTIVE");
    public PropertyKey RAIL_ETA_AFTER_ETD = PropertyKeyFactory.valueOf("RAIL_ETA_AFTER_ETD");
    public PropertyKey RAIL_TIME_START_WORK_AFTER_TIME_END_WORK = PropertyKeyFactory.valueOf("RAIL_TIME_START_WORK_AFTER_TIME_END_WORK");
    public PropertyKey TRAIN_VISIT_CANNOT_BE_DELETED = PropertyKeyFactory.valueOf("TRAIN_VISIT_CANNOT_BE_DELETED");
    public PropertyKey UNIT_CANT_BE_ADDED = PropertyKeyFactory.valueOf("UNIT_CANT_BE_ADDED");
    public PropertyKey RAIL__CHANGE_ROUTING_INFO_FIRST = PropertyKeyFactory.valueOf("RAIL__CHANGE_ROUTING_INFO_FIRST");
    public PropertyKey RAIL__DISCHARGE_UNIT_NOT_ON_TRAIN = PropertyKeyFactory.valueOf("RAIL__DISCHARGE_UNIT_NOT_ON_TRAIN");
    public PropertyKey RAIL__UNIT_NOT_ON_TRAIN = PropertyKeyFactory.valueOf("RAIL__UNIT_NOT_ON_TRAIN");
    public PropertyKey RAIL__NO_ADVISE_ALREADY_ACTIVE = PropertyKeyFactory.valueOf("RAIL__NO_ADVISE_ALREADY_ACTIVE");
    /**
     * A worked contrast: this string starts RAIL__ with two underscores, while the next line's
     * starts RAIL_ with one. A prefix search on RAIL__ returns this key and not
     * RAIL_BEFORE_EMPTY_PICKUP.
     */
    public PropertyKey RAIL__BEFORE_RECEIVE_DATE = PropertyKeyFactory.valueOf("RAIL__BEFORE_RECEIVE_DATE");
    public PropertyKey RAIL_BEFORE_EMPTY_PICKUP = PropertyKeyFactory.valueOf("RAIL_BEFORE_EMPTY_PICKUP");
	public PropertyKey NO_NEXT_RAIL_VISIT = PropertyKeyFactory.valueOf("NO_NEXT_RAIL_VISIT");
	public PropertyKey RAIL__CAR_WITH_ANOTHER_OB_CV = PropertyKeyFactory.valueOf("RAIL__CAR_WITH_ANOTHER_OB_CV");
	public PropertyKey RAILCAR_OVERRIDE_BY_TYPE_WARNING = PropertyKeyFactory.valueOf("RAILCAR_OVERRIDE_BY_TYPE_WARNING");
	public PropertyKey RAIL_LOAD_NO_YARD_DEFINED = PropertyKeyFactory.valueOf("RAIL_LOAD_NO_YARD_DEFINED");
	/**
	 * Five CAN_NOT_RESOLVE_ keys run from here: TV visit, car type, truck visit and vessel visit,
	 * with TV_VISIT_NOT_ACTIVE_STATUS placed among them. Note the split spelling of CAN_NOT.
	 */
	public PropertyKey CAN_NOT_RESOLVE_TV_VISIT = PropertyKeyFactory.valueOf("CAN_NOT_RESOLVE_TV_VISIT");
	public PropertyKey TV_VISIT_NOT_ACTIVE_STATUS = PropertyKeyFactory.valueOf("TV_VISIT_NOT_ACTIVE_STATUS");
	public PropertyKey CAN_NOT_RESOLVE_CAR_TYPE = PropertyKeyFactory.valueOf("CAN_NOT_RESOLVE_CAR_TYPE");
	public PropertyKey CAN_NOT_RESOLVE_TRUCK_VISIT = PropertyKeyFactory.valueOf("CAN_NOT_RESOLVE_TRUCK_VISIT");
    public PropertyKey CAN_NOT_RESOLVE_VESSEL_VISIT = PropertyKeyFactory.valueOf("CAN_NOT_RESOLVE_VESSEL_VISIT");
    /**
     * The word order here differs from the SET_DEFAULT_RAILCAR_ keys above, so this string does
     * not share their prefix.
     */
    public PropertyKey SET_RAILCAR_TYPE_DEFAULT = PropertyKeyFactory.valueOf("SET_RAILCAR_TYPE_DEFAULT");
      
    // Advise Unit On Rail UI
    public PropertyKey ADV_RAIL_RAILCAR_TEMPLATE_TYPE = PropertyKeyFactory.valueOf("ADV_RAIL_RAILCAR_TEMPLATE_TYPE");
    /**
     * Like ADV_RAIL_RAILCAR_TEMPLATE_TYPE just above, this name uses the ADV_RAIL_ prefix. No
     * other field in the interface starts that way.
     */
    public PropertyKey ADV_RAIL_OUTBOUND_CARRIER_MODE = PropertyKeyFactory.valueOf("ADV_RAIL_OUTBOUND_CARRIER_MODE");
    
    // Advise Rail Empty Cars Messages/Errors
    public PropertyKey RAIL_ADD_EMPTY_RAILCARS = PropertyKeyFactory.valueOf("RAIL_ADD_EMPTY_RAILCARS");
    
    /**
     * Seven keys carry the RAIL_ADD_EMPTY_RAILCARS_ prefix, six here and
     * RAIL_ADD_EMPTY_RAILCARS_MSG after the gap, on top of the bare RAIL_ADD_EMPTY_RAILCARS above.
     * RAIL_NON_UNIQUE_ROUTE_RESTRICTION sits inside this run without sharing the prefix.
     */
    public PropertyKey RAIL_ADD_EMPTY_RAILCARS_MISSING_VISIT = PropertyKeyFactory.valueOf("RAIL_ADD_EMPTY_RAILCARS_MISSING_VISIT");
    public PropertyKey RAIL_ADD_EMPTY_RAILCARS_TO_OUTBOUND_VISIT = PropertyKeyFactory.valueOf("RAIL_ADD_EMPTY_RAILCARS_TO_OUTBOUND_VISIT");
    public PropertyKey RAIL_ADD_EMPTY_RAILCARS_TO_WRONG_VISIT_PHASE = PropertyKeyFactory.valueOf("RAIL_ADD_EMPTY_RAILCARS_TO_WRONG_VISIT_PHASE");
    public PropertyKey RAIL_ADD_EMPTY_RAILCARS_NO_RAILCAR = PropertyKeyFactory.valueOf("RAIL_ADD_EMPTY_RAILCARS_NO_RAILCAR");
    public PropertyKey RAIL_ADD_EMPTY_RAILCARS_NO_RAILCAR_TYPE = PropertyKeyFactory.valueOf("RAIL_ADD_EMPTY_RAILCARS_NO_RAILCAR_TYPE");
    public PropertyKey RAIL_ADD_EMPTY_RAILCARS_CURRENTLY_ACTIVE = PropertyKeyFactory.valueOf("RAIL_ADD_EMPTY_RAILCARS_CURRENTLY_ACTIVE");
    public PropertyKey RAIL_NON_UNIQUE_ROUTE_RESTRICTION = PropertyKeyFactory.valueOf("RAIL_NON_UNIQUE_ROUTE_RESTRICTION");
    public PropertyKey RAIL_ADD_EMPTY_RAILCARS_MSG = PropertyKeyFactory.valueOf("RAIL_ADD_EMPTY_RAILCARS_MSG");
    
    /**
     * REROUTE_TRAIN is a key of its own and also the start of the longer REROUTE_TRAIN_ names. In
     * all, eight REROUTE_ keys follow: six in this run and two after the blank line.
     */
    public PropertyKey REROUTE_TRAIN = PropertyKeyFactory.valueOf("REROUTE_TRAIN");
    public PropertyKey REROUTE_TRAIN_INCORRECT_PHASE = PropertyKeyFactory.valueOf("REROUTE_TRAIN_INCORRECT_PHASE");
    public PropertyKey REROUTE_NO_RAILCARS_ONBOARD = PropertyKeyFactory.valueOf("REROUTE_NO_RAILCARS_ONBOARD");
    public PropertyKey REROUTE_TRAIN_CANCELLED = PropertyKeyFactory.valueOf("REROUTE_TRAIN_CANCELLED");
    public PropertyKey REROUTE_TOO_LATE_DEPARTED = PropertyKeyFactory.valueOf("REROUTE_TOO_LATE_DEPARTED");
    public PropertyKey REROUTE_TOO_LATE_ARRIVED = PropertyKeyFactory.valueOf("REROUTE_TOO_LATE_ARRIVED");
    
    public PropertyKey REROUTE_TRAIN_INCORRECT_LOGIN_FACILITY = PropertyKeyFactory.valueOf("REROUTE_TRAIN_INCORRECT_LOGIN_FACILITY");
    public PropertyKey REROUTE_TRAIN_NEXT_FACILTY_NOT_DEFINED = PropertyKeyFactory.valueOf("REROUTE_TRAIN_NEXT_FACILTY_NOT_DEFINED");
    
    /**
     * Each BADLY_DEFINED key has an _EXCEEDS_MAX twin: 20s_PER_PLF with 20s_PER_PLF_EXCEEDS_MAX,
     * and TIERS_HIGH with TIERS_HIGH_EXCEEDS_MAX. The lowercase s in 20s is part of the string, so
     * 20S would be a different key.
     */
    public PropertyKey RAILCAR_LACKS_PLATFORM_DETAILS = PropertyKeyFactory.valueOf("RAILCAR_LACKS_PLATFORM_DETAILS");
    public PropertyKey RAILCAR_BADLY_DEFINED_20s_PER_PLF = PropertyKeyFactory.valueOf("RAILCAR_BADLY_DEFINED_20s_PER_PLF");
    public PropertyKey RAILCAR_BADLY_DEFINED_20s_PER_PLF_EXCEEDS_MAX = PropertyKeyFactory.valueOf("RAILCAR_BADLY_DEFINED_20s_PER_PLF_EXCEEDS_MAX");
    public PropertyKey RAILCAR_BADLY_DEFINED_TIERS_HIGH = PropertyKeyFactory.valueOf("RAILCAR_BADLY_DEFINED_TIERS_HIGH");
    public PropertyKey RAILCAR_BADLY_DEFINED_TIERS_HIGH_EXCEEDS_MAX = PropertyKeyFactory.valueOf("RAILCAR_BADLY_DEFINED_TIERS_HIGH_EXCEEDS_MAX");
    
    /**
     * RCAR appears here and in RAIL_RCAR_ names below as written; it is a separate spelling from
     * RAILCAR_, and searches for one do not find the other.
     */
    public PropertyKey FAILED_TO_FIND_RCAR = PropertyKeyFactory.valueOf("FAILED_TO_FIND_RCAR");
    public PropertyKey BAD_TV_IN_DETERMINE_SPARCS_VISIBILITY = PropertyKeyFactory.valueOf("BAD_TV_IN_DETERMINE_SPARCS_VISIBILITY");

    /**
     * This is the longest run of words among these names. The string still matches the field
     * exactly, which keeps the rule that each key passes its own name.
     */
    public PropertyKey BOTH_IB_AND_OB_VISIT_IS_INVALID_IN_DETERMINE_VISIBILITY = PropertyKeyFactory.valueOf("BOTH_IB_AND_OB_VISIT_IS_INVALID_IN_DETERMINE_VISIBILITY");

    public PropertyKey RAILCAR_BAD_RAILCAR_ID = PropertyKeyFactory.valueOf("RAILCAR_BAD_RAILCAR_ID");

    /**
     * PROMPT__ here has a double underscore, while the PROMPT_ keys for spotting and railcar
     * position further down have one. A search on PROMPT_ finds all four, but a search on PROMPT__
     * finds only this one.
     */
    public PropertyKey PROMPT__CANCEL_TRAIN_VISIT = PropertyKeyFactory.valueOf("PROMPT__CANCEL_TRAIN_VISIT");
    public PropertyKey CANCEL_TRAIN_VISIT = PropertyKeyFactory.valueOf("CANCEL_TRAIN_VISIT");
    public PropertyKey NO_RAILCARS_ATTACHED_TO_TRAINVISIT = PropertyKeyFactory.valueOf("NO_RAILCARS_ATTACHED_TO_TRAINVISIT");
    /**
     * NO_CONTAINERS_ATTACHED_TO_RAILCARVISIT and NO_UNITS_ATTACHED_TO_RAILCARVISIT below differ by
     * one word and pass different strings.
     */
    public PropertyKey NO_CONTAINERS_ATTACHED_TO_RAILCARVISIT = PropertyKeyFactory.valueOf("NO_CONTAINERS_ATTACHED_TO_RAILCARVISIT");
    
    /**
     * RAILCARVISIT is written as one word in these names. RCVISIT_ further down is a separate
     * spelling, so each must be searched for on its own.
     */
    public PropertyKey NO_ACTIVE_RAILCAR_VISIT = PropertyKeyFactory.valueOf("NO_ACTIVE_RAILCAR_VISIT");
    public PropertyKey RAILCAR_VISITS_FOUND_MANY = PropertyKeyFactory.valueOf("RAILCAR_VISITS_FOUND_MANY");
    public PropertyKey CANNOT_LOAD_UNIT_TO_RAILCAR = PropertyKeyFactory.valueOf("CANNOT_LOAD_UNIT_TO_RAILCAR");
    public PropertyKey CANNOT_LOAD_UNIT_NO_OUTBOUND_FOUND = PropertyKeyFactory.valueOf("CANNOT_LOAD_UNIT_NO_OUTBOUND_FOUND");
    public PropertyKey ILLEGAL_SEQUENCE_NUMBER = PropertyKeyFactory.valueOf("ILLEGAL_SEQUENCE_NUMBER");

    /**
     * The spelling in this name is carried into its string unchanged, so any lookup by text must
     * use it exactly as written.
     */
    public PropertyKey DISAMBEGUATE_MULTIPLE_UNITS = PropertyKeyFactory.valueOf("DISAMBEGUATE_MULTIPLE_UNITS");
    public PropertyKey NO_UNITS_ATTACHED_TO_RAILCARVISIT = PropertyKeyFactory.valueOf("NO_UNITS_ATTACHED_TO_RAILCARVISIT");

    /**
     * Two MULTI_PLATFORMS_RAILCAR_ keys are followed by RAILCAR_WITHOUT_PLATFORMS, which shares
     * neither that prefix nor word order.
     */
    public PropertyKey MULTI_PLATFORMS_RAILCAR_WITHOUT_LABELS = PropertyKeyFactory.valueOf("MULTI_PLATFORMS_RAILCAR_WITHOUT_LABELS");
    public PropertyKey MULTI_PLATFORMS_RAILCAR_WITHOUT_SEQUENCE = PropertyKeyFactory.valueOf("MULTI_PLATFORMS_RAILCAR_WITHOUT_SEQUENCE");
    public PropertyKey RAILCAR_WITHOUT_PLATFORMS = PropertyKeyFactory.valueOf("RAILCAR_WITHOUT_PLATFORMS");

    /**
     * From here, keys start with ERR_, ERR__ or no ERR prefix at all. ERR__CONTAINER_NOT_FOUND has
     * two underscores, while ERR_CONTAINER_NOT_FOUND_FOR_WAYBILL has one, so the two are never the
     * same string even though the words overlap.
     */
    public PropertyKey MISSING_WAYBILL_NUMBER = PropertyKeyFactory.valueOf("MISSING_WAYBILL_NUMBER");
    public PropertyKey NULL_XMLOBJECT = PropertyKeyFactory.valueOf("NULL_XMLOBJECT");
    public PropertyKey INVALID_TRANSACTIONS_DOCUMENT = PropertyKeyFactory.valueOf("INVALID_TRANSACTIONS_DOCUMENT");
    public PropertyKey RAIL_EXPECTED_ONE_TRANSACTION = PropertyKeyFactory.valueOf("RAIL_EXPECTED_ONE_TRANSACTION");
    public PropertyKey ERR_CONTAINER_ALREADY_RECEIVED = PropertyKeyFactory.valueOf("ERR_CONTAINER_ALREADY_RECEIVED");
    public PropertyKey ERR__CONTAINER_NOT_FOUND = PropertyKeyFactory.valueOf("ERR__CONTAINER_NOT_FOUND");
    public PropertyKey ERR_CONTAINER_NOT_FOUND_FOR_WAYBILL = PropertyKeyFactory.valueOf("ERR_CONTAINER_NOT_FOUND_FOR_WAYBILL");
    public PropertyKey ERR_UNIT_NOT_FOUND_FOR_WAYBILL = PropertyKeyFactory.valueOf("ERR_UNIT_NOT_FOUND_FOR_WAYBILL");
    public PropertyKey ERR_REMOVE_WAYBILL = PropertyKeyFactory.valueOf("ERR_REMOVE_WAYBILL");
    public PropertyKey ERR_BL_NOT_FOUND = PropertyKeyFactory.valueOf("ERR_BL_NOT_FOUND");

    /**
     * The origin and destination keys come in pairs that swap ORIGIN for DESTINATION.
     * ERR_DESTINATIN_NOT_UPDATED is matched exactly by its string, so a text search for
     * DESTINATION does not find it.
     */
    public PropertyKey MISSING_RAIL_ROAD_ID = PropertyKeyFactory.valueOf("MISSING_RAIL_ROAD_ID");
    public PropertyKey INVALID_RAIL_OPERATOR = PropertyKeyFactory.valueOf("INVALID_RAIL_OPERATOR");
    public PropertyKey ERR_DESTINATIN_NOT_UPDATED = PropertyKeyFactory.valueOf("ERR_DESTINATIN_NOT_UPDATED");
    public PropertyKey ERR_ORIGIN_NOT_UPDATED = PropertyKeyFactory.valueOf("ERR_ORIGIN_NOT_UPDATED");
    public PropertyKey INVALID_ROUTING_POINT_FOR_SPLC_ORIGIN = PropertyKeyFactory.valueOf("INVALID_ROUTING_POINT_FOR_SPLC_ORIGIN");
    public PropertyKey INVALID_ROUTING_POINT_FOR_SPLC_DESTINATION = PropertyKeyFactory.valueOf("INVALID_ROUTING_POINT_FOR_SPLC_DESTINATION");
    public PropertyKey MISSING_SPLC_ORIGIN = PropertyKeyFactory.valueOf("MISSING_SPLC_ORIGIN");
    public PropertyKey MISSING_ORIGIN_PORT_ID = PropertyKeyFactory.valueOf("MISSING_ORIGIN_PORT_ID");
    public PropertyKey MISSING_DESTINATION_PORT_ID = PropertyKeyFactory.valueOf("MISSING_DESTINATION_PORT_ID");
    public PropertyKey MISSING_SPLC_DESTINATION = PropertyKeyFactory.valueOf("MISSING_SPLC_DESTINATION");
    public PropertyKey MISSING_COMMODITY_DETAILS = PropertyKeyFactory.valueOf("MISSING_COMMODITY_DETAILS");
    

    public PropertyKey UNABLE_TO_RESOLVE_CATEGORY = PropertyKeyFactory.valueOf("UNABLE_TO_RESOLVE_CATEGORY");
    
    /**
     * VVFINDER_CAN_NOT_RESOLVE_IB_VISIT has no RAIL_ prefix, while its OB partner on the next line
     * does. A search on RAIL_VVFINDER_ finds only one of the two.
     */
    public PropertyKey VVFINDER_CAN_NOT_RESOLVE_IB_VISIT = PropertyKeyFactory.valueOf("VVFINDER_CAN_NOT_RESOLVE_IB_VISIT");
    public PropertyKey RAIL_VVFINDER_CAN_NOT_RESOLVE_OB_VISIT = PropertyKeyFactory.valueOf("RAIL_VVFINDER_CAN_NOT_RESOLVE_OB_VISIT");
    public PropertyKey FAILED_TO_FIND_ACTIVE_RAILCARVISIT = PropertyKeyFactory.valueOf("FAILED_TO_FIND_ACTIVE_RAILCARVISIT");

    /**
     * Three delete-blocking keys start here: VISIT_ and RCVISIT_ with HAS_UNIT_ONBOARD. RCVISIT_
     * returns further down with HAS_CARRIED_UNIT_ONBOARD and HAS_LOAD_WI.
     */
    public PropertyKey VISIT_CANNOT_BE_DELETED_HAS_UNIT_ONBOARD = PropertyKeyFactory.valueOf("VISIT_CANNOT_BE_DELETED_HAS_UNIT_ONBOARD");
    public PropertyKey RCVISIT_CANNOT_BE_DELETED_HAS_UNIT_ONBOARD = PropertyKeyFactory.valueOf("RCVISIT_CANNOT_BE_DELETED_HAS_UNIT_ONBOARD");
    public PropertyKey MISS_MATCH_FCY_ROUTINGPT = PropertyKeyFactory.valueOf("MISS_MATCH_FCY_ROUTINGPT");

    public PropertyKey DECL_IB_CARRIER_GENERIC_CV_NOT_PERMITTED = PropertyKeyFactory.valueOf("DECL_IB_CARRIER_GENERIC_CV_NOT_PERMITTED");

    /**
     * These three are the ARCHIVED forms of RCARV_INSPECTOR_SPECIFIC_TITLE, RVDTLS_RAIL_CAR and
     * INSPECT_RCARV above, each with ARCHIVED placed in a different position.
     */
    public PropertyKey ARCHIVED_RCARV_INSPECTOR_SPECIFIC_TITLE = PropertyKeyFactory.valueOf("ARCHIVED_RCARV_INSPECTOR_SPECIFIC_TITLE");
    public PropertyKey RVDTLS_ARCHIVED_RAIL_CAR = PropertyKeyFactory.valueOf("RVDTLS_ARCHIVED_RAIL_CAR");
    public PropertyKey INSPECT_ARCHIVED_RCARV = PropertyKeyFactory.valueOf("INSPECT_ARCHIVED_RCARV");

    /**
     * The RAIL_RCAR_ keys and the platform-restricted load key below share the RAIL_ prefix but
     * not the RAIL__ form used earlier.
     */
    public PropertyKey CANNOT_RESOLVE_CATEGORY_FACILITY_REQUIRED = PropertyKeyFactory.valueOf("CANNOT_RESOLVE_CATEGORY_FACILITY_REQUIRED");
    public PropertyKey RAIL_RCAR_SLOT_POSITION_INVALID = PropertyKeyFactory.valueOf("RAIL_RCAR_SLOT_POSITION_INVALID");
    public PropertyKey RAIL_RCAR_SLOT_INVALID = PropertyKeyFactory.valueOf("RAIL_RCAR_SLOT_INVALID");
    public PropertyKey RAIL_UNIT_CANNOT_BE_LOADED_PLF_RESTRICTED = PropertyKeyFactory.valueOf("RAIL_UNIT_CANNOT_BE_LOADED_PLF_RESTRICTED");    
    public PropertyKey RAIL_RCAR_INVALID_TIER = PropertyKeyFactory.valueOf("RAIL_RCAR_INVALID_TIER");
    
    /**
     * Three ATTEMPT_TO_LOAD_INYARD_UNIT_ keys follow, each with a different suffix after the
     * shared prefix.
     */
    public PropertyKey ATTEMPT_TO_LOAD_INYARD_UNIT_NO_OB_TRAIN_FOR_RCAR = PropertyKeyFactory.valueOf("ATTEMPT_TO_LOAD_INYARD_UNIT_NO_OB_TRAIN_FOR_RCAR");
    public PropertyKey ATTEMPT_TO_LOAD_INYARD_UNIT_TRAIN_NOT_ARR_OR_DEP_MODE = PropertyKeyFactory.valueOf("ATTEMPT_TO_LOAD_INYARD_UNIT_TRAIN_NOT_ARR_OR_DEP_MODE");
    public PropertyKey ATTEMPT_TO_LOAD_INYARD_UNIT_NOT_IN_YARD_OR_TRAIN = PropertyKeyFactory.valueOf("ATTEMPT_TO_LOAD_INYARD_UNIT_NOT_IN_YARD_OR_TRAIN");
    
    public PropertyKey PLF_DELETE_FAILED_OTHER_PLF_EXISTS = PropertyKeyFactory.valueOf("PLF_DELETE_FAILED_OTHER_PLF_EXISTS");
    
    /**
     * These three are the ARCHIVED forms of INSPECT_RAIL, RAIL_INSPECTOR_SPECIFIC_TITLE and
     * RVDTLS_RAIL. Here the name starts with ARCHIVED_, while RVDTLS_ARCHIVED_RAIL_CAR puts the
     * word second.
     */
    public PropertyKey INSPECT_ARCHIVED_RAIL = PropertyKeyFactory.valueOf("INSPECT_ARCHIVED_RAIL");
    public PropertyKey ARCHIVED_RAIL_INSPECTOR_SPECIFIC_TITLE = PropertyKeyFactory.valueOf("ARCHIVED_RAIL_INSPECTOR_SPECIFIC_TITLE");
    public PropertyKey ARCHIVED_RVDTLS_RAIL = PropertyKeyFactory.valueOf("ARCHIVED_RVDTLS_RAIL");

    /**
     * TRAIN_VISIT_NOT_FOUND is a prefix of nothing else here. TRAIN_VISIT_DETAILS_NOT_FOUND is a
     * separate string that only shares the first two words.
     */
    public PropertyKey TRAIN_VISIT_NOT_FOUND = PropertyKeyFactory.valueOf("TRAIN_VISIT_NOT_FOUND");
    public PropertyKey TRAIN_VISIT_DETAILS_NOT_FOUND = PropertyKeyFactory.valueOf("TRAIN_VISIT_DETAILS_NOT_FOUND");

    public PropertyKey FACILITY_ID_MISSING = PropertyKeyFactory.valueOf("FACILITY_ID_MISSING");
    public PropertyKey TRAIN_OPERATOR_MISSING = PropertyKeyFactory.valueOf("TRAIN_OPERATOR_MISSING");
    public PropertyKey TRAIN_OPERATOR_NOT_FOUND = PropertyKeyFactory.valueOf("TRAIN_OPERATOR_NOT_FOUND");

    /**
     * The RAILCAR_PLATFORM_ keys differ from RAILCAR_LACKS_PLATFORM_DETAILS above by word order,
     * so this and that are distinct strings.
     */
    public PropertyKey RAILCAR_PLATFORM_LACKS_DETAILS = PropertyKeyFactory.valueOf("RAILCAR_PLATFORM_LACKS_DETAILS");
    public PropertyKey RAILCAR_PLATFORM_BAD_SEQUENCE = PropertyKeyFactory.valueOf("RAILCAR_PLATFORM_BAD_SEQUENCE");
    public PropertyKey RAILCAR_CANNOT_BE_DELETED_ATTACHED_TO_TRAIN_VISIT = PropertyKeyFactory.valueOf("RAILCAR_CANNOT_BE_DELETED_ATTACHED_TO_TRAIN_VISIT");    
    public PropertyKey RAIL_LABEL_CREATE_SERVICE_ODRER = PropertyKeyFactory.valueOf("RAIL_LABEL_CREATE_SERVICE_ODRER");

    /**
     * RAIL__CAR__ uses double underscores in two places.
     * TRAIN_CANNOT_DEAPRT_RAIL__CAR__ASSIGNED_TO_OBTV keeps its spelling exactly, so it and
     * TRAIN_CANNOT_DEPART_WORKINSTRUCTIONS_EXISTS do not share a TRAIN_CANNOT_DEPART prefix.
     */
    public PropertyKey TRAIN_CANNOT_DEPART_WORKINSTRUCTIONS_EXISTS = PropertyKeyFactory.valueOf("TRAIN_CANNOT_DEPART_WORKINSTRUCTIONS_EXISTS");
    public PropertyKey RAIL__CAR__ASSIGNED_TO_IBTV = PropertyKeyFactory.valueOf("RAIL__CAR__ASSIGNED_TO_IBTV");
    public PropertyKey TRAIN_CANNOT_DEAPRT_RAIL__CAR__ASSIGNED_TO_OBTV = PropertyKeyFactory.valueOf("TRAIN_CANNOT_DEAPRT_RAIL__CAR__ASSIGNED_TO_OBTV");

    public PropertyKey RAIL_VISIT_OR_RAILCAR_ID_IS_REQUIRED = PropertyKeyFactory.valueOf("RAIL_VISIT_OR_RAILCAR_ID_IS_REQUIRED");
    public PropertyKey FAIL_CREATE_ORPHAN_RAILCAR_HAS_NO_INBOUND_TRAIN = PropertyKeyFactory.valueOf("FAIL_CREATE_ORPHAN_RAILCAR_HAS_NO_INBOUND_TRAIN");
    public PropertyKey MISSING_CONTAINER_ID = PropertyKeyFactory.valueOf("MISSING_CONTAINER_ID");
    /**
     * LOAD_TO_RAIL_NOT_ALLOWED_ has two more keys further down, OB_TRAIN_NOPLAN and
     * OB_OR_THROUGH_TRAIN_NOPLAN, so a prefix search returns three.
     */
    public PropertyKey LOAD_TO_RAIL_NOT_ALLOWED_OB_VESSEL_OR_TRUCK = PropertyKeyFactory.valueOf("LOAD_TO_RAIL_NOT_ALLOWED_OB_VESSEL_OR_TRUCK");
    
    /**
     * FCY_CHANGE_DISALLOWED_ pairs IB with OB in the same way as the inbound and outbound keys
     * above.
     */
    public PropertyKey FCY_CHANGE_DISALLOWED_TRAIN_HAS_IB_RAILCARS = PropertyKeyFactory.valueOf("FCY_CHANGE_DISALLOWED_TRAIN_HAS_IB_RAILCARS");
    public PropertyKey FCY_CHANGE_DISALLOWED_TRAIN_HAS_OB_RAILCARS = PropertyKeyFactory.valueOf("FCY_CHANGE_DISALLOWED_TRAIN_HAS_OB_RAILCARS");
    public PropertyKey TRAIN__VISIT__DETAILS_FOR_NEXT_FACILITY_NOT_CREATED = PropertyKeyFactory.valueOf("TRAIN__VISIT__DETAILS_FOR_NEXT_FACILITY_NOT_CREATED");
    public PropertyKey RAIL_LABEL_RAILCAR_DAMAGES = PropertyKeyFactory.valueOf("RAIL_LABEL_RAILCAR_DAMAGES");
    public PropertyKey RCVISIT_CANNOT_BE_DELETED_HAS_CARRIED_UNIT_ONBOARD = PropertyKeyFactory.valueOf("RCVISIT_CANNOT_BE_DELETED_HAS_CARRIED_UNIT_ONBOARD");
    /**
     * TRAIN_VISIT_CV_ATD_FUTURE and TRAIN_VISIT_CV_ATD on the third line below are two keys, one a
     * prefix of the other. Exact string equality, not prefix matching, keeps them apart.
     */
    public PropertyKey TRAIN_VISIT_CV_ATD_FUTURE = PropertyKeyFactory.valueOf("TRAIN_VISIT_CV_ATD_FUTURE");
    public PropertyKey RCVISIT_CANNOT_BE_DELETED_HAS_LOAD_WI = PropertyKeyFactory.valueOf("RCVISIT_CANNOT_BE_DELETED_HAS_LOAD_WI");
    public PropertyKey TRAIN_VISIT_CV_ATD = PropertyKeyFactory.valueOf("TRAIN_VISIT_CV_ATD");
    public PropertyKey LOAD_TO_RAIL_NOT_ALLOWED_OB_TRAIN_NOPLAN = PropertyKeyFactory.valueOf("LOAD_TO_RAIL_NOT_ALLOWED_OB_TRAIN_NOPLAN"); 
    public PropertyKey LOAD_TO_RAIL_NOT_ALLOWED_OB_OR_THROUGH_TRAIN_NOPLAN = PropertyKeyFactory.valueOf("LOAD_TO_RAIL_NOT_ALLOWED_OB_OR_THROUGH_TRAIN_NOPLAN");
    
    /**
     * The track, connector and spotting keys run from here. INVALID_CONNECTOR_STATUS is the shared
     * prefix of two longer keys, so the same exact-match point holds.
     */
    public PropertyKey TRACK_POSITION_NOT_FOUND = PropertyKeyFactory.valueOf("TRACK_POSITION_NOT_FOUND");
    public PropertyKey TRACK_NOT_FOUND = PropertyKeyFactory.valueOf("TRACK_NOT_FOUND");
    public PropertyKey UPDATE_CONNECTOR_STATUS = PropertyKeyFactory.valueOf("UPDATE_CONNECTOR_STATUS");
    public PropertyKey RESET_CONNECTOR_STATUS = PropertyKeyFactory.valueOf("RESET_CONNECTOR_STATUS");
    public PropertyKey RESET_CONNECTOR_STATUS_FAILED = PropertyKeyFactory.valueOf("RESET_CONNECTOR_STATUS_FAILED");
    public PropertyKey INVALID_CONNECTOR_STATUS = PropertyKeyFactory.valueOf("INVALID_CONNECTOR_STATUS");
    public PropertyKey INVALID_CONNECTOR_STATUS_FOR_FIRST_RAILCAR = PropertyKeyFactory.valueOf("INVALID_CONNECTOR_STATUS_FOR_FIRST_RAILCAR");
    public PropertyKey INVALID_CONNECTOR_STATUS_NEXT_HAS_AFTER = PropertyKeyFactory.valueOf("INVALID_CONNECTOR_STATUS_NEXT_HAS_AFTER");
    /**
     * UPDATE_SPOTTING_STATUS and RESET_RAILCAR_POSITION each have a _FAILED counterpart two lines
     * below, and a matching PROMPT_ key after those.
     */
    public PropertyKey UPDATE_SPOTTING_STATUS = PropertyKeyFactory.valueOf("UPDATE_SPOTTING_STATUS");
    public PropertyKey RESET_RAILCAR_POSITION = PropertyKeyFactory.valueOf("RESET_RAILCAR_POSITION");
    public PropertyKey UPDATE_SPOTTING_STATUS_FAILED = PropertyKeyFactory.valueOf("UPDATE_SPOTTING_STATUS_FAILED");
    public PropertyKey RESET_RAILCAR_POSITION_FAILED = PropertyKeyFactory.valueOf("RESET_RAILCAR_POSITION_FAILED");
    public PropertyKey PROMPT_SPOTTING_STATUS_RESET_TITLE = PropertyKeyFactory.valueOf("PROMPT_SPOTTING_STATUS_RESET_TITLE");
    public PropertyKey PROMPT_SPOTTING_STATUS_RESET = PropertyKeyFactory.valueOf("PROMPT_SPOTTING_STATUS_RESET");
    public PropertyKey PROMPT_RESET_RAILCAR_POSITION = PropertyKeyFactory.valueOf("PROMPT_RESET_RAILCAR_POSITION");
    public PropertyKey LOCATE_RAILCAR_BY_TRANSFER_POINT = PropertyKeyFactory.valueOf("LOCATE_RAILCAR_BY_TRANSFER_POINT");
    /**
     * Both transfer-point and meter-mark locating have an INVALID_SPOTTING_STATUS_TO_LOCATE_BY_
     * key, placed apart from each other with the generic INVALID_SPOTTING_STATUS between them.
     */
    public PropertyKey INVALID_SPOTTING_STATUS_TO_LOCATE_BY_TRANSFER_POINT = PropertyKeyFactory.valueOf("INVALID_SPOTTING_STATUS_TO_LOCATE_BY_TRANSFER_POINT");
    public PropertyKey LOCATE_RAILCAR_BY_METER_MARK = PropertyKeyFactory.valueOf("LOCATE_RAILCAR_BY_METER_MARK");
    public PropertyKey RAIL_SPOTTING_FAILED = PropertyKeyFactory.valueOf("RAIL_SPOTTING_FAILED");
    public PropertyKey INVALID_SPOTTING_STATUS = PropertyKeyFactory.valueOf("INVALID_SPOTTING_STATUS");
    /**
     * INVALID_TRAIN_VISIT_PHASE is both a key and the prefix of the _FOR_DERAMP and _WI_API keys
     * that follow.
     */
    public PropertyKey INVALID_TRAIN_VISIT_PHASE = PropertyKeyFactory.valueOf("INVALID_TRAIN_VISIT_PHASE");
    public PropertyKey INVALID_TRAIN_VISIT_PHASE_FOR_DERAMP = PropertyKeyFactory.valueOf("INVALID_TRAIN_VISIT_PHASE_FOR_DERAMP");
    public PropertyKey INVALID_TRAIN_VISIT_PHASE_WI_API = PropertyKeyFactory.valueOf("INVALID_TRAIN_VISIT_PHASE_WI_API");
    public PropertyKey INVALID_SPOTTING_STATUS_TO_LOCATE_BY_METER_MARK = PropertyKeyFactory.valueOf("INVALID_SPOTTING_STATUS_TO_LOCATE_BY_METER_MARK");
    /**
     * Three INVALID_CONE_STATUS_ keys follow, each with its own suffix describing a tier or
     * platform case.
     */
    public PropertyKey INVALID_CONE_STATUS_CTR_IS_NOT_ON_FIRST_TIER = PropertyKeyFactory.valueOf("INVALID_CONE_STATUS_CTR_IS_NOT_ON_FIRST_TIER");
    public PropertyKey INVALID_CONE_STATUS_PLF_DO_NOT_REQUIR_CONES = PropertyKeyFactory.valueOf("INVALID_CONE_STATUS_PLF_DO_NOT_REQUIR_CONES");
    public PropertyKey INVALID_CONE_STATUS_CTR_IS_ON_SECOND_TIER = PropertyKeyFactory.valueOf("INVALID_CONE_STATUS_CTR_IS_ON_SECOND_TIER");
    public PropertyKey CANNOT_INVENTORY_40FOOT_CONTAINER_ON_LAST_SLOT_OF_TIER = PropertyKeyFactory.valueOf("CANNOT_INVENTORY_40FOOT_CONTAINER_ON_LAST_SLOT_OF_TIER");
    public PropertyKey MISSING_RAILCAR_DETAILS = PropertyKeyFactory.valueOf("MISSING_RAILCAR_DETAILS");
    public PropertyKey MISSING_INPUT_TRACK_NAME_FOR_SPOTTING = PropertyKeyFactory.valueOf("MISSING_INPUT_TRACK_NAME_FOR_SPOTTING");
    public PropertyKey MISSING_ACTIVE_YARD_MODEL = PropertyKeyFactory.valueOf("MISSING_ACTIVE_YARD_MODEL");
    public PropertyKey RAIL_UPDATE_SERVICE = PropertyKeyFactory.valueOf("RAIL_UPDATE_SERVICE");
    public PropertyKey LABEL_ASSIGN_TRACK = PropertyKeyFactory.valueOf("LABEL_ASSIGN_TRACK");

    /**
     * The three INVALID_..._FOR_RAIL_SPOTTING keys differ only in the middle word, TP, MM or
     * GPS_COORD.
     */
    public PropertyKey INVALID_TP_FOR_RAIL_SPOTTING = PropertyKeyFactory.valueOf("INVALID_TP_FOR_RAIL_SPOTTING");
    public PropertyKey INVALID_MM_FOR_RAIL_SPOTTING = PropertyKeyFactory.valueOf("INVALID_MM_FOR_RAIL_SPOTTING");
    public PropertyKey INVALID_GPS_COORD_FOR_RAIL_SPOTTING = PropertyKeyFactory.valueOf("INVALID_GPS_COORD_FOR_RAIL_SPOTTING");
    public PropertyKey RAILCAR_DOES_NOT_FIT_ON_RAIL_TRACK = PropertyKeyFactory.valueOf("RAILCAR_DOES_NOT_FIT_ON_RAIL_TRACK");

    /**
     * Seven INVALID_ keys in this run cover railcar position, track, centroid, geometry, length,
     * platform sequence and sequence on train.
     */
    public PropertyKey INVALID_RAILCAR_POSITION = PropertyKeyFactory.valueOf("INVALID_RAILCAR_POSITION");
    public PropertyKey INVALID_RAILCAR_TRACK = PropertyKeyFactory.valueOf("INVALID_RAILCAR_TRACK");
    public PropertyKey INVALID_RAILCAR_CENTROID = PropertyKeyFactory.valueOf("INVALID_RAILCAR_CENTROID");
    public PropertyKey INVALID_RAILCAR_TRACK_GEOMETRY = PropertyKeyFactory.valueOf("INVALID_RAILCAR_TRACK_GEOMETRY");
    public PropertyKey INVALID_RAILCAR_LENGTH = PropertyKeyFactory.valueOf("INVALID_RAILCAR_LENGTH");
    public PropertyKey INVALID_PLATFORM_SEQUENCE = PropertyKeyFactory.valueOf("INVALID_PLATFORM_SEQUENCE");
    public PropertyKey INVALID_SEQUENCE_ON_TRAIN = PropertyKeyFactory.valueOf("INVALID_SEQUENCE_ON_TRAIN");
    public PropertyKey SPOTTING_RAILCAR_BY_ECS_DISABLED = PropertyKeyFactory.valueOf("SPOTTING_RAILCAR_BY_ECS_DISABLED");
    public PropertyKey RAILCAR_HAS_BEEN_SPOTTED = PropertyKeyFactory.valueOf("RAILCAR_HAS_BEEN_SPOTTED");
    /**
     * Priority keys follow. RAIL_PRIORITY_ALREADY_EXISTS is the prefix of
     * RAIL_PRIORITY_ALREADY_EXISTS_FOR_TRACKPLAN, and INVALID_TRACK_PRIORITY_SCOPE is the prefix
     * of its _LABEL form.
     */
    public PropertyKey TRACK_HIGH_PRIORITY_IS_SET = PropertyKeyFactory.valueOf("TRACK_HIGH_PRIORITY_IS_SET");
    public PropertyKey INVALID_TARGET_COMPLETION_TIME = PropertyKeyFactory.valueOf("INVALID_TARGET_COMPLETION_TIME");
    public PropertyKey NULL_TARGET_COMPLETION_TIME = PropertyKeyFactory.valueOf("NULL_TARGET_COMPLETION_TIME");
    public PropertyKey INVALID_TRACK_PRIORITY_SCOPE = PropertyKeyFactory.valueOf("INVALID_TRACK_PRIORITY_SCOPE");
    public PropertyKey TRACK_PRIORITY_ALREADY_EXISTS = PropertyKeyFactory.valueOf("TRACK_PRIORITY_ALREADY_EXISTS");
    public PropertyKey RAIL_PRIORITY_ALREADY_EXISTS = PropertyKeyFactory.valueOf("RAIL_PRIORITY_ALREADY_EXISTS");
    public PropertyKey RAIL_PRIORITY_ALREADY_EXISTS_FOR_TRACKPLAN = PropertyKeyFactory.valueOf("RAIL_PRIORITY_ALREADY_EXISTS_FOR_TRACKPLAN");
    public PropertyKey INVALID_TRACK_PRIORITY_SCOPE_LABEL = PropertyKeyFactory.valueOf("INVALID_TRACK_PRIORITY_SCOPE_LABEL");

    /**
     * Four PURGE_DESCRIPTION_ keys follow. The two ARCHIVE_ ones use ARCHIVE without a trailing D,
     * unlike the ARCHIVED_ names above.
     */
    public PropertyKey PURGE_DESCRIPTION_RAILCAR_VISIT = PropertyKeyFactory.valueOf("PURGE_DESCRIPTION_RAILCAR_VISIT");
    public PropertyKey PURGE_DESCRIPTION_TRAIN_VISIT_DETAILS = PropertyKeyFactory.valueOf("PURGE_DESCRIPTION_TRAIN_VISIT_DETAILS");
    public PropertyKey PURGE_DESCRIPTION_ARCHIVE_RAILCAR_VISIT = PropertyKeyFactory.valueOf("PURGE_DESCRIPTION_ARCHIVE_RAILCAR_VISIT");
    public PropertyKey PURGE_DESCRIPTION_ARCHIVE_RAILCAR = PropertyKeyFactory.valueOf("PURGE_DESCRIPTION_ARCHIVE_RAILCAR");

    /**
     * FLIP_TRAIN_FAILED, PROMPT_FLIP_TRAIN and RAIL_FLIP_TRAIN place FLIP_TRAIN at three different
     * positions, while the five CANNOT_FLIP_ keys below use yet another form.
     */
    public PropertyKey FLIP_TRAIN_FAILED = PropertyKeyFactory.valueOf("FLIP_TRAIN_FAILED");
    public PropertyKey PROMPT_FLIP_TRAIN = PropertyKeyFactory.valueOf("PROMPT_FLIP_TRAIN");
    public PropertyKey RAIL_FLIP_TRAIN = PropertyKeyFactory.valueOf("RAIL_FLIP_TRAIN");
    /**
     * This RAIL_AUTOSTOW_ key stands apart from the six others with that prefix, which sit
     * together at the end of the interface.
     */
    public PropertyKey RAIL_AUTOSTOW_REQUEST_COMPOSED = PropertyKeyFactory.valueOf("RAIL_AUTOSTOW_REQUEST_COMPOSED");
    public PropertyKey RAIL_XPS_GENERIC_ERROR = PropertyKeyFactory.valueOf("RAIL_XPS_GENERIC_ERROR");
    public PropertyKey RAIL_CANNOT_WRITE_DAMAGE_NOTES = PropertyKeyFactory.valueOf("RAIL_CANNOT_WRITE_DAMAGE_NOTES");
    /**
     * UPDATE_RAILCAR_TRACK_POSITION_FAILED_ has three suffixes, INVALID_TRACK_POSITION,
     * INVALID_TRACK_SPOT and INVALID_TRACK, and the shortest of them comes last, after the
     * CANNOT_FLIP_ keys.
     */
    public PropertyKey UPDATE_RAILCAR_TRACK_POSITION_FAILED_INVALID_TRACK_POSITION = PropertyKeyFactory.valueOf("UPDATE_RAILCAR_TRACK_POSITION_FAILED_INVALID_TRACK_POSITION");
    public PropertyKey UPDATE_RAILCAR_TRACK_POSITION_FAILED_INVALID_TRACK_SPOT = PropertyKeyFactory.valueOf("UPDATE_RAILCAR_TRACK_POSITION_FAILED_INVALID_TRACK_SPOT");
    public PropertyKey CANNOT_FLIP_OUTBOUND_TRAIN = PropertyKeyFactory.valueOf("CANNOT_FLIP_OUTBOUND_TRAIN");
    public PropertyKey CANNOT_FLIP_TRAIN_NO_RAILCARS = PropertyKeyFactory.valueOf("CANNOT_FLIP_TRAIN_NO_RAILCARS");
    public PropertyKey CANNOT_FLIP_TRAIN_INVALID_SPOTTING_STATUS = PropertyKeyFactory.valueOf("CANNOT_FLIP_TRAIN_INVALID_SPOTTING_STATUS");
    public PropertyKey CANNOT_FLIP_TRAIN_INVALID_TRACK_ASSIGNMENT = PropertyKeyFactory.valueOf("CANNOT_FLIP_TRAIN_INVALID_TRACK_ASSIGNMENT");
    public PropertyKey CANNOT_FLIP_TRAIN_RAILCARS_ON_DIFFERENT_TRACKS = PropertyKeyFactory.valueOf("CANNOT_FLIP_TRAIN_RAILCARS_ON_DIFFERENT_TRACKS");
    public PropertyKey CANNOT_UPDATE_RAILCAR_POSITION_INVALID_SPOTTING_STATUS = PropertyKeyFactory.valueOf("CANNOT_UPDATE_RAILCAR_POSITION_INVALID_SPOTTING_STATUS");
    public PropertyKey UPDATE_RAILCAR_TRACK_POSITION_FAILED_INVALID_TRACK = PropertyKeyFactory.valueOf("UPDATE_RAILCAR_TRACK_POSITION_FAILED_INVALID_TRACK");
    /**
     * Six RAIL_AUTOSTOW_ keys close the interface. With the one above, that prefix covers seven
     * fields.
     */
    public PropertyKey RAIL_AUTOSTOW_INVALID_TRAINVISIT = PropertyKeyFactory.valueOf("RAIL_AUTOSTOW_INVALID_TRAINVISIT");
    public PropertyKey RAIL_AUTOSTOW_NO_RAILCAR_IDS = PropertyKeyFactory.valueOf("RAIL_AUTOSTOW_NO_RAILCAR_IDS");
    public PropertyKey RAIL_AUTOSTOW_NO_TRACK_IDS = PropertyKeyFactory.valueOf("RAIL_AUTOSTOW_NO_TRACK_IDS");
    public PropertyKey RAIL_AUTOSTOW_NO_RAILCAR_FOR_ID = PropertyKeyFactory.valueOf("RAIL_AUTOSTOW_NO_RAILCAR_FOR_ID");
    public PropertyKey RAIL_AUTOSTOW_NO_TRACK_FOR_ID = PropertyKeyFactory.valueOf("RAIL_AUTOSTOW_NO_TRACK_FOR_ID");
    public PropertyKey RAIL_AUTOSTOW_START_WORK_TIME_IS_INVALID = PropertyKeyFactory.valueOf("RAIL_AUTOSTOW_START_WORK_TIME_IS_INVALID");
}
