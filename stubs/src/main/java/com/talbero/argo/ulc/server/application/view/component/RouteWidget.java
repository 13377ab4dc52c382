// Stand-in for the platform's route widget: edits a visit's itinerary (a tree of point calls); nothing renders.
package com.talbero.argo.ulc.server.application.view.component;

import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.ulcjava.base.application.event.ITreeModelListener;
import com.ulcjava.base.application.event.TreeModelEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The itinerary of a visit. It is editable while its enabler widget holds TRUE; a user's edit of the route
 * (editRoute) tells the tree listeners.
 */
public class RouteWidget extends AbstractFormWidget {

    public RouteWidget(FieldUsage inFieldUsage) {
        super(inFieldUsage);
    }

    public void setEnabler(IFormWidget inEnabler) {
        _enabler = inEnabler;
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled() && (_enabler == null || Boolean.TRUE.equals(_enabler.getValue()));
    }

    public void addTreeModelListener(ITreeModelListener inListener) {
        _treeListeners.add(inListener);
    }

    /**
     * Changes the route as a user does: sets the itinerary and tells the tree listeners that its nodes changed.
     */
    public void editRoute(Object inItinerary) {
        setValue(inItinerary);
        TreeModelEvent event = new TreeModelEvent(this);
        for (ITreeModelListener listener : new ArrayList<>(_treeListeners)) {
            listener.treeNodesChanged(event);
        }
    }

    private IFormWidget _enabler;
    private final List<ITreeModelListener> _treeListeners = new ArrayList<>();
}
