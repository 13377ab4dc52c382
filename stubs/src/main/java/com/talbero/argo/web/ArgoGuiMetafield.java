// Stand-in for the platform's core form field ids.
package com.talbero.argo.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Form field ids of the core screens.
 */
public class ArgoGuiMetafield {

    public static final MetafieldId EQTYP_IS_TEMPERATURE_CONTROLLED = MetafieldIdFactory.valueOf("eqtypIsTemperatureControlled");
    public static final MetafieldId MESSAGE_FIELD = MetafieldIdFactory.valueOf("messageField");
}
