// Stand-in for the platform's derived core field ids.
package com.talbero.argo;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Derived and form-only field ids of the core area.
 */
public class ArgoBizMetafield {

    public static final MetafieldId DA_GROOVY_CODE = MetafieldIdFactory.valueOf("daGroovyCode");
    public static final MetafieldId EVENT_FIELD_CHANGE_METAFIELD_ID = MetafieldIdFactory.valueOf("eventFieldChangeMetafieldId");
    public static final MetafieldId EVENT_FIELD_CHANGE_NEW_VALUE = MetafieldIdFactory.valueOf("eventFieldChangeNewValue");
    public static final MetafieldId EVENT_FIELD_CHANGE_PREV_VALUE = MetafieldIdFactory.valueOf("eventFieldChangePrevValue");
    public static final MetafieldId REP_AGENT_TABLE_KEY = MetafieldIdFactory.valueOf("repAgentTableKey");
}
