// Stand-in for the platform's form field item: a field a form controller adds to its form, with how it shows.
package com.talbero.framework.presentation.variforms.api;

import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.util.DisplayMode;

/**
 * A field of a form with its display mode.
 */
public class FormFieldItem implements FieldUsage {

    public FormFieldItem(MetafieldId inMetafieldId, IMetafieldDictionary inDictionary, DisplayMode inDisplayMode) {
        _metafieldId = inMetafieldId;
        _displayMode = inDisplayMode;
    }

    @Override
    public MetafieldId getMetafieldId() {
        return _metafieldId;
    }

    @Override
    public boolean isRequired() {
        return false;
    }

    public DisplayMode getDisplayMode() {
        return _displayMode;
    }

    public void setDisplayMode(DisplayMode inDisplayMode) {
        _displayMode = inDisplayMode;
    }

    private final MetafieldId _metafieldId;
    private DisplayMode _displayMode;
}
