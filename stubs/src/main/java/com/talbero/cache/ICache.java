// Stand-in for the platform's cache: one named map of keys to values.
package com.talbero.cache;

/**
 * A named cache of values by key.
 */
public interface ICache<K, V> {

    /**
     * @return the value of the key; null where none was put
     */
    V get(K inKey);

    /**
     * Puts the value for the key, replacing any earlier value.
     */
    void put(K inKey, V inValue);
}
