// Stand-in for the platform's event manager bean ("eventManager"): reads the events recorded on an entity.
package com.talbero.services.business.api;

import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.framework.business.Roastery;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the events the services manager recorded.
 */
public class EventManager {

    /**
     * @return the events of the type recorded on the entity, oldest first
     */
    public List getEventHistory(EventType inEventType, Serviceable inServiceable) {
        List<Event> events = new ArrayList<>();
        for (Object found : servicesManager().getEventHistory(inServiceable)) {
            Event event = (Event) found;
            if (event.getEvntEventType() != null && inEventType.getEvnttypeId().equals(event.getEvntEventType().getEvnttypeId())) {
                events.add(event);
            }
        }
        return events;
    }

    /**
     * @return the newest event of the type recorded on the entity, or null
     */
    public Event getMostRecentEventByType(EventType inEventType, Serviceable inServiceable) {
        List events = getEventHistory(inEventType, inServiceable);
        return events.isEmpty() ? null : (Event) events.get(events.size() - 1);
    }

    private static ServicesManager servicesManager() {
        return (ServicesManager) Roastery.getBean("servicesManager");
    }
}
