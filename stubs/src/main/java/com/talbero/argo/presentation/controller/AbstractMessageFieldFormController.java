// Stand-in for the platform's form with a message field: a form that shows a message of its own (MESSAGE_FIELD).
package com.talbero.argo.presentation.controller;

import com.talbero.argo.web.ArgoGuiMetafield;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;

/**
 * A form showing a message in its message field.
 */
public abstract class AbstractMessageFieldFormController extends FormController {

    /**
     * Shows the message (null clears it) in the message field and the form's message area.
     */
    protected void setSuccessMessage(String inMessage) {
        showFormMessage(inMessage);
        ICarinaWidget messageWidget = getFormWidget(ArgoGuiMetafield.MESSAGE_FIELD);
        if (messageWidget != null) {
            messageWidget.setValue(inMessage, true);
        }
    }
}
