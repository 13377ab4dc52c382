package com.talbero.rail.business;

import com.talbero.argo.ArgoArchiveField;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.model.N4EntityScoper;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.util.context.factory.AbstractBeanFactoryPostInitializer;
import com.talbero.rail.RailArchiveField;
import com.talbero.rail.RailField;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.entity.ArchiveRailcar;
import com.talbero.rail.business.entity.ArchiveRailcarVisit;
import com.talbero.rail.business.entity.ArchiveTrainVisitDetails;
import com.talbero.rail.business.entity.RailcarBinModel;
import com.talbero.rail.business.entity.RailcarBlock;
import com.talbero.rail.business.entity.RailcarPlatform;
import com.talbero.rail.business.entity.RailcarSection;
import com.talbero.rail.business.entity.RailcarStack;
import com.talbero.rail.business.entity.RailcarState;
import com.talbero.rail.business.entity.RailcarTypePlatform;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrackPriority;
import com.talbero.rail.business.entity.TrainVisitDetails;
import com.talbero.rail.business.entity.UfvArrivedOnRailcarVisit;
import com.talbero.rail.business.entity.UfvOnRailcarVisit;

import org.springframework.beans.factory.ListableBeanFactory;

/**
 * <pre>
 *  Config entity manager for registering rail entities for N4 scoping.
 *
 *  If a Parent is registered for scoping, by default the entity is scoped by its complex. If the parent entity is complex agnostic, then
 *  another field must represent the complex path. For N4 entities, scoping by complex is preferred so that pre-filtered queries can be done by
 *  complex gkey.
 *
 *  If the entity is complex agnostic and scoped by something else, and the user is updating the entity with something in a different complex
 *  then they will get an error.
 * </pre>
 */
public class RailScopingRules extends AbstractBeanFactoryPostInitializer {

    @Override
    public void postInitialize(ListableBeanFactory inBF) {
        // The bean registered as "entityScoper" must be an N4EntityScoper, otherwise this cast
        // throws.
        N4EntityScoper entityScoper = (N4EntityScoper) inBF.getBean("entityScoper");

        // TrainVisitDetails registered by complex path
        MetafieldId cvdCpx = MetafieldIdFactory.getCompoundMetafieldId(ArgoField.CVD_CV, ArgoField.CV_COMPLEX);
        MetafieldId cvOpr = MetafieldIdFactory.getCompoundMetafieldId(ArgoField.CV_COMPLEX, ArgoField.CPX_OPERATOR);
        // Nests the complex-to-operator path under CVD_CV, so the operator is reached through the
        // same complex as cvdCpx.
        MetafieldId cvdOpr = MetafieldIdFactory.getCompoundMetafieldId(ArgoField.CVD_CV, cvOpr);
        // Arguments after the class are the facility, complex and operator paths. Train visits
        // pass no facility path and are scoped through their carrier visit's complex.
        entityScoper.registerCriteria(TrainVisitDetails.class, null, cvdCpx, cvdOpr);

        MetafieldId rcvCpx = MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARV_FACILITY, ArgoField.FCY_COMPLEX);
        // Built on rcvCpx, so the operator always comes from the same facility and complex chain.
        MetafieldId rcvOpr = MetafieldIdFactory.getCompoundMetafieldId(rcvCpx, ArgoField.CPX_OPERATOR);
        entityScoper.registerCriteria(RailcarVisit.class, RailField.RCARV_FACILITY, rcvCpx, rcvOpr);

        // Scoped by its own operator field only, with no facility or complex.
        entityScoper.registerCriteria(RailcarState.class, null, null, RailField.RCARSTT_OPERATOR);

        //Globals
        entityScoper.registerCriteria(RailcarTypePlatform.class, null, null, null);
        entityScoper.registerCriteria(RailcarPlatform.class, null, null, null);

        //Archive Railcar Visit
        MetafieldId arRcvCpx = MetafieldIdFactory.getCompoundMetafieldId(RailArchiveField.AR_RCARV_FACILITY, ArgoField.FCY_COMPLEX);
        MetafieldId arRcvOpr = MetafieldIdFactory.getCompoundMetafieldId(arRcvCpx, ArgoField.CPX_OPERATOR);
        entityScoper.registerCriteria(ArchiveRailcarVisit.class, RailArchiveField.AR_RCARV_FACILITY, arRcvCpx, arRcvOpr);

        //Archive Train Visit
        MetafieldId arCvTVDOpr = MetafieldIdFactory.getCompoundMetafieldId(ArgoArchiveField.AR_CVD_CV_COMPLEX, ArgoField.CPX_OPERATOR);
        // The archived train visit holds its complex field directly, so no carrier visit join is
        // needed.
        entityScoper.registerCriteria(ArchiveTrainVisitDetails.class, null, ArgoArchiveField.AR_CVD_CV_COMPLEX, arCvTVDOpr);
        entityScoper.registerCriteria(ArchiveRailcar.class, null, null, null);

        //children of the globals
        entityScoper.registerCriteria(RailcarBlock.class, null, null, null);
        entityScoper.registerCriteria(RailcarBinModel.class, null, null, null);
        entityScoper.registerCriteria(RailcarSection.class, null, null, null);
        entityScoper.registerCriteria(RailcarStack.class, null, null, null);

        // Unit-on-railcar link entities take facility, complex and operator from their unit
        // facility visit.
        entityScoper.registerCriteria(UfvArrivedOnRailcarVisit.class, RailCompoundField.RCARVUFV_ARR_UFV_FACILITY,
                RailCompoundField.RCARVUFV_ARR_UFV_COMPLEX, RailCompoundField.RCARVUFV_ARR_UFV_OPERATOR);
        entityScoper.registerCriteria(UfvOnRailcarVisit.class, RailCompoundField.RCARVUFV_UFV_FACILITY,
                RailCompoundField.RCARVUFV_UFV_COMPLEX, RailCompoundField.RCARVUFV_UFV_OPERATOR);

        // Each path extends the previous one: yard, then facility, then complex, then operator.
        MetafieldId tpfcy = MetafieldIdFactory.getCompoundMetafieldId(RailField.RTRACKPRTY_YARD, ArgoField.YRD_FACILITY);
        MetafieldId tpcpx = MetafieldIdFactory.getCompoundMetafieldId(tpfcy, ArgoField.FCY_COMPLEX);
        MetafieldId tpopr = MetafieldIdFactory.getCompoundMetafieldId(tpcpx, ArgoField.CPX_OPERATOR);

        entityScoper.registerCriteria(TrackPriority.class, tpfcy, tpcpx, tpopr);
    }
}
