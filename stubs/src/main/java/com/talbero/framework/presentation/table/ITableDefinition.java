// Stand-in for the platform's table definition contract: the columns a table shows.
package com.talbero.framework.presentation.table;

import com.talbero.framework.metafields.MetafieldIdList;

/**
 * The columns of a table.
 */
public interface ITableDefinition {

    MetafieldIdList getColumns();
}
