/*
 * Builds a read-only status form for an archived rail visit, choosing which arrival and departure
 * time fields to show from values the enclosing inspector already holds. configure must read the
 * inspector from the parent command before choosing fields, because isIncoming and isAtFacility
 * both query it. Each chosen field is added to the model as a view-only usage, and
 * getMetafieldsToFetch then requests the fields the model holds.
 */
package com.talbero.rail.presentation.controller;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.inspector.ICarinaInspectorController;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.presentation.variforms.api.FormFieldItem;
import com.talbero.rail.RailArchiveField;
import com.talbero.rail.business.api.RailVisitArchiveField;
import com.talbero.rail.business.atoms.TrainDirectionEnum;

public class ArchiveTrainVisitStatusFormController extends FormController {

  @Override
  protected void configure() {
    super.configure();

    // A null "parent" attribute makes the next line throw, before any field is added.
    VariformUiCommand parent = (VariformUiCommand)getAttribute("parent");

    _inspector = (ICarinaInspectorController)parent.getAttribute("controller");
    // Inbound visits show the estimated times. Otherwise, an ATA with no ATD shows the actual
    // arrival with the estimated departure, and any other state shows both actual times. The
    // receive-begin time is added in every case.
    if (isIncoming()) {
      addField(RailVisitArchiveField.AR_RVDTLS_ETA);
      addField(RailVisitArchiveField.AR_RVDTLS_ETD);
    } else if (isAtFacility()) {
      addField(RailVisitArchiveField.AR_RVDTLS_ATA);
      addField(RailVisitArchiveField.AR_RVDTLS_ETD);
    } else {
      addField(RailVisitArchiveField.AR_RVDTLS_ATA);
      addField(RailVisitArchiveField.AR_RVDTLS_ATD);
    }
    addField(RailVisitArchiveField.AR_RVDTLS_TIME_BEGIN_RECEIVE);
  }


  private boolean isIncoming()
  {
    // A null direction, or any value other than INBOUND, gives false.
    if ( _inspector.getFieldValueBelongingToEntity(getEntityName(), RailArchiveField.AR_RVDTLSD_DIRECTION) != null && _inspector.getFieldValueBelongingToEntity(getEntityName(), RailArchiveField.AR_RVDTLSD_DIRECTION).equals(TrainDirectionEnum.INBOUND) )
    {
      return true;
    }
    return false;
  }

  private boolean isAtFacility()
  {
    // True only when an actual arrival is recorded and no actual departure is recorded yet.
    if ( _inspector.getFieldValueBelongingToEntity(getEntityName(), RailVisitArchiveField.AR_RVDTLS_ATA) != null && _inspector.getFieldValueBelongingToEntity(getEntityName(), RailVisitArchiveField.AR_RVDTLS_ATD) == null )
    {
      return true;
    }
    return false;
  }

  private void addField(MetafieldId inField) {
    // The field is built against the current request's metafield dictionary.
    getModel().addFieldUsage(new FormFieldItem(inField, PresentationContextUtils.getRequestContext().getIMetafieldDictionary(), DisplayMode.VIEW_ONLY));
  }

  @Override
  public MetafieldIdList getMetafieldsToFetch() {
    MetafieldIdList fields = new MetafieldIdList();
    // The fetch list is built from the model, so it follows whatever configure added.
    for (FieldUsage fieldUsage : this.getModel().getFieldUsages()) {
      fields.add(fieldUsage.getMetafieldId());
    }
    return fields;
  }
  /**
   * Set in configure and read by both status checks, so it is null until configure runs.
   */
  private ICarinaInspectorController _inspector = null;
}
