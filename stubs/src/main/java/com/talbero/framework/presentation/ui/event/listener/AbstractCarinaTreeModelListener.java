// Stand-in for the platform's tree model listener: runs the subclass's handling; a failure in it is logged.
package com.talbero.framework.presentation.ui.event.listener;

import com.talbero.framework.presentation.ui.event.CarinaUIEvent;

import org.apache.log4j.Logger;

/**
 * A tree listener whose failures do not reach the tree.
 */
public abstract class AbstractCarinaTreeModelListener implements ICarinaTreeModelListener {

    @Override
    public void treeNodesChanged(CarinaUIEvent inEvent) {
        try {
            safeTreeNodesChanged(inEvent);
        } catch (RuntimeException e) {
            LOGGER.error("tree listener failed", e);
        }
    }

    @Override
    public void treeNodesInserted(CarinaUIEvent inEvent) {
        try {
            safeTreeNodesInserted(inEvent);
        } catch (RuntimeException e) {
            LOGGER.error("tree listener failed", e);
        }
    }

    @Override
    public void treeNodesRemoved(CarinaUIEvent inEvent) {
        try {
            safeTreeNodesRemoved(inEvent);
        } catch (RuntimeException e) {
            LOGGER.error("tree listener failed", e);
        }
    }

    @Override
    public void treeStructureChanged(CarinaUIEvent inEvent) {
        try {
            safeTreeStructureChanged(inEvent);
        } catch (RuntimeException e) {
            LOGGER.error("tree listener failed", e);
        }
    }

    public abstract void safeTreeNodesChanged(CarinaUIEvent inEvent);

    public abstract void safeTreeNodesInserted(CarinaUIEvent inEvent);

    public abstract void safeTreeNodesRemoved(CarinaUIEvent inEvent);

    public abstract void safeTreeStructureChanged(CarinaUIEvent inEvent);

    private static final Logger LOGGER = Logger.getLogger(AbstractCarinaTreeModelListener.class);
}
