/*
 * Renders one admin tree node as a container holding a checkbox, an optional image span and a text
 * label. The checkbox name comes from treeViewWidgetId, which CtlJavascriptTreeView.renderNode
 * sets to the tree's user id, so every node of one tree shares that name. Its value is the id the
 * navigator returns when this node is registered during render.
 */
package com.galtefen.easysite.ui.core.document.fields;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.widgets.CtlContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlHtml;
import com.galtefen.vdp.ui.framework.widgets.CtlText;
import com.galtefen.vdp.ui.framework.widgets.tree.AbstractJavascriptTreeViewNode;
import com.galtefen.vdp.ui.framework.writers.CtlCheckBoxWriter;
import com.galtefen.vdp.utils.StringUtils;

public class EzsAdminTreeViewNode extends AbstractJavascriptTreeViewNode {
	public static String IMG_TEMPLATES_ROOT = "treeRoot";
	public static String IMG_TEMPLATES_PACKAGE = "treeOpenedFolder";
	public static String IMG_TEMPLATES_BLOCK = "treeBlockTemplate";
	public static String IMG_TEMPLATES_PAGE = "treePageTemplate";
	
	private String label;
	private String imageStyle;

	public IWritable render() throws RenderException {
		CtlContainer container = new CtlContainer();
		
		CtlCheckBoxWriter checkbox = new CtlCheckBoxWriter();
		// Without a tree id set first, the checkbox name is whatever the field holds.
		checkbox.setName(treeViewWidgetId);
		if (isSelected()) {
			checkbox.addAttribute("checked", "true");
		}
		// Registration happens on every render call; the returned id becomes the submitted value
		// when the box is checked.
		checkbox.addAttribute("value", getNavigator().registerWidget(this));
		// The editable flag is pushed down from the tree by renderNode, so a read-only tree yields
		// disabled boxes with no click handler.
		if (!isEditable()) {
			checkbox.addAttribute("disabled", "disabled");
		} else {
			checkbox.addAttribute("onclick",
					"javascript:ezsAdminTvClicked(this);");
		}
		container.add(checkbox);
		
		// add image
		if (StringUtils.isNotEmpty(imageStyle)) {
			container.add(new CtlHtml("&nbsp;<span class=\""+ imageStyle + "\"></span>&nbsp;"));
		}
		
		container.add(new CtlText(getLabel()));
		
		return container;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getImageStyle() {
		return imageStyle;
	}

	public void setImageStyle(String imageStyle) {
		this.imageStyle = imageStyle;
	}
}
