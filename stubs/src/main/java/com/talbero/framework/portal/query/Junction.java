// Stand-in for the platform's predicate junction: all (conjunction) or any (disjunction) of its predicates.
package com.talbero.framework.portal.query;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of predicates.
 */
public class Junction implements PredicateIntf {

    protected Junction(boolean inAll) {
        _all = inAll;
    }

    public Junction add(PredicateIntf inPredicate) {
        _predicates.add(inPredicate);
        return this;
    }

    @Override
    public boolean matches(Object inEntity) {
        for (PredicateIntf p : _predicates) {
            if (p.matches(inEntity) != _all) {
                return !_all;
            }
        }
        return _all || _predicates.isEmpty();
    }

    private final boolean _all;
    private final List<PredicateIntf> _predicates = new ArrayList<>();
}
