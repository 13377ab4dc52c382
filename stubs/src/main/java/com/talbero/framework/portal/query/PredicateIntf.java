// Stand-in for the platform's query predicate: here a test evaluated on each entity.
package com.talbero.framework.portal.query;

/**
 * A condition on an entity.
 */
public interface PredicateIntf {

    boolean matches(Object inEntity);
}
