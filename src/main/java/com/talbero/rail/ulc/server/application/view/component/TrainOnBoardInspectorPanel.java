/*
 * Shows the units on board a train visit as an inspector tab. The constructor turns a
 * visit-details key into its carrier visit key by reading a compound field through ViewHelper. The
 * table controller built later filters its query by that key through the rail business facade. The
 * stored key is the only state the constructor and the query share.
 */
package com.talbero.rail.ulc.server.application.view.component;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.presentation.table.TableQueryFactory;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.ulc.server.application.controller.table.UnitQueryTableViewController;
import com.talbero.rail.portal.IRailBizFacade;

import java.io.Serializable;

public class TrainOnBoardInspectorPanel extends AbstractTableViewInspectorPanel {

    /**
     * Carrier visit key, set only in the constructor; createQuery reads it each time the table is
     * queried, so rows stay filtered by the visit this panel was built for.
     */
    private Serializable _cvGkey;

    public TrainOnBoardInspectorPanel(Serializable inCvdGkey) {
        // The compound path goes from the visit details to its carrier visit and then to that
        // visit's gkey.
        MetafieldId cvGkey = MetafieldIdFactory.getCompoundMetafieldId(ArgoField.CVD_CV, ArgoField.CV_GKEY);
        _cvGkey = (Serializable) ViewHelper.getEntityFieldValue("VisitDetails", inCvdGkey, cvGkey);
    }


    protected ITableViewController createTableViewController() {
        ITableViewController controller = new UnitQueryTableViewController("INV043") {
            protected DataQuery createQuery() {
                IRailBizFacade railBizFacade = (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
                // The rail facade builds the on-board condition for this carrier visit in the
                // current user's context.
                Junction onTrainDisjunction = railBizFacade.getUnitsOnBoardTvQueryJunction(getUserContext(), _cvGkey);

                TableQueryFactory tableQueryFactory = new TableQueryFactory();
                // The facade's junction is added as a predicate to the default table query, so
                // only units matching the on-board condition for _cvGkey are listed.
                return tableQueryFactory.createDomainQuery(getTable(), getTableDefinition())
                        .addDqPredicate(onTrainDisjunction);
            }
        };
        return controller;
    }

    @Override
    public String getInspectorName() {
        return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_ON_BOARD);
    }

}
