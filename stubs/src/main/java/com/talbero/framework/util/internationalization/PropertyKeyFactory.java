// Stand-in for the platform's message key factory: one key object for each literal.
package com.talbero.framework.util.internationalization;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes the PropertyKey of a literal, the same one for the same literal.
 */
public class PropertyKeyFactory {

    private PropertyKeyFactory() {
    }

    public static PropertyKey valueOf(String inKey) {
        return KEYS.computeIfAbsent(inKey, Key::new);
    }

    private static final class Key implements PropertyKey {
        private Key(String inKey) {
            _key = inKey;
        }

        @Override
        public String getKey() {
            return _key;
        }

        @Override
        public String toString() {
            return _key;
        }

        private final String _key;
    }

    private static final Map<String, PropertyKey> KEYS = new ConcurrentHashMap<>();
}
