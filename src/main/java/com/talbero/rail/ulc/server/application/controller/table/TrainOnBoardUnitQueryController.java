/*
 * Narrows the on-board unit table to units on one train visit. createQuery reads the carrier visit
 * key through the VisitDetails entity of the current entity gkey and stores it in the inherited
 * _cvGkey field. It then asks the rail business facade for a junction that matches units on board
 * that visit and adds it as a predicate to the table's domain query.
 */
package com.talbero.rail.ulc.server.application.controller.table;

import com.talbero.argo.ArgoField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.table.TableQueryFactory;
import com.talbero.inventory.ulc.server.application.controller.table.OnBoardUnitQueryController;
import com.talbero.rail.portal.IRailBizFacade;

import java.io.Serializable;

public class TrainOnBoardUnitQueryController extends OnBoardUnitQueryController {


    public TrainOnBoardUnitQueryController(String inTableVariformId) {
        super(inTableVariformId);
    }

    @Override
    protected DataQuery createQuery() {
        // Builds a path from visit details to its carrier visit and then to that visit's gkey, so
        // the lookup below returns the carrier visit key.
        MetafieldId cvGkey = MetafieldIdFactory.getCompoundMetafieldId(ArgoField.CVD_CV, ArgoField.CV_GKEY);
        _cvGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("VisitDetails", getEntityGkey(), cvGkey);

        // The facade bean is looked up from the application context on every query build.
        IRailBizFacade railBizFacade = (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
        Junction onTrainDisjunction = railBizFacade.getUnitsOnBoardTvQueryJunction(getUserContext(), _cvGkey);

        TableQueryFactory tableQueryFactory = new TableQueryFactory();

        return tableQueryFactory.createDomainQuery(getTable(), getTableDefinition())
                .addDqPredicate(onTrainDisjunction);
    }
}
