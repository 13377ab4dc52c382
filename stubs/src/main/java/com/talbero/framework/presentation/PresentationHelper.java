// Stand-in for the platform's presentation helper: reads entity values from the entity store.
package com.talbero.framework.presentation;

import com.talbero.framework.metafields.MetafieldId;

import java.io.Serializable;

/**
 * Reads entity values as FrameworkPresentationUtils does.
 */
public class PresentationHelper implements IPresentationHelper {

    @Override
    public Object getEntityFieldValue(String inEntityName, Serializable inPrimaryKey, MetafieldId inFieldId) {
        return FrameworkPresentationUtils.getEntityFieldValue(inEntityName, inPrimaryKey, inFieldId);
    }
}
