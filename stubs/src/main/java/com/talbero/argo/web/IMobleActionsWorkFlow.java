// Stand-in for the platform's mobile workflow: picks the action of a mobile request from a map of keys to actions.
package com.talbero.argo.web;

import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.web.context.WebRequestContext;

import java.util.List;
import java.util.Map;

/**
 * A mobile workflow.
 */
public interface IMobleActionsWorkFlow {

    /**
     * @return the action for the request; null where none
     */
    IMobileAction getAction(WebRequestContext inContext, String inPageId, List inVariformList,
                            Map<String, FieldChanges> inProgramData, String inSrcButtonId);

    /**
     * Sets the map of keys (button, form or page ids) to actions.
     */
    void setWorkFlow(Map<String, IMobileAction> inWorkFlow);
}
