// Stand-in for the platform's presentation helper interface: entity field values for a screen.
package com.talbero.framework.presentation;

import com.talbero.framework.metafields.MetafieldId;

import java.io.Serializable;

/**
 * Reads entity values for screens.
 */
public interface IPresentationHelper {

    Object getEntityFieldValue(String inEntityName, Serializable inPrimaryKey, MetafieldId inFieldId);

    /**
     * @return the user bound to the thread
     */
    default com.talbero.framework.portal.UserContext getUserContext() {
        return com.talbero.framework.util.TransactionParms.isBound()
                ? com.talbero.framework.util.TransactionParms.getBoundParms().getUserContext() : null;
    }
}
