// Stand-in for the platform's parent-form awareness: a table inside a form that knows the form.
package com.talbero.framework.ulc.server.application.view.form;

/**
 * Knows the form it is part of.
 */
public interface IParentMetafieldFormAware {

    void setParentForm(IMetafieldForm inForm);

    IMetafieldForm getParentForm();
}
