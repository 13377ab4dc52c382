// Stand-in for the platform's custom query result event: tells the open custom tables to read their rows again.
package com.talbero.argo.presentation.ui.event;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;

/**
 * Asks the tables with custom rows to refresh.
 */
public class CustomQueryResultUIEvent extends CarinaUIEvent {

    private CustomQueryResultUIEvent(Object inSource) {
        super(inSource);
    }

    public static void sendEvent(Object inSource) {
        FrameworkPresentationUtils.getCarinaUIEventManager().publishEvent(new CustomQueryResultUIEvent(inSource));
    }
}
