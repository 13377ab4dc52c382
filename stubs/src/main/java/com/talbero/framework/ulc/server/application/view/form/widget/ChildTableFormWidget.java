// Stand-in for the platform's child table widget: a table of the entities that refer to the form's entity.
package com.talbero.framework.ulc.server.application.view.form.widget;

import com.talbero.framework.presentation.metafields.FieldUsageImp;
import com.talbero.framework.ulc.server.application.UlcScreens;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;

import java.io.Serializable;

/**
 * A field showing a table: the table variform named by the field's widget argument, built as its registration says
 * ("ulc"), listing the rows of the form's entity.
 */
public class ChildTableFormWidget extends AbstractFormWidget {

    public ChildTableFormWidget(FieldUsageImp inFieldUsage) {
        super(inFieldUsage);
        _controller = UlcScreens.createTable(inFieldUsage.getWidgetArgument());
    }

    public ITableViewController getTableViewController() {
        return _controller;
    }

    /**
     * Sets the key of the form's entity, whose rows the table lists.
     */
    public void setParentKey(Serializable inParentKey) {
        _controller.setParentKey(inParentKey);
    }

    private final ITableViewController _controller;
}
