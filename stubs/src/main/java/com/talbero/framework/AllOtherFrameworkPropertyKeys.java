// Stand-in for the platform's further framework message keys.
package com.talbero.framework;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/**
 * Further message keys of the platform.
 */
public interface AllOtherFrameworkPropertyKeys {

    PropertyKey SECURITY_PAGE_ACCESS_VIOLATION = PropertyKeyFactory.valueOf("SECURITY_PAGE_ACCESS_VIOLATION");
    PropertyKey VALIDATION__NOT_IN_LOV = PropertyKeyFactory.valueOf("VALIDATION__NOT_IN_LOV");
    PropertyKey FAILURE__UPGRADE = PropertyKeyFactory.valueOf("FAILURE__UPGRADE");
    PropertyKey VALIDATION__STRING_TOO_LONG = PropertyKeyFactory.valueOf("VALIDATION__STRING_TOO_LONG");
}
