// Stand-in for the platform's widget factory base.
package com.talbero.framework.ulc.server.application.view.form.widget.factory;

/**
 * A widget factory.
 */
public abstract class AbstractFormWidgetFactory implements IFormWidgetFactory {
}
