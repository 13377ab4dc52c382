/*
 * Shows the live units whose last known position is on a given railcar visit. The constructor
 * stores the railcar visit gkey. createTableViewController builds a unit table controller whose
 * query reads that key when the query is created. getInspectorName returns the on-board title.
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
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.ulc.server.application.controller.table.UnitQueryTableViewController;

import java.io.Serializable;

/**
 * RailcarVisitOnBoardInspectorPane
 */
public class RailcarVisitOnBoardInspectorPane extends AbstractTableViewInspectorPanel {

  /**
   * Railcar visit gkey, used as given with no lookup, unlike the train panels that resolve a
   * details gkey first.
   */
  private Serializable _railcarVisitGkey;

  /**
   * Railcar visit on-board panel.
   *
   * @param inCvdGkey railcar visit gkey
   */
  public RailcarVisitOnBoardInspectorPane(Serializable inCvdGkey) {
    _railcarVisitGkey = inCvdGkey;
  }


  /**
   * {@inheritDoc}
   */
  @Override
  protected ITableViewController createTableViewController() {
    // Table "INV043" supplies the columns; the anonymous subclass sets only the row filter.
    return new UnitQueryTableViewController("INV043") {

      @Override
      protected DataQuery createQuery() {
        // units whose last known position is on this railcar visit
        TableQueryFactory tableQueryFactory = new TableQueryFactory();
        // The two predicates are combined, so the position type must be RAILCAR and the location
        // gkey must equal the stored key. The type check keeps out units on another kind of
        // carrier that shares the gkey value.
        return tableQueryFactory.createDomainQuery(getTable(), getTableDefinition())
                .addDqPredicate(
                        PredicateFactory.eq(
                                MetafieldIdFactory.getCompoundMetafieldId(
                                        InventoryField.UFV_LAST_KNOWN_POSITION,
                                        InventoryField.POS_LOC_TYPE),
                                LocTypeEnum.RAILCAR))
                .addDqPredicate(
                        PredicateFactory.eq(
                                MetafieldIdFactory.getCompoundMetafieldId(
                                        InventoryField.UFV_LAST_KNOWN_POSITION,
                                        InventoryField.POS_LOC_GKEY),
                                _railcarVisitGkey));
      }

    };
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public String getInspectorName() {
    // Same title key as the archived on-board panels.
    return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_ON_BOARD);
  }

}
