/*
 * Gives the railcar platform child table create and update forms that are laid out by
 * RailcarPlatformLayoutStrategy. Both commands are anonymous show-form commands whose form view
 * factory is the nested RailcarPlatformFormViewFactory, which changes only the layout it creates.
 * Create also swaps in a parent-aware data command bound to this controller, while update keeps
 * the inherited data handling.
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
import com.talbero.rail.ulc.server.application.controller.form.RailcarPlatformLayoutStrategy;
import com.ulcjava.base.application.ULCRootPane;

/**
 * Child table view controller for railcar platforms; create and update forms use the railcar platform layout.
 */

public class RailcarPlatformChildTableViewController extends ArgoDefaultVariformChildTableViewController {

    public RailcarPlatformChildTableViewController(String inTableVariformId, String inFormVariformId, String inMasterRefFieldId) {
        // The master reference field arrives as a string id and is turned into a metafield id with
        // MetafieldIdFactory.valueOf before it reaches the parent.
        super(inTableVariformId, inFormVariformId, MetafieldIdFactory.valueOf(inMasterRefFieldId));
    }

    protected IEntityCommand createCreateCommand(String inFormId, IMetafieldTableView inTableView) {
        return new ShowCreateFormCommand(inFormId) {
            protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
                return new RailcarPlatformFormViewFactory(inForm, inFormAction);
            }

            protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
                // RailcarPlatformChildTableViewController.this passes the enclosing controller,
                // not the anonymous command, to the parent-aware data command, together with the
                // form view and window.
                return new DefaultVariformChildTableViewController.ParentAwareCreateFormDataCommand(RailcarPlatformChildTableViewController.this, inMetafieldFormView, inFormWindow);
            }
        };    
    }

    protected IEntityCommand createUpdateCommand(String inFormId, IMetafieldTableView inTableView) {
        // Unlike create, only the form view factory is overridden here, so the rest of the update
        // flow is the inherited one.
        return new ShowUpdateFormCommand(inFormId) {
            protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
                return new RailcarPlatformFormViewFactory(inForm, inFormAction);
            }
        };    
    }

    /**
     * Private and static, it holds no reference to the controller and is used only by the two
     * commands above.
     */
    private static class RailcarPlatformFormViewFactory extends DefaultMetafieldFormViewFactory {
        RailcarPlatformFormViewFactory(Form inForm, FormAction inFormAction) {
            super(inForm, inFormAction);
        }

        /**
         * Returns a new layout strategy on each call rather than sharing one instance.
         */
        protected ILayoutStrategy createLayout() {
            return new RailcarPlatformLayoutStrategy();
        }
    }
}
