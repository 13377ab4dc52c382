// Stand-in for the platform's field synthesizer: computes the value of a synthesized (derived) field.
package com.talbero.framework.util.synthesizer;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.ValueSource;

/**
 * Computes synthesized fields from the values of the fields they depend on (see SynthesizedFields).
 */
public abstract class AbstractFieldSynthesizer {

    /**
     * @param inMetafieldId     the synthesized field
     * @param inDependentFields the fields it depends on
     * @param inValueSource     the values of those fields
     * @return the field's value
     */
    public abstract Object synthesizeFieldValue(MetafieldId inMetafieldId, MetafieldIdList inDependentFields,
                                                ValueSource inValueSource);
}
