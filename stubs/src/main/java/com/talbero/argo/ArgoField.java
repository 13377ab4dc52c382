// Stand-in for the platform's core field ids: property names of carrier visits, facilities and the like.
package com.talbero.argo;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids of the core entities.
 */
public class ArgoField {

    public static final MetafieldId CHE_SHORT_NAME = MetafieldIdFactory.valueOf("cheShortName");
    public static final MetafieldId CPX_OPERATOR = MetafieldIdFactory.valueOf("cpxOperator");
    public static final MetafieldId CVD_CV = MetafieldIdFactory.valueOf("cvdCv");
    public static final MetafieldId CVD_DATA_SOURCE = MetafieldIdFactory.valueOf("cvdDataSource");
    public static final MetafieldId CVD_E_T_A = MetafieldIdFactory.valueOf("cvdETA");
    public static final MetafieldId CVD_E_T_D = MetafieldIdFactory.valueOf("cvdETD");
    public static final MetafieldId CVD_GKEY = MetafieldIdFactory.valueOf("cvdGkey");
    public static final MetafieldId CVD_IN_CALL_NUMBER = MetafieldIdFactory.valueOf("cvdInCallNumber");
    public static final MetafieldId CVD_ITINERARY = MetafieldIdFactory.valueOf("cvdItinerary");
    public static final MetafieldId CVD_LIFE_CYCLE_STATE = MetafieldIdFactory.valueOf("cvdLifeCycleState");
    public static final MetafieldId CVD_OUT_CALL_NUMBER = MetafieldIdFactory.valueOf("cvdOutCallNumber");
    public static final MetafieldId CVD_SERVICE = MetafieldIdFactory.valueOf("cvdService");
    public static final MetafieldId CV_A_T_A = MetafieldIdFactory.valueOf("cvATA");
    public static final MetafieldId CV_A_T_D = MetafieldIdFactory.valueOf("cvATD");
    public static final MetafieldId CV_CARRIER_MODE = MetafieldIdFactory.valueOf("cvCarrierMode");
    public static final MetafieldId CV_COMPLEX = MetafieldIdFactory.valueOf("cvComplex");
    public static final MetafieldId CV_CVD = MetafieldIdFactory.valueOf("cvCvd");
    public static final MetafieldId CV_FACILITY = MetafieldIdFactory.valueOf("cvFacility");
    public static final MetafieldId CV_GKEY = MetafieldIdFactory.valueOf("cvGkey");
    public static final MetafieldId CV_ID = MetafieldIdFactory.valueOf("cvId");
    public static final MetafieldId CV_NEXT_FACILITY = MetafieldIdFactory.valueOf("cvNextFacility");
    public static final MetafieldId CV_OPERATOR = MetafieldIdFactory.valueOf("cvOperator");
    public static final MetafieldId CV_VISIT_NBR = MetafieldIdFactory.valueOf("cvVisitNbr");
    public static final MetafieldId CV_VISIT_PHASE = MetafieldIdFactory.valueOf("cvVisitPhase");
    public static final MetafieldId ECALARM_CARRIER_VISIT_ID = MetafieldIdFactory.valueOf("ecalarmCarrierVisitId");
    public static final MetafieldId ECALARM_DESCRIPTION = MetafieldIdFactory.valueOf("ecalarmDescription");
    public static final MetafieldId ECALARM_NOTES = MetafieldIdFactory.valueOf("ecalarmNotes");
    public static final MetafieldId ECALARM_PRIORITY = MetafieldIdFactory.valueOf("ecalarmPriority");
    public static final MetafieldId FCY_COMPLEX = MetafieldIdFactory.valueOf("fcyComplex");
    public static final MetafieldId FCY_ID = MetafieldIdFactory.valueOf("fcyId");
    public static final MetafieldId FCY_ROUTING_POINT = MetafieldIdFactory.valueOf("fcyRoutingPoint");
    public static final MetafieldId YRD_FACILITY = MetafieldIdFactory.valueOf("yrdFacility");
}
