// Stand-in for the platform's inspector view: the titled panes of an inspector and what they show; nothing renders.
package com.talbero.argo.ulc.server.application.view.form;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.ulcjava.base.application.ULCComponent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The panes of an inspector, by index: each has a title, centered lines of text, components and fields with the
 * values shown.
 */
public class ArgoInspectorView {

    public ArgoInspectorView(String inViewId) {
    }

    public void clearPanes() {
        _panes.clear();
    }

    public void setPaneTitle(int inPane, PropertyKey inTitle) {
        pane(inPane)._title = inTitle;
    }

    public void addCenteredString(int inPane, String inText) {
        pane(inPane)._strings.add(inText);
    }

    public void addComponent(int inPane, int inSpan, int inAlignment, ULCComponent inComponent) {
        pane(inPane)._components.add(inComponent);
    }

    public void addFillerRow(int inPane) {
        pane(inPane);
    }

    /**
     * Shows the field with its value from the value holder.
     */
    public void addFieldToPane(int inPane, MetafieldId inFieldId, ValueHolder inValues, boolean inReadOnly) {
        pane(inPane)._fields.put(inFieldId, inValues.getFieldValue(inFieldId));
    }

    public List<String> getPaneStrings(int inPane) {
        return pane(inPane)._strings;
    }

    /**
     * @return the fields of the pane with the values shown, in order
     */
    public Map<MetafieldId, Object> getPaneFields(int inPane) {
        return pane(inPane)._fields;
    }

    private Pane pane(int inPane) {
        return _panes.computeIfAbsent(inPane, i -> new Pane());
    }

    /**
     * A pane of the inspector.
     */
    private static final class Pane {
        private PropertyKey _title;
        private final List<String> _strings = new ArrayList<>();
        private final List<ULCComponent> _components = new ArrayList<>();
        private final Map<MetafieldId, Object> _fields = new LinkedHashMap<>();
    }

    private final Map<Integer, Pane> _panes = new LinkedHashMap<>();
}
