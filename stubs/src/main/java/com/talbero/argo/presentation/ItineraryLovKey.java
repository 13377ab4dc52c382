// Stand-in for the platform's itinerary list-of-values key: the routing points of a visit's itinerary.
package com.talbero.argo.presentation;

import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.PointCall;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.key.LovKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The key of the list of the routing points of a visit's itinerary (value: point key, label: point id).
 */
public class ItineraryLovKey extends LovKey {

    /**
     * @param inVisitDetailsGkey the key of the visit details
     * @param inKind which itinerary ("PRIMARY": the visit's own)
     */
    public ItineraryLovKey(Serializable inVisitDetailsGkey, String inKind) {
        super("argoLov.itinerary." + inKind + "." + inVisitDetailsGkey);
        _visitDetailsGkey = inVisitDetailsGkey;
    }

    public Serializable getVisitDetailsGkey() {
        return _visitDetailsGkey;
    }

    @Override
    public Lov createLov() {
        return new Lov(getKey(), () -> {
            List<LovValue> points = new ArrayList<>();
            VisitDetails visit = (VisitDetails) HibernateApi.getInstance().get(VisitDetails.class, _visitDetailsGkey);
            CarrierItinerary itinerary = visit == null ? null : visit.getCvdItinerary();
            if (itinerary != null && itinerary.getItinPoints() != null) {
                for (PointCall call : itinerary.getItinPoints()) {
                    points.add(new LovValue(String.valueOf(call.getCallPoint().getPointGkey()), call.getCallPoint().getPointId()));
                }
            }
            return points;
        });
    }

    private final Serializable _visitDetailsGkey;
}
