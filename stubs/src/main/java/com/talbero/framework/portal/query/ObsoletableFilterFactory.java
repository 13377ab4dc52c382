// Stand-in for the platform's life-cycle filter: keeps active entities; entities without a life cycle pass.
package com.talbero.framework.portal.query;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.IObsoleteable;

/**
 * Makes life-cycle filters.
 */
public class ObsoletableFilterFactory {

    private ObsoletableFilterFactory() {
    }

    public static PredicateIntf createShowActiveFilter() {
        return e -> !(e instanceof IObsoleteable)
                || !LifeCycleStateEnum.OBSOLETE.equals(((IObsoleteable) e).getLifeCycleState());
    }
}
