// Stand-in for the platform's CRUD business delegate bean: generic CRUD requests of the presentation tier.
package com.talbero.framework.portal;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.util.internationalization.ITranslationContext;

/**
 * Runs the generic CRUD for the user of the UI session.
 */
public class CrudBizDelegate {

    /**
     * Creates an entity from the changes.
     *
     * @return the response, holding the created entity's key
     */
    public BizResponse requestCreate(ITranslationContext inContext, String inEntityName, Object inParentKey,
                                     FieldChanges inChanges) {
        return CrudDelegate.requestCreate(FrameworkPresentationUtils.getUserContext(), inEntityName, null, inChanges);
    }

    /**
     * Deletes the entity of the key.
     */
    public BizResponse requestDelete(UserContext inUserContext, String inEntityName, java.io.Serializable inKey) {
        return CrudDelegate.requestDelete(inUserContext, inEntityName, new java.io.Serializable[]{inKey});
    }
}
