/*
 * Events table for a train visit, with TrainVisitDetails as the base entity. Its gkey is read from
 * the request context, else from the first item of this command's source list, else from the first
 * item of the parent command's source list.
 */
package com.talbero.rail.presentation;

import com.talbero.argo.presentation.view.EventsViewUiTableManager;
import com.talbero.framework.presentation.context.PresentationContextUtils;

import java.io.Serializable;
import java.util.List;

public class TrainVisitEventsUiTableManager extends EventsViewUiTableManager {
    public String getBaseEntityName() {
        return "TrainVisitDetails";
    }

    public Serializable getBaseEntityGkey() {
        Serializable serializable = (Serializable)PresentationContextUtils.getRequestContext().getAttribute("baseEntityGkey");
        if (serializable == null) {
            List ips = (List)getAttribute("source");
            serializable = ips != null && !ips.isEmpty()?(Serializable)ips.get(0):null;
            if(serializable == null && getBaseParentCommand() != null) {
                ips = (List)getBaseParentCommand().getAttribute("source");
                serializable = ips != null && !ips.isEmpty()?(Serializable)ips.get(0):null;
            }
            serializable = ips != null && !ips.isEmpty()?(Serializable)ips.get(0):null;
            // Caches the result in the request context so later calls in the same request reuse
            // it; a stored null makes the next call search again.
            PresentationContextUtils.getRequestContext().setAttribute("baseEntityGkey", serializable);
        }
        return serializable;
    }
}
