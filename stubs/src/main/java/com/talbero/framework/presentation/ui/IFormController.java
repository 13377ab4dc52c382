// Stand-in for the platform's form controller interface: what a form's commands and listeners see of the form.
package com.talbero.framework.presentation.ui;

import com.talbero.framework.presentation.IPresentationHelper;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.variforms.FormAction;

import java.io.Serializable;

/**
 * A shown form.
 */
public interface IFormController {

    Serializable getEntityGkey();

    String getEntityName();

    FormAction getFormAction();

    Object getAttribute(String inName);

    /**
     * @return the window the form is shown in
     */
    Object getParentWindow();

    IPresentationHelper getPresentationHelper();

    RequestContext getRequestContext();
}
