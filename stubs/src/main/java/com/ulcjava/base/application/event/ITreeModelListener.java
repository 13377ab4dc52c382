// Stand-in for the UI toolkit's tree model listener: told of changes of a tree model.
package com.ulcjava.base.application.event;

/**
 * Listens to the changes of a tree.
 */
public interface ITreeModelListener {

    void treeNodesChanged(TreeModelEvent inEvent);

    void treeNodesInserted(TreeModelEvent inEvent);

    void treeNodesRemoved(TreeModelEvent inEvent);

    void treeStructureChanged(TreeModelEvent inEvent);
}
