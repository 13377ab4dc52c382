// Stand-in for the platform's own message keys.
package com.talbero.framework;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/**
 * Message keys of the platform.
 */
public interface FrameworkPropertyKeys {

    PropertyKey FAILURE__FIND_BY_PK = PropertyKeyFactory.valueOf("FAILURE__FIND_BY_PK");
    PropertyKey FRAMEWORK__NON_UNIQUE_RESULT = PropertyKeyFactory.valueOf("FRAMEWORK__NON_UNIQUE_RESULT");
    PropertyKey VALIDATION__REQUIRED_FIELD = PropertyKeyFactory.valueOf("VALIDATION__REQUIRED_FIELD");
    PropertyKey CRUD__DUPLICATE_NATURAL_KEY = PropertyKeyFactory.valueOf("CRUD__DUPLICATE_NATURAL_KEY");
    PropertyKey VALIDATION__DUPLICATE = PropertyKeyFactory.valueOf("VALIDATION__DUPLICATE");
    PropertyKey VALIDATION__ERROR = PropertyKeyFactory.valueOf("VALIDATION__ERROR");
    PropertyKey DELETE_PROMPT = PropertyKeyFactory.valueOf("DELETE_PROMPT");
    PropertyKey DELETE_TITLE = PropertyKeyFactory.valueOf("DELETE_TITLE");
    PropertyKey DELETE_CANCELLED = PropertyKeyFactory.valueOf("DELETE_CANCELLED");
    PropertyKey UNIQUE_CONSTRAINT_VIOLATION = PropertyKeyFactory.valueOf("UNIQUE_CONSTRAINT_VIOLATION");
}
