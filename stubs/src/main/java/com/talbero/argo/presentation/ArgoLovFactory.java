// Stand-in for the platform's core list-of-values keys.
package com.talbero.argo.presentation;

import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;

/**
 * Keys of core lists of values.
 */
public class ArgoLovFactory {

    private ArgoLovFactory() {
    }

    public static final LovKey OUTBOUND_VESSEL_VISITS = LovKeyFactory.valueOf("argoLov.outboundVesselVisits");
    public static final LovKey OUTBOUND_TRAIN_VISITS = LovKeyFactory.valueOf("argoLov.outboundTrainVisits");
    public static final LovKey EMPTY_LOV = LovKeyFactory.valueOf("argoLov.empty");
}
