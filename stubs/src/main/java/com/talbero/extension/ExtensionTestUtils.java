// Stand-in for the platform's extension test helper: keeps the extension triggers a test sets up, in memory.
package com.talbero.extension;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.scope.ScopeCoordinates;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sets up extension triggers for tests: an extension (its code) triggered on an entity, at a scope.
 */
public class ExtensionTestUtils {

    /**
     * Creates the trigger of the extension name, or replaces its code, entity and scope.
     *
     * @return the trigger's key: the extension name
     */
    public static Serializable createOrUpdateExtensionTrigger(UserContext inUserContext, String inExtensionName,
                                                              String inCode, String inEntityName,
                                                              ScopeCoordinates inExtensionScope,
                                                              ScopeCoordinates inTriggerScope) {
        TRIGGERS.put(inExtensionName, new Object[]{inCode, inEntityName, inExtensionScope, inTriggerScope});
        return inExtensionName;
    }

    private static final Map<String, Object[]> TRIGGERS = new ConcurrentHashMap<>();
}
