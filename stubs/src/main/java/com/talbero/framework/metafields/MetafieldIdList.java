// Stand-in for the platform's list of field ids.
package com.talbero.framework.metafields;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * An ordered list of field ids.
 */
public class MetafieldIdList extends ArrayList<MetafieldId> {

    public MetafieldIdList() {
    }

    public MetafieldIdList(MetafieldId[] inIds) {
        super(Arrays.asList(inIds));
    }

    /**
     * Makes the list of the field ids of these names.
     */
    public MetafieldIdList(String[] inFieldIds) {
        for (String fieldId : inFieldIds) {
            add(MetafieldId.valueOf(fieldId));
        }
    }

    public MetafieldId[] toArray() {
        return toArray(new MetafieldId[size()]);
    }
}
