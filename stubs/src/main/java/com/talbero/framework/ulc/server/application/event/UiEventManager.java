// Stand-in for the platform's UI event manager: keeps the UI events published to the open screens.
package com.talbero.framework.ulc.server.application.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Passes UI events to the screens; the events published are kept.
 */
public class UiEventManager {

    public void publishEvent(EntityUiEvent inEvent) {
        _published.add(inEvent);
    }

    /**
     * @return the events published, oldest first
     */
    public List<EntityUiEvent> getPublishedEvents() {
        synchronized (_published) {
            return new ArrayList<>(_published);
        }
    }

    private final List<EntityUiEvent> _published = Collections.synchronizedList(new ArrayList<>());
}
