/*
 * Child table controller for a railcar type's platforms, linked to its master record through a
 * reference field id. Its create and update forms both use a factory that lays out the form with
 * RailcarTypePlatformLayoutStrategy. Create submits through the framework's parent-aware create
 * command, which is given this controller. Update keeps the default submit behaviour and only
 * swaps the layout.
 */
package com.talbero.rail.ulc.server.application.controller.table;

import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformChildTableViewController;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.widget.DefaultVariformChildTableViewController;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.rail.ulc.server.application.controller.form.RailcarTypePlatformLayoutStrategy;
import com.ulcjava.base.application.ULCRootPane;

public class RailcarTypePlatformChildTableViewController extends ArgoDefaultVariformChildTableViewController {

  public RailcarTypePlatformChildTableViewController(String inTableVariformId, String inFormVariformId, String inMasterRefFieldId) {
    // The master reference field arrives as a string id and is converted to a metafield id before
    // reaching the superclass.
    super(inTableVariformId, inFormVariformId, MetafieldIdFactory.valueOf(inMasterRefFieldId));
  }

  @Override
  protected IEntityCommand createCreateCommand(String inFormId, IMetafieldTableView inTableView) {
    return new ShowCreateFormCommand(inFormId) {
      @Override
      protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        return new PlatformFormViewFactory(inForm, inFormAction);
      }

      @Override 
      protected ICreateFormDataCommand createCommand(final ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
        // This controller is handed to the parent-aware command, which uses it to relate the new
        // platform to the master railcar type.
        return new DefaultVariformChildTableViewController.ParentAwareCreateFormDataCommand(RailcarTypePlatformChildTableViewController.this, inMetafieldFormView, inFormWindow);
      }
    };
  }

  @Override
  protected IEntityCommand createUpdateCommand(String inFormId, IMetafieldTableView inTableView) {
    return new ShowUpdateFormCommand(inFormId) {
      @Override
      protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        return new PlatformFormViewFactory(inForm, inFormAction);
      }
    };
  }

   /**
    * Differs from the default factory only in the layout strategy it creates.
    */
   private static class PlatformFormViewFactory extends DefaultMetafieldFormViewFactory {

    PlatformFormViewFactory(Form inForm, FormAction inFormAction) {
      super(inForm, inFormAction);
    }

    @Override
    protected ILayoutStrategy createLayout() {
      return new RailcarTypePlatformLayoutStrategy();
    }

  }
}
