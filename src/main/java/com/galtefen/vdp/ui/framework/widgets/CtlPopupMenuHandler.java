/*
 * Drop-down menu trigger that pairs a title widget with a popup menu and renders both through a
 * CtlPopupMenuHandlerWriter. The title can be text, a hyperlink, a navigation link or a checkbox.
 * The constructor picks the menu kind: a CtlPopupMenu by default, or a CtlPopupMenuPart when a
 * NavigateContext is given. getPopupMenu and getPopupMenuPart return whichever kind matches, or
 * null. With a custom renderer set, a hyperlink title posts back to handleAction, which switches
 * the root navigator to that renderer before queueing the click.
 */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.runtime.IRenderer;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.components.listeners.AbstractActionListener;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.writers.CtlPopupMenuHandlerWriter;
import com.galtefen.vdp.ui.resources.ResourceUrls;
import com.galtefen.vdp.utils.HTMLUtils;

import java.util.HashMap;
import java.util.Map;

public class CtlPopupMenuHandler extends CtlAbstractAction implements INamedWidget {

	private static final long serialVersionUID = 8074471256134793014L;

	protected String cssClass = null;

	protected Widget title = null;
	protected AbstractCtlPopupMenu popupMenu = null;
	protected IRenderer customRenderer = null;
	protected Map<String, String> attributes = new HashMap<String, String>();

	public CtlPopupMenuHandler(String name) {
		this.name = name;
		// The CSS class and menu name derive from name: for "tools" the class is "handler-tools"
		// and the menu is "handler-tools-menu".
		cssClass = "handler-" + name;
		popupMenu = new CtlPopupMenu(cssClass + "-menu");
	}

	public CtlPopupMenuHandler(String name, NavigateContext navigateContext) {
		this.name = name;
		cssClass = "handler-" + name;
		popupMenu = new CtlPopupMenuPart(cssClass + "-screen", navigateContext);
	}

	public void setCustomRenderer(IRenderer customRenderer) {
		this.customRenderer = customRenderer;
	}

	public void setName(String name){
		this.name = name;
	}
	
	public void addCssClass(String cssClass) {
		// Appends with no separator, so a leading space is needed to keep classes apart, as
		// render's own additions have.
		this.cssClass += cssClass;
	}

	public String getCssClass() {
		return cssClass;
	}

	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}

	public void setText(String text) {
		this.title = new CtlText(text);
	}

	public void setLink(String text) {
		// The link id and script are built from the current name and popupMenu, so a later setName
		// leaves the link unchanged.
		this.title = new CtlHyperLink(name + "-link", new CtlText(text));
		((CtlHyperLink) this.title).setUrl("javascript:" + popupMenu.getJavascript(this, false));
	}

	public void setLink(String name, CtlText label, NavigateContext context, AbstractActionListener listener) {
		// Here name belongs to the link, not this handler; render marks this title type as split.
		this.title = new CtlNavigationHyperLink(name, label, context);
		this.title.addActionListener(listener);
	}

	@Override
	public void handleAction(Navigator navigator, String[] values) {
		// The renderer is set before super enqueues the click event.
		if (customRenderer != null) {
			this.getRootNavigator().setCurrentRenderer(customRenderer);
		}
		super.handleAction(navigator, values);
	}

	public void setCheckBox(CtlCheckBox checkbox) {
		this.title = checkbox;
	}

	public Widget getTitle() {
		return title;
	}

	public CtlPopupMenu getPopupMenu() {
		if (popupMenu instanceof CtlPopupMenu)
			return (CtlPopupMenu) popupMenu;
		return null;
	}
	
	public CtlPopupMenuPart getPopupMenuPart() {
		if (popupMenu instanceof CtlPopupMenuPart)
			return (CtlPopupMenuPart) popupMenu;
		return null;
	}

	public void addAttribute(String key, String value) {
		this.attributes.put(key, value);
	}

	public IWritable render() throws RenderException {
		CtlPopupMenuHandlerWriter tw = new CtlPopupMenuHandlerWriter();
		tw.setId(getNavigator().registerWidget(this));
		tw.setCssClass(cssClass);
		if (this.getTitle() instanceof CtlNavigationHyperLink)
			tw.addCssClass(" popup-menu-handler-split");
		else
			tw.addCssClass(" popup-menu-handler-single");
		// A null title is not a CtlNavigationHyperLink, so it gets both "single" and
		// "dropdown-only".
		if(this.getTitle()==null)
			tw.addCssClass(" popup-menu-handler-dropdown-only");
		
		tw.setTransparentImage(ResourceUrls.resolveUrl(getNavigator(), "images/transp.gif"));
		// Only a CtlHyperLink title, as setLink makes, gets the link; it then posts back to this
		// widget's handleAction. Another title or none is left as it is.
		if (customRenderer != null && title instanceof CtlHyperLink) {
			((CtlHyperLink) title).setUrl(Navigator.getNavigator().getEventUrl(
					Navigator.getNavigator().registerWidget(this), new String[] { "1" }));
		}
		
		tw.setTitle(title);
		tw.setJsOpenMenu(popupMenu.getJavascript(this, true));
		tw.setPopupMenu(popupMenu);
		
		// Only an empty CtlPopupMenu is hidden; getPopupMenu is null for a CtlPopupMenuPart, so
		// that kind is never checked.
		if(getPopupMenu()!=null && getPopupMenu().getItems().isEmpty()){
			tw.addCssClass(" popup-menu-handler-empty");
			tw.addDropMenuButtonAttributes("style","display: none;");
		}
		
		for (Map.Entry<String, String> attribute : attributes.entrySet()) {
			// Values pass through HTMLUtils.getHTMLAttrString; keys go out as given.
			tw.addAttribute(attribute.getKey(), HTMLUtils.getHTMLAttrString(attribute.getValue()));
		}
		return tw;
	}
}
