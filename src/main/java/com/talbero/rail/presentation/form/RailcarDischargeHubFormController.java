package com.talbero.rail.presentation.form;

import com.talbero.argo.presentation.ItineraryLovKey;
import com.talbero.framework.presentation.ui.BulkUpdateFormController;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.rail.RailField;
import com.talbero.rail.business.api.RailCompoundField;

import java.io.Serializable;

/**
 * A business customized form controller for the discharge entities bulk update form. Used to set the POD1 lov key to
 * the itinerary of the train visits.
 */
public class RailcarDischargeHubFormController extends BulkUpdateFormController {

    /**
     * The base form configuration runs first, then the POD1 list of values is narrowed.
     */
    @Override
    protected void configure() {
        super.configure();
        createTrainVisitListenerForPod();
    }

    private void createTrainVisitListenerForPod() {
        // Reads the outbound train visit gkey of this railcar visit. With no outbound train visit,
        // POD1 keeps its default list of values.
        Serializable rcarvGkey = getEntityGkey();
        Serializable  tvdGkey = (Serializable) getPresentationHelper().getEntityFieldValue("RailcarVisit", rcarvGkey, RailCompoundField.RCARV_TV_OB_GKEY);
        if (tvdGkey != null) {
            setPODLov(tvdGkey);
        }
    }
    private  void setPODLov( Serializable inCvGkey ){
        ICarinaLovWidget pod1Widget = (ICarinaLovWidget)getFormWidget(RailField.RCARV_DISCHARGE_POINT);
        // Forms without the discharge point widget are left untouched.
        if (pod1Widget != null ) {
            // Limits POD1 choices to the itinerary of the outbound train visit.
            pod1Widget.setLovKey(new ItineraryLovKey(inCvGkey, "PRIMARY"));

        }
    }

}
