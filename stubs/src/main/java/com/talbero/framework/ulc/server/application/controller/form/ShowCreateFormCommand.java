// Stand-in for the platform's create form command: opens a variform's empty form to create an entity.
package com.talbero.framework.ulc.server.application.controller.form;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.command.ICommand;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.MetafieldFormView;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.ulcjava.base.application.ULCRootPane;

import java.io.Serializable;

/**
 * Opens the form empty (or with default values); the EXECUTE button creates the entity from the fields filled, and a
 * successful create closes the form.
 */
public class ShowCreateFormCommand extends AbstractShowFormCommand {

    public ShowCreateFormCommand(String inFormId) {
        this(inFormId, false);
    }

    public ShowCreateFormCommand(String inFormId, boolean inIsModal) {
        super(inFormId, FormAction.CREATE, inIsModal);
    }

    /**
     * Opens the form with no selected entities.
     */
    public void execute(Object inSource) {
        execute(null, new Serializable[0]);
    }

    @Override
    protected ValueHolder fetchValues(Form inForm) {
        return fetchDefaultValues(inForm);
    }

    protected ValueHolder fetchDefaultValues(Form inForm) {
        return new ValueObject(getMostRecentEntityName());
    }

    @Override
    protected ICommand createDataCommand(ULCRootPane inFormWindow, IMetafieldFormView inView) {
        ICreateFormDataCommand command = createCommand(inFormWindow, inView);
        if (command instanceof CreateFormDataCommand) {
            ((CreateFormDataCommand) command).setCreateListener(createListener(inView));
        }
        return command;
    }

    protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inView) {
        return new CreateFormDataCommand(inView, inFormWindow);
    }

    protected CreateFormDataCommand.ICreateListener createListener(IMetafieldFormView inView) {
        return new CreateFormExecutionListener(inView);
    }

    /**
     * Closes the form once its entity is created.
     */
    public class CreateFormExecutionListener implements CreateFormDataCommand.ICreateListener {

        public CreateFormExecutionListener(IMetafieldFormView inView) {
            _view = inView;
        }

        @Override
        public void createSuccessful(CreateFormDataCommand inSource, BizResponse inResponse) {
            ((MetafieldFormView) _view).close();
        }

        private final IMetafieldFormView _view;
    }
}
