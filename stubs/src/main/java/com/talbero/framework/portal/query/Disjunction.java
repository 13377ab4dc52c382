// Stand-in for the platform's disjunction: matches where any of its predicates does.
package com.talbero.framework.portal.query;

/**
 * Any of a group of predicates.
 */
public class Disjunction extends Junction {

    public Disjunction() {
        super(false);
    }
}
