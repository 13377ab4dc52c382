// Stand-in for the platform's job list handler (bean "jobListHandlerPea").
package com.talbero.inventory.business.moves;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.portal.IJobListResult;

import java.util.Map;

/**
 * Lists the jobs of a piece of handling equipment.
 */
public interface IJobListHandler {

    /**
     * @param inCheMap the equipment, as getCheByShortName gives it
     * @param inFilter a filter of the jobs; null for all
     */
    IJobListResult getJobList(UserContext inUserContext, Map inCheMap, Object inFilter, boolean inIncludePlanned,
                              boolean inIncludeCompleted, boolean inSorted) throws BizViolation;
}
