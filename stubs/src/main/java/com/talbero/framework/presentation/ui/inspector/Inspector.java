// Stand-in for the platform's inspector screen: the panes an inspector controller lets show; nothing renders.
package com.talbero.framework.presentation.ui.inspector;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A shown inspector with its panes (a form controller, a table controller, or the command of a pane that has no web
 * screen of its own), by variform id, in order.
 */
public class Inspector {

    public Inspector(String inInspectorId, CarinaInspectorController inController) {
        _inspectorId = inInspectorId;
        _controller = inController;
    }

    public void addPane(String inVariformId, Object inScreen) {
        _panes.put(inVariformId, inScreen);
    }

    public Map<String, Object> getPanes() {
        return Collections.unmodifiableMap(_panes);
    }

    /**
     * @return the pane's screen; null where the pane is not shown
     */
    public Object getPane(String inVariformId) {
        return _panes.get(inVariformId);
    }

    public CarinaInspectorController getController() {
        return _controller;
    }

    public String getInspectorId() {
        return _inspectorId;
    }

    @Override
    public String toString() {
        return "Inspector[" + _inspectorId + "] " + _panes.keySet();
    }

    private final String _inspectorId;
    private final CarinaInspectorController _controller;
    private final Map<String, Object> _panes = new LinkedHashMap<>();
}
