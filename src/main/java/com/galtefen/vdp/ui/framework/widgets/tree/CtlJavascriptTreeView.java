/*
 * Input widget that renders a list of root nodes as nested tree markup through writer objects,
 * adding collapse-all and expand-all buttons wired to the tree's user id. render settles that id
 * first, by registering with the navigator or by reusing registeredId. It then calls renderNode
 * for each root. renderNode recurses depth-first, stamping each node with the tree id and the
 * tree's editable flag, and picks connector and expand classes from the node's expand state and
 * whether it is the last sibling. Nodes must be Widgets as well as JavascriptTreeViewNodes, since
 * each is cast to Widget.
 */
package com.galtefen.vdp.ui.framework.widgets.tree;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlInputWidget;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.writers.treeview.CtlTreeViewChildrenContainerWriter;
import com.galtefen.vdp.ui.framework.writers.treeview.CtlTreeViewNodeContainerWriter;
import com.galtefen.vdp.ui.framework.writers.treeview.CtlTreeViewNodeWriter;
import com.galtefen.vdp.ui.framework.writers.treeview.CtlTreeViewWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CtlJavascriptTreeView extends CtlInputWidget {

	private List children = new ArrayList();
	private String registeredId;
	/**
	 * When set, this script replaces tvExpandCollapse(this) in the onclick of every expandable
	 * node, prefixed with "javascript:".
	 */
	private String customExpandCollapse = null;

	public IWritable render() throws RenderException {
		if (isHidden()) {
			// A hidden tree renders nothing and is not registered.
			return null;
		}
		renderInfoMessage();
		CtlTreeViewWriter treeView = new CtlTreeViewWriter();
		// An empty tree gets no buttons and no id on the writer, but still gets the error field.
		if (children != null && !children.isEmpty()) {
			// The id must be settled here, before the button scripts and setId below read
			// getUserId.
			if (registeredId == null) {
				getNavigator().registerWidget(this);
			} else {
				setUserId(registeredId);
			}
			
			CtlButton ctlButtonCollapseAll = new CtlButton("collapseAll", new CtlLocalizedText("LG_BUTTON_COLLAPSE_ALL"));
			ctlButtonCollapseAll.setUrl("javascript:void(0);");
			CtlButton ctlButtonExpandAll = new CtlButton("expandAll", new CtlLocalizedText("LG_BUTTON_EXPAND_ALL"));
			ctlButtonExpandAll.setUrl("javascript:void(0);");
			
			treeView.addButtons(ctlButtonCollapseAll);
			treeView.addButtons(ctlButtonExpandAll);
			
			// In the EASYSITE container family the scripts go in the button URLs; elsewhere they
			// go in onclick and the URLs stay javascript:void(0).
			if(this.getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE){
				ctlButtonExpandAll.setUrl("javascript:tvExpandAllNode(\""+this.getUserId()+"\");");
				ctlButtonCollapseAll.setUrl("javascript:tvCollapseAllNode(\""+this.getUserId()+"\");");
			}
			else{
				ctlButtonExpandAll.setOnclick("javascript:tvExpandAllNode(\""+this.getUserId()+"\");");
				ctlButtonCollapseAll.setOnclick("javascript:tvCollapseAllNode(\""+this.getUserId()+"\");");
			}
			
			
			treeView.setId(this.getUserId());
		}

		if (includeErrorInfo) {
            treeView.setErrorField(renderErrorInfo());
		}
		
		// The last-sibling flag is read after next(), so with three roots the flags are false,
		// false, true.
		for (Iterator iterChildren = children.iterator(); iterChildren
				.hasNext();) {
			JavascriptTreeViewNode node = (JavascriptTreeViewNode) iterChildren
					.next();
			treeView.addContent(renderNode(node, !iterChildren.hasNext()));
		}

		return treeView;
	}

	private IWritable renderNode(JavascriptTreeViewNode node,
			boolean isLastSibling) {
		CtlTreeViewNodeContainerWriter nodeContainerWriter = new CtlTreeViewNodeContainerWriter();
		CtlTreeViewNodeWriter nodeWriter = new CtlTreeViewNodeWriter();
		// Each node is stamped with the tree id and editable flag here, before its own render
		// runs.
		node.setTreeViewWidgetId(getUserId());
		if (node instanceof CtlInputWidget) {
			((CtlInputWidget) node).setEditable(isEditable());
		}
		nodeWriter.setNodeContent((Widget) node);

		// Roots added through this tree's addChild get no parent link, so they take the "root"
		// content class.
		if (node.getParent() != null) {
			nodeWriter.setNodeContentClass("item");
		} else {
			nodeWriter.setNodeContentClass("root");
		}

		// A leaf gets the "L" connector class when it is last and the "T" class otherwise.
		if (JavascriptTreeViewNode.NOT_EXPANDABLE == node.getExpandState()) {
			if (isLastSibling) {
				nodeWriter.setNodeClass("treeNodeL");
			} else {
				nodeWriter.setNodeClass("treeNodeT");
			}
		} else {
			if(customExpandCollapse != null) {
				nodeWriter.addAttribute("onclick", "javascript:"+customExpandCollapse);
			} else {
				nodeWriter.addAttribute("onclick", "javascript:tvExpandCollapse(this)");
			}
			
			// A stored state other than COLLAPSED or EXPANDED gets no node class, but keeps the
			// onclick handler.
			if (JavascriptTreeViewNode.COLLAPSED == node.getExpandState()) {
				nodeWriter.setNodeClass("treeNodeCollapsed");
			} else if (JavascriptTreeViewNode.EXPANDED == node.getExpandState()) {
				nodeWriter.setNodeClass("treeNodeExpanded");
			}
		}

		// Collapsed children are written hidden; a node that is not the last sibling marks its
		// children container with treeNodeI. Each level computes its own last-sibling flags.
		if (node.getChildren() != null && node.getChildren().size() > 0) {
			CtlTreeViewChildrenContainerWriter childrenContainerWriter = new CtlTreeViewChildrenContainerWriter();
			if (JavascriptTreeViewNode.COLLAPSED == node.getExpandState()) {
				childrenContainerWriter.setDisplayStyle("display:none");
			}
			if (!isLastSibling) {
				childrenContainerWriter.setSiblingClass("treeNodeI");
			}
			for (Iterator iterChildren = node.getChildren().iterator(); iterChildren
					.hasNext();) {
				JavascriptTreeViewNode childNode = (JavascriptTreeViewNode) iterChildren
						.next();
				childrenContainerWriter.addNodeContainer(renderNode(childNode,
						!iterChildren.hasNext()));
			}
			nodeWriter.setChildrenContainer(childrenContainerWriter);
		}
		nodeContainerWriter.addNode(nodeWriter);
		return nodeContainerWriter;
	}

	public List getChildren() {
		return children;
	}

	public void setChildren(List children) {
		this.children = children;
	}

	public void addChild(JavascriptTreeViewNode child) {
		children.add(child);
	}

	public String getRegisteredId() {
		return registeredId;
	}

	public void setRegisteredId(String registeredId) {
		this.registeredId = registeredId;
	}

	public boolean isEmpty() {
		return children.isEmpty();
	}

	public String getCustomExpandCollapse() {
		return customExpandCollapse;
	}

	public void setCustomExpandCollapse(String customExpandCollapse) {
		this.customExpandCollapse = customExpandCollapse;
	}

}
