// Stand-in for the platform's UI event manager: keeps the events screens publish for each other; nothing renders.
package com.talbero.framework.presentation.ui.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Publishes UI events.
 */
public class CarinaUIEventManager {

    public static CarinaUIEventManager getInstance() {
        return INSTANCE;
    }

    public void publishEvent(CarinaUIEvent inEvent) {
        PUBLISHED.add(inEvent);
    }

    /**
     * @return the events published, oldest first
     */
    public List<CarinaUIEvent> getPublishedEvents() {
        synchronized (PUBLISHED) {
            return new ArrayList<>(PUBLISHED);
        }
    }

    private static final CarinaUIEventManager INSTANCE = new CarinaUIEventManager();
    private static final List<CarinaUIEvent> PUBLISHED = Collections.synchronizedList(new ArrayList<>());
}
