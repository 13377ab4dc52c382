// Stand-in for the platform's label keys.
package com.talbero.framework;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/**
 * Label keys of the platform.
 */
public interface FrameworkLabelPropertyKeys {

    PropertyKey LABEL__MOBILE_BOOLEAN_TRUE = PropertyKeyFactory.valueOf("LABEL__MOBILE_BOOLEAN_TRUE");
    PropertyKey LABEL__MOBILE_BOOLEAN_FALSE = PropertyKeyFactory.valueOf("LABEL__MOBILE_BOOLEAN_FALSE");
    PropertyKey LABEL_MESSAGES_INTRO = PropertyKeyFactory.valueOf("LABEL_MESSAGES_INTRO");
}
