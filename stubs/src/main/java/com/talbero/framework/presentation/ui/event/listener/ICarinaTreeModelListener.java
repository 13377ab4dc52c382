// Stand-in for the platform's tree model listener: hears the edits of a tree widget (a route).
package com.talbero.framework.presentation.ui.event.listener;

import com.talbero.framework.presentation.ui.event.CarinaUIEvent;

/**
 * Hears tree edits.
 */
public interface ICarinaTreeModelListener {

    void treeNodesChanged(CarinaUIEvent inEvent);

    void treeNodesInserted(CarinaUIEvent inEvent);

    void treeNodesRemoved(CarinaUIEvent inEvent);

    void treeStructureChanged(CarinaUIEvent inEvent);
}
