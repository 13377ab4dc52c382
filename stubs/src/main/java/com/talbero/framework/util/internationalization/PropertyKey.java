// Stand-in for the platform's message key: a key that a message translator looks up.
package com.talbero.framework.util.internationalization;

/**
 * The key of a translatable text.
 */
public interface PropertyKey {

    String getKey();
}
