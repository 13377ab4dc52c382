// Stand-in for the platform's carrier itinerary entity: the ordered routing points a visit calls at.
package com.talbero.argo.business.reference;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An itinerary (its point calls in order): a proforma one belongs to a service, a deviant one to the carrier visit that departs from the proforma.
 */
public class CarrierItinerary extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return getItinGkey();
    }

    /**
     * @return the itinerary of the key, or null
     */
    public static CarrierItinerary hydrate(Serializable inPrimaryKey) {
        return (CarrierItinerary) HibernateApi.getInstance().get(CarrierItinerary.class, inPrimaryKey);
    }

    /**
     * @param inPointIds the routing points (or their ids) of a new itinerary's calls, in order; may be null
     * @return the itinerary of the id, created with calls at the points where there is none
     */
    public static CarrierItinerary findOrCreateCarrierItinerary(String inItinId, List<?> inPointIds) {
        CarrierItinerary itinerary = (CarrierItinerary) HibernateApi.getInstance().getUniqueEntityByDomainQuery(
                com.talbero.framework.portal.QueryUtils.createDomainQuery("CarrierItinerary").addDqPredicate(
                        com.talbero.framework.portal.query.PredicateFactory.eq(ITIN_ID, inItinId)));
        if (itinerary == null) {
            itinerary = new CarrierItinerary();
            itinerary.setItinId(inItinId);
            itinerary.setItinPoints(new ArrayList<>());
            if (inPointIds != null) {
                for (Object point : inPointIds) {
                    itinerary.addCarrierCall(point instanceof RoutingPoint ? ((RoutingPoint) point).getPointId()
                            : (String) point, null, (String[]) null);
                }
            }
            HibernateApi.getInstance().save(itinerary);
        }
        return itinerary;
    }

    /**
     * Adds a call at the routing point of the id at the end of the itinerary; the call's label and terminals are not
     * kept.
     */
    public void addCarrierCall(String inPointId, String inCallLabel, String[] inTerminals) {
        RoutingPoint point = RoutingPoint.findRoutingPoint(inPointId);
        if (point == null) {
            throw BizFailure.create("no routing point " + inPointId);
        }
        if (itinPoints == null) {
            itinPoints = new ArrayList<>();
        }
        itinPoints.add(new PointCall(point));
    }

    /**
     * Adds a call at the routing point of the id; the call's label is not kept.
     */
    public void addCarrierCall(String inPointId, String inCallLabel) {
        addCarrierCall(inPointId, inCallLabel, (String[]) null);
    }

    /**
     * Adds a call at the routing point of the id; the call number, its terminal and the terminals are not kept.
     */
    public void addCarrierCall(String inPointId, String inCallNbr, String inTerminal, String[] inTerminals) {
        addCarrierCall(inPointId, inCallNbr, inTerminals);
    }

    /**
     * Adds a call at the routing point of the id; the call number and its terminal are not kept.
     */
    public void addCarrierCall(String inPointId, String inCallNbr, String inTerminal) {
        addCarrierCall(inPointId, inCallNbr, inTerminal, null);
    }

    /**
     * @return true where the itinerary belongs to one carrier visit
     */
    public boolean isDeviant() {
        return itinOwnerCv != null;
    }

    /**
     * @return true where the point is one of the itinerary's points
     */
    public boolean isPointInItinerary(RoutingPoint inPoint) {
        if (inPoint != null && itinPoints != null) {
            for (PointCall call : itinPoints) {
                if (inPoint.equals(call.getCallPoint())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces the calls of the itinerary by the route given: another itinerary (or a value object naming one by its
     * primary key), or a collection of routing points or their primary keys (one call at each, in order).
     */
    public void updateRoute(Object inRoute) {
        List<PointCall> points = new ArrayList<>();
        Object route = inRoute;
        if (route instanceof ValueObject) {
            route = HibernateApi.getInstance().load(CarrierItinerary.class, ((ValueObject) route).getEntityPrimaryKey());
        }
        if (route instanceof CarrierItinerary) {
            List<PointCall> source = ((CarrierItinerary) route).getItinPoints();
            if (source != null) {
                points.addAll(source);
            }
        } else if (route instanceof Collection) {
            for (Object point : (Collection) route) {
                points.add(new PointCall(point instanceof RoutingPoint ? (RoutingPoint) point
                        : (RoutingPoint) HibernateApi.getInstance().load(RoutingPoint.class, (Serializable) point)));
            }
        } else if (route != null) {
            throw BizFailure.create("not a route: " + route);
        }
        itinPoints = points;
    }

    public Long getItinGkey() {
        return itinGkey;
    }

    public void setItinGkey(Long inItinGkey) {
        itinGkey = inItinGkey;
    }

    public String getItinId() {
        return itinId;
    }

    public void setItinId(String inItinId) {
        itinId = inItinId;
    }

    public CarrierVisit getItinOwnerCv() {
        return itinOwnerCv;
    }

    public void setItinOwnerCv(CarrierVisit inItinOwnerCv) {
        itinOwnerCv = inItinOwnerCv;
    }

    /**
     * @return the itinerary's point calls, in calling order
     */
    public List<PointCall> getItinPoints() {
        return itinPoints;
    }

    public void setItinPoints(List<PointCall> inItinPoints) {
        itinPoints = inItinPoints;
    }

    private Long itinGkey;
    private String itinId;
    private CarrierVisit itinOwnerCv;
    private List<PointCall> itinPoints;

    private static final com.talbero.framework.metafields.MetafieldId ITIN_ID =
            com.talbero.framework.metafields.MetafieldIdFactory.valueOf("itinId");
}
