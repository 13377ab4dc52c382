// Stand-in for the platform's inventory message keys.
package com.talbero.inventory;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/**
 * Message keys of the inventory layer; each literal is the field's name.
 */
public interface InventoryPropertyKeys {

    PropertyKey BENTO_TBD_UNIT_NOT_FOUND = PropertyKeyFactory.valueOf("BENTO_TBD_UNIT_NOT_FOUND");
    PropertyKey CANNOT_ATTACH_POS_LOC_TYPE_INVALID = PropertyKeyFactory.valueOf("CANNOT_ATTACH_POS_LOC_TYPE_INVALID");
    PropertyKey CAN_NOT_FIND_EQUIP_TYPE = PropertyKeyFactory.valueOf("CAN_NOT_FIND_EQUIP_TYPE");
    PropertyKey CONTAINER_CATEGORY_REQUIRED = PropertyKeyFactory.valueOf("CONTAINER_CATEGORY_REQUIRED");
    PropertyKey CONTAINER_ID_INVALID_LENGTH = PropertyKeyFactory.valueOf("CONTAINER_ID_INVALID_LENGTH");
    PropertyKey CONTAINER_OPERATOR_REQUIRED = PropertyKeyFactory.valueOf("CONTAINER_OPERATOR_REQUIRED");
    PropertyKey EDI__ACTIVITY_NOT_SUPPORTED = PropertyKeyFactory.valueOf("EDI__ACTIVITY_NOT_SUPPORTED");
    PropertyKey EQ_ALREADY_IN_FACILITY = PropertyKeyFactory.valueOf("EQ_ALREADY_IN_FACILITY");
    PropertyKey ERROR_UNIT_WEBSERVICE_INVALID_CARRIER_DIRECTION = PropertyKeyFactory.valueOf("ERROR_UNIT_WEBSERVICE_INVALID_CARRIER_DIRECTION");
    PropertyKey FULL_ID_FOUND_NONE = PropertyKeyFactory.valueOf("FULL_ID_FOUND_NONE");
    PropertyKey INSPECTOR_LOAD_LIST = PropertyKeyFactory.valueOf("INSPECTOR_LOAD_LIST");
    PropertyKey INSPECTOR_ON_BOARD = PropertyKeyFactory.valueOf("INSPECTOR_ON_BOARD");
    PropertyKey INVALID_CHE_ID = PropertyKeyFactory.valueOf("INVALID_CHE_ID");
    PropertyKey INVALID_SEQ_CTR_NBR = PropertyKeyFactory.valueOf("INVALID_SEQ_CTR_NBR");
    PropertyKey INVALID_UNIT_ID = PropertyKeyFactory.valueOf("INVALID_UNIT_ID");
    PropertyKey INV_SYSTEM_ERROR = PropertyKeyFactory.valueOf("INV_SYSTEM_ERROR");
    PropertyKey MISSING_LINE_OPERATOR = PropertyKeyFactory.valueOf("MISSING_LINE_OPERATOR");
    PropertyKey MOVE__INVALID_MOVE_KIND = PropertyKeyFactory.valueOf("MOVE__INVALID_MOVE_KIND");
    PropertyKey NO_COMPLEX = PropertyKeyFactory.valueOf("NO_COMPLEX");
    PropertyKey ROUTING__POINT_NOT_IN_ITINERARY = PropertyKeyFactory.valueOf("ROUTING__POINT_NOT_IN_ITINERARY");
    PropertyKey STOW_UNIT_SLOT = PropertyKeyFactory.valueOf("STOW_UNIT_SLOT");
    PropertyKey TBD_GKEY_CANNOT_BE_NULL = PropertyKeyFactory.valueOf("TBD_GKEY_CANNOT_BE_NULL");
    PropertyKey TBD_OUTBOUND_TRAIN_VISIT_IS_REQUIRED = PropertyKeyFactory.valueOf("TBD_OUTBOUND_TRAIN_VISIT_IS_REQUIRED");
    PropertyKey TBD_UNIT_NOT_ACTIVE = PropertyKeyFactory.valueOf("TBD_UNIT_NOT_ACTIVE");
    PropertyKey UFV_NOT_ON_RAIL_CAR_ON_BOARD = PropertyKeyFactory.valueOf("UFV_NOT_ON_RAIL_CAR_ON_BOARD");
    PropertyKey UNEXPECTED_MOBILE_ERROR = PropertyKeyFactory.valueOf("UNEXPECTED_MOBILE_ERROR");
    PropertyKey UNITS_ILLEGAL_LOCATION_CHANGE = PropertyKeyFactory.valueOf("UNITS_ILLEGAL_LOCATION_CHANGE");
    PropertyKey UNITS_NOT_ACTIVE_IN_FACILITY = PropertyKeyFactory.valueOf("UNITS_NOT_ACTIVE_IN_FACILITY");
    PropertyKey UNITS__NOT_DRAYIN = PropertyKeyFactory.valueOf("UNITS__NOT_DRAYIN");
    PropertyKey UNITS__NOT_DRAYOFF = PropertyKeyFactory.valueOf("UNITS__NOT_DRAYOFF");
    PropertyKey UNITS__SET_POWER_ON_NON_REEFER = PropertyKeyFactory.valueOf("UNITS__SET_POWER_ON_NON_REEFER");
    PropertyKey UNITS__WRONG_UNIT_STATE = PropertyKeyFactory.valueOf("UNITS__WRONG_UNIT_STATE");
    PropertyKey UNIT_ACTIVATE_SUCCESS = PropertyKeyFactory.valueOf("UNIT_ACTIVATE_SUCCESS");
    PropertyKey UNIT_ALREADY_IN_YARD_OR_INBOUND_ACTUAL_CARRIER_IS_NOT_TRAIN = PropertyKeyFactory.valueOf("UNIT_ALREADY_IN_YARD_OR_INBOUND_ACTUAL_CARRIER_IS_NOT_TRAIN");
    PropertyKey UNIT_INSPECTOR_BUTTON_TIP = PropertyKeyFactory.valueOf("UNIT_INSPECTOR_BUTTON_TIP");
    PropertyKey UNIT_INSPECTOR_FOUND_MANY = PropertyKeyFactory.valueOf("UNIT_INSPECTOR_FOUND_MANY");
    PropertyKey UNIT_INSPECTOR_FOUND_MANY_OF_SPECIFIC_DIGITS = PropertyKeyFactory.valueOf("UNIT_INSPECTOR_FOUND_MANY_OF_SPECIFIC_DIGITS");
    PropertyKey UNIT_INSPECTOR_FOUND_NONE = PropertyKeyFactory.valueOf("UNIT_INSPECTOR_FOUND_NONE");
    PropertyKey UNIT_INSPECTOR_FOUND_NO_ACTIVE_UNITS = PropertyKeyFactory.valueOf("UNIT_INSPECTOR_FOUND_NO_ACTIVE_UNITS");
    PropertyKey UNIT_INSPECTOR_MORE_DIGITS = PropertyKeyFactory.valueOf("UNIT_INSPECTOR_MORE_DIGITS");
    PropertyKey UNIT_NOT_IN_YARD = PropertyKeyFactory.valueOf("UNIT_NOT_IN_YARD");
    PropertyKey UNIT_NOT_IN_YARD_OR_INBOUND_TRAIN = PropertyKeyFactory.valueOf("UNIT_NOT_IN_YARD_OR_INBOUND_TRAIN");
    PropertyKey UNIT_NOT_IN_YARD_OR_OUTBOUND_ACTUAL_CARRIER_IS_NOT_TRAIN = PropertyKeyFactory.valueOf("UNIT_NOT_IN_YARD_OR_OUTBOUND_ACTUAL_CARRIER_IS_NOT_TRAIN");
    PropertyKey UNIT_NOT_SAVED_OR_NULL = PropertyKeyFactory.valueOf("UNIT_NOT_SAVED_OR_NULL");
    PropertyKey UNIT_NUMBER_FOUND_LESS_CHAR = PropertyKeyFactory.valueOf("UNIT_NUMBER_FOUND_LESS_CHAR");
    PropertyKey UNIT_UFV_HAS_NO_YARD_VISITS = PropertyKeyFactory.valueOf("UNIT_UFV_HAS_NO_YARD_VISITS");
    PropertyKey UNIT_UFV_NOT_FOUND = PropertyKeyFactory.valueOf("UNIT_UFV_NOT_FOUND");
    PropertyKey UNIT_UFV_TOO_OLD = PropertyKeyFactory.valueOf("UNIT_UFV_TOO_OLD");
    PropertyKey UNIT_UYV_NOT_FOUND = PropertyKeyFactory.valueOf("UNIT_UYV_NOT_FOUND");
    PropertyKey WI_NOT_RELATED_TO_RAIL = PropertyKeyFactory.valueOf("WI_NOT_RELATED_TO_RAIL");
}
