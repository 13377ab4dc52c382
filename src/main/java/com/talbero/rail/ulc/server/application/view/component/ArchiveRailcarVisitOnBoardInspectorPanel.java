/*
 * Shows, in an inspector panel, the archived units that sit on one archived railcar visit. The
 * constructor stores the visit's original gkey. createTableViewController later builds an archive
 * unit table controller whose query reads that stored key, so the key must be set before the table
 * is created and stays fixed for the panel's life. getInspectorName supplies the translated tab
 * title.
 */
package com.talbero.rail.ulc.server.application.view.component;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.table.TableQueryFactory;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.ArchiveUnitField;
import com.talbero.inventory.ulc.server.application.controller.table.ArchiveUnitTableViewController;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Archive Railcar visit On board Inspector panel
 */
public class ArchiveRailcarVisitOnBoardInspectorPanel extends AbstractTableViewInspectorPanel {

    /**
     * Original gkey of the archived railcar visit. It is compared against the location gkey inside
     * each archived unit's last known position, and it is never checked for null here.
     */
    private Serializable _arRailcarVisitOriginalGkey;

    /**
     * ArchiveVisitDetails panel.
     *
     * @param inCvdOriginalGkey - original gkey of arechived railcar visit
     */
    public ArchiveRailcarVisitOnBoardInspectorPanel(final Serializable inCvdOriginalGkey) {
        _arRailcarVisitOriginalGkey = inCvdOriginalGkey;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected ITableViewController createTableViewController() {
        // The anonymous subclass keeps the "INVA007" table and replaces only createQuery, so
        // columns come from that table definition and only the row filter is specific to this
        // panel.
        ITableViewController controller = new ArchiveUnitTableViewController("INVA007") {

            @Override
            protected DataQuery createQuery() {

                // archived units whose last known position is on this railcar visit
                TableQueryFactory tableQueryFactory = new TableQueryFactory();
                // Both predicates go on one query, so a unit must pass both: position type RAILCAR
                // and location gkey equal to the stored key. The type check excludes a unit whose
                // last known location shares the same gkey value but is not a railcar.
                return tableQueryFactory.createDomainQuery(getTable(), getTableDefinition())
                        .addDqPredicate(PredicateFactory.eq(ArchiveUnitField.AR_UFV_CURRENT_POSITION_TYPE, LocTypeEnum.RAILCAR))
                        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.getCompoundMetafieldId(
                                InventoryArchiveField.AR_UFV_LAST_KNOWN_POSITION_COMP,
                                InventoryArchiveField.AR_POS_LOC_GKEY), _arRailcarVisitOriginalGkey));
            }
        };
        return controller;
    }


    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public String getInspectorName() {
        // Uses the same title key as the live railcar and archived train on-board panels.
        return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_ON_BOARD);
    }
}
