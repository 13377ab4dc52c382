/*
 * Lists the archived units carried by an archived train visit. The constructor resolves the given
 * archived visit details gkey to its carrier visit gkey once. The query built later matches units
 * that arrived on that carrier visit while in an advised or inbound state, or left on it while
 * loaded or departed. getInspectorName supplies the translated title.
 */
package com.talbero.rail.ulc.server.application.view.component;

import com.talbero.argo.ArgoArchiveField;
import com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.presentation.table.TableQueryFactory;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.ulc.server.application.controller.table.ArchiveUnitTableViewController;
import com.talbero.inventory.util.TransitStateQueryUtil;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Trains On-Board Inspector Panel
 */
public class ArchiveTrainOnBoardInspectorPanel extends AbstractTableViewInspectorPanel {

  /**
   * Carrier visit gkey read from the ArchiveVisitDetails entity, not the details gkey given to the
   * constructor; both query branches compare against it.
   */
  private Serializable _arCvGkey;

  /**
   * ArchiveVisitDetails panel.
   *
   * @param inArCvdGkey original gkey
   */
  public ArchiveTrainOnBoardInspectorPanel(Serializable inArCvdGkey) {
    // The lookup runs once, at construction. A stored value that is not Serializable would throw
    // ClassCastException here, before any table is built.
    _arCvGkey = (Serializable) ViewHelper.getEntityFieldValue("ArchiveVisitDetails", inArCvdGkey, ArgoArchiveField.AR_CVD_CV_GKEY);

  }


  /**
   * {@inheritDoc}
   */
  @Override
  protected ITableViewController createTableViewController() {
    // The anonymous subclass keeps the "INVA007" table definition and replaces only the row
    // filter.
    return new ArchiveUnitTableViewController("INVA007") {
      @Override
      protected DataQuery createQuery() {
        // Compose predicates for units on-board arctive train

        Junction onTrainDisjunction = PredicateFactoryBase.disjunction()
                .add(PredicateFactoryBase.conjunction()
                        .add(TransitStateQueryUtil.ADVISE_OR_INBOUND_AR_UFV_PREDICATE)
                        .add(PredicateFactory.eq(
                                InventoryArchiveField.AR_UFV_ACTUAL_IB_CV_GKEY, _arCvGkey)
                        )
                )
                .add(PredicateFactoryBase.conjunction()
                        .add(TransitStateQueryUtil.LOADED_OR_DEPARTED_AR_UFV_PREDICATE)
                        .add(PredicateFactory.eq(
                                InventoryArchiveField.AR_UFV_ACTUAL_OB_CV_GKEY, _arCvGkey))
                );

        TableQueryFactory tableQueryFactory = new TableQueryFactory();
        // The disjunction is the only filter added to the table's own definition. For example, an
        // inbound-state unit whose actual inbound carrier visit is this train matches the first
        // branch. After it is loaded, it matches only if its actual outbound carrier visit is this
        // train.
        return tableQueryFactory.createDomainQuery(getTable(), getTableDefinition())
                .addDqPredicate(onTrainDisjunction);
      }
    };
  }


  /**
   * {@inheritDoc}
   */
  @Nullable
  @Override
  public String getInspectorName() {
    // Same title key as the archived railcar on-board panel.
    return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_ON_BOARD);
  }
}
