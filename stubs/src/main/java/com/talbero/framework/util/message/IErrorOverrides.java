// Stand-in for the platform's error overrides: the keys of errors a user has chosen to override, or all of them.
package com.talbero.framework.util.message;

import com.talbero.framework.util.internationalization.PropertyKey;

import java.util.Set;

/**
 * Errors that may be overridden.
 */
public interface IErrorOverrides {

    /**
     * @return the keys of the overridable errors (changeable)
     */
    Set<PropertyKey> getOverrideableErrorKeys();

    /**
     * @return true where every error is overridden
     */
    boolean isOverrideAll();
}
