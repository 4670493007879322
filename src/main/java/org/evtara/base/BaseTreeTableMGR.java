package org.evtara.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.PostConstruct;

import org.evtara.handlers.DefaultExceptionHandler;
import org.evtara.util.LogUtils;
import org.evtara.util.cda.ClassNodeHandler;
import org.primefaces.event.NodeCollapseEvent;
import org.primefaces.event.NodeExpandEvent;
import org.primefaces.event.NodeSelectEvent;
import org.primefaces.event.NodeUnselectEvent;
import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.SortOrder;
import org.primefaces.model.TreeNode;

/**
 * Manager of a PrimeFaces tree table: its root, the node of each node data, the data of the
 * expanded nodes (kept across rebuilds) and the order of the top-level nodes. The node events
 * (select, unselect, expand, collapse, add a child, delete) go to the ClassNodeHandler registered
 * for the class of the node's data. Subclasses build the tree in updateTreeTable.
 */
public abstract class BaseTreeTableMGR implements Serializable {

    private static final long serialVersionUID = 1L;

    protected LogUtils logger = LogUtils.getLogger(getClass());
    private TreeNode treeTableRoot;
    private TreeNode selectedNode;
    private SortOrder sortOrder = SortOrder.ASCENDING;
    private final Map<Object, TreeNode> objectTreeNodeMap = new HashMap<>();
    private final List<Object> expandedList = new ArrayList<>();
    private final Map<Class<?>, ClassNodeHandler<?>> classNodeHandlers = new LinkedHashMap<>();

    @PostConstruct
    public void postConstruct() {
        initialize();
    }

    /**
     * Sets the manager up (registers the handlers); called once after injection.
     */
    protected void initialize() {
    }

    /**
     * Adds the nodes under getTreeTableRoot(), registering each node with data in the node map.
     */
    public abstract void updateTreeTable();

    /**
     * Builds the tree again from a new root, top-level nodes in the chosen sort order.
     */
    public void updateTreeTableMain() {
        final String METHODNAME = "updateTreeTableMain ";
        logger.logBegin(METHODNAME);
        try {
            treeTableRoot = new DefaultTreeNode("root", null, null);
            objectTreeNodeMap.clear();
            updateTreeTable();
            if (sortOrder == SortOrder.DESCENDING) {
                List<TreeNode> children = new ArrayList<>(treeTableRoot.getChildren());
                Collections.reverse(children);
                treeTableRoot.getChildren().clear();
                treeTableRoot.getChildren().addAll(children);
            }
        } finally {
            logger.logEnd(METHODNAME);
        }
    }

    public <T> void registerClassNodeHandler(Class<T> dataClass, ClassNodeHandler<T> classNodeHandler) {
        classNodeHandlers.put(dataClass, classNodeHandler);
    }

    /**
     * Hands the event to the handler of the data's class; data without a handler (folders,
     * placeholders) is only logged.
     */
    @SuppressWarnings("unchecked")
    private void handle(String methodName, Object data, Consumer<ClassNodeHandler<Object>> event) {
        logger.logBegin(methodName);
        try {
            ClassNodeHandler<Object> classNodeHandler = null;
            for (Map.Entry<Class<?>, ClassNodeHandler<?>> entry : classNodeHandlers.entrySet()) {
                if (entry.getKey().isInstance(data)) {
                    classNodeHandler = (ClassNodeHandler<Object>) entry.getValue();
                    break;
                }
            }
            if (classNodeHandler != null) {
                event.accept(classNodeHandler);
            } else {
                logger.debug(methodName, "no handler for: ", data);
            }
        } catch (Exception e) {
            DefaultExceptionHandler.handleException(e, getClass());
        } finally {
            logger.logEnd(methodName);
        }
    }

    public void onNodeSelectMain(NodeSelectEvent event) {
        final Object data = event.getTreeNode().getData();
        handle("onNodeSelectMain ", data, handler -> handler.onNodeSelect(data));
    }

    public void onNodeUnselectMain(NodeUnselectEvent event) {
        final Object data = event.getTreeNode().getData();
        handle("onNodeUnselectMain ", data, handler -> handler.onNodeUnselect(data));
    }

    public void onNodeExpandMain(NodeExpandEvent event) {
        final Object data = event.getTreeNode().getData();
        event.getTreeNode().setExpanded(true);
        addNodeDataToExpandedList(data);
        handle("onNodeExpandMain ", data, handler -> handler.onNodeExpand(data));
    }

    public void onNodeCollapseMain(NodeCollapseEvent event) {
        final Object data = event.getTreeNode().getData();
        event.getTreeNode().setExpanded(false);
        removeNodeDataFromExpandedList(data);
        handle("onNodeCollapseMain ", data, handler -> handler.onNodeCollapse(data));
    }

    /**
     * Starts adding a child of the given type (a node type name) to the node of the data, which
     * is expanded so that the child is seen once it is there.
     */
    public void onChildNodeAddMain(final Object data, final String treeNodeType) {
        addNodeDataToExpandedList(data);
        handle("onChildNodeAddMain ", data, handler -> handler.onChildNodeAdd(data, objectTreeNodeMap.get(data), treeNodeType));
    }

    public void onNodeDeleteMain(final Object data) {
        handle("onNodeDeleteMain ", data, handler -> handler.onNodeDelete(data, objectTreeNodeMap.get(data)));
    }

    /**
     * A saved object is shown: the tree is built again with its node and the node's ancestors
     * expanded.
     */
    public void postSaveMain(Object data) {
        updateTreeTableMain();
        for (TreeNode treeNode = objectTreeNodeMap.get(data); treeNode != null; treeNode = treeNode.getParent()) {
            treeNode.setExpanded(true);
            addNodeDataToExpandedList(treeNode.getData());
        }
    }

    public void postCloseMain(Object data) {
        updateTreeTableMain();
    }

    public void postDeleteMain(Object data) {
        removeNodeDataFromExpandedList(data);
        updateTreeTableMain();
    }

    public void expandNode(TreeNode treeNode) {
        treeNode.setExpanded(true);
    }

    public boolean isInExpandedList(Object data) {
        return data != null && expandedList.contains(data);
    }

    public void addNodeDataToExpandedList(Object data) {
        if (data != null && !expandedList.contains(data)) {
            expandedList.add(data);
        }
    }

    public void removeNodeDataFromExpandedList(Object data) {
        expandedList.remove(data);
    }

    /**
     * The root of the tree, built on first use.
     */
    public TreeNode getTreeTableRoot() {
        if (treeTableRoot == null) {
            updateTreeTableMain();
        }
        return treeTableRoot;
    }

    public Map<Object, TreeNode> getObjectTreeNodeMap() {
        return objectTreeNodeMap;
    }

    public TreeNode getSelectedNode() {
        return selectedNode;
    }

    public void setSelectedNode(TreeNode selectedNode) {
        this.selectedNode = selectedNode;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }
}
