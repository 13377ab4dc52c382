// Stand-in for the platform's search results: the keys a unit search found.
package com.talbero.inventory.business.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The primary keys found by a search, in the order found.
 */
public class SearchResults {

    public SearchResults(List<? extends Serializable> inFoundKeys) {
        _foundKeys = new ArrayList<>(inFoundKeys);
    }

    public int getFoundCount() {
        return _foundKeys.size();
    }

    /**
     * @return the key found first, null where none was found
     */
    public Serializable getFoundPrimaryKey() {
        return _foundKeys.isEmpty() ? null : _foundKeys.get(0);
    }

    /**
     * @return the keys found, in the order found
     */
    public List<Serializable> getFoundKeys() {
        return new ArrayList<>(_foundKeys);
    }

    @Override
    public String toString() {
        return "SearchResults" + _foundKeys;
    }

    private final List<Serializable> _foundKeys;
}
