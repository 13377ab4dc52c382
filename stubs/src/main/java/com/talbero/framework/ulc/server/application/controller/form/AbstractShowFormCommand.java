// Stand-in for the platform's form command base: opens a variform's form on selected entities.
package com.talbero.framework.ulc.server.application.controller.form;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.Windows;
import com.talbero.framework.presentation.command.ICommand;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.MetafieldFormView;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.ulcjava.base.application.ULCRootPane;

import java.io.Serializable;

/**
 * Opens the form of a variform id: the factory builds the view, the values fill it, the factory and then the command
 * configure it, and the data command made for it runs when its EXECUTE button is pressed. The view is kept among the
 * open windows.
 */
public abstract class AbstractShowFormCommand implements IEntityCommand {

    /**
     * @param inIsModal whether the form blocks its parent window: nothing renders, so it changes nothing here
     */
    protected AbstractShowFormCommand(String inFormId, FormAction inFormAction, boolean inIsModal) {
        _formId = inFormId;
        _formAction = inFormAction;
    }

    @Override
    public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
        Form form = ViewHelper.findForm(_formId);
        if (form == null) {
            throw BizFailure.create("no variform " + _formId);
        }
        _mostRecentPrimaryKeys = inPrimaryKeys;
        _mostRecentEntityName = inEntityName != null || form.getEntityId() == null ? inEntityName
                : form.getEntityId().getEntityName();
        IMetafieldFormViewFactory factory = createFormViewFactory(form, _formAction);
        IMetafieldFormView view = factory.createFormView();
        ((MetafieldFormView) view).setTarget(_mostRecentEntityName, inPrimaryKeys);
        populateForm(fetchValues(form), view);
        factory.configure(view);
        configureView(view);
        ULCRootPane window = new ULCRootPane();
        window.setContentPane(((MetafieldFormView) view).getContent());
        ICommand dataCommand = createDataCommand(window, view);
        view.getButton(FrameworkUserActions.EXECUTE).setAction(dataCommand::execute);
        Windows.open(view);
    }

    public String getFormId() {
        return _formId;
    }

    /**
     * @return the values the form is filled with
     */
    protected abstract ValueHolder fetchValues(Form inForm);

    protected abstract ICommand createDataCommand(ULCRootPane inFormWindow, IMetafieldFormView inView);

    protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        return new DefaultMetafieldFormViewFactory(inForm, inFormAction);
    }

    protected void populateForm(ValueHolder inCurrentValues, IMetafieldFormView inFormView) {
        inFormView.getForm().setValues((ValueObject) inCurrentValues);
    }

    protected void configureView(IMetafieldFormView inFormView) {
    }

    protected MetafieldIdList getMetafieldsToFetch(Form inForm) {
        return inForm.getMetafieldIdList(_formAction);
    }

    protected Serializable[] getMostRecentPrimaryKeys() {
        return _mostRecentPrimaryKeys;
    }

    protected String getMostRecentEntityName() {
        return _mostRecentEntityName;
    }

    protected UlcRequestContext getUlcRequestContext() {
        return UlcRequestContextFactory.currentUlcRequestContext();
    }

    private final String _formId;
    private final FormAction _formAction;
    private Serializable[] _mostRecentPrimaryKeys;
    private String _mostRecentEntityName;
}
