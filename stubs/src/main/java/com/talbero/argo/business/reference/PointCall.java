// Stand-in for the platform's point call entity: one call of an itinerary at a routing point.
package com.talbero.argo.business.reference;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * A call at a routing point, one step of an itinerary.
 */
public class PointCall extends HibernatingEntity {

    public PointCall() {
    }

    public PointCall(RoutingPoint inCallPoint) {
        setCallPoint(inCallPoint);
    }

    @Override
    public Serializable getPrimaryKey() {
        return getCallGkey();
    }

    public Long getCallGkey() {
        return callGkey;
    }

    public RoutingPoint getCallPoint() {
        return callPoint;
    }

    public void setCallPoint(RoutingPoint inCallPoint) {
        callPoint = inCallPoint;
    }

    private Long callGkey;
    private RoutingPoint callPoint;
}
