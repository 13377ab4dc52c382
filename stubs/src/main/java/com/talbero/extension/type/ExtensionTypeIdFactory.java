// Stand-in for the platform's extension type id factory: one id object for each literal.
package com.talbero.extension.type;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes the IExtensionTypeId of a literal, the same one for the same literal.
 */
public class ExtensionTypeIdFactory {

    private ExtensionTypeIdFactory() {
    }

    public static IExtensionTypeId valueOf(String inTypeId) {
        return IDS.computeIfAbsent(inTypeId, id -> () -> id);
    }

    private static final Map<String, IExtensionTypeId> IDS = new ConcurrentHashMap<>();
}
