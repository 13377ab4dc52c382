// Stand-in for the platform's routing component of a unit: where the unit is to be discharged.
package com.talbero.inventory.business.units;

import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.persistence.HibernatingComponent;

/**
 * A unit's routing: its ports of load (original and last) and of discharge (first and second).
 */
public class Routing extends HibernatingComponent {

    public RoutingPoint getRtgPOD1() {
        return rtgPOD1;
    }

    public void setRtgPOD1(RoutingPoint inRtgPOD1) {
        rtgPOD1 = inRtgPOD1;
    }

    public RoutingPoint getRtgPOD2() {
        return rtgPOD2;
    }

    public void setRtgPOD2(RoutingPoint inRtgPOD2) {
        rtgPOD2 = inRtgPOD2;
    }

    public RoutingPoint getRtgPOL() {
        return rtgPOL;
    }

    public void setRtgPOL(RoutingPoint inRtgPOL) {
        rtgPOL = inRtgPOL;
    }

    public RoutingPoint getRtgOPL() {
        return rtgOPL;
    }

    public void setRtgOPL(RoutingPoint inRtgOPL) {
        rtgOPL = inRtgOPL;
    }

    private RoutingPoint rtgPOD1;
    private RoutingPoint rtgPOD2;
    private RoutingPoint rtgPOL;
    private RoutingPoint rtgOPL;
}
