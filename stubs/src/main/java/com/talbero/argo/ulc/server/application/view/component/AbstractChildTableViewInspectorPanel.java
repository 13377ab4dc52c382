// Stand-in for the platform's inspector child table panel: an inspector tab listing the rows of the inspected entity.
package com.talbero.argo.ulc.server.application.view.component;

import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;

import java.io.Serializable;

/**
 * An inspector tab whose table lists the rows belonging to the inspected entity.
 */
public abstract class AbstractChildTableViewInspectorPanel extends AbstractTableViewInspectorPanel {

    protected AbstractChildTableViewInspectorPanel(Serializable inParentKey, String inEntityName,
                                                   ITableViewController inController) {
        _parentKey = inParentKey;
        _entityName = inEntityName;
        _controller = inController;
    }

    /**
     * @return the child table controller defined as the bean of this name
     */
    protected static ITableViewController lookupChildTableViewController(String inBeanId) {
        return (ITableViewController) PortalApplicationContext.getBean(inBeanId);
    }

    public Serializable getParentKey() {
        return _parentKey;
    }

    public String getEntityName() {
        return _entityName;
    }

    @Override
    protected ITableViewController createTableViewController() {
        _controller.setParentKey(_parentKey);
        return _controller;
    }

    private final Serializable _parentKey;
    private final String _entityName;
    private final ITableViewController _controller;
}
