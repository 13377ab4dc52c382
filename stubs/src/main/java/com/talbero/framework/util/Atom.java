// Stand-in for the platform's atom: a value known by its key, as the persistable enumerations are.
package com.talbero.framework.util;

/**
 * A value with a key.
 */
public interface Atom {

    String getKey();
}
