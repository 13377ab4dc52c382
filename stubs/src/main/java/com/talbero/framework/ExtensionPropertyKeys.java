// Stand-in for the platform's message keys of code extensions.
package com.talbero.framework;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/**
 * Message keys of code extensions.
 */
public interface ExtensionPropertyKeys {

    /** An extension triggered on an entity's change refused the change. */
    PropertyKey ERROR_CODE_EXTENSION_GENERATED_VALIDATION_ENTITY_LC =
            PropertyKeyFactory.valueOf("ERROR_CODE_EXTENSION_GENERATED_VALIDATION_ENTITY_LC");
}
