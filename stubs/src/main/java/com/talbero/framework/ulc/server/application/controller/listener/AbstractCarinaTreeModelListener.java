// Stand-in for the platform's safe tree model listener: runs the handlers, logging what they throw.
package com.talbero.framework.ulc.server.application.controller.listener;

import com.ulcjava.base.application.event.ITreeModelListener;
import com.ulcjava.base.application.event.TreeModelEvent;

import org.apache.log4j.Logger;

/**
 * A tree model listener whose handlers cannot break the screen: an exception is logged.
 */
public abstract class AbstractCarinaTreeModelListener implements ITreeModelListener {

    @Override
    public final void treeNodesChanged(TreeModelEvent inEvent) {
        try {
            safeTreeNodesChanged(inEvent);
        } catch (RuntimeException e) {
            LOGGER.error("tree listener failed", e);
        }
    }

    @Override
    public final void treeNodesInserted(TreeModelEvent inEvent) {
        try {
            safeTreeNodesInserted(inEvent);
        } catch (RuntimeException e) {
            LOGGER.error("tree listener failed", e);
        }
    }

    @Override
    public final void treeNodesRemoved(TreeModelEvent inEvent) {
        try {
            safeTreeNodesRemoved(inEvent);
        } catch (RuntimeException e) {
            LOGGER.error("tree listener failed", e);
        }
    }

    @Override
    public final void treeStructureChanged(TreeModelEvent inEvent) {
        try {
            safeTreeStructureChanged(inEvent);
        } catch (RuntimeException e) {
            LOGGER.error("tree listener failed", e);
        }
    }

    public void safeTreeNodesChanged(TreeModelEvent inEvent) {
    }

    public void safeTreeNodesInserted(TreeModelEvent inEvent) {
    }

    public void safeTreeNodesRemoved(TreeModelEvent inEvent) {
    }

    public void safeTreeStructureChanged(TreeModelEvent inEvent) {
    }

    private static final Logger LOGGER = Logger.getLogger(AbstractCarinaTreeModelListener.class);
}
