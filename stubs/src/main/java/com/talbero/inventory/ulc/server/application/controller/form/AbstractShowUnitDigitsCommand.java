// Stand-in for the platform's unit digits command: a create form, kept open, that posts each unit entered to an API.
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.ulc.server.application.controller.form.AbstractDirectSubmitFormDataCommand;
import com.talbero.framework.presentation.command.ICommand;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.portal.BizResponse;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCHtmlPane;
import com.ulcjava.base.application.ULCRootPane;

import java.io.Serializable;

/**
 * Opens a unit digits form: the subclass's form command, whose submit command posts the form's fields to the API name
 * and shows the outcome in the form's message pane, the form staying open for the next unit.
 */
public abstract class AbstractShowUnitDigitsCommand implements ICommand {

    protected AbstractShowUnitDigitsCommand(String inFormId, String inPostingLogicApiName) {
        _formId = inFormId;
        _postingLogicApiName = inPostingLogicApiName;
    }

    @Override
    public void execute() {
        createFormCommand(_formId, _postingLogicApiName).execute(null, new Serializable[0]);
    }

    public abstract UnitDigitsCommand createFormCommand(String inFormId, String inPostingLogicApiName);

    /**
     * The form command of a unit digits form.
     */
    public class UnitDigitsCommand extends ShowCreateFormCommand {

        public UnitDigitsCommand(String inFormId, String inPostingLogicApiName) {
            super(inFormId, false);
            _apiName = inPostingLogicApiName;
        }

        @Override
        protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
            return new UnitDigitsFormViewFactory(inForm, inFormAction);
        }

        @Override
        protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inView) {
            return new AbstractDigitsSubmitFormDataCommand(inView) {
            };
        }

        /**
         * Posts the unit's fields to the API name; the message pane shows the outcome.
         */
        public abstract class AbstractDigitsSubmitFormDataCommand extends AbstractDirectSubmitFormDataCommand {

            protected AbstractDigitsSubmitFormDataCommand(IMetafieldFormView inView) {
                super(_apiName, inView, false);
                initFormFields(inView);
            }

            /**
             * Sets the fields' first values.
             */
            protected void initFormFields(IMetafieldFormView inView) {
            }

            @Override
            protected ULCHtmlPane getMsgPane() {
                return _messagePane;
            }

            @Override
            protected void handleResponse(BizResponse inResponse) {
                if (_messagePane != null) {
                    _messagePane.setText(null);
                }
            }
        }

        /**
         * The view factory of a unit digits form, with its message pane.
         */
        public class UnitDigitsFormViewFactory extends DefaultMetafieldFormViewFactory {

            public UnitDigitsFormViewFactory(Form inForm, FormAction inFormAction) {
                super(inForm, inFormAction);
            }

            @Override
            protected ULCContainer createMessagePane() {
                _messagePane = new ULCHtmlPane();
                ULCBoxPane pane = new ULCBoxPane(1, 1);
                pane.add(ULCBoxPane.BOX_EXPAND_TOP, _messagePane);
                return pane;
            }
        }

        private final String _apiName;
        private ULCHtmlPane _messagePane;
    }

    private final String _formId;
    private final String _postingLogicApiName;
}
