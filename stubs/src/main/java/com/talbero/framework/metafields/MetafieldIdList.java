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

    public MetafieldId[] toArray() {
        return toArray(new MetafieldId[size()]);
    }
}
