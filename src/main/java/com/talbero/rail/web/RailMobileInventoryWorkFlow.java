/*
 * Picks the mobile action for a request from a map given through setWorkFlow. It tries the source
 * button id first, then each variform id in list order, then the page id.
 */
package com.talbero.rail.web;

import com.talbero.argo.web.IMobileAction;
import com.talbero.argo.web.IMobleActionsWorkFlow;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.web.context.WebRequestContext;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class RailMobileInventoryWorkFlow implements IMobleActionsWorkFlow {
    @Nullable
    @Override
    public IMobileAction getAction(WebRequestContext inContext, String inPageId, List inVariformList, Map<String, FieldChanges> inProgramData, String inSrcButtonId) {
        // Until setWorkFlow supplies a map, every lookup yields null without logging.
        if (_workFlow == null) {
            return null;
        }
        IMobileAction action = _workFlow.get(inSrcButtonId);
        if (action != null) {
            return action;
        }

        // Each list element is cast to String, so a non-String entry throws ClassCastException;
        // the first variform with a mapped action wins.
        for (Object variform : inVariformList) {
            String variformId = (String) variform;
            action = _workFlow.get(variformId);
            if (action != null) {
                return action;
            }
        }
        action = _workFlow.get(inPageId);
        if (action != null) {
            return action;
        }
        // Logged only when all three lookups miss; the null is still returned.
        LOGGER.warn("Action is null for pageId <" + inPageId + ">, srcButtonId <" + inSrcButtonId + ">");
        return action;
    }

    @Override
    public void setWorkFlow(Map<String, IMobileAction> inWorkFlow) {
        _workFlow = inWorkFlow;
    }

    private Map<String, IMobileAction> _workFlow;
    private static final Logger LOGGER = Logger.getLogger(RailMobileInventoryWorkFlow.class);
    public static final String BEAN_ID = "railMobileInventoryWorkFlow";
}
