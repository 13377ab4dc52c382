// Stand-in for the platform's presentation helper interface: entity field values for a screen.
package com.talbero.framework.presentation;

import com.talbero.framework.metafields.MetafieldId;

import java.io.Serializable;

/**
 * Reads entity values for screens.
 */
public interface IPresentationHelper {

    Object getEntityFieldValue(String inEntityName, Serializable inPrimaryKey, MetafieldId inFieldId);
}
