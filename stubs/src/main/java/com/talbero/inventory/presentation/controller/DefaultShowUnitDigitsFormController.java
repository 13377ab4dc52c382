// Stand-in for the platform's unit-digits form: a form for entering one unit after another, with a message line and
// an inspect button for the last unit.
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;

import java.io.Serializable;
import java.util.List;

/**
 * A unit-digits form: always a create form; its inspect button inspects the unit visit last handled (_ufvKey).
 */
public class DefaultShowUnitDigitsFormController extends FormController {

    @Override
    protected void configure() {
        super.configure();
        configureButtonPane();
    }

    /**
     * Adds the inspect button, disabled until a unit was handled.
     */
    protected void configureButtonPane() {
        _inspectButton = addButton(ArgoUserActions.INV_INSPECT_UFV, () -> {
        });
        _inspectButton.setEnabled(false);
    }

    protected FormButtonView getFormButtonView() {
        return new FormButtonView();
    }

    public CarinaButton getInspectButton() {
        return _inspectButton;
    }

    /**
     * @return the unit visit the inspect button inspects; null where none
     */
    public Serializable getUfvKey() {
        return _ufvKey;
    }

    protected void assignField(MetafieldId inFieldId, Object inValue) {
        ICarinaWidget widget = getFormWidget(inFieldId);
        if (widget != null) {
            widget.setValue(inValue);
        }
    }

    protected void focusOnField(MetafieldId inFieldId) {
        ICarinaWidget widget = inFieldId == null ? null : getFormWidget(inFieldId);
        if (widget != null) {
            widget.requestFocus();
        }
    }

    protected void setSuccessMsg(String inMessage) {
        showFormMessage(inMessage);
    }

    protected void setErrorMsg(String inMessage) {
        showFormMessage(inMessage);
    }

    /**
     * @return the text of the response's first error; null where it has none
     */
    protected String extractErrorMessage(BizResponse inResponse) {
        List<UserMessage> errors = inResponse.getMessages(MessageLevel.SEVERE);
        return errors.isEmpty() ? null
                : FrameworkPresentationUtils.getTranslation(errors.get(0).getMessageKey(), errors.get(0).getParms());
    }

    /**
     * @return the field of the response's first error; null where it names none
     */
    protected MetafieldId extractFailedField(BizResponse inResponse) {
        for (UserMessage error : inResponse.getMessages(MessageLevel.SEVERE)) {
            if (error instanceof MetafieldUserMessage && ((MetafieldUserMessage) error).getMetafieldId() != null) {
                return ((MetafieldUserMessage) error).getMetafieldId();
            }
        }
        return null;
    }

    /**
     * Shows the response's first error and goes to its field.
     */
    public void showError(BizResponse inResponse) {
        setErrorMsg(extractErrorMessage(inResponse));
        focusOnField(extractFailedField(inResponse));
    }

    /**
     * The button pane of the form.
     */
    protected class FormButtonView {

        public void removeButton(UserAction inUserAction) {
            DefaultShowUnitDigitsFormController.this.removeButton(inUserAction);
            if (_inspectButton != null && inUserAction.equals(_inspectButton.getUserAction())) {
                _inspectButton = null;
            }
        }
    }

    protected Serializable _ufvKey;
    protected CarinaButton _inspectButton;
}
