// Stand-in for the platform's predicate factory (see PredicateFactoryBase).
package com.talbero.framework.portal.query;

/**
 * Makes predicates.
 */
public class PredicateFactory extends PredicateFactoryBase {

    private PredicateFactory() {
    }
}
