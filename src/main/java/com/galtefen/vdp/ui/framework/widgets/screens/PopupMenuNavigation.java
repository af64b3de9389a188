/*
 * Shows a menu button labelled Actions holding three links (open, copy and delete) and a paragraph
 * telling which one was last clicked. The constructor builds the handler once and gives every link
 * the same listener, which stores the clicked link's name in lastClicked. render reads that field
 * on each call, so the paragraph shows the last click handled before the page is drawn. The
 * popupmenu script is declared as a script dependency of the screen.
 */
package com.galtefen.vdp.ui.framework.widgets.screens;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.listeners.AbstractActionListener;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation;
import com.galtefen.vdp.ui.framework.template.TemplateToken;
import com.galtefen.vdp.ui.framework.widgets.CtlContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlHyperLink;
import com.galtefen.vdp.ui.framework.widgets.CtlPopupMenuHandler;
import com.galtefen.vdp.ui.framework.widgets.CtlText;
import com.galtefen.vdp.utils.HTMLUtils;

/**
 * Screen widgets/popupmenu: a menu button whose items tell, through their listener, which one was
 * clicked.
 */
public class PopupMenuNavigation extends CtlAbstractNavigation {

    private static final long serialVersionUID = 1L;

    private final INavigateContext context;
    private final CtlPopupMenuHandler handler = new CtlPopupMenuHandler("actions");
    /**
     * Null until a link is clicked; while it is null, render shows "No item clicked".
     */
    private String lastClicked;

    public PopupMenuNavigation(INavigateContext context) {
        this.context = context;
        addScriptDependency("scripts/popupmenu.js");
        handler.setText("Actions");
        // One listener serves all the links and tells them apart by the name of the widget that
        // raised the event; the cast to CtlHyperLink assumes that the event comes from one of the
        // links built below.
        AbstractActionListener listener = new AbstractActionListener() {
            private static final long serialVersionUID = 1L;

            public void onClick(ActionEvent event) {
                lastClicked = ((CtlHyperLink) event.getWidget()).getName();
            }
        };
        // Each item string is both the link's name, which the listener reports, and its shown
        // text.
        for (String item : new String[] { "open", "copy", "delete" }) {
            CtlHyperLink link = new CtlHyperLink(item, new CtlText(item));
            link.addActionListener(listener);
            handler.getPopupMenu().getItems().add(link);
        }
    }

    public INavigateContext getContext() {
        return context;
    }

    public Object getProvider() {
        return this;
    }

    /**
     * A new container is built on each render, but handler is the same instance each time, so the
     * menu keeps its items and listener across renders.
     */
    public IWritable render() throws RenderException {
        CtlContainer container = new CtlContainer();
        container.add(new TemplateToken("<h1>Menu button</h1>"));
        container.add(handler);
        // The link name is put into markup, so the whole label goes through
        // HTMLUtils.getHTMLString.
        container.add(new TemplateToken("<p class=\"last-clicked\">" + HTMLUtils.getHTMLString(
                lastClicked == null ? "No item clicked" : "Clicked: " + lastClicked) + "</p>"));
        return container;
    }
}
