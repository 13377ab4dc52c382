// Stand-in for the platform's inspector controller: the inspector of one entity, and the panes it shows.
package com.talbero.framework.presentation.ui.inspector;

import com.talbero.framework.metafields.MetafieldId;

/**
 * An inspector.
 */
public interface ICarinaInspectorController {

    /**
     * @return the value of the field of the inspected entity of this name; null where the inspector shows none
     */
    Object getFieldValueBelongingToEntity(String inEntityName, MetafieldId inFieldId);
}
