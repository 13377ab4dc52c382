// Stand-in for the platform's services field ids: property names of events and event types.
package com.talbero.services;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids of events and event types.
 */
public class ServicesField {

    public static final MetafieldId EVNTTYPE_APPLIES_TO = MetafieldIdFactory.valueOf("evnttypeAppliesTo");
    public static final MetafieldId EVNTTYPE_ID = MetafieldIdFactory.valueOf("evnttypeId");
    public static final MetafieldId EVNTTYPE_IS_FACILITY_SERVICE = MetafieldIdFactory.valueOf("evnttypeIsFacilityService");
    public static final MetafieldId EVNTTYPE_LIFE_CYCLE_STATE = MetafieldIdFactory.valueOf("evnttypeLifeCycleState");
    public static final MetafieldId EVNT_EVENT_TYPE = MetafieldIdFactory.valueOf("evntEventType");
}
