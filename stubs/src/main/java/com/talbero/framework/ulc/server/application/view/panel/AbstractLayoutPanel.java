// Stand-in for the platform's layout panel base: a box of components, named by its title.
package com.talbero.framework.ulc.server.application.view.panel;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCLabel;

import java.util.Map;

/**
 * A panel holding components in the order placed; its component is named by its title's key. A field placed with its
 * label adds a label (the field id) and the widget's component; a field the form lacks is skipped.
 */
public abstract class AbstractLayoutPanel implements ILayoutPanel {

    protected AbstractLayoutPanel() {
        this(null);
    }

    protected AbstractLayoutPanel(Map inWidgets) {
        _widgets = inWidgets;
    }

    public void setTitle(PropertyKey inTitle) {
        _pane.setName(inTitle == null ? null : inTitle.getKey());
    }

    @Override
    public ULCComponent getComponent() {
        return _pane;
    }

    protected void place(ULCComponent inComponent) {
        _pane.add(ULCBoxPane.BOX_LEFT_TOP, inComponent);
    }

    protected void placeField(MetafieldId inFieldId, boolean inWithLabel) {
        IFormWidget widget = _widgets == null ? null : (IFormWidget) _widgets.get(inFieldId);
        if (widget != null) {
            if (inWithLabel) {
                place(new ULCLabel(inFieldId.getFieldId()));
            }
            place(widget.getComponent());
        }
    }

    private final Map _widgets;
    private final ULCBoxPane _pane = new ULCBoxPane(2, 0);
}
