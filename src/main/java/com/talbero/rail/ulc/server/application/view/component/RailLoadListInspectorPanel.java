/*
 * Builds the load list for a rail visit: units meant to leave on the visit that are not yet
 * treated as on board. The constructor turns the visit details gkey into the carrier visit gkey
 * once. The unit table controller's query then filters on that key, and getInspectorName provides
 * the translated title.
 */
package com.talbero.rail.ulc.server.application.view.component;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.presentation.table.TableQueryFactory;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.ulc.server.application.controller.table.UnitQueryTableViewController;

import java.io.Serializable;

/**
 * Unlike the on-board panels, this panel matches on the intended outbound carrier visit rather
 * than on a unit's position.
 */
public class RailLoadListInspectorPanel extends AbstractTableViewInspectorPanel {

    /**
     * Carrier visit gkey reached through the details' CVD_CV reference; it is compared with each
     * unit's intended outbound carrier visit.
     */
    private Serializable _cvGkey;

    /**
     * Rail visit load list panel.
     *
     * @param inCvdGkey A gkey to determine which visit we're considering.
     */
    public RailLoadListInspectorPanel(Serializable inCvdGkey) {
        MetafieldId cvGkey = MetafieldIdFactory.getCompoundMetafieldId(ArgoField.CVD_CV, ArgoField.CV_GKEY);
        // The compound field walks from the visit details to its carrier visit and then to that
        // visit's gkey, so one lookup yields the key the query needs.
        _cvGkey = (Serializable) ViewHelper.getEntityFieldValue("VisitDetails", inCvdGkey, cvGkey);
    }

    @Override
    protected ITableViewController createTableViewController() {
        // Table "INV048" supplies the columns; only the row filter is defined here.
        return new UnitQueryTableViewController("INV048") {

            @Override
            protected DataQuery createQuery() {
                // units intended to leave on this visit that are not yet loaded onto a train or railcar
                TableQueryFactory tableQueryFactory = new TableQueryFactory();
                // A unit passes the second predicate if it is not positioned on a train or
                // railcar, or if its transit state is one of the five listed states. For example,
                // a unit positioned on a railcar in S40_YARD still appears. A unit on a train in
                // any other transit state is excluded.
                return tableQueryFactory.createDomainQuery(getTable(), getTableDefinition())
                        .addDqPredicate(PredicateFactory.eq(InventoryField.UFV_INTENDED_OB_CV, _cvGkey))
                        .addDqPredicate(
                                PredicateFactoryBase.disjunction()
                                        .add(
                                                PredicateFactoryBase.not(
                                                        PredicateFactory.in(UnitField.UFV_POS_LOC_TYPE,
                                                                new LocTypeEnum[]{LocTypeEnum.TRAIN, LocTypeEnum.RAILCAR}))
                                        )
                                        .add(
                                                PredicateFactory.in(UnitField.UFV_TRANSIT_STATE,
                                                        new UfvTransitStateEnum[]{UfvTransitStateEnum.S10_ADVISED, UfvTransitStateEnum.S20_INBOUND, UfvTransitStateEnum.S30_ECIN,
                                                                UfvTransitStateEnum.S40_YARD, UfvTransitStateEnum.S50_ECOUT}))
                        );
            }
        };
    }

    @Override
    public String getInspectorName() {
        // Title comes from the inventory load list key.
        return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_LOAD_LIST);
    }
}
