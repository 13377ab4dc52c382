// Stand-in for the platform's UI message keys.
package com.talbero.framework;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/**
 * Message keys of the platform's screens.
 */
public interface FrameworkUiPropertyKeys {

    PropertyKey ERROR__APPLICATION_ERROR = PropertyKeyFactory.valueOf("ERROR__APPLICATION_ERROR");
}
