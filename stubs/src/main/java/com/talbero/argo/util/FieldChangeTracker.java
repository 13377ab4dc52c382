// Stand-in for the platform's field change tracker: notes field values of an entity and reports which ones changed.
package com.talbero.argo.util;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.FieldPaths;
import com.talbero.framework.portal.FieldChanges;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values of some fields of an entity at one moment, to compare with their values later.
 */
public class FieldChangeTracker {

    /**
     * Notes the current values of the fields.
     */
    public FieldChangeTracker(Entity inEntity, MetafieldId[] inFields) {
        if (inFields != null) {
            for (MetafieldId field : inFields) {
                _priorValues.put(field, FieldPaths.read(inEntity, field));
            }
        }
    }

    /**
     * @return a change (prior and new value) for each tracked field whose value differs now
     */
    public FieldChanges getChanges(Entity inEntity) {
        FieldChanges changes = new FieldChanges();
        for (Map.Entry<MetafieldId, Object> entry : _priorValues.entrySet()) {
            Object prior = entry.getValue();
            Object now = FieldPaths.read(inEntity, entry.getKey());
            if (prior == null ? now != null : !prior.equals(now)) {
                changes.setFieldChange(entry.getKey(), prior, now);
            }
        }
        return changes;
    }

    private final Map<MetafieldId, Object> _priorValues = new LinkedHashMap<>();
}
