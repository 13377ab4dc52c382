// Stand-in for the platform's route widget: the itinerary (route) of a visit, edited as a tree of port calls.
package com.talbero.argo.presentation.ui;

import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.listener.ICarinaTreeModelListener;

/**
 * A route widget.
 */
public interface IRouteWidget {

    /**
     * @return the widget as a route widget; null where it is none
     */
    static IRouteWidget castRoutingWidget(ICarinaWidget inWidget) {
        return inWidget instanceof IRouteWidget ? (IRouteWidget) inWidget : null;
    }

    /**
     * Enables the route only while the check box is ticked.
     */
    void setEnabler(ICarinaWidget inCheckBox);

    void addTreeModelListener(ICarinaTreeModelListener inListener);

    void setValue(Object inRoute);
}
