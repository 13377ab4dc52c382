// Stand-in for the platform's form view: a form shown in a window with its buttons.
package com.talbero.framework.ulc.server.application.view.form;

import com.talbero.framework.presentation.util.UserAction;
import com.ulcjava.base.application.ULCButton;

/**
 * A form as shown.
 */
public interface IMetafieldFormView {

    IMetafieldForm getForm();

    /**
     * @return the button of the action; null where the view has none
     */
    ULCButton getButton(UserAction inUserAction);
}
