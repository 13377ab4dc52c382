// Stand-in for the platform's reference data field ids.
package com.talbero.reference;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids of the reference data.
 */
public class ReferenceField {

    public static final MetafieldId STATE_CODE = MetafieldIdFactory.valueOf("stateCode");
    public static final MetafieldId STATE_NAME = MetafieldIdFactory.valueOf("stateName");
}
