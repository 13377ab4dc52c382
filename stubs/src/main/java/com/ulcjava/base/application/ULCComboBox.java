// Stand-in for the UI toolkit's combo box: holds its items and the item selected.
package com.ulcjava.base.application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A drop-down list of items, one of them selected.
 */
public class ULCComboBox extends ULCComponent {

    public ULCComboBox(Object... inItems) {
        _items = new ArrayList<>(Arrays.asList(inItems));
    }

    /**
     * @return the items, in order
     */
    public List<Object> getItems() {
        return new ArrayList<>(_items);
    }

    /**
     * @return the item selected; null where none is
     */
    public Object getSelectedItem() {
        return _selectedItem;
    }

    /**
     * Selects the item; an object that is no item of the list selects nothing.
     */
    public void setSelectedItem(Object inItem) {
        _selectedItem = getItems().contains(inItem) ? inItem : null;
    }

    private final List<Object> _items;
    private Object _selectedItem;
}
