// Stand-in for the platform's field usage: a field as a form uses it.
package com.talbero.framework.presentation.metafields;

import com.talbero.framework.metafields.MetafieldId;

/**
 * A field of a form.
 */
public interface FieldUsage {

    MetafieldId getMetafieldId();

    boolean isRequired();
}
