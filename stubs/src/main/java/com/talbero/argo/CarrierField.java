// Stand-in for the platform's carrier field ids: itinerary value fields of visits and services.
package com.talbero.argo;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids of carrier visits and services.
 */
public class CarrierField {

    public static final MetafieldId CVD_ITIN_VAO = MetafieldIdFactory.valueOf("cvdItinVao");
    public static final MetafieldId CVD_SRVC_ITIN_VAO = MetafieldIdFactory.valueOf("cvdService.srvcItinVao");
    public static final MetafieldId SRVC_ITIN_VAO = MetafieldIdFactory.valueOf("srvcItinVao");
}
