/*
 * Base tree node holding a value, a child list, a parent link, a selection flag, an expand state
 * and two ids, while subclasses supply render. addChild keeps both directions of the link by
 * setting the child's parent before appending it. getExpandState reports NOT_EXPANDABLE for any
 * node without children, whatever value was stored.
 */
package com.galtefen.vdp.ui.framework.widgets.tree;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.widgets.CtlInputWidget;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractJavascriptTreeViewNode extends CtlInputWidget
		implements JavascriptTreeViewNode {

	protected Object value;
	/**
	 * getChildren returns this live list, so children added to it directly skip the parent link
	 * that addChild sets.
	 */
	protected List children = new ArrayList();
	protected AbstractJavascriptTreeViewNode parent;
	protected boolean selected;
	protected String widgetId;
	/**
	 * The default of 0 equals COLLAPSED, so a node that gains children starts collapsed unless
	 * setExpandState is called.
	 */
	protected int expandState;
	protected String treeViewWidgetId;

	public boolean isEmpty() {
		return children.isEmpty();
	}

	public abstract IWritable render() throws RenderException;

	public List getChildren() {
		return children;
	}

	public void addChild(JavascriptTreeViewNode child) {
		child.setParent(this);
		children.add(child);
	}

	/**
	 * For example, a node stored as EXPANDED (1) but with no children returns NOT_EXPANDABLE (2);
	 * after one addChild it returns 1.
	 */
	public int getExpandState() {
		if (getChildren().isEmpty()) {
			return NOT_EXPANDABLE;
		}

		return this.expandState;
	}

	public JavascriptTreeViewNode getParent() {
		return parent;
	}

	public Object getValue() {
		return value;
	}

	public String getWidgetId() {
		return widgetId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setExpandState(int expandState) {
		this.expandState = expandState;
	}

	public void setParent(JavascriptTreeViewNode parent) {
		// The cast means any parent passed here must extend this class, or a ClassCastException is
		// thrown.
		this.parent = (AbstractJavascriptTreeViewNode) parent;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setWidgetId(String widgetId) {
		this.widgetId = widgetId;
	}

	public String getTreeViewWidgetId() {
		return treeViewWidgetId;
	}

	public void setTreeViewWidgetId(String treeViewWidgetId) {
		this.treeViewWidgetId = treeViewWidgetId;
	}
}
