// Stand-in for the platform's record of what inspections found on a unit that the host's unit model has no field for.
package com.talbero.inventory.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.ValueHolder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * For each unit (by key): inspected values by field id (damages, remark, door direction, weights, dimensions, flex
 * fields ...) and the bundled slaves with their damages.
 */
public final class UnitInspectionStore {

    private UnitInspectionStore() {
    }

    /**
     * @return the unit's inspected values by field id (changeable)
     */
    public static Map<MetafieldId, Object> getValues(Serializable inUnitGkey) {
        return VALUES.computeIfAbsent(key(inUnitGkey), k -> new HashMap<>());
    }

    /**
     * @return the unit's bundled slaves (id to their damages) in the order bundled (changeable)
     */
    public static Map<String, ValueHolder[]> getSlaves(Serializable inUnitGkey) {
        return SLAVES.computeIfAbsent(key(inUnitGkey), k -> new LinkedHashMap<>());
    }

    private static String key(Serializable inUnitGkey) {
        return String.valueOf(inUnitGkey);
    }

    private static final Map<String, Map<MetafieldId, Object>> VALUES = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, ValueHolder[]>> SLAVES = new ConcurrentHashMap<>();
}
