package com.galtefen.vdp.ui.framework.widgets.tree;

import java.util.List;

/**
 * Contract CtlJavascriptTreeView relies on to lay out, label and wire each node.
 */
public interface JavascriptTreeViewNode {

	/**
	 * The tree view compares expand states with ==; values other than these three get no node
	 * class.
	 */
	public static final int COLLAPSED = 0;

	public static final int EXPANDED = 1;

	/**
	 * AbstractJavascriptTreeViewNode also reports this for any node without children.
	 */
	public static final int NOT_EXPANDABLE = 2;

    /**
	 * @return the expand state
	 */
	int getExpandState();

	/**
	 * @param expandState
	 *            COLLAPSED, EXPANDED or NOT_EXPANDABLE
	 */
	void setExpandState(int expandState);

	/**
	 * @return the parent
	 */
	JavascriptTreeViewNode getParent();

	/**
	 * @param parent
	 *            sets the parent node
	 */
	void setParent(JavascriptTreeViewNode parent);

	/**
	 * @return the children
	 */
	List getChildren();

	/**
	 * Implementations are expected to set the child's parent; a parentless node is rendered as a
	 * root.
	 */
	void addChild(JavascriptTreeViewNode child);

	/**
	 * @return whether the node is selected
	 */
	boolean isSelected();

	/**
	 * @param checked
	 *            sets the node to selected or unselected
	 */
	void setSelected(boolean checked);

	/** Sets the value of the node. */
	void setValue(Object value);

	/** Gets the value of the node. */
	Object getValue();

    /**
	 * @param widgetId
	 *            sets the widget id (for the tree view)
	 */
	void setWidgetId(String widgetId);

	/**
	 * @return the widget id (for the tree view)
	 */
	String getWidgetId();

    /**
	 *
	 * @return the id of the tree view container.
	 */
	String getTreeViewWidgetId();

    /**
     * Sets the id of the container.
     *
     * @param treeViewWidgetId id of the tree view container.
     */
    void setTreeViewWidgetId(String treeViewWidgetId);
}
