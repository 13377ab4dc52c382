// Stand-in for the platform's extension lookup: finds the customer extension installed under a name.
package com.talbero.external.util;

import com.talbero.extension.type.IExtensionTypeId;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import org.springframework.context.ApplicationContext;

/**
 * Finds customer extensions. Here an installed extension is a bean of the extension's name in the host's context.
 */
public class ArgoExtensionUtils {

    private ArgoExtensionUtils() {
    }

    /**
     * @return the extension installed under the name, or null where none is
     */
    public static Object getExtension(UserContext inUserContext, String inExtensionName, IExtensionTypeId inType) {
        ApplicationContext context = PortalApplicationContext.getContext();
        return context != null && context.containsBean(inExtensionName) ? context.getBean(inExtensionName) : null;
    }
}
