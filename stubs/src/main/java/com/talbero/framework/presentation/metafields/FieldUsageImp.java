// Stand-in for the platform's field usage: a form's field, whether it is required, and the widget that shows it.
package com.talbero.framework.presentation.metafields;

import com.talbero.framework.metafields.MetafieldId;

/**
 * A field of a form with the kind of widget that shows it ("text", "check", "label", "lov", "lookup", "table") and
 * that widget's argument (a list-of-values key, a table's variform id), which may be null.
 */
public class FieldUsageImp implements FieldUsage {

    public FieldUsageImp(MetafieldId inMetafieldId, String inWidgetKind, String inWidgetArgument) {
        _metafieldId = inMetafieldId;
        _widgetKind = inWidgetKind;
        _widgetArgument = inWidgetArgument;
    }

    @Override
    public MetafieldId getMetafieldId() {
        return _metafieldId;
    }

    @Override
    public boolean isRequired() {
        return _required;
    }

    public void setRequired(boolean inRequired) {
        _required = inRequired;
    }

    public String getWidgetKind() {
        return _widgetKind;
    }

    public String getWidgetArgument() {
        return _widgetArgument;
    }

    @Override
    public String toString() {
        return _metafieldId + ":" + _widgetKind + (_widgetArgument == null ? "" : ":" + _widgetArgument);
    }

    private final MetafieldId _metafieldId;
    private final String _widgetKind;
    private final String _widgetArgument;
    private boolean _required;
}
