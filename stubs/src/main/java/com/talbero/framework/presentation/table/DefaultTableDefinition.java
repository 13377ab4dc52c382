// Stand-in for the platform's default table definition: the columns of a table variform as defined.
package com.talbero.framework.presentation.table;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.presentation.variforms.api.TableVariform;

/**
 * The table's columns: the fields of its variform.
 */
public class DefaultTableDefinition implements ITableDefinition {

    public DefaultTableDefinition(TableVariform inTable) {
        _table = inTable;
    }

    @Override
    public MetafieldIdList getColumns() {
        return _table.getForm().getMetafieldIdList(FormAction.UPDATE);
    }

    private final TableVariform _table;
}
