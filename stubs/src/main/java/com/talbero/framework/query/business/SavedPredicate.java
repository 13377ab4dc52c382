// Stand-in for the platform's saved predicate: a filter a user saved, as a query predicate.
package com.talbero.framework.query.business;

import com.talbero.framework.portal.query.PredicateIntf;

/**
 * A saved filter.
 */
public class SavedPredicate {

    public SavedPredicate(PredicateIntf inPredicate) {
        _predicate = inPredicate;
    }

    /**
     * @return the filter as a predicate a query can run
     */
    public PredicateIntf getExecutablePredicate() {
        return _predicate;
    }

    private final PredicateIntf _predicate;
}
