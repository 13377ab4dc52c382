// Stand-in for the platform's source of field values given to a field synthesizer.
package com.talbero.framework.metafields;

/**
 * Gives the values of fields.
 */
public interface ValueSource {

    Object getFieldValue(MetafieldId inFieldId);
}
