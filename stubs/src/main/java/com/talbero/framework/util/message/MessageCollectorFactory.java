// Stand-in for the platform's message collector factory.
package com.talbero.framework.util.message;

import com.talbero.framework.util.internationalization.PropertyKey;

import java.util.HashSet;
import java.util.Set;

/**
 * Makes message collectors.
 */
public class MessageCollectorFactory {

    private MessageCollectorFactory() {
    }

    public static MessageCollector createMessageCollector() {
        return new MessageCollector();
    }

    /**
     * @return a collector whose errors are overridden as the overrides say
     */
    public static MessageCollector createMessageCollector(IErrorOverrides inOverrides) {
        MessageCollector collector = new MessageCollector();
        collector.setErrorOverrides(inOverrides);
        return collector;
    }

    /**
     * @return overrides without keys; overriding every error where asked
     */
    public static IErrorOverrides createErrorOverrides(boolean inOverrideAll) {
        Set<PropertyKey> keys = new HashSet<>();
        return new IErrorOverrides() {
            @Override
            public Set<PropertyKey> getOverrideableErrorKeys() {
                return keys;
            }

            @Override
            public boolean isOverrideAll() {
                return inOverrideAll;
            }
        };
    }
}
