/*
 * Renders a start page: a heading, the signed-in user's name escaped for HTML, then a list with
 * one navigation link per screen definition that carries a label attribute. The definitions come
 * from the root navigator's application and are copied into a sorted map, so the links follow key
 * order. The element this screen was itself built from is skipped. A link's text is the label as
 * written, or a static string looked up when the label begins with LG_. Its target is a context
 * made from the element's name and action attributes.
 */
package com.galtefen.vdp.ui.framework.foundation.screens;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation;
import com.galtefen.vdp.ui.framework.foundation.Application;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.template.TemplateToken;
import com.galtefen.vdp.ui.framework.widgets.CtlContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlNavigationHyperLink;
import com.galtefen.vdp.ui.framework.widgets.CtlText;
import com.galtefen.vdp.utils.HTMLUtils;

import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;

/**
 * The start screen: who is signed in, and a link to each screen definition that has a label.
 */
public class StartNavigation extends CtlAbstractNavigation {

    private static final long serialVersionUID = 1L;

    private final INavigateContext context;

    public StartNavigation(INavigateContext context) {
        this.context = context;
    }

    public INavigateContext getContext() {
        return context;
    }

    /** The screens come from the application's definitions. */
    public Application getProvider() {
        return getRootNavigator().getApplication();
    }

    public IWritable render() throws RenderException {
        CtlContainer container = new CtlContainer();
        // The user is read from the underlying servlet request and is escaped before it goes into
        // the markup.
        String user = getNavigator().getExecutionContext().getRequest().getNativeRequest().getRemoteUser();
        container.add(new TemplateToken("<h1>Platform</h1><p class=\"vdp-user\">" + HTMLUtils.getHTMLString(user)
                + "</p><ul class=\"vdp-screens\">"));
        // The TreeMap copy orders entries by key whatever order the provider's map keeps, so keys
        // "b" then "a" give the link for "a" first.
        for (Map.Entry<String, Element> entry : new TreeMap<String, Element>(getProvider().getScreenElements()).entrySet()) {
            Element element = entry.getValue();
            // The comparison is by identity: only the very element of the current screen is left
            // out, not another definition that happens to be equal.
            if (element.hasAttribute("label") && element != getScreenElement()) {
                container.add(new TemplateToken("<li>"));
                // a label is a text, or the key of a static string (LG_...)
                String label = element.getAttribute("label");
                // The map key becomes the link's name.
                container.add(new CtlNavigationHyperLink(entry.getKey(), new CtlText(label.startsWith("LG_") ? getStaticString(label) : label),
                        new NavigateContext(element.getAttribute("name"), element.getAttribute("action"))));
                container.add(new TemplateToken("</li>"));
            }
        }
        container.add(new TemplateToken("</ul>"));
        return container;
    }
}
