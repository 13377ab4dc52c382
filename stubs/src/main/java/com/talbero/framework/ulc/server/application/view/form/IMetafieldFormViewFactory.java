// Stand-in for the platform's form view factory: builds a form's view and configures it once filled.
package com.talbero.framework.ulc.server.application.view.form;

/**
 * Makes a form view.
 */
public interface IMetafieldFormViewFactory {

    /**
     * @return the view with its widgets made and laid out
     */
    IMetafieldFormView createFormView();

    /**
     * Configures the view once it is filled.
     */
    void configure(IMetafieldFormView inView);
}
