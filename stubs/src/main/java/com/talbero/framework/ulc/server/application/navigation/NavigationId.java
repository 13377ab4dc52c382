// Stand-in for the platform's navigation id: names a node of the navigation tree.
package com.talbero.framework.ulc.server.application.navigation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The id of a navigation node; one object for each id.
 */
public class NavigationId {

    private NavigationId(String inId) {
        _id = inId;
    }

    public static NavigationId getInstance(String inId) {
        return IDS.computeIfAbsent(inId, NavigationId::new);
    }

    public String getId() {
        return _id;
    }

    @Override
    public String toString() {
        return _id;
    }

    private final String _id;
    private static final Map<String, NavigationId> IDS = new ConcurrentHashMap<>();
}
