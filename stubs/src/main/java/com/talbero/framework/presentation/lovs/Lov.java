// Stand-in for the platform's list of values: its entries, read when asked for.
package com.talbero.framework.presentation.lovs;

import com.talbero.framework.presentation.context.RequestContext;

import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

/**
 * A list of values.
 */
public class Lov {

    public Lov(String inKey, Supplier<List<LovValue>> inEntries) {
        _key = inKey;
        _entries = inEntries;
    }

    @Override
    public String toString() {
        return _key;
    }

    /**
     * @return the entries as they are now
     */
    public Collection<LovValue> getCollection(RequestContext inContext, Object inFilter) {
        return _entries.get();
    }

    /**
     * @return the value of the first entry with this label; null where none
     */
    public Object findValue(RequestContext inContext, String inLabel) {
        for (LovValue entry : _entries.get()) {
            if (entry.getLabel(inContext) != null && entry.getLabel(inContext).equals(inLabel)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private final String _key;
    private final Supplier<List<LovValue>> _entries;
}
