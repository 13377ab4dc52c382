// Stand-in for the platform's core message keys.
package com.talbero.argo;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/**
 * Message keys of the core; each literal is the field's name.
 */
public interface ArgoPropertyKeys {

    PropertyKey AGENT_TITLE = PropertyKeyFactory.valueOf("AGENT_TITLE");
    PropertyKey APPLY_HOLD_AND_PERMISSION = PropertyKeyFactory.valueOf("APPLY_HOLD_AND_PERMISSION");
    PropertyKey CARGO_ON_BOARD = PropertyKeyFactory.valueOf("CARGO_ON_BOARD");
    PropertyKey CARRIER_MODE_NOT_SUPPORTED = PropertyKeyFactory.valueOf("CARRIER_MODE_NOT_SUPPORTED");
    PropertyKey CARRIER_VISIT_NOT_IN_CURRENT_FACILITY = PropertyKeyFactory.valueOf("CARRIER_VISIT_NOT_IN_CURRENT_FACILITY");
    PropertyKey CONTAINER_ID_REQUIRED = PropertyKeyFactory.valueOf("CONTAINER_ID_REQUIRED");
    PropertyKey CVD_BAD_PHASE_FOR_DELETION = PropertyKeyFactory.valueOf("CVD_BAD_PHASE_FOR_DELETION");
    PropertyKey DETAILS = PropertyKeyFactory.valueOf("DETAILS");
    PropertyKey EQUIPMENT_NOT_FOUND = PropertyKeyFactory.valueOf("EQUIPMENT_NOT_FOUND");
    PropertyKey EQUIPMENT_ORDER_NOT_FOUND = PropertyKeyFactory.valueOf("EQUIPMENT_ORDER_NOT_FOUND");
    PropertyKey ERRKEY_CANNOT_CREATE_CVSO_CARRIER_VISIT_DEPARTED = PropertyKeyFactory.valueOf("ERRKEY_CANNOT_CREATE_CVSO_CARRIER_VISIT_DEPARTED");
    PropertyKey EVENT_HISTORY = PropertyKeyFactory.valueOf("EVENT_HISTORY");
    PropertyKey GROOVY_OVERRIDABLE_FAILURE = PropertyKeyFactory.valueOf("GROOVY_OVERRIDABLE_FAILURE");
    PropertyKey HOLDS_AND_PERMISSIONS = PropertyKeyFactory.valueOf("HOLDS_AND_PERMISSIONS");
    PropertyKey INFO = PropertyKeyFactory.valueOf("INFO");
    PropertyKey INVALID_DOOR_DIRECTION = PropertyKeyFactory.valueOf("INVALID_DOOR_DIRECTION");
    PropertyKey INVALID_FACILITY_ID = PropertyKeyFactory.valueOf("INVALID_FACILITY_ID");
    PropertyKey INVALID_NEXT_FACILITY = PropertyKeyFactory.valueOf("INVALID_NEXT_FACILITY");
    PropertyKey INVALID_OUTBOUND_TRAIN_VISIT = PropertyKeyFactory.valueOf("INVALID_OUTBOUND_TRAIN_VISIT");
    PropertyKey LINE_OPERATOR_REQUIRED = PropertyKeyFactory.valueOf("LINE_OPERATOR_REQUIRED");
    PropertyKey MISSING_REQD_PARM = PropertyKeyFactory.valueOf("MISSING_REQD_PARM");
    PropertyKey MULTIPLE_ACTIVE_YARDS_IN_FACILITY = PropertyKeyFactory.valueOf("MULTIPLE_ACTIVE_YARDS_IN_FACILITY");
    PropertyKey NO_ACTIVE_EQUIPMENT = PropertyKeyFactory.valueOf("NO_ACTIVE_EQUIPMENT");
    PropertyKey RECORD_SERVICE_EVENT = PropertyKeyFactory.valueOf("RECORD_SERVICE_EVENT");
    PropertyKey TIMING = PropertyKeyFactory.valueOf("TIMING");
    PropertyKey TITLE_CANNOT_CREATE_SERVICE_ORDER = PropertyKeyFactory.valueOf("TITLE_CANNOT_CREATE_SERVICE_ORDER");
    PropertyKey TRAIN_CANNOT_DEPART_UNITS_ONBOARD = PropertyKeyFactory.valueOf("TRAIN_CANNOT_DEPART_UNITS_ONBOARD");
    PropertyKey VALIDATION_REQUIRED_FIELD = PropertyKeyFactory.valueOf("VALIDATION_REQUIRED_FIELD");
    PropertyKey XPS_TPC_ERROR = PropertyKeyFactory.valueOf("XPS_TPC_ERROR");
}
