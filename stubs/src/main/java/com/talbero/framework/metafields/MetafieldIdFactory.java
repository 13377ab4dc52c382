// Stand-in for the platform's field id factory: plain and compound (dotted path) field ids.
package com.talbero.framework.metafields;

/**
 * Makes field ids.
 */
public class MetafieldIdFactory {

    private MetafieldIdFactory() {
    }

    public static MetafieldId valueOf(String inFieldId) {
        return new MetafieldId(inFieldId);
    }

    /**
     * @return the id of the path from the first field through the second
     */
    public static MetafieldId getCompoundMetafieldId(MetafieldId inFirst, MetafieldId inSecond) {
        return new MetafieldId(inFirst.getFieldId() + "." + inSecond.getFieldId());
    }
}
