// Stand-in for the platform's EDI posting context: what a message being posted is posted for.
package com.talbero.argo.business.model;

import com.talbero.framework.util.BizViolation;

/**
 * The context of an EDI message being posted: the facility it is posted at and the violations found so far.
 */
public class EdiPostingContext {

    public EdiPostingContext(Facility inFacility) {
        _facility = inFacility;
    }

    public Facility getFacility() {
        return _facility;
    }

    /**
     * Adds the violation (with its chain) to the violations of the posting.
     */
    public void addViolation(BizViolation inViolation) {
        if (inViolation != null) {
            _violations = _violations == null ? inViolation : _violations.appendToChain(inViolation);
        }
    }

    /**
     * @throws BizViolation the chain of the violations added, where there is one
     */
    public void throwIfAnyViolations() throws BizViolation {
        if (_violations != null) {
            throw _violations;
        }
    }

    private final Facility _facility;
    private BizViolation _violations;
}
