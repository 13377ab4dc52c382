// Stand-in for the platform's cache of container handling equipment (CHE) of a yard.
package com.talbero.yard.cache;

import com.talbero.framework.util.ValueHolder;

import java.util.Optional;

/**
 * The CHE of a yard, by gkey.
 */
public interface ICheCache {

    Optional<ValueHolder> get(Long inCheGkey);
}
