// Stand-in for the platform's mobile action: one step of a mobile program that a workflow hands a request to.
package com.talbero.argo.web;

import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.context.WebRequestContext;

import java.util.List;
import java.util.Map;

/**
 * A mobile action.
 */
public interface IMobileAction {

    /**
     * @param inVariformList the ids of the forms on the page
     * @param inSrcButtonId the id of the button pressed
     * @return the messages; null for success without messages
     */
    MessageCollector executeAction(WebRequestContext inContext, String inPageId, List inVariformList,
                                   Map<String, FieldChanges> inProgramData, String inSrcButtonId);
}
