/*
 * Table controller for railroads whose create and update forms use the railroad layout and tie the
 * state field's choices to the chosen country. The form view factory attaches a listener to the
 * country widget; each change rebuilds the state widget's list-of-values query from the new
 * country, with state code and name as the fields. The update command also copies the record's
 * stored state value back into the state widget once the base view setup has finished. Popup menu
 * entries are placed in a fixed group category.
 */
package com.talbero.rail.ulc.server.application.controller.table;

import com.talbero.argo.business.api.ArgoCompoundField;
import com.talbero.argo.ulc.server.application.controller.table.ReferenceVariformTableViewController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.util.ValueHolder;
import com.talbero.rail.ulc.server.application.view.form.RailroadLayoutStrategy;
import com.talbero.reference.ReferenceField;
import com.talbero.reference.api.ReferenceQueryUtils;

public class RailroadTableViewController extends ReferenceVariformTableViewController {
  public RailroadTableViewController(String inTableVariformId, String inFormVariformId) {
    super(inTableVariformId, inFormVariformId);
  }

  protected String getPopupMenuGroupCategory() {
    return "Argo";
  }

  /**
   * Create uses only the custom factory, so new railroads get the layout and the country listener
   * but no state copy-back.
   */
  protected IEntityCommand createCreateCommand(String inFormId, IMetafieldTableView inTableView) {
    return new ShowCreateFormCommand(inFormId) {
      protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        return new RailroadMetafieldFormViewFactory(inForm, inFormAction);
      }
    };
  }

  protected IEntityCommand createUpdateCommand(String inFormId, IMetafieldTableView inTableView) {
    return new ShowUpdateFormCommand(inFormId) {
      protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        return new RailroadMetafieldFormViewFactory(inForm, inFormAction);
      }

      @Override
      protected void configureView(IMetafieldFormView inFormView) {
        super.configureView(inFormView);
        // This runs after super.configureView, so the record's state value is written into the
        // widget after the base setup, including the factory's listener wiring.
        ValueHolder values = inFormView.getForm().getValues();
        Object val = values.getFieldValue(ArgoCompoundField.BZU_CT_STATE);
        IFormWidget stateWidget = inFormView.getForm().getFormWidget(ArgoCompoundField.BZU_CT_STATE);
        // Forms without a state widget skip the copy-back and still open normally.
        if (stateWidget != null) {
          stateWidget.setValue(val);
        }
      }
    };
  }

  /**
   * Shared by create and update, so the country-to-state link applies to new and existing
   * railroads alike.
   */
  private class RailroadMetafieldFormViewFactory extends DefaultMetafieldFormViewFactory {
    private RailroadMetafieldFormViewFactory(Form inForm, FormAction inFormAction) {
      super(inForm, inFormAction);
    }

    protected ILayoutStrategy createLayout() {
      return new RailroadLayoutStrategy();
    }

    @Override
    protected void configureView(final IMetafieldFormView inView) {
      super.configureView(inView);
      final IFormWidget countryFormWidget = inView.getForm().getFormWidget(ArgoCompoundField.BZU_CT_COUNTRY);

      // With no country widget on the form, no listener is added and the state field keeps
      // whatever list the form defines.
      if (countryFormWidget != null) {
        countryFormWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
          @Override
          protected void safeValueChanged(FormValueEvent inEvent) {
            // The state widget is looked up again on every event, and an event is a no-op when the
            // form has no state widget.
            IFormWidget stateWidget = inView.getForm().getFormWidget(ArgoCompoundField.BZU_CT_STATE);
            if (stateWidget == null) {
              return;
            }
            // Only the list-of-values visit is overridden, so the list is rebuilt only when the
            // state widget is visited as an AbstractLovFormWidget.
            stateWidget.accept(new AbstractFormWidgetVisitor() {
              @Override
              public void visit(AbstractLovFormWidget inFormWidget) {
                // The country is read when the event fires, so switching from one country to
                // another builds the query from the newly selected value.
                String country = (String) countryFormWidget.getValue();
                DomainQuery domainQuery = ReferenceQueryUtils.statesForCountry(country, new MetafieldId[]{ReferenceField.STATE_CODE, ReferenceField.STATE_NAME});
                IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(domainQuery);
                // The query lists state code before state name, and those two fields supply the
                // labels that this style arranges.
                lovKey.setStyle(Style.LABEL1_PAREN_LABEL2);
                inFormWidget.setLovKey(lovKey);
              }
            });
          }
        });
      }
    }
  }
}
