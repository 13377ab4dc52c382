// Stand-in for the platform's table UI manager interface.
package com.talbero.framework.presentation.view;

import java.io.Serializable;

/**
 * The UI manager of a shown table.
 */
public interface ISharedUiTableManager {

    /**
     * @return the key of the entity the table is shown for; null where none
     */
    Serializable getSourcePrimaryKey();
}
