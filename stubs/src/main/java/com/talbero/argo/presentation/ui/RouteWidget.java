// Stand-in for the platform's route widget: holds a route; the user's edits of it are heard by its tree listeners.
package com.talbero.argo.presentation.ui;

import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.CarinaWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.ICarinaTreeModelListener;

import com.talbero.framework.util.ValueObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A route widget; its value is the itinerary's value object. A route set by code is only shown; a route the user edits (enter) is also told to the tree listeners,
 * and only while the enabler, where one is set, is ticked.
 */
public class RouteWidget extends CarinaWidget implements IRouteWidget {

    public RouteWidget(FieldUsage inFieldUsage) {
        super(inFieldUsage, "route");
    }

    /**
     * Holds the route as the value object of its itinerary (a key given is taken as the itinerary's key).
     */
    @Override
    public void setValue(Object inRoute, boolean inQuietly) {
        super.setValue(inRoute == null || inRoute instanceof ValueObject ? inRoute
                : new ValueObject("CarrierItinerary", (Serializable) inRoute), inQuietly);
    }

    @Override
    public void setEnabler(ICarinaWidget inCheckBox) {
        _enabler = inCheckBox;
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled() && (_enabler == null || Boolean.TRUE.equals(_enabler.getValue()));
    }

    @Override
    public void addTreeModelListener(ICarinaTreeModelListener inListener) {
        _treeListeners.add(inListener);
    }

    @Override
    public void enter(Object inRoute) {
        if (!isEnabled()) {
            throw new IllegalStateException("the route is not editable");
        }
        setValue(inRoute);
        for (ICarinaTreeModelListener listener : new ArrayList<>(_treeListeners)) {
            listener.treeStructureChanged(new CarinaUIEvent(this));
        }
    }

    private final List<ICarinaTreeModelListener> _treeListeners = new ArrayList<>();
    private ICarinaWidget _enabler;
}
