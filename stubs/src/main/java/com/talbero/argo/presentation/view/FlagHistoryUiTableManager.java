// Stand-in for the platform's flag history table manager: the holds and permissions of one base entity.
package com.talbero.argo.presentation.view;

import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.NullDataQuery;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;

import java.io.Serializable;

/**
 * Lists the flags of the base entity (its name and key from the subclass). The host keeps no flags, so the list is
 * empty.
 */
public abstract class FlagHistoryUiTableManager extends DefaultSharedUiTableManager {

    public abstract String getBaseEntityName();

    public abstract Serializable getBaseEntityGkey();

    /**
     * @return the query of the base entity's flags: none, as the host keeps no flags
     */
    @Override
    public DataQuery createQuery() {
        return NullDataQuery.create();
    }
}
