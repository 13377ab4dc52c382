// Stand-in for the platform's widget visitor: does something by the kind of a widget.
package com.talbero.framework.ulc.server.application.view.form.widget;

/**
 * Visits a widget: a list-of-values widget, a text widget, or another widget. Each visit does nothing unless
 * overridden.
 */
public abstract class AbstractFormWidgetVisitor {

    public void visit(AbstractLovFormWidget inFormWidget) {
    }

    public void visit(AbstractTextFormWidget inFormWidget) {
    }

    public void visit(IFormWidget inFormWidget) {
    }
}
