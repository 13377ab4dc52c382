// Stand-in for the platform's carrier visit phase rules: which phase a visit may go to from its current one.
package com.talbero.argo.business.api;

import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The phase transitions of a carrier visit. A visit lives through CREATED, INBOUND, ARRIVED, WORKING, COMPLETE,
 * DEPARTED and CLOSED in that order; it may go forward to any later phase of that life, and be CANCELED before it
 * arrived (from CREATED or INBOUND). CANCELED and CLOSED visits go nowhere. Recalling takes a visit one phase back.
 */
public class CarrierVisitPhaseRules {

    private CarrierVisitPhaseRules() {
    }

    /**
     * @return the phases a visit in the phase may go forward to; a visit of no phase may go to any phase of the life
     * or be canceled
     */
    public static CarrierVisitPhaseEnum[] getValidPhaseTransitions(CarrierVisitPhaseEnum inCurrentPhase) {
        return toArray(forwardTransitions(inCurrentPhase));
    }

    /**
     * @return the phases a visit in the phase may go forward to, and the phase before it in the life of a visit
     */
    public static CarrierVisitPhaseEnum[] getValidPhaseTransitionsIncludingPrevPhase(CarrierVisitPhaseEnum inCurrentPhase) {
        List<CarrierVisitPhaseEnum> transitions = forwardTransitions(inCurrentPhase);
        int current = LIFE_PHASES.indexOf(inCurrentPhase);
        if (current > 0) {
            transitions.add(0, LIFE_PHASES.get(current - 1));
        }
        return toArray(transitions);
    }

    /**
     * Checks that a visit in the current phase may be put in the new one: the same phase or a forward transition.
     *
     * @throws BizViolation where it may not
     */
    public static void validatePhase(UserContext inUserContext, CarrierVisitPhaseEnum inCurrentPhase,
                                     CarrierVisitPhaseEnum inNewPhase) throws BizViolation {
        if (inNewPhase != null && !inNewPhase.equals(inCurrentPhase) && !forwardTransitions(inCurrentPhase).contains(inNewPhase)) {
            throw BizViolation.create(INVALID_PHASE_TRANSITION, null, inCurrentPhase == null ? null : inCurrentPhase.getKey(),
                    inNewPhase.getKey());
        }
    }

    private static List<CarrierVisitPhaseEnum> forwardTransitions(CarrierVisitPhaseEnum inCurrentPhase) {
        List<CarrierVisitPhaseEnum> transitions = new ArrayList<>();
        if (inCurrentPhase == null) {
            transitions.addAll(LIFE_PHASES);
            transitions.add(CarrierVisitPhaseEnum.CANCELED);
            return transitions;
        }
        int current = LIFE_PHASES.indexOf(inCurrentPhase);
        if (current < 0) {
            return transitions;
        }
        transitions.addAll(LIFE_PHASES.subList(current + 1, LIFE_PHASES.size()));
        if (current <= LIFE_PHASES.indexOf(CarrierVisitPhaseEnum.INBOUND)) {
            transitions.add(CarrierVisitPhaseEnum.CANCELED);
        }
        return transitions;
    }

    private static CarrierVisitPhaseEnum[] toArray(List<CarrierVisitPhaseEnum> inPhases) {
        return inPhases.toArray(new CarrierVisitPhaseEnum[inPhases.size()]);
    }

    public static final PropertyKey INVALID_PHASE_TRANSITION = PropertyKeyFactory.valueOf("INVALID_PHASE_TRANSITION");
    private static final List<CarrierVisitPhaseEnum> LIFE_PHASES = Arrays.asList(CarrierVisitPhaseEnum.CREATED,
            CarrierVisitPhaseEnum.INBOUND, CarrierVisitPhaseEnum.ARRIVED, CarrierVisitPhaseEnum.WORKING,
            CarrierVisitPhaseEnum.COMPLETE, CarrierVisitPhaseEnum.DEPARTED, CarrierVisitPhaseEnum.CLOSED);
}
