// Stand-in for the platform's compound services field ids: dotted property paths.
package com.talbero.services.business.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Compound field ids of the services entities.
 */
public class ServicesCompoundField {

    public static final MetafieldId EVNT_EC_ALARM_EVNT_TYPE_ID = MetafieldIdFactory.valueOf("ecalarmEvent.evntEventType.evnttypeId");
}
