package org.evtara.util.cda;

import java.io.Serializable;

import org.primefaces.model.TreeNode;

/**
 * Receives the tree table events of the nodes whose data is of one class (registered with
 * BaseTreeTableMGR.registerClassNodeHandler). It is Serializable because the view-scoped tree
 * manager that holds the handlers is passivated with them.
 */
public interface ClassNodeHandler<T> extends Serializable {

    void onNodeSelect(T data);

    void onNodeUnselect(T data);

    void onNodeExpand(T data);

    void onNodeCollapse(T data);

    /**
     * treeNodeType names the kind of child to add (a CdgTreeTableMGR.TreeNodeType constant name).
     */
    void onChildNodeAdd(T data, TreeNode treeNode, String treeNodeType);

    void onNodeDelete(T data, TreeNode treeNode);
}
