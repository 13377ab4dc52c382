// Stand-in for the platform's move event field ids.
package com.talbero.inventory;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids of move events.
 */
public class ServicesMovesField {

    public static final MetafieldId MVE_CARRIER = MetafieldIdFactory.valueOf("mveCarrier");
    public static final MetafieldId MVE_TIME_PUT = MetafieldIdFactory.valueOf("mveTimePut");
}
