// Stand-in for the platform's default form view factory: the view, its widgets, its layout and its message pane.
package com.talbero.framework.ulc.server.application.view.form;

import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;

import java.util.Map;

/**
 * Builds a form's view: createView makes the view with its (empty) form, the widgets are made, the layout strategy
 * lays them out; configureView runs once the form is filled.
 */
public class DefaultMetafieldFormViewFactory implements IMetafieldFormViewFactory {

    public DefaultMetafieldFormViewFactory(Form inForm, FormAction inFormAction) {
        _form = inForm;
        _formAction = inFormAction;
    }

    @Override
    public IMetafieldFormView createFormView() {
        IMetafieldFormView view = createView();
        MetafieldForm form = (MetafieldForm) view.getForm();
        form.createWidgets();
        ((MetafieldFormView) view).setContent(createLayout().layout(form.getOrderedFormWidgets()));
        return view;
    }

    @Override
    public void configure(IMetafieldFormView inView) {
        configureView(inView);
    }

    protected IMetafieldFormView createView() {
        return new MetafieldFormView(new MetafieldForm(_form), _formAction);
    }

    /**
     * @return a layout of all fields with labels, in form order
     */
    protected ILayoutStrategy createLayout() {
        return new NullSafeLayoutStrategy() {
            @Override
            protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
                MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inOrderedFormWidgets);
                for (Object field : inOrderedFormWidgets.keySet()) {
                    panel.addFieldAndLabel((com.talbero.framework.metafields.MetafieldId) field);
                }
                return panel.getComponent();
            }
        };
    }

    /**
     * @return the pane that shows the form's messages; null for none
     */
    protected ULCContainer createMessagePane() {
        return null;
    }

    protected void configureView(IMetafieldFormView inView) {
    }

    private final Form _form;
    private final FormAction _formAction;
}
