/*
 * Picks the mobile action for a request from a map that must first be supplied through
 * setWorkFlow. The lookup runs in a fixed priority: the source button id, then each variform id in
 * list order, then the page id, and the first non-null match wins. It returns null both when no
 * map has been set and when nothing matches, but only the second case logs a warning.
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

/**
 * Action workflow for mobile inspection sub-menu.
 */
public class RailMobileInspectionWorkFlow implements IMobleActionsWorkFlow {
    public static final String BEAN_ID = "railMobileInspectionWorkFlow";

    @Override
    @Nullable
    public IMobileAction getAction(WebRequestContext inContext, String inPageId, List inVariformList,
                                   Map<String, FieldChanges> inProgramData, String inSrcButtonId) {
        // Before setWorkFlow runs, every call returns null here without logging anything.
        if (_workFlow == null) {
            return null;
        }
        IMobileAction action = _workFlow.get(inSrcButtonId);
        if (action != null) {
            return action;
        }
        // Each list element is cast to String, so any other element type throws
        // ClassCastException; an earlier variform in the list shadows later ones.
        for (Object variformObject : inVariformList) {
            final String variformId = (String)variformObject;
            action = _workFlow.get(variformId);
            if (action != null) {
                return action;
            }
        }
        action = _workFlow.get(inPageId);
        if (action != null) {
            return action;
        }
        // At this point action is null, so the caller still receives null after the warning.
        LOGGER.warn("Action is null for pageId <" + inPageId + ">, srcButtonId <" + inSrcButtonId + ">");
        return action;
    }

    @Override
    public void setWorkFlow(Map<String, IMobileAction> inWorkFlow) {
        _workFlow = inWorkFlow;
    }

    private Map<String, IMobileAction>	_workFlow = null;

    private static final Logger LOGGER = Logger.getLogger(RailMobileInspectionWorkFlow.class);
}
