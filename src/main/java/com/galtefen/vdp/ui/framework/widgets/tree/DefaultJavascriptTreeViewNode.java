/*
 * Tree node that renders a checkbox whose label is a container holding an optional image and the
 * label widget kept by the superclass. Each render registers the node and uses the returned id as
 * both the checkbox id and its value, while the name is the tree id set by CtlJavascriptTreeView.
 * When a title is set, the label is wrapped in a span carrying it as a tooltip attribute.
 */
package com.galtefen.vdp.ui.framework.widgets.tree;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.CtlContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlHtml;
import com.galtefen.vdp.ui.framework.widgets.CtlHtmlTag;
import com.galtefen.vdp.ui.framework.widgets.CtlImage;
import com.galtefen.vdp.ui.framework.widgets.CtlText;
import com.galtefen.vdp.ui.framework.writers.CtlCheckBoxWriter;
import com.galtefen.vdp.utils.StringUtils;

public class DefaultJavascriptTreeViewNode extends
		FreeJavascriptTreeViewNode {

	private static final long serialVersionUID = 3375310117286276533L;
	
	private String title;
	
	public DefaultJavascriptTreeViewNode() {
		

	}
	
	/**
	 * The string is wrapped in a CtlText widget.
	 */
	public DefaultJavascriptTreeViewNode(String label) {
		this(new CtlText(label));
	}

	public DefaultJavascriptTreeViewNode(Widget label) {
		super(label);

	}

	public IWritable render() throws RenderException {
		CtlContainer container = new CtlContainer();
		CtlCheckBoxWriter checkbox = new CtlCheckBoxWriter();
		String widgetId = getNavigator().registerWidget(this);
		checkbox.setName(treeViewWidgetId);
		checkbox.setId(widgetId);
		if (isSelected()) {
			checkbox.addAttribute("checked", "true");
		}
		checkbox.addAttribute("value", widgetId);
		// An editable node calls delegableClicked on click; a read-only one is disabled instead.
		if (!isEditable()) {
			checkbox.addAttribute("disabled", "disabled");
		} else {
			checkbox.addAttribute("onclick",
					"javascript:delegableClicked(this);");
		}
		container.add(checkbox);
		
		CtlContainer labelContainer = new CtlContainer();
		// A non-empty imageUrl wins over imageClass and is drawn as the background of a "treeRoot"
		// span; if both are empty, no image is added.
		if (StringUtils.isNotEmpty(imageUrl)) {
			labelContainer.add(new CtlHtml("<span class=\"" + "treeRoot"
					+ "\" style=\"background-image:url(" + imageUrl
					+ ")\"></span>"));
		} else if (StringUtils.isNotEmpty(imageClass)) {
			// The class span wraps a transparent image, so the class alone gives it its look.
			labelContainer.add(new CtlHtml("<span class=\"" + imageClass
					+ "\">"));
			labelContainer.add(new CtlImage("images/transp.gif"));
			labelContainer.add(new CtlHtml("</span>"));
		}
		// Any non-null title, even an empty one, causes the label to be wrapped in a span.
		if (title != null) {
			CtlHtmlTag span = new CtlHtmlTag("span");
			span.addAttribute("title", title);
			span.setContent(getLabel());
			labelContainer.add(span);
		} else {
			labelContainer.add(getLabel());
		}
		// The label is attached to the checkbox writer, so the outer container holds only the
		// checkbox.
		checkbox.setLabel(labelContainer);
		
		return container;
	}

	public Widget getLabel() {
		return super.getWidget();
	}

	/**
	 * The string is wrapped in a CtlText widget and replaces the current label widget.
	 */
	public void setLabel(String label) {
		this.widget = new CtlText(label);
	}

	public void setLabel(Widget label) {
		super.setWidget(label);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
